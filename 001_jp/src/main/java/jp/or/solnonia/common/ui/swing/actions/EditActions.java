/*
 * Builds the Edit menu and the tree view's key bindings, then keeps each action's enabled state in
 * step with the current node. buildActions creates the actions, each holding this instance as
 * owner so it can reach treeView and chooseDetachFile, and tags most of them with an "actionName"
 * value. refresh later looks actions up by those names and enables them from the node's lock
 * state, its root status, the clipboard and multiple selection. chooseDetachFile serves the detach
 * actions by proposing a file name and opening a save dialog.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.dialogs.ParentRelationDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * This class includes action set for "Edit" menu bar.
 */
public final class EditActions extends ActionMenuBase {
	
	/**
	 * Edit dialog taken from the tree view each time buildActions runs.
	 */
	private ParentRelationDialog viewContext = null;
	
	/**
	 * Bundle for the Edit menu labels, loaded per instance by both constructors.
	 */
	private MessageBundle editMenuNode;
	private static final MessageBundle detachSaveNode;
	private static final MessageBundle fileTypeNode;
	
	static {
		// Runs once when the class is initialized, so Logger's message context must already be set
		// up by then; all instances share both bundles.
		detachSaveNode = Logger.getContext().getMessages().getBundle("/Main/Desktop/MenuBar/Edit/Detach/DetachAndSave");
		fileTypeNode = Logger.getContext().getMessages().getBundle("/Main/System/FileType");
	}
	
	/**
	 * Hands the view to ActionMenuBase; this constructor itself creates no actions.
	 */
	public EditActions(final TreeViewPanel treeView) {
		super(treeView);
		this.editMenuNode = Logger.getContext().getMessages().getBundle("/Main/Desktop/MenuBar/Edit");
	}
	
	/**
	 * Loads the menu bundle before calling the base reset.
	 */
	public EditActions() {
		this.editMenuNode = Logger.getContext().getMessages().getBundle("/Main/Desktop/MenuBar/Edit");
		super.reset();
	}
	
	/**
	 * Overridden only to make it final; the behaviour is that of ActionMenuBase.
	 */
	@Override
	public final void reset() {
		super.reset();
	}
	
