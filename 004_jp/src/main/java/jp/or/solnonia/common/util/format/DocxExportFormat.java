/*
 * Binds a docx serializer to the shared export flow under the docx extension, and sets selfWriting
 * so the base save does not write the serializer's returned string itself.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.DocxSerializer;

public final class DocxExportFormat extends BaseExportFormat {

	public DocxExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		if (serializer == null) {
			serializer = new DocxSerializer();
		} else {
			serializer.reset();
		}
		// Reapplied on every reset, including the one the constructor runs.
		selfWriting = true;
	}

	@Override
	public final void save() throws FileNotFoundException {
		super.save();
	}

	@Override
	public final String getExtension() {
		return "docx";
	}

	@Override
	public final String getDescription() {
		return "Word(.docx)ドキュメント";
	}

}
