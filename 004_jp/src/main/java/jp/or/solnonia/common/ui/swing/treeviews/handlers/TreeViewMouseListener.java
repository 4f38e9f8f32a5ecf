/*
 * Turns mouse events on the tree view into selection, in-place editing, link opening,
 * expand/collapse, sibling scrolling and node dragging. mousePressed hit-tests the pointer and
 * sets mapController.enabled and currentView to arm a drag source. mouseReleased reads that pair
 * to move the node or, in touch-panel mode with dragArmed set, to select it or show the mini tool
 * box. mouseExited uses the same pair to start a drag to another frame. mouseClicked takes one
 * branch by the part type hit, then sets currentView to that element.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;
import jp.or.solnonia.common.ui.swing.nodeeditui.LinkEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * <pre>
 * ツリービュー上のマウスのクリック、ドラッグ＆ドロップを処理するリスナです。
 * </pre>
 */
final class TreeViewMouseListener implements MouseListener{

	/**
	 * 起点オブジェクトを参照するフィールドです。
	 */
	private TWMTreeViewComponent view;
	/**
	 * Shared holder whose dragArmed flag decides whether a touch-panel release selects or shows
	 * the tool box; the release clears it.
	 */
	private TreeViewListeners owner;

	TreeViewMouseListener(TreeViewListeners owner, TWMTreeViewComponent view){
		this.owner=owner;
		this.view=view;
	}

	@Override
	public final void mouseEntered(MouseEvent mse) {
	}

