/*
 * Binds a pptx exporter to the shared export flow under the pptx extension, with selfWriting set
 * so the base save skips writing the exporter's returned string.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.PptxExporter;

public final class PptxExportFormat extends BaseExportFormat {

	public PptxExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		// The first reset, run from the constructor, creates the exporter; later resets keep it
		// and reset it.
		if (serializer == null) {
			serializer = new PptxExporter();
		} else {
			serializer.reset();
		}
		
		selfWriting = true;
	}

	@Override
	public final void save() throws FileNotFoundException {
		super.save();
	}

	@Override
	public final String getExtension() {
		return "pptx";
	}

	@Override
	public final String getDescription() {
		return "PowerPoint(.pptx)ドキュメント";
	}

}
