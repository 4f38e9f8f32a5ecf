/*
 * Handles two file tasks for the tree view. exportSvg paints the tree view into a Batik SVG
 * generator, sizes the SVG root to the component and streams it to a file as UTF-8. test reads a
 * file's first line as SJIS. When that line contains the CsvTaskFile columns, the rows are
 * imported under a new DataDirNode, which is then opened; otherwise the file is opened as it is.
 * getKeys reports the handled extension.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import jp.or.solnonia.common.exception.DataImportException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUITreeDataIntf;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.csv.CsvTaskFile;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CSV ファイルをツリービューへ読み込み、ツリービューを SVG 形式で保存します。
 *
 */
public class TreeFileHandler implements TWMUITreeDataIntf {
    /**
     * This single extension is returned by getKeys without copying.
     */
    private String[] fileExtensions = new String[] {"csv"};


    /**
     * SVG ファイルをエクスポートします。
     * @param treeView ツリービュー
     * @param path SVG file path.
     */
    public static void exportSvg(TWMTreeViewComponent treeView, String path) {
        // The tree view paints from its own origin, so the drawing spans (0, 0) to its size.
        Rectangle bounds = new Rectangle(treeView.getSize());
        DOMImplementation impl = GenericDOMImplementation.getDOMImplementation();

        Document document = impl.createDocument(null, "svg", null);

        // Drawing calls on this generator become SVG elements in the document created above.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // The hint is set before painting, so the shapes and text drawn by paintComponent carry
        // it.
        svgGenerator.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        treeView.paintComponent(svgGenerator);

        // Attributes set on this element reach the file because stream below writes this same
        // element.
        Element root = svgGenerator.getRoot();
        root.setAttribute("xml:space", "preserve");
        root.setAttribute("width", Integer.toString((int)bounds.getWidth()));
        root.setAttribute("height", Integer.toString((int)bounds.getHeight()));

        // Example: a view of 800 x 600 gives viewBox "0 0 800 600", with width "800" and height
        // "600".
        root.setAttribute("viewBox", (new StringBuilder())
                .append(Integer.toString((int)bounds.getX())).append(" ")
                .append(Integer.toString((int)bounds.getY())).append(" ")
                .append(Integer.toString((int)bounds.getWidth())).append(" ")
                .append(Integer.toString((int)bounds.getHeight())).toString());
        // Declared outside the try so that finally can close the file even when building the
        // writer fails.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            OutputStreamWriter osr = new OutputStreamWriter(bos, "UTF-8");

            svgGenerator.clipRect(bounds.x, bounds.y, bounds.width, bounds.height / 2);
            svgGenerator.stream(root, osr);
            // Closing the writer flushes the buffered stream; the close on fos in finally covers
            // the failure paths.
            osr.close();
        } catch (UnsupportedEncodingException e) {
            // Each failure is only printed, so callers get no sign that the file was not written.
            e.printStackTrace();
        } catch (SVGGraphics2DIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean test(String filepath) {
        AppEnvironment.logDebug("CSV reading...", 1);
        CsvTaskFile inpCSV = new CsvTaskFile();
        // The header line is read in the same SJIS charset that the import uses.
        inpCSV.setCharset("SJIS");

        String line = FileHelper.readFirstLine(filepath, "SJIS");
        // A null first line skips the import and opens the file directly.
        if (line != null && CharTypes.contains(line, inpCSV.getColumns(), false) == true) {
            DataDirNode root = new DataDirNode("CSVからインポートされたノード");
            try {
                // If the import fails, the file is opened directly instead, but test still returns
                // false.
                inpCSV.importTasks(filepath, root, null);
            } catch (NodeException | DataImportException | IOException e) {
                e.printStackTrace();
                try {
                    FileOpener.openFile(filepath, true);
                    return false;
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                return false;
            }
            try {
                // The imported root is opened under the tvm key; any failure here returns false.
                FileOpener.openObject(root, "tvm");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppEnvironment
                    .logDebug("CSV Import finished successfully.", 1);
        } else {
            try {
                FileOpener.openFile(filepath, true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached only when neither the import nor the opening threw, whichever branch was taken.
        return true;
    }

    @Override
    public void setNodeValue(DataDirNode vtn, Object value) {}

    @Override
    public String[] getKeys() {
        return fileExtensions;
    }
}
