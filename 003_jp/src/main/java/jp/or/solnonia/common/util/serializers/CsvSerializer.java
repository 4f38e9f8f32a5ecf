/*
 * Serializes a configuration tree to CSV text: a header of the default columns, then one
 * CRLF-terminated row for each visited node, all collected in one buffer that resolveUrl returns.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.util.csv.CsvTaskFile;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class CsvSerializer extends PlainTextSerializer {

    private StringBuilder buffer = new StringBuilder("");
    private boolean headerWritten = false;

    public CsvSerializer() {
    }

    @Override
    public final String resolveUrl(final ConfigSource source) {
        // ヘッダを先に出力させる。
        buffer.append(String.join(",", CsvTaskFile.getDefaultColumns()) + "\r\n");

        topLevel = true;
        traverse(source, 0);

        return buffer.toString();
    }

    @Override
    public final boolean visitItem(final ConfigSource source, final int num) {
        if (!outputCommentTree && source.isAttentionRequested()) {
            return true;
        }

        Labeled value = (Labeled) source.getNode();
        if (value != null) {
            String record2 = CsvTaskFile.toCsvLine(value);
            if (record2 != null) {
                buffer.append(record2 + "\r\n");
            }
        }
        return false;
    }

    @Override
    public final void reset() {
        super.reset();
        buffer.setLength(0);
    }
}