	@Override
	public final void buildActions() {
		// With no view there is nothing to bind keys to, so no actions are built.
		if (treeView == null) return;
		viewContext = treeView.getEditDialog();

		// These navigation actions get no label and no actionName; they are reached only through
		// the key bindings further down.
		Action setFocusAction = new SetFocusAction(this);
		Action pageUpAction = new PageUpAction(this);
		Action pageDownAction = new PageDownAction(this);
		Action moveSelectionAction = new MoveSelectionAction(this);
		Action scrollNodeAction = new ScrollNodeAction(this);
		Action navigateAction = new NavigateAction(this);
		Action shiftNodeAction = new ShiftNodeAction(this);

		Action searchAction = new SearchAction(this, editMenuNode.getString("検索","Search")); // Ctrl+F
		searchAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_F, Logger.getShortcutMask()));
		// The "actionName" strings are the keys that refresh passes to findAction, so a rename
		// must change both places.
		searchAction.putValue("actionName","searchAction");

		Action referHistoryAction = new ReferHistoryAction(this, editMenuNode.getString("Ref History","History"));
		// Plain H with no modifier; the view binds it again with WHEN_FOCUSED below.
		referHistoryAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_H, 0x0));
		referHistoryAction.putValue("actionName","refHistoryAction");
		
		Action deleteAction = new DeleteAction(this, editMenuNode.getString("削除","Delete"));
		deleteAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0x0));
		deleteAction.putValue("actionName","deleteAction");

		// Its actionName is "deleteAllChildAction", which is the string refresh looks up.
		Action deleteAllChildrenAction = new DeleteAllChildrenAction(this, editMenuNode.getString("子を全て削除","DeleteChildren"));
		deleteAllChildrenAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK));
		deleteAllChildrenAction.putValue("actionName","deleteAllChildAction");


		Action thinOutAction = new ThinOutNodeAction(this, editMenuNode.getString("間引き","ThinOut")); // Shift+DEL
		thinOutAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK ));
		thinOutAction.putValue("actionName","thinOutAction");
		
		Action insertParentAction = new InsertParentNodeAction(this,editMenuNode.getString("親挿入","InsertParent"));
		insertParentAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_U, 0x0));
		insertParentAction.putValue("actionName","insertParentAction");

		Action addChildAction = new AddChildNodeAction(this,editMenuNode.getString("子挿入(末尾)","AddChild")); // Insert or A
		// Insert is the menu accelerator; the bare A key is bound separately, for the whole
		// focused window, right after this.
		addChildAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0x0));
		addChildAction.putValue("actionName","addChildAction");

		((TreeViewPanel)treeView).registerKeyboardAction(addChildAction, 
				KeyStroke.getKeyStroke(KeyEvent.VK_A, 0x0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);



		// Built with an empty label and with addChildAction as argument, to carry the shortcut
		// mask plus I; refresh enables it separately from addChildAction.
		Action addChildActionForCtrlI = new AddChildShortcutAction(this,"",addChildAction);
		addChildActionForCtrlI.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_I, Logger.getShortcutMask()));
		addChildActionForCtrlI.putValue("actionName","addChildActionForCtrlI");
		
		
		Action insertChildAction = new InsertNodeAction(this, editMenuNode.getString("子挿入(先頭)","InsertChild"));
		insertChildAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, 0x0));
		insertChildAction.putValue("actionName","insertChildAction");
		
		Action copyAction = new CopyAction(this, editMenuNode.getString("コピー","Copy"));
		copyAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Logger.getShortcutMask()));
		copyAction.putValue("actionName","copyAction");
		
		Action copyWithFormatAction = new CopyWithFormatAction(this, 
				editMenuNode.getString("コピー（テキスト化時章立て付き）","CopyWithFormat"));
		copyWithFormatAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Logger.getShortcutMask()|InputEvent.ALT_DOWN_MASK));
		copyWithFormatAction.putValue("actionName","copyWithFormatAction");
		
		Action pasteAction = new PasteAction(this, editMenuNode.getString("ペースト","Paste"));
		// Starts disabled; refresh turns it on once the clipboard is non-null, the node is
		// unlocked and only one node is selected.
		pasteAction.setEnabled(false);
		pasteAction.putValue("actionName","pasteAction");
		pasteAction.putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Logger.getShortcutMask()));
		
		Action addCommentNodeAction = new AddCommentNodeAction(this, editMenuNode.getString("Add Comment Node","AddCommentNode"));
		addCommentNodeAction.putValue("actionName","addCommentNodeAction");
		addCommentNodeAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
		// The enabled state follows feature flag 70 at build time; refresh checks the same flag
		// again along with the lock and the selection.
		addCommentNodeAction.setEnabled(Logger.isFeatureEnabled((byte) 70));
		
		// Wrapped in its own JMenuItem so it can carry the icon from GuiUtils, then added to the
		// menu directly below.
		JMenuItem addCommentNode = new JMenuItem(addCommentNodeAction);
		addCommentNode.setIcon(GuiUtils.getIcon());
		
		new OpenTreeAction(this,editMenuNode.getString("ツリーを開く",""));
		new CloseTreeMenuAction(this, "ツリーを閉じる");
		
		// Both detach actions reach chooseDetachFile through this owner; refresh disables them on
		// locked nodes and on the tree view's root.
		Action detachAndSaveAction = new DetachAndSaveAction(this,
				editMenuNode.getString("外部マップに分割保存","Detach/DetachAndSave"));
		detachAndSaveAction.putValue("actionName","detachAndSaveAction");

		Action detachAndVirtualize = new DetachAndVirtualizeAction(this,
				editMenuNode.getString("外部マップに分割保存し、仮想リンクする","Detach/DetachAndVirtualize"));
		detachAndVirtualize.putValue("actionName","detachAndVirtualize");
		
		this.addAction(addChildAction);
		this.addAction(addChildActionForCtrlI);
		this.addAction(insertChildAction);
		this.addAction(insertParentAction);
		this.addAction(copyAction);
		this.addAction(copyWithFormatAction);
		this.addAction(pasteAction);
		// The menu item is added by hand and the action registered separately, rather than through
		// addAction.
		menu.add(addCommentNode);
		registerAction(addCommentNodeAction);
		
		menu.addSeparator();
		this.addAction(deleteAction);
		this.addAction(deleteAllChildrenAction);
		this.addAction(thinOutAction);
		menu.addSeparator();
		
		this.addAction(searchAction);
		this.addAction(referHistoryAction);

		menu.addSeparator();
		
		// Detach submenu; its two actions are added and registered one by one, like the comment
		// node action.
		JMenu detach = new JMenu();
		detach.setText(editMenuNode.getString("マップの分割","Detach"));
		menu.add(detach);
		detach.add(detachAndSaveAction);
		registerAction(detachAndSaveAction);
		detach.add(detachAndVirtualize);
		registerAction(detachAndVirtualize);
		
		// **** Other Action definition.

		menu.addSeparator();

		// HOTKEY : Bind some hotkeys on treeview
		treeView.registerKeyboardAction( setFocusAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_1, Logger.getShortcutMask()),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// WHEN_FOCUSED bindings fire only while the tree view itself has focus.
		treeView.registerKeyboardAction(pageUpAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(pageDownAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_FOCUSED);

		// WHEN_IN_FOCUSED_WINDOW fires while any component in the window has focus, which is why
		// CopyAction and PasteAction check isFocusedOrActive themselves.
		treeView.registerKeyboardAction( copyAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Logger.getShortcutMask()),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		treeView.registerKeyboardAction( copyWithFormatAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Logger.getShortcutMask()|InputEvent.ALT_DOWN_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		treeView.registerKeyboardAction( pasteAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Logger.getShortcutMask()),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		treeView.registerKeyboardAction(deleteAllChildrenAction, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK),
				JComponent.WHEN_FOCUSED);

		// The string argument becomes the ActionEvent's action command, so one action instance
		// serves all four directions through "UP", "DOWN", "LEFT" and "RIGHT".
		treeView.registerKeyboardAction(moveSelectionAction, "UP",
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(moveSelectionAction, "DOWN",
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(moveSelectionAction, "LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(moveSelectionAction, "RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_FOCUSED);

		// Shortcut mask plus an arrow key: NavigateAction focuses a node using the same direction
		// strings.
		treeView.registerKeyboardAction(navigateAction, "UP",
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, Logger.getShortcutMask()), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(navigateAction, "DOWN",
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Logger.getShortcutMask()), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(navigateAction, "LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Logger.getShortcutMask()), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(navigateAction, "RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Logger.getShortcutMask()), JComponent.WHEN_FOCUSED);

		// Shift plus an arrow key goes to selectSelf through ScrollNodeAction.
		treeView.registerKeyboardAction(scrollNodeAction, "UP",
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(scrollNodeAction, "DOWN",
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(scrollNodeAction, "LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(scrollNodeAction, "RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		
		// Alt plus an arrow key goes to nudgeNode through ShiftNodeAction.
		treeView.registerKeyboardAction(shiftNodeAction, "UP",
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(shiftNodeAction, "DOWN",
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(shiftNodeAction, "LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);
		treeView.registerKeyboardAction(shiftNodeAction, "RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_FOCUSED);


		// Shift+DEL for thinning out the node.
		treeView.registerKeyboardAction(thinOutAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT also fires while a child of the tree view has focus.
		treeView.registerKeyboardAction(searchAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_F, Logger.getShortcutMask()),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		treeView.registerKeyboardAction(referHistoryAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_H, 0),
				JComponent.WHEN_FOCUSED);

		// Escape closes the internal frame from anywhere inside the tree view.
		Action escapeAction = new CloseTreeAction(this);
		treeView.registerKeyboardAction(escapeAction,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0x0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	}

	
	/**
	 * Sets the enabled state of the Edit actions for one node: the popup menu's node when the
	 * invoker is a popup menu, otherwise the last focused node. A null MapNode ends the method
	 * with no changes. Example: a single selected locked node that isDeletable allows, and that is
	 * not the "Main" root, enables Delete and Copy but disables Delete Children, Add Child, Copy
	 * With Format, Paste and both detach actions.
	 */
	@Override
	public final void refresh(JComponent invoker) {
		MapNode selectedNode;
		if (invoker instanceof JPopupMenu) {
			selectedNode = ((MapNode)treeView.popupNode.getUserObject());
		} else {
			selectedNode = (MapNode) treeView.getLastFocusedNode().getUserObject();
		}
		
		if (selectedNode == null) {
			return ;
		}
		boolean root;
		boolean protect;
		boolean multiSelection;
		
		// Multiple selection disables paste, comment, delete, delete children, add child, copy and
		// copy with format; the other actions ignore it.
		multiSelection = treeView.hasMultipleSelection();
		
		// Provisional value; the last assignment further down also requires an unlocked node and
		// replaces this one.
		findAction("pasteAction").setEnabled(
				( TreeViewPanel.getClipboard() != null)
				&& !multiSelection);
		
		Action actAddCMNode;
		// Only this lookup is null-checked; the comment action needs single selection, flag 70 and
		// an unlocked node.
		if ((actAddCMNode = findAction("addCommentNodeAction")) != null) {
			boolean fCommentableNode = Logger.isFeatureEnabled((byte) 70);
			boolean fTransparent = !DataModelTree.isLocked(selectedNode);
			actAddCMNode.setEnabled(!multiSelection && fCommentableNode && fTransparent);
		}
		
		GraphNode graphNode = (GraphNode) selectedNode.getGraphNode();
		// True when the node has no GraphNode or is not the root of the tree with id "Main"; both
		// delete actions require it.
		root = graphNode == null
				|| !graphNode.equals(treeView.getTreeById("Main").getRootNode());
		protect = DataModelTree.isLocked(selectedNode);
		// RefreshNode runs after the lock is read and before isDeletable, so the deletable check
		// sees the refreshed node.
		DataModelTree.RefreshNode(selectedNode);
		// A locked node can still be deleted when isDeletable allows it.
		boolean delete = !protect || DataModelTree.isDeletable(selectedNode);

		findAction("deleteAction").setEnabled(
				root
				&& delete
				&& !multiSelection);
		findAction("deleteAllChildAction").setEnabled(
				root
				&& !protect
				&& !multiSelection);
		findAction("thinOutAction").setEnabled(
				!protect);
		
		findAction("insertParentAction").setEnabled(
				!protect);
		
		findAction("addChildAction").setEnabled(
				!protect
				&& !multiSelection);

		findAction("copyAction").setEnabled(
				!multiSelection);

		findAction("copyWithFormatAction").setEnabled(
				!protect
				&& !multiSelection);

		// Compared with this view's own root rather than the "Main" tree, so the root of this view
		// cannot be detached.
		boolean enDetach = !selectedNode.equals( treeView.getRootNode());
		
		findAction("detachAndVirtualize").setEnabled(!protect && enDetach);
		findAction("detachAndSaveAction").setEnabled(!protect && enDetach);
		// Final paste state: it needs an unlocked node, a non-null clipboard and single selection.
		findAction("pasteAction").setEnabled(!protect
				&& TreeViewPanel.getClipboard() != null
				&& !multiSelection);
		findAction("insertChildAction").setEnabled(!protect);
		findAction("addChildActionForCtrlI").setEnabled(!protect);
	}

	/**
	 * Proposes a detach file name from the bound file path and the node's title, then opens the
	 * save dialog through GuiUtils.exportFile with a DetachSaveCallback for the node, and returns
	 * the path it gets back. It returns null for a null target or a target without a MapNode, and
	 * DetachAndVirtualizeAction treats null as an abort.
	 */
	protected final String chooseDetachFile(GraphNode targetNode) {
		((TreeViewPanel)treeView).resetMiniToolBox();
		// Limits the dialog to .tvm files, with the label taken from the FileType bundle.
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				fileTypeNode.getString("TreeViewsファイル","tvm"),
				"tvm");

		if (targetNode == null) return null;
		MapNode selectedNode;
		if ((selectedNode = ((MapNode) targetNode.getUserObject())) == null) {
			return null;
		}
		
		String displayName;
		String ext = PathUtil.getExtension( ((TreeViewPanel)treeView).bindedFilePath);
		String baseName = PathUtil.getBaseName( ((TreeViewPanel)treeView).bindedFilePath);
		String node = selectedNode.getTitle();
		// A bound file with no extension falls back to tvm.
		if (ext == null) ext = "tvm";
		// Example: if PathUtil gives base name "plan" and extension "tvm", a node titled "Ideas"
		// proposes "plan_Ideas.tvm" after toSafeFileName, and a null or empty title proposes
		// "plan_NoTitleNode.tvm".
		if (node == null || node.equals("")) {
			displayName = baseName + "_NoTitleNode." + ext;
		} else {
			displayName = baseName + "_" + PathUtil.toSafeFileName(node) + "." + ext;
		}
		Logger.log("** Detach file default path=" + displayName,1);
		
		// Parent window for the dialog; the cast assumes the tree view's window is a JFrame.
		JFrame mf = (JFrame)SwingUtilities.getWindowAncestor(treeView);
		String selectedPath = GuiUtils.exportFile(
				detachSaveNode.getString("分離ツリーの保存","."), 
				mf,
				((TreeViewPanel)treeView).bindedFilePath,
				displayName,
				"tvm", filter,
				new DetachSaveCallback(this, selectedNode));
		return selectedPath;
	}
}
