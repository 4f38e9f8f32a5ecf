package jp.or.solnonia.common.ui;

import java.awt.Color;
import java.util.Map;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * This class creates <b>Arrow-Links</b>, which set a reference relation between nodes.
 */
public final class ArrowLinkCreator {

  private GraphNode sNode = null;
  private GraphNode tNode = null;

  private TreeViewPanel view3 = null;
  private MapNode mapNode = null;
  private HistoryBuffer nothing = null;
  private NodeLink link = null;
  private boolean arrow_created = false;

  private String label = null;
  private Color color = null;
  private int index = -1;

  /**
   * Resets the current settings.
   */
  public final void reset() {
    arrow_created = false;
    this.label = null;
    this.color = null;
    this.tNode = null;
    this.sNode = null;
    this.view3 = null;
    this.link = null;
    this.nothing = null;
    this.index = -1;
  }

  /**
   * @return the sNode
   */
  public final GraphNode getStartNode() {
    return sNode;
  }

  /**
   * @param tree1 the sNode to set
   */
  public final void setStartNode(final GraphNode tree1) {
    this.sNode = tree1;
  }

  /**
   * @return the tNode
   */
  public final GraphNode getEndNode() {
    return tNode;
  }

  /**
   * @param tree2 the tNode to set
   */
  public final void setEndNode(final GraphNode tree2) {
    this.tNode = tree2;
  }

  /**
   * A link is valid only when both ends are set and the ends are not equal.
   */
  public final boolean isValidLink() {
    if (this.sNode == null || this.tNode == null) {
      return false;
    } else if (this.sNode.equals(this.tNode)) {
      return false;
    }
    return true;
  }

  /**
   * @param tmv the tmv to set
   */
  public final void setTreeView(final TreeViewPanel tmv) {
    this.view3 = tmv;
  }

  /**
   * Create <b>Arrow-Link</b> between source and target node. <b>Arrow-Link</b> is supposed to be linked to the source node.
   * 
   * @param ctx a context that maintains a pair of treeview and MapNode model.
   * @param sNode source node of the link.
   * @param tNode target node of the link.
   */
  public static void createArrowLink(final ClipRegion ctx, final GraphNode sNode, final GraphNode tNode) {
    final MessageBundle props = Logger.getInstance().getResources().getBundle("/Main/ContextMenu/OverArrowLink/CreateArrowLink");

    // On null input nothing is recorded or added. The bundle lookup above still runs first.
    if (ctx == null || sNode == null || tNode == null) {
      Logger.log("Error: TreeViewComponent or start/end node is NULL.", 1);
      return;
    }

    // Both nodes must carry MapNode data, or the cast fails.
    final MapNode tmd1 = (MapNode)sNode.getData();
    final MapNode tmd2 = (MapNode)tNode.getData();
    final boolean add_ref_3 = true;

    final GraphNode tn1 = (GraphNode) tmd1.getViewNode();
    // With no view node for the source data, no history entry is made and no link is added.
    if (tn1 != null) {
      // The history entry is recorded before the link data is changed.
      ctx.getHistory().record("editNode", tn1, null, false, "create arrow-link.", add_ref_3);
      /* Create the reference arrow link data */
      NodeLink md_2 = new NodeLink();
      // A virtual target is referenced by its original id when it has one. Otherwise its own id is
      // used.
      String valid = tmd2.getId();
      if (DataModelTree.isVirtual(tmd2)) {
        String url = tmd2.getOriginalId();
        if (url != null) {
          valid = url;
        }
      }
      md_2.setTargetId(valid);

      /* Add a label for the arrow-link automatically. */
      String ind_2 = tmd2.getText();
      // A target with no text gets no label.
      if (ind_2 != null) {
        // The target node's text fills the %s of the label format from the bundle.
        String ds = String.format(props.getString("%s　へ", "DefaultLabelFormat"), ind_2);
        md_2.getProperties().set("Label", ds);
      }

      /* Add the arrow-link data to the node data. */
      tmd1.addLink(md_2);

      /* Register the link with the id-to-node map. */
      ComponentModel cm = ctx.getViewTrees().get("Main");
      // Failures here are only logged. The link stays on the source data either way.
      if (cm != null) {
        Map idn = cm.getIdNodeMap();
        if (idn != null) {
          md_2.bindIdMap(idn);

          String uid_start = tmd1.getId();
          String uid_end = tmd2.getId();
          // This checks the nodes' own ids, not the original id used as the link target.
          if (idn.containsKey(uid_start) && idn.containsKey(uid_end)) {
            Logger.log("succeeded node Id registeration", 1);
          } else {
            Logger.log("***Error Can't find start and end Id on the map.", 1);
            if (!idn.containsKey(uid_start)) {
              Logger.log("***start-Id can't be found.", 1);
            }
            if (!idn.containsKey(uid_end)) {
              Logger.log("***end-Id can't be found.", 1);
            }
          }
        } else {
          Logger.log("***Error: instance of Id-Node Map not exists ", 1);
        }
      } else {
        Logger.log("***Error: instance of TWMUIViewTreeCtx not exists ", 1);
      }

      String _r1_start = DataModelTree.isVirtual(tmd1) ? "(V)" : "";
      String _r1_end = DataModelTree.isVirtual(tmd2) ? "(V)" : "";

      String logMsg = "Create ArrowLink Start:[" + tmd1.getText() + "](" + tmd1.getId() + _r1_start + ")->"
                          + "End:[" + tmd2.getText() + "](" + tmd2.getId() + _r1_end + ").";
      Logger.log(logMsg, 1);
    }
  }
}
