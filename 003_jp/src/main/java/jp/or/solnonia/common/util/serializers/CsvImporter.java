/*
 * Handles links to files with the csv extension by checking the file's first line against the CSV
 * task columns. When the line matches, the rows are imported under a new data directory node, and
 * that node is then opened as a tvm object. Otherwise the file itself is opened. The boolean
 * result reports whether these steps finished without an exception.
 */
package jp.or.solnonia.common.util.serializers;

import java.io.IOException;

import jp.or.solnonia.common.exception.FormatException;
import jp.or.solnonia.common.exception.SeedException;
import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.link.handler.LinkHandler;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.csv.CsvTaskFile;
import jp.or.solnonia.common.util.node.TwmDataDirNode;

public class CsvImporter implements LinkHandler {

    private String[] extensions = {"csv"};

    @Override
    public String[] getNames() {
        return this.extensions;
    }

    @Override
    public boolean isSupported(final String link) {
        AppEnv.logAtLevel("CSV reading...", 1);

        CsvTaskFile csv = new CsvTaskFile();
        // The same SJIS charset is used to read the header line below, so the header check and the
        // row import decode the file the same way.
        csv.setCharset("SJIS");
        String header;
        String path = link;
        // ヘッダ行が CSV の列と一致する場合のみノードとして取り込み、それ以外はファイルとして開く
        if ((header = FileUtils.readFirstLine(path, "SJIS")) != null
                    && StringUtil.matchesHeader(header, csv.getColumns(), false)) {
            TwmDataDirNode root = new TwmDataDirNode("CSVからインポートされたノード");

            try {
                csv.importTasks(path, root, null);

            } catch (SeedException | FormatException | IOException e) {
                e.printStackTrace();

                // When the rows can't be parsed, the file is still opened as a plain file, but
                // false is returned even if that open succeeds.
                try {
                    FileOpener.openFile(link, true);
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                return false;
            }

            try {
                FileOpener.openObjectByType(root, "tvm");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            AppEnv.logAtLevel("CSV Import finished successfully.", 1);
        } else {
            try {
                FileOpener.openFile(link, true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachNode(final TwmDataDirNode root, final Object node) {
    }

}
