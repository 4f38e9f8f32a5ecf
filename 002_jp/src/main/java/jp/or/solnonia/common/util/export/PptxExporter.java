/*
 * Exports to PowerPoint .pptx through the shared exporter base. initialize supplies a PPTX
 * serializer, and export and template loading run in the base class.
 */
package jp.or.solnonia.common.util.export;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.export.base.AbstractExporter;
import jp.or.solnonia.common.util.serializers.PptxSerializer;

/**
 *  PowerPointファイルへのエクスポートを担当する。
 *
 */

public final class PptxExporter extends AbstractExporter implements Exporter {

	/**
	 *[CTO]
	 */
	public PptxExporter() {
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
			this.serializer = new PptxSerializer();
		} else {
			this.serializer.startBlock();
		}
		// With binary set, the base export still serializes but skips its UTF-8 file write.
		this.binary = true;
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
		// Also selects the template folder templates/pptx.
		return "pptx";
	}

	@Override
	public final String getDisplayName() {
		return "PowerPoint(.pptx)ドキュメント";
	}

}
