/*
 * Renders a view tree as nested HTML unordered lists by running the inherited layout walk and
 * collecting markup in one buffer that each call reuses. serialize clears the buffer and wraps the
 * walk in the page and outer list tags. The callbacks append the items as the walk proceeds:
 * acceptNode writes list items, onLevelStart opens a list and onNodeExit closes one.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.TreeLayout;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

import org.jsoup.nodes.Entities;

public final class HtmlListSerializer extends TreeLayout {
		//HTML <UL><LI>～</LI></UL>
		
	private StringBuilder buffer = new StringBuilder();
	
	public final String serialize(TWMUIViewTreeElemIntf root) {
		buffer.setLength(0);
		buffer.append("<html><body><ul>");
		
		layout(root, 0);
		
		buffer.append("</ul></body></html>");
		return buffer.toString();
	}
	
	//==========================================================================
	// Tree visitor
	//==========================================================================
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf run, int depth) {
		TWMNode node = (TWMNode)run.getUserObject();
		String label = node.getName();
		String body = node.getText();
		
		if(label != null) {
			// The body is written only when there is body text and the layout's antialias flag is
			// set. Otherwise only the escaped label goes out.
			if(body != null && drawContext.getLayout().antialias) {
				body = Entities.escape(body).replaceAll("\n", "<br>");
				buffer.append("<li>" + Entities.escape(label) + "<br>" + body + "</li>");
			} else {
				buffer.append("<li>" + Entities.escape(label) + "</li>");
			}
		}
		return false;
	}
	
	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf run, int depth) {
		return false;
	}

	@Override
	public final void onLevelStart() {
		buffer.append("<ul>");
	}

	@Override
	public final void onNodeExit(TWMUIViewTreeElemIntf run, int depth) {
		buffer.append("</ul>");
	}
}
