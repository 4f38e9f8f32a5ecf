/*
 * Turns a TWMNode tree into JSON-style text, building it in one static StringBuilder. toJson
 * replaces that buffer and walks the tree depth first through writeNode. writeNode writes each
 * node's id, name and text, calls writeAttributes for the attr list, and recurses into the
 * children of directory nodes. export passes the finished string to FileHelper. writeNode and
 * writeAttributes only produce a complete result when reached through toJson, because all calls
 * share the one buffer field.
 */
package jp.or.solnonia.common.util.format;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** TWManager のデータ形式をjson 形式でエクスポートする。
 *
 */
public final class JsonExporter {

    private static StringBuilder buffer = null;

    private static String escapePattern = "(\"|\\\\)";
    private static Pattern escapeP = Pattern.compile(escapePattern);

    /**
     * Quotes and backslashes get a backslash first, then control characters are escaped, so a"b\c
     * becomes a\"b\\c; a null input returns null. That order matters: if it were reversed, the
     * backslashes added for \n or \t would be doubled by the first step.
     */
    private static String escape(final String text) {
        if (text == null)
            return null;
        // " BS は　特殊文字であるためescape する。
        // \n は改行を示すので、置換に注意
        final String escaped = text.replaceAll(escapePattern, "\\" + Matcher.quoteReplacement("$1"));
        return escaped.replaceAll("\n", "\\\\n").replace("\r", "\\r").replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f");
    }

    private static void writeNode(TWMNode targetNode, int hierarchy) {

        if (targetNode == null)
            return;

        buffer.append("{\n");

        final String id = targetNode.getId();
        final String name = targetNode.getName();
        final String comment = targetNode.getText();

        // The id key is written even when the id is null; escape then returns null and string
        // concatenation yields "null".
        buffer.append("\"id\" : " + "\"" + escape(id) + "\"");
        if (name != null) {
            final String nodeName = escape(name);
            buffer.append(",\n" + "\"nodeName\" : " + "\"" + nodeName + "\"");
        }
        if (comment != null) {
            final String nodeComment = escape(comment);
            buffer.append(",\n" + "\"text\" : " + "\"" + nodeComment + "\"\n");
        }

        // writeAttributes adds its own leading comma, so a node whose attributes are all filtered
        // out gets nothing from it here.
        buffer.append("\n");
        writeAttributes(targetNode);

        if (targetNode.isDirectory()) {
            final DataDirNode dir = (DataDirNode) targetNode;
            final List children = dir.getChildren();
            // An empty child list writes no children key at all. Inside the list, a comma goes
            // before every child but the first.
            if (!children.isEmpty()) {

                buffer.append(",\n" + "\"childlen\" : [");
                boolean first = true;
                for (Object child : children) {
                    if (!first) {
                        buffer.append(",");
                    }
                    writeNode((TWMNode) child, hierarchy + 1);
                    first = false;
                }
                buffer.append("\n]\n");

            }
        }

        buffer.append("\n}");
    }

    private static void writeAttributes(TWMNode node) {

        final Map attrs = node.getAttributes().asMap();
        final StringBuilder attrsBuffer = new StringBuilder();

        if (attrs != null && !attrs.isEmpty()) {
            attrsBuffer.append(",\n" + "\"attr\" : [\n");
            boolean found = false;
            boolean first = true;
            for (Object keyObj : attrs.keySet()) {
                final String key = "\"" + escape((String) keyObj) + "\"";
                final String value;
                String tempVal = (String) attrs.get(keyObj);
                if (tempVal == null)
                    value = "null";
                else
                    value = "\"" + escape(tempVal) + "\"";

                // Only entries whose value is non-null and not the string "false" are written,
                // each as a one-key object; for example {a=x, b=false} yields [{"a" : "x"}].
                if (tempVal != null && !tempVal.equals("false")) {
                    found = true;
                    if (!first)
                        attrsBuffer.append(",\n");
                    attrsBuffer.append("{" + key + " : " + value + "}");
                    first = false;
                }
            }
            // attrsBuffer is kept apart from the main buffer so that a map whose entries all fail
            // the filter leaves no empty attr list behind.
            attrsBuffer.append("\n]");
            if (found)
                buffer.append(attrsBuffer.toString());
        }

    }

    public static void export(final String filePath, final TWMNode aTWMNode) throws FileNotFoundException {
        FileHelper.writeFile(filePath, toJson(aTWMNode));
    }

    /**
     * The JSON text that export writes, for callers that embed it (the tree-on-HTML export).
     */
    public static String toJson(final TWMNode aTWMNode) {
        // A fresh buffer on each call keeps output from an earlier call out of this result.
        buffer = new StringBuilder();
        writeNode(aTWMNode, 0);
        return buffer.toString();
    }
}
