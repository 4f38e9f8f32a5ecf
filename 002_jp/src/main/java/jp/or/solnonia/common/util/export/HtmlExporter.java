/*
 * Exports to HTML through the shared exporter base. initialize supplies an HTML serializer, and
 * export, template loading and the UTF-8 file write all happen in the base class.
 */
package jp.or.solnonia.common.util.export;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.export.base.AbstractExporter;
import jp.or.solnonia.common.util.serializers.HtmlSerializer;

/**
 *  HTMLへのエクスポートを担当する。
 *
 */

public final class HtmlExporter extends AbstractExporter implements Exporter {

	/**
	 *[CTO]
	 */
	public HtmlExporter() {
		initialize();
	}

	/**
	 *[PUBLIC]フィールドなどの初期化
	 */
	@Override
	public final void initialize() {
		super.initialize();
		// The first call creates the serializer; a later initialize keeps that instance and only
		// restarts its block.
		if (this.serializer == null) {
			this.serializer = new HtmlSerializer();
		} else {
			this.serializer.startBlock();
		}
	}

	/**
	 *[PUBLIC]Configにしたがって、ファイルへ、エクスポートする
	 *
	 */
	@Override
	public final void export() throws FileNotFoundException {
		super.export();
	}

	/**
	 * 対応するファイルの拡張子を返す。
	 *
	 */
	@Override
	public final String getExtension() {
		// Also selects the template folder templates/html under the config home.
		return "html";
	}

	@Override
	public final String getDisplayName() {
		return "HTMLドキュメント";
	}

}
