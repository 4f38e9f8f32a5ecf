package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.util.search.data.MapNode;

public final class HtmlSerializer extends TreeRenderer {
	private StringBuilder html;

	private HtmlSerializer self = this;

	public HtmlSerializer() {
		super();
		html = new StringBuilder();
	}

	/**
	 * ツリーをHTMLのリストに整形する。
	 *
	 * @param node
	 *            　ノード
	 * @return HTML
	 */
	public final String toHtml(GraphNode node) {
		html.setLength(0);
		html.append("<html><body><ul>");
		traverse(node, 0);
		html.append("</ul></body></html>");
		return html.toString();
	}

	@Override
	public final boolean shouldVisit(GraphNode node, int depth) {
		// The node value must be a MapNode; any other type throws ClassCastException, and a null
		// value throws at getTitle.
		MapNode mNode = (MapNode)node.getValue();
		String title = mNode.getTitle();
		String text = mNode.getText();
		// A node without a title writes nothing, even when it has text.
		if (title != null) {
			title = escapeHtml(title);
			if (text != null && Settings.getInstance().includeText) {
				// Escape first, then insert the line breaks, so the added <br> tags stay markup
				// instead of becoming "&lt;br&gt;".
				text = escapeHtml(text).replaceAll("\n", "<br>");
				html.append("<li>" + title + "<br>" + text + "</li>");
			} else {
				html.append("<li>" + title + "</li>");
			}
		}

		return false;
	}

	private static String escapeHtml(String s) {
		// Single pass, so an existing entity is escaped again: "&lt;" becomes "&amp;lt;", and
		// "a<b" gives "a&lt;b".
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public final boolean shouldExpand(GraphNode node, int depth) {
		return false;
	}

	@Override
	public final void beforeChildren() {
		html.append("<ul>");
	}

	@Override
	public final void afterChildren(GraphNode node, int depth) {
		html.append("</ul>");

	}
}
