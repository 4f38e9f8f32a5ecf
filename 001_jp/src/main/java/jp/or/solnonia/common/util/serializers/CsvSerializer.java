/*
 * Builds a CSV string from a tree: toCsv writes the header row and then runs traverse, while
 * shouldVisit appends one CRLF-terminated row for each node it receives whose MapNode value yields
 * a row. Text builds up in output2 until reset, so calling toCsv twice without reset writes a
 * second header and a second set of rows.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.csv.CsvRowFormatter;
import jp.or.solnonia.common.util.search.data.MapNode;

public final class CsvSerializer extends TextTreeSerializer {

	private StringBuilder output2;
	private boolean flag;

	public CsvSerializer() {
		super();
		output2 = new StringBuilder("");
		flag = false;
	}

	/**
	 * ツリーを汎用CSVフォーマットで文字列表現に整形する。
	 *
	 * @param node
	 *            　ノード
	 * @return CSV File String Format
	 */
	@Override
	public final String toCsv(GraphNode node) {
		output2.append(String.join(",", CsvRowFormatter.headers()) + "\r\n");

		skipDuplicates = true;
		traverse(node, 0);
		return output2.toString();
	}

	@Override
	public final boolean shouldVisit(GraphNode node, int depth) {
		if (!outputCommentTree && node.isComment()) {
			return true;
		}

		MapNode  mNode  = (MapNode)node.getValue();
		if (mNode == null) {
			return false;
		}

		// A null row adds nothing; each non-null row gets the same CRLF ending as the header.
		String line = CsvRowFormatter.toRow(mNode);
		if (line != null) {
			output2.append(line + "\r\n");
		}

		return false;
	}

	@Override
	public final void reset() {
		super.reset();
		output2 = new StringBuilder("");
	}
}
