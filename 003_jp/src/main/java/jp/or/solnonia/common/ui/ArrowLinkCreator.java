/*
 * Collects a start and end node for a pending arrow link and, through a static helper, attaches a
 * new arrow link from the start node's data to the end node's data. The instance fields hold
 * gesture state that reset clears, and isLinkable accepts only two distinct nodes. createArrowLink
 * records an edit-history entry on the start node's view, then sets the target id and a default
 * label and adds the link. It then hands the view's id map to the link and logs whether both ids
 * are present.
 */
package jp.or.solnonia.common.ui;

import java.awt.Color;
import java.util.Map;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.message.MessageBundle;
import jp.or.solnonia.common.ui.model.ConfigFile;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.editor.EditorState;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class ArrowLinkCreator {

	private ConfigSource startNode = null;
	private ConfigSource endNode = null;
	private TreeViewComponent treeView = null;
	private Labeled labeled = null;
	private EditorState editorState = null;
	private ArrowLink arrowLink = null;
	private boolean linking = false;
	private String pendingText = null;
	private Color color = null;
	private int startIndex = -1;

	/**
	 * Returns every field to its initial value, including startIndex back to -1, so a new link
	 * gesture starts from nothing.
	 */
	public final void reset() {
		linking = false;
		pendingText = null;
		color = null;
		endNode = null;
		startNode = null;
		treeView = null;
		arrowLink = null;
		editorState = null;
		startIndex = -1;
	}

	public final ConfigSource getStartNode() {
		return startNode;
	}

	public final void setStartNode(ConfigSource startNode) {
		this.startNode = startNode;
	}

	public final ConfigSource getEndNode() {
		return endNode;
	}

	public final void setEndNode(ConfigSource endNode) {
		this.endNode = endNode;
	}

	/**
	 * True only when both ends are set and not equal by equals, so a link from a node to itself is
	 * refused.
	 */
	public final boolean isLinkable() {
		if ((startNode == null) || (endNode == null)) {
			return false;
		}

		if (startNode.equals(endNode)) {
			return false;
		}
		return true;
	}

	public final void setTreeView(TreeViewComponent treeView) {
		this.treeView = treeView;
	}

	/**
	 * When the view or either node is null, the method only logs and returns; the message bundle
	 * is looked up before that check.
	 */
	public static void createArrowLink(ConfigFile view,
			ConfigSource startNode, ConfigSource endNode) {
		MessageBundle msgBndl = AppEnv.getUiResources().getMessageCatalog().getBundle(
				"/Main/ContextMenu/OverArrowLink/CreateArrowLink");

		if ((view == null) || (startNode == null) || (endNode == null)) {
			AppEnv.logAtLevel("Error: TreeViewComponent or start/end node is NULL.", 1);
			return;
		}
		// Both nodes' data must be Labeled, and the start data's view must be a ConfigSource, or
		// these casts throw ClassCastException.
		Labeled startLabeled = (Labeled) startNode.getData();
		Labeled endLabeled = (Labeled) endNode.getData();
		ConfigSource listNode = (ConfigSource) startLabeled.getView();

		// With no view on the start data, the method returns before any history entry or link is
		// made.
		if (listNode == null) {
			return;
		}
		// Recorded before the link is added, naming the start node's view and the text create
		// arrow-link.
		view.getEditHistory().record(
				"editNode",
				listNode, null, false, "create arrow-link.", true);
		ArrowLink arrowLink = new ArrowLink();

		// For a virtual end node, its real id replaces the id when it is not null; otherwise the
		// node's own id is the target.
		String targetId = endLabeled.getId();
		if (TwmDataDirNode.isVirtualNode(endLabeled)) {
			String targetRealId = endLabeled.getRealId();
			if (targetRealId != null) {
				targetId = targetRealId;
			}
		}
		arrowLink.setTargetId(targetId);

		String tmpl = null;
		String labelText = endLabeled.getLabel();
		// The format text is looked up under DefaultLabelFormat, with a fallback pattern passed
		// in, and must hold one %s for the end label. With no end label, the link gets no Label
		// attribute.
		if (labelText != null) {
			String fmt = msgBndl.getText("%s\u3000\u3078", "DefaultLabelFormat");
			tmpl = String.format(fmt, labelText);
			arrowLink.getAttributes().put("Label", tmpl);
		}
		startLabeled.addArrowLink(arrowLink);

		// The id-map checks below only log; the link stays added whether or not the Main context,
		// its map or either id is found.
		MapLock ctx = view.getViewContexts().find("Main");
		if (ctx != null) {
			Map idNodeMap = ctx.getIdNodeMap();
			if (idNodeMap != null) {
				arrowLink.setIdNodeMap(idNodeMap);
				String startId = startLabeled.getId();
				String endId = endLabeled.getId();
				if ((idNodeMap.containsKey(startId))
						&& (idNodeMap.containsKey(endId))) {
					AppEnv.logAtLevel("succeeded node Id registeration", 1);
				} else {
					AppEnv.logAtLevel("***Error Can't find start and end Id on the map.", 1);
					if (!idNodeMap.containsKey(startId)) {
						AppEnv.logAtLevel("***start-Id can't be found.", 1);
					}
					if (!idNodeMap.containsKey(endId)) {
						AppEnv.logAtLevel("***end-Id can't be found.", 1);
					}
				}
			} else {
				AppEnv.logAtLevel("***Error: instance of Id-Node Map not exists ", 1);
			}
		} else {
			AppEnv.logAtLevel("***Error: instance of TWMUIViewTreeCtx not exists ", 1);
		}

		// Virtual ends are marked (V) in the log line.
		String startVrtlTag = TwmDataDirNode.isVirtualNode(startLabeled) ? "(V)"
				: "";
		String endVrtlTag = TwmDataDirNode.isVirtualNode(endLabeled) ? "(V)" : "";
		AppEnv.logAtLevel("Create ArrowLink Start:[" + startLabeled.getLabel() + "]("
				+ startLabeled.getId() + startVrtlTag + ")->End:["
				+ endLabeled.getLabel() + "](" + endLabeled.getId() + endVrtlTag + ").", 1);
	}
}
