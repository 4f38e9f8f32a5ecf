/*
 * Binds an HTML page serializer to the shared export flow under the html extension; the base save
 * writes the text it returns to the output path.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.HtmlPageSerializer;

public final class HtmlExportFormat extends BaseExportFormat {

	public HtmlExportFormat() {
		super();
		// The base constructor sets nothing, so this call is what creates the serializer before
		// construction ends.
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		if (serializer == null) {
			serializer = new HtmlPageSerializer();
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
		return "html";
	}

	@Override
	public final String getDescription() {
		return "HTMLドキュメント";
	}

}
