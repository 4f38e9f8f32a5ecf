/*
 * Exporter for xlsx that plugs an ExcelExporter serializer into AbstractExporter under the
 * template folder xlsx and keeps the base's null variant. Its initialize creates the serializer
 * once, resets it on later calls and sets skipFileWrite. As a result export hands the output path
 * to the serializer but does not write the returned content to a file itself.
 */
package jp.or.solnonia.common.util.export;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.export.base.AbstractExporter;
import jp.or.solnonia.common.util.serializers.ExcelExporter;

// XLSX(Excelファイル)に書き出すExporter
public final class XlsxExporter extends AbstractExporter implements Exporter {

    public XlsxExporter() {
        initialize();
    }

    @Override
    public final void initialize() {
        //中間クラスのイニシャライズ（I）
        super.initialize();

        if (serializer == null) {
            serializer = new ExcelExporter();
        } else {
            serializer.reset();
        }

        // ファイル出力処理をスキップ
        this.skipFileWrite = true;
    }

    @Override
    public final void export() throws FileNotFoundException {
        //中間クラスのエクスポート処理実行
        super.export();
    }

    // テンプレートフォルダ名
    @Override
    public final String getFormatId() {
        return "xlsx";
    }

    // 表示用名称(日本語テキスト)
    @Override
    public final String getDisplayName() {
        return "MS-Excel(.xlsx)ドキュメント";
    }
}
