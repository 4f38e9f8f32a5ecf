/*
 * Serialises a node tree to a JSON text file. export replaces the shared output buffer and calls
 * writeNode. writeNode appends one object per node with its id, name and description, plus its
 * attributes whose value is not "false". For containers it adds a childlen array of child objects
 * built by recursion. The finished text is written as UTF-8.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * JSONファイル書き出しクラス。
 */
public final class JsonExporter {
	/** 出力文字列。 */
	private static StringBuilder	output = null;

	/** JSONエスケープ対象文字を検出するための正規表現パターン。 */
	private static String	escapePattern = "(\"|\\\\)";

	static {
		Pattern.compile(escapePattern);
	}

	/**
	 * 文字列をエスケープする。
	 *	@param ex ソース文字列
	 *	@return エスケープ済み文字列
	 */
	private static String escape(final String ex) {
		String		s = ex;

		if (s == null) return null;

		// The matched quote or backslash is put back behind a backslash, so a"b becomes a\"b. This
		// runs before the control-character replacements, so the backslashes they add are not
		// doubled.
		s = s.replaceAll(escapePattern, "\\" + Matcher.quoteReplacement("$1"));
		// Newlines, carriage returns and tabs are then written as the two characters \n, \r and \t.
		s = s.replaceAll("\n", "\\\\n");
		s = s.replaceAll("\r", "\\\\r");
		s = s.replaceAll("\t", "\\\\t");

		return s;
	}


	/**
	 * ノードを出力する.
	 *	@param node ノード
	 *	@param level ノードレベル
	 */
	private static void writeNode(NodeLinkApi node, int level) {
		NodeLinkApi	n = node;
		if (n == null) return;


		output.append("{\n");
		String	linkId = n.getEncodedName();
		String	name = n.getName();
		String	description = n.getDescription();

		output.append("\"id\" : \"" + escape(linkId) + "\"");

		if (name != null) {
			String n2 = escape(name);
			output.append(",\n\"nodeName\" : \"" + n2 + "\"");
		}

		if (description != null) {
			String	desc = description;
			desc = escape(desc);
			output.append(",\n\"text\" : \"" + desc + "\"\n");
		}

		output.append("\n");

		// 属性
		NodeLinkApi	store = n;
		Map<String, String>	attr = store.getAttributeMap();
		int	counter = 0;
		StringBuilder	sb = new StringBuilder();
		boolean	written = false;

		// Entries whose value is null or "false" are skipped. The array is built aside in sb and
		// appended only if at least one entry was kept, so a map holding only false values adds
		// nothing.
		if (attr != null && !attr.isEmpty()) {
			sb.append(",\n\"attr\" : [\n");
			Set<String>	keys = attr.keySet();

			for (String k : keys) {
				String	key = "\"" + escape(k) + "\"";
				String	value;
				String	val = attr.get(k);
				if (val == null) {
					value = "null";
				} else {
					value = "\"" + escape(val) + "\"";
				}

				// null値と"false"値は出力しない
				if (val != null) {
					if (!val.equals("false")) {
						written = true;
						if (counter > 0) {
							sb.append(",\n");
						}
						sb.append("{" + key + " : " + value + "}");
						counter++;
					}
				}
			}

			sb.append("\n]");

			if (written) {
				output.append(sb.toString());
			}
		}

		// ディレクトリの時は階層を下の階層へ下がる
		if (n.isContainer()) {
			// ディレクトリ
			DataDirNode	dir = (DataDirNode)n;
			List<NodeLinkApi>	members = dir.getChildList();
			counter = 0;
			if (!members.isEmpty()) {
				// Commas go only between child objects, and an empty child list adds no childlen
				// key.
				output.append(",\n\"childlen\" : [");
				for (NodeLinkApi child : members) {
					if (counter > 0) {
						output.append(",");
					}
					writeNode(child, level + 1);
					counter++;
				}

				output.append("\n]\n");
			}
		}

		output.append("\n}");
	}

	/**
	 * ノードツリー構造をJSON形式に出力する.
	 *	@param file ファイルパス名
	 *	@param top 出力するノードツリーの先頭データディレクトリオブジェクト
	 */
	public static void export(String file, NodeLinkApi top) throws FileNotFoundException {
		NodeLinkApi	root = top;

		// The buffer is a class field, replaced here at the start of each export.
		output = new StringBuilder();

		writeNode(root, 0);

		FileUtils.writeUtf8File(file, output.toString());
	}
}
