/*
 * Enables or disables the arrow-link create, edit and remove actions each time the map's popup
 * menu is about to show. When two nodes are selected in selection mode, the actions are disabled
 * if the first node taken from the selection set is virtual. Otherwise the single selected node
 * must exist, carry an arrow link and not be virtual. The to-source and to-destination actions are
 * left untouched.
 */
package jp.or.solnonia.common.ui.swing.popup;

import java.util.Iterator;
import java.util.Set;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.SelectionModel;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 関連メニューのステートを制御する．
 */
final class ArrowLinkMenuStateListener implements PopupMenuListener {
  private ClipRegion mapView = null;

  ArrowLinkPopup owner;

  ArrowLinkMenuStateListener(ArrowLinkPopup owner, ClipRegion mapView) {
    this.owner = owner;
    this.mapView = mapView;
  }

  @Override
  public final void popupMenuWillBecomeVisible(PopupMenuEvent p0) {
    // This local variable shadows the field; it is the diagram behind the clip region.
    DiagramView mapView = this.mapView.getDiagramView();
    /* 2ノードの選択時 */
    SelectionModel selectionModel = mapView.selectorView;
    // The count check guarantees that the two next() calls below have nodes to return.
    if (this.mapView.isSelectionMode() && selectionModel != null && selectionModel.getSelectionCount() == 2) {
      Set nodes = selectionModel.getSelectedNodes();
      // If the set is empty despite the count, the method returns and the actions keep the state
      // left by the last showing.
      if (nodes.isEmpty()) {
        return;
      }

      Iterator it = nodes.iterator();
      // Which node counts as the start depends on the set's iteration order. Only the start node
      // is tested for being virtual.
      GraphNode start = (GraphNode) it.next();
      GraphNode end = (GraphNode) it.next();
      Logger.log(((MapNode) start.getData()).getText() + " -> " + ((MapNode) end.getData()).getText(), 1);

      if (DataModelTree.isVirtual((MapNode) start.getData())) {
        Logger.info("arrowLinkEdit disabled: the selected start node is virtual.");
        this.owner.createLinkAction.setEnabled(false);
        this.owner.removeLinkAction.setEnabled(false);
        this.owner.editLinkAction.setEnabled(false);
        return;
      }
    }
    /* 1ノードの選択時 */
    else {
      GraphNode target = this.mapView.getSelectedNode();
      NodeLink currentLink = (target != null) ? target.getArrowLink() : null;

      // A node without an arrow link also disables the create action, not only edit and remove.
      if (target == null || currentLink == null || DataModelTree.isVirtual((MapNode) target.getData())) {
        Logger.info("arrowLinkEdit disabled: the selected node is virtual.");
        this.owner.createLinkAction.setEnabled(false);
        this.owner.removeLinkAction.setEnabled(false);
        this.owner.editLinkAction.setEnabled(false);
        return;
      }
    }

    // Reached only when the checks pass; this enables again any actions that an earlier showing
    // disabled.
    this.owner.createLinkAction.setEnabled(true);
    this.owner.removeLinkAction.setEnabled(true);
    this.owner.editLinkAction.setEnabled(true);
  }

  @Override
  public final void popupMenuWillBecomeInvisible(PopupMenuEvent p0) {
  }

  @Override
  public final void popupMenuCanceled(PopupMenuEvent p0) {
  }

}
