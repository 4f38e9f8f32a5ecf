/*
 * Binds an xlsx tree exporter to the shared export flow under the xlsx extension, with selfWriting
 * set so the base save skips writing the returned string to the file.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.XlsxTreeExporter;

public final class XlsxExportFormat extends BaseExportFormat {

	public XlsxExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		if (serializer == null) {
			serializer = new XlsxTreeExporter();
		} else {
			serializer.reset();
		}
		// Set on every reset, because the base field starts out false.
		selfWriting = true;
	}

	@Override
	public final void save() throws FileNotFoundException {
		super.save();
	}

	@Override
	public final String getExtension() {
		return "xlsx";
	}

	@Override
	public final String getDescription() {
		return "MS-Excel(.xlsx)ドキュメント";
	}

}
