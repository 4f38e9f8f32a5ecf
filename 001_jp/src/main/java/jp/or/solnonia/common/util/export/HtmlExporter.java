/*
 * Exporter for HTML that plugs an HtmlTreeSerializer into AbstractExporter, which does the
 * template loading and serializing, and names its template folder html with the variant tree. The
 * constructor runs initialize. That creates the serializer on the first call and only resets the
 * same serializer on later calls.
 */
package jp.or.solnonia.common.util.export;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.export.base.AbstractExporter;
import jp.or.solnonia.common.util.serializers.HtmlTreeSerializer;

// HTMLファイルに書き出すExporter
public final class HtmlExporter extends AbstractExporter implements Exporter {

    public HtmlExporter() {
        initialize();
    }

    @Override
    public final void initialize() {
        //中間クラスのイニシャライズ（１）
        super.initialize();

        if (serializer == null) {
            serializer = new HtmlTreeSerializer();
        } else {
            serializer.reset();
        }
    }

    @Override
    public final void export() throws FileNotFoundException {
        //中間クラスのエクスポート処理実行
        super.export();
    }

    // テンプレートフォルダ名
    @Override
    public final String getFormatId() {
        return "html";
    }

    @Override
    public final String getTemplateVariant() {
        return "tree";
    }

    // 表示用名称(日本語テキスト)
    @Override
    public final String getDisplayName() {
        return "HTMLドキュメント";
    }
}