	/**
	 * Branches are picked by the part type under the pointer. All of them need isInteractive() and
	 * button 1. A click that matches none of them only updates currentView at the end.
	 */
	@Override
	public final synchronized void mouseClicked(MouseEvent mse) {
		AppEnvironment.logDebug("/" + " Start.",3);
		view.stopMiniAnimation();

		// Every click hides the background menu and clears the edit field's selection before any
		// hit testing.
		if (view.backgroundMenu!=null){
			view.backgroundMenu.setVisible(false);
		}
		view.editField.clearSelection();

		Point mefp=new Point(mse.getPoint());
		// Hit testing works in content coordinates, so the component point is converted first.
		mefp = view.mapController.toContentPoint(mefp);
		AppEnvironment.logDebug("/ mse:("+mefp.x+","+mefp.y+") ofst:("+view.mapController.scrollOffset.x+","+view.mapController.scrollOffset.y+")",2);
		// Only the Main and Stickey layers are tested, down to view.hitDepth; holder.element may
		// be null, and every branch below checks for that.
		ViewTreeElemHolder holder =view.mapController.hitTestWith("Main,Stickey",mefp , false, view.hitDepth);
		TWMUIViewTreeElemIntf mainObj=holder.element;

		// The double-click check runs before any branch changes the selection. The first branch
		// depends on whether this click completes a double click on the same element.
		boolean doubleClicked = TWMTreeViewComponent.doubleClickDetector.isDoubleClick(mainObj);
		AppEnvironment.logDebug("clickcount="+mse.getClickCount(),3);

		if(mainObj==null){
			AppEnvironment.logDebug("no selected node.",3);
		}

		view.mapController.refreshed=true;

		// An unmarked body gets this branch when the detector reports a double click on it or the
		// click count is 2. Any other body click falls through to plain selection.
		if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& (doubleClicked || mse.getClickCount()==2 )
				&& mainObj.getPartType()==TWMUIPartType.Body
				&& !mainObj.isMarked()
				){

			if(mse.getClickCount()==1){
				AppEnvironment.logDebug("!!!clickcount="+mse.getClickCount(),3);
			}
			view.mapController.setCurrentView(mainObj);

			view.stopMiniAnimation();
			TreeViewController mapController = view.mapController;
			if(mapController.mainView!=null && !mapController.mainView.equals(mainObj)){
				TWMUIViewTreeElemIntf ret = view.mapController.mainView;
			}

			try{
			Object userObject = mainObj.getUserObject();

			// If the user object is not a DataDirNode this cast throws, the catch below only
			// prints the trace, and nothing else in the branch runs.
			DataDirNode node =(DataDirNode) userObject;

			String prop = node.getAttribute("System.Link", "FileLink");
			String prop_url =node.getAttribute("System.Link", "URLLink");
			// Because && binds tighter than ||, this reads as (no file link and no URL link) or no
			// Desktop support, and either case edits in place. A link node reached with clickCount
			// 2 but doubleClicked false matches none of the three cases and does nothing.
			if (prop== null&&prop_url==null||!Desktop.isDesktopSupported()){
				//リンクを持たないノードはその場で編集する
				AppEnvironment.logDebug("##DoubleClicked on Normal TextNode",1);

				view.mapController.selection.setMultiSelect(false);
				view.mapController.selection.select(mainObj,true);
				view.mapController.paintTree(null, true);
				view.mapController.mainView = mainObj;
				view.mapController.paintTree(null, true);

						view.resetOffset();
						view.repaint();

		        // Editing goes through the undo manager as instantEditNode, after the element has
		        // been selected as a single selection and made mainView.
		        view.getUndoManager().execute("instantEditNode",mainObj,null,false);
			} else if(prop!=null&&doubleClicked){
				AppEnvironment.logDebug("##DoubleClicked on FileLink",1);
				view.openLink(mainObj);
			} else if(prop_url!=null&&doubleClicked){
				AppEnvironment.logDebug("##DoubleClicked on URLLink",1);
				FileOpener.openLink(prop_url);
			}

			} catch (IOException e) {e.printStackTrace(); } catch (Exception e) {e.printStackTrace(); }
		} else if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& mainObj.getPartType()==TWMUIPartType.Body
				){

			// Plain body click: clear the hover, replace the selection (or add to it while Shift
			// is held), make the element mainView and currentView, repaint, then call
			// notifySelection.
			view.hoveredElement = null;
			//Shift押下時は追加選択
			view.mapController.selection.setMultiSelect(mse.isShiftDown());
			view.mapController.selection.select(mainObj, true);
			view.mapController.mainView = mainObj;
			view.mapController.setCurrentView(mainObj);
			view.mapController.paintTree(null, true);
			view.resetOffset();
			view.repaint();
			view.notifySelection(mainObj);
		} else if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& mainObj.getPartType()==TWMUIPartType.CommentShowHideIcon
				){
			view.hoveredElement = null;

			// The checked state is set from the element's busy state, inverted, and the view is
			// marked modified.
			mainObj.setChecked(! mainObj.isBusy());
			view.setModified(true);

			view.mapController.setCurrentView(mainObj);
			view.mapController.paintTree(null, true);
			view.resetOffset();
			view.repaint();
		} else if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& mainObj.getPartType()==TWMUIPartType.OpenCloseIcon
				){
			// Icons shorter than 16 pixels ignore the click, and the early return also skips the
			// currentView update at the end.
			if (mainObj.getBounds().height < 16) return;
			view.hoveredElement = null;
			view.setElementExpanded(mainObj,!mainObj.isReadOnly());

		} else if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& (mainObj.getPartType()==TWMUIPartType.OutLeft)
				){
			view.mapController.setCurrentView(mainObj);

			TreeViewElement parentElem = (TreeViewElement) mainObj.getParentElem();
			// The first sibling has nothing before it, so in that case only the current view
			// changes.
			if (parentElem != null && !TreeViewController.isFirstSibling(mainObj)) {
				// Indices are refreshed so that getIndex()-1 names the previous sibling; an
				// element at index 3 scrolls to the child at index 2.
				parentElem.reindexChildren();
				TWMUIViewTreeElemIntf backObj = parentElem.getChildAt(mainObj.getIndex() - 1);

				view.mapController.paintTree(null, true);

				//前の兄弟があればそこへ、無ければクリックした要素へスクロール
				if (backObj != null) {
					view.centerOnElement(backObj, false);
				} else {
					view.centerOnElement(mainObj, false);
				}
				view.repaint();
			}
		} else if (view.isInteractive()
				&& mse.getButton()==MouseEvent.BUTTON1
				&& mainObj!=null
				&& (mainObj.getPartType()==TWMUIPartType.OutRight)
				){
			view.mapController.setCurrentView(mainObj);

			TreeViewElement parentObj = (TreeViewElement) mainObj.getParentElem();
			if(parentObj!=null && !TreeViewController.isLastSibling(mainObj)){
			StyleManager layout = view.mapController.getLayout();
			TWMUIViewTreeElemIntf[] nodes = parentObj.getVisibleChildArray(false, false, false,!parentObj.isBusy());

			// A null array returns early, which skips the final currentView update.
			if(nodes  ==null){
				return;
			}

			view.logSiblingNames(parentObj);

			int lastIndex = TreeViewController.indexOf(nodes,mainObj);

			//次の兄弟の位置
			if(lastIndex !=-1){
				lastIndex++;
			} else {

				lastIndex=0;
			}

			if(lastIndex>0 && lastIndex<nodes.length){
				TWMUIViewTreeElemIntf curNode =nodes[lastIndex];
				parentObj.advanceOffset(layout.maxZoom);

				view.logSiblingNames(parentObj);
					view.mapController.paintTree(null, true);

					if (curNode != null) {
						view.centerOnElement(curNode, false);
						TreeOperations.logNodeName("next:",curNode);

					} else {
						view.centerOnElement(mainObj, false);
						TreeOperations.logNodeName("selected:",mainObj);
					}
					view.repaint();

			}
			}

		}

		// This runs after every branch, including a miss, so a click on empty space sets
		// currentView to null; only the early returns above skip it.
		view.mapController.currentView=mainObj;
	}

	@Override
	public final synchronized void mousePressed(MouseEvent mse) {

		Date st=new Date();long startTime=st.getTime();

		mse.getPoint();
		view.mapController.debugMode=false;
		// The pressed cursor stays until mouseReleased sets it back to DEFAULT.
		view.mapController.panel.setCursor(Cursors.PRESSED);
		AppEnvironment.logDebug("/" + " mse:("+mse.getPoint().x+","+mse.getPoint().y+") ofst:("+view.mapController.scrollOffset.x+","+view.mapController.scrollOffset.y+")",3);

		Point mefp=new Point(mse.getPoint());
		mefp =view.mapController.toContentPoint(mefp);
		// Uses hitTest without a depth, unlike the hitTestWith call in mouseClicked.
		ViewTreeElemHolder holder =view.mapController.hitTest("Main,Stickey",mefp);
		TWMUIViewTreeElemIntf actionTarget=holder.element;
		TWMNode actionTargetObj = null;
		if(actionTarget!=null){
			actionTargetObj = (TWMNode) actionTarget.getUserObject();
		}
		if (actionTarget!=null	) {
			TWMNode nodeObj=null;
			if(view.mapController.currentView != null ){
				nodeObj = (TWMNode)actionTarget.getUserObject();
				AppEnvironment.logDebug("/ "+" actionTarget=("+nodeObj.getName()+")",3);

				// Pressing the left button on the element that is already current, while no drag
				// is armed, only arms the drag.
				if (view.mapController.currentView.equals(actionTarget)
					&& SwingUtilities.isLeftMouseButton(mse)
					&& !view.mapController.enabled
						){
					AppEnvironment.logDebug("非ドラッグ["+actionTargetObj.getName()+"]",1);
					view.mapController.enabled = true;
				} else if (
						actionTarget.getPartType()!=TWMUIPartType.OutRight
					&& actionTarget.getPartType()!=TWMUIPartType.OutLeft
				){
					// Any other part except the left/right move icons becomes the new drag source.
					view.mapController.enabled = true;
					view.mapController.currentView = actionTarget;
					AppEnvironment.logDebug("ドラッグ中、ドラッグ元オブジェクトの変更：["+actionTargetObj.getName()+"]",1);
				} else {
					//左右移動アイコンはドラッグ対象にしない
					view.mapController.enabled = false;
					view.mapController.currentView = null;
				}
			} else if (view.mapController.enabled){
				// No current view but already armed: the state is left as it is.
				AppEnvironment.logDebug("ドラッグ中["+actionTargetObj.getName()+"]",1);
			} else {
				// No current view and not armed: arm a drag on anything but the move icons, which
				// instead clear the source.
				if (
						actionTarget.getPartType()!=TWMUIPartType.OutRight
					&& actionTarget.getPartType()!=TWMUIPartType.OutLeft
				) {
				view.mapController.enabled=true;
				view.mapController.currentView = actionTarget;
				} else {
				view.mapController.enabled = false;
				view.mapController.currentView = null;
				}
				AppEnvironment.logDebug("ドラッグ開始["+actionTargetObj.getName()+"]",1);
			}

		}
		// The press position is stored in component coordinates; a touch-panel release compares
		// against it to tell a tap from a drag.
		view.mapController.anchor.setLocation(mse.getPoint());

	}//mousePressed

	/**
	 * <p>ドラッグしてきて、ドロップしたときのハンドルを行います。
	 * タッチパネルモードでは、移動量が小さければ選択のみ行い、
	 * それ以外はツールボックスを表示します。
	 */
	@Override
	public final void mouseReleased(MouseEvent mse) {
		// Only an armed drag is handled here; otherwise only the cursor is reset.
		if (view.mapController.enabled) {

			Point ptDrag=mse.getPoint();
			Point mefp=new Point(ptDrag);
			mefp = view.mapController.toContentPoint(mefp);
			TWMUIViewTreeElemIntf dragged=view.mapController.currentView;
			TWMNode draggedNode=(TWMNode) dragged.getUserObject();
			AppEnvironment.logDebug( "ドラッグ終了 from:["+draggedNode.getName()+"]",1);

			if (view.isTouchPanelMode()) {

			if (owner.dragArmed) {
				// Both points are in component coordinates. A press at (100,100) and a release at
				// (112,95) give 12 and 5, both under 20, so it counts as a tap that selects and
				// centers the element.
				int diffX = Math.abs(ptDrag.x - view.mapController.anchor.x);
				int diffY = Math.abs(ptDrag.y - view.mapController.anchor.y);
				if (  diffX < 20
					&& diffY < 20
					) {
					AppEnvironment.logDebug("drdx,dy: "+diffX+","+diffY,1);
					view.mapController.setCurrentView(dragged);
					view.mapController.selection.select(dragged, true);
					view.paintMap(null);
					view.centerOnElement(dragged, false);
					view.repaint();
					owner.dragArmed = false;
					view.mapController.enabled = false;
					// This return and the one below skip resetting the cursor; the one below also
					// keeps enabled set.
					return;
				} else {
					view.setCursor(Cursors.HAND);

					view.stopMiniAnimation();
					view.ensureToolBox();
					boolean droppable = false;
					StyleManager layout = view.mapController.getLayout();
					// droppable decides whether the add-child label is shown on the tool box.
					if (layout!=null && dragged.acceptsDrop(layout, dragged)) {
						droppable = true;
					}
					Point dropTo=ptDrag;
					if (view.isTouchPanelMode()) {
						// The tool box is placed at the anchor point inside the element, converted
						// with toMapPoint, instead of at the pointer.
						Point anchor= TreeViewListeners.getAnchorPoint(dragged);
						dropTo = view.toMapPoint(anchor);
					}
					view.miniToolBox.setLocation(dropTo);
					//リンクボタンの可視化
					if (LinkEditDialog.getLinkPath(dragged) != null) {
						view.miniToolBox.openLinkLabel.setVisible(true);
					} else {
						view.miniToolBox.openLinkLabel.setVisible(false);
					}
					//Acceptできるとき、投げ捨てボタン活性化
					view.miniToolBox.addChildLabel.setVisible(droppable);
					dragged.getUserObject();
					view.miniToolBox.setViewElement(dragged);
					view.miniToolBox.setAlpha(1.0F);
					owner.dragArmed = false;
					return;
				}
			} else {
				// Without dragArmed, or outside touch-panel mode, the release moves the node to
				// the content point under the pointer.
				view.moveNodeToPoint(mefp, dragged);
			}
			} else {
				view.moveNodeToPoint(mefp, dragged);
			}
			// Disarm so that the next press starts from a clear state.
			view.mapController.enabled = false;

		}
		view.mapController.panel.setCursor(Cursors.DEFAULT);

	}//mouseReleased

	/**
	 * ドラッグ中にビューの外へ出たら、フレーム間のドラッグ＆ドロップを開始します。
	 */
	@Override
	public final void mouseExited(MouseEvent mse) {
		// Menus are refreshed on every exit, before any of the early returns.
		view.refreshMenus();
		// No cross-frame drag starts while the mini tool box, context menu or arrow popup is
		// visible.
		if (view.miniToolBox!=null && view.miniToolBox.isVisible()) {
			return;
		}
		if (view.contextMenu!=null && view.contextMenu.isVisible()) {
			return;
		}
		if (view.getArrowPopupMenu()!=null && view.getArrowPopupMenu().isVisible()) {
				return;
		}
		if(mse.getSource() instanceof TWMTreeViewComponent ){
			Dimension dimMapPanel=view.scrollPane.getViewport().getVisibleRect().getSize();
			Point mefp=mse.getPoint();
			mefp = new Point(mefp);
			if (view.mapController==null) {
				return;
			}
			mefp = view.mapController.toContentPoint(mefp);
			// A drag starts only when the converted point lies outside the visible viewport size
			// and a source is armed; with a viewport 400 wide, x 410 qualifies. After the COPY
			// export starts, the view centers on the source element.
			if ((mefp.x>dimMapPanel.width
					||mefp.y > dimMapPanel.height
					|| mefp.x < 0
					|| mefp.y < 0)
					&& view.mapController.enabled
					&& view.mapController.currentView != null) {
				AppEnvironment.logDebug(" Interframe-DnD started.", 1);
				view.transferHandler.exportAsDrag(view, mse, TransferHandler.COPY);
				view.centerOnElement(view.mapController.currentView, false);
			}
		}
	}
}
