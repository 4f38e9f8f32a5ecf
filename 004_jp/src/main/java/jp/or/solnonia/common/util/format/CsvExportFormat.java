/*
 * Binds a plain-text serializer to the shared export flow under the csv extension; selfWriting
 * stays false, so the base save writes the returned text to the output path.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.PlainTextSerializer;

public final class CsvExportFormat extends BaseExportFormat {

	public CsvExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		// The first reset, run from the constructor, creates the serializer; later resets clear
		// the same one.
		if (serializer == null) {
			serializer = new PlainTextSerializer();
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
		return "csv";
	}

	@Override
	public final String getDescription() {
		return "CSVファイル";
	}

}
