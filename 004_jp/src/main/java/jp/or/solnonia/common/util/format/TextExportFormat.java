/*
 * Binds a tree text serializer to the shared export flow under the txt extension; the base save
 * writes the returned text to the output path.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.TreeTextSerializer;

public final class TextExportFormat extends BaseExportFormat {

	public TextExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		if (serializer == null) {
			// Only the first reset creates the serializer; later resets clear the existing one.
			serializer = new TreeTextSerializer();
		} else {
			serializer.reset();
		}
	}

	@Override
	public final void save() throws FileNotFoundException {
		super.save();
	}

	@Override
	public final String getExtension() {
		return "txt";
	}

	@Override
	public final String getDescription() {
		return "テキストドキュメント";
	}

}
