/*
 * Binds a tree-style HTML serializer to the shared export flow under the html extension and
 * reports the subtype tree; the base save writes the returned text to the output path.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.HtmlTreeSerializer;

public final class HtmlTreeExportFormat extends BaseExportFormat {

	public HtmlTreeExportFormat() {
		super();
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
		if (serializer == null) {
			serializer = new HtmlTreeSerializer();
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
		// Template loading and saving build paths from this extension, not the subtype, so both
		// HTML formats resolve to the same template files.
		return "html";
	}

	/**
	 * Shares the "html" extension with HtmlExportFormat.
	 */
	@Override
	public final String getSubType() {
		return "tree";
	}

	@Override
	public final String getDescription() {
		return "HTMLドキュメント";
	}

}
