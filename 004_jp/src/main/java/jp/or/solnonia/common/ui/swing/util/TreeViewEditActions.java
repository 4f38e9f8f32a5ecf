/*
 * Builds the Edit menu and keyboard bindings for a TWMTreeViewComponent and keeps their enabled
 * states in step with the hovered or selected node. Populate creates each action with a back
 * reference to this object and tags it with an "actionName" value. It then adds the action to the
 * menu and binds keys on the component. Refresh later finds actions by those names and enables or
 * disables them from the node's virtual, base and multi-selection state. chooseDetachFile proposes
 * a file name beside the bound map file and opens the export dialog used by the detach action.
 */
package jp.or.solnonia.common.ui.swing.util;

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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * TreeViewのイベントがMenuから直接操作された場合に実行されるActionの集合
 */
public final class TreeViewEditActions extends ActionMenu {
	/**
	 * Localized labels for the Edit menu; an instance field, looked up once for each
	 * TreeViewEditActions object.
	 */
	private TWMUIMessageShell messages  = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit");
	/**
	 * Static shells are resolved when the class is first initialized, so AppEnvironment settings
	 * must already be usable at that point.
	 */
	private static final TWMUIMessageShell detachMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/Detach/DetachAndSave");
	private static final TWMUIMessageShell fileTypeMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/System/FileType");

	/**
	 * コンストラクタ
	 * @param component 処理対象となる {@link TWMTreeViewComponent}
	 */
	public TreeViewEditActions(TWMTreeViewComponent component) {
		// Hands the tree component to ActionMenu; populate and refresh read it back through the
		// inherited component field.
		super(component);
	}

	/**
	 * コンストラクタ
	 */
	public TreeViewEditActions() {
		super();
		// Builds without a component and then runs the parent's reset; populate does nothing while
		// component is null.
		super.reset();
	}

	@Override
	public final void reset() {
		super.reset();
	}

	/**
	 * メニュー情報をセットアップする
	 */
	@Override
	public final void populate() {
		// All menu items and key bindings are created only when a component is present; with none,
		// this method adds nothing.
		if(! (component == null) ) {
			component.getDetailOptions();

			// 編集系操作
			//  Copy, Paste, CopyWithFormat, Delete etc.
			//キーボードからの編集
			SearchAction searchAction = new SearchAction(TreeViewEditActions.this, messages.localize("検索", "Search"));
			searchAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, AppEnvironment.getMenuShortcutMask()));
			// The "actionName" value is the key refresh passes to findAction, so each name set
			// here must match the string used there.
			searchAction.putValue("actionName", "searchAction");

			RefHistoryAction refHistoryAction = new RefHistoryAction(TreeViewEditActions.this, messages.localize("Ref History", "History"));
			// Plain H with no modifier; RefHistoryAction returns early while the inline edit field
			// is visible, so this key does not act during editing.
			refHistoryAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, 0));
			refHistoryAction.putValue("actionName", "refHistoryAction");

			// 削除
			DeleteNodeAction deleteAction = new DeleteNodeAction(TreeViewEditActions.this, messages.localize("削除",  "Delete"));
			// Plain Delete, Alt+Delete and Shift+Delete choose between removing the node, removing
			// all its children, and thinning out.
			deleteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			deleteAction.putValue("actionName", "deleteAction");

			// 全子削除
			DeleteAllChildNodesAction deleteAllChildAction = new DeleteAllChildNodesAction(TreeViewEditActions.this, messages.localize("子を全て削除",  "DeleteChildren"));
			deleteAllChildAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK));
			deleteAllChildAction.putValue("actionName", "deleteAllChildAction");

			// 間引き削除
			ThinOutNodeAction thinOutAction = new ThinOutNodeAction(TreeViewEditActions.this, messages.localize("間引き",  "ThinOut"));
			thinOutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK));
			thinOutAction.putValue("actionName", "thinOutAction");

			// InsertNode
			InsertParentNodeAction insertParentAction = new InsertParentNodeAction(TreeViewEditActions.this, messages.localize("親挿入", "InsertParent"));
			insertParentAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, 0));
			insertParentAction.putValue("actionName", "insertParentAction");

			// AddChildNode
			AddChildNodeAction addChildAction = new AddChildNodeAction(TreeViewEditActions.this, messages.localize("子挿入(末尾)", "AddChild"));
			addChildAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
			addChildAction.putValue("actionName", "addChildAction");
			// Besides the Insert accelerator, plain A is bound window-wide to the same action.
			component.registerKeyboardAction(addChildAction, KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);


			// AddChildNodeForCtrl+I
			Action addChildActionForCtrlI = new ActionDelegate(TreeViewEditActions.this,"",addChildAction);
			addChildActionForCtrlI.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, AppEnvironment.getMenuShortcutMask()));
			addChildActionForCtrlI.putValue("actionName", "addChildActionForCtrlI");

			// AddChildNodeFirst
			InsertNodeAction insertChildAction = new InsertNodeAction(TreeViewEditActions.this, messages.localize("子挿入(先頭)", "InsertChild"));
			insertChildAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, 0));
			insertChildAction.putValue("actionName", "insertChildAction");

			// Copy
			CopyAction copyAction = new CopyAction(TreeViewEditActions.this, messages.localize("コピー",  "Copy"));
			copyAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask()));
			copyAction.putValue("actionName", "copyAction");

			//CopyWithFormat
			CopyWithFormatAction copyWithFormatAction = new CopyWithFormatAction(TreeViewEditActions.this, messages.localize("コピー（テキスト化時章立て付き）",  "CopyWithFormat"));
			// Combines the menu shortcut mask with Alt by bitwise OR, giving menu-shortcut+Alt+C.
			copyWithFormatAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask() | InputEvent.ALT_DOWN_MASK));
			copyWithFormatAction.putValue("actionName", "copyWithFormatAction");

			// Paste
			PasteAction pasteAction = new PasteAction (TreeViewEditActions.this, messages.localize("ペースト", "Paste"));
			// Starts disabled; refresh turns it on for a single, non-virtual node.
			pasteAction.setEnabled(false);
			pasteAction.putValue("actionName", "pasteAction");
			pasteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, AppEnvironment.getMenuShortcutMask()));

			// AddCommentNode
			AddCommentNodeAction addCommentNodeAction = new AddCommentNodeAction(TreeViewEditActions.this, messages.localize("Add Comment Node", "AddCommentNode"));
			addCommentNodeAction.putValue("actionName", "addCommentNodeAction");
			addCommentNodeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
			// Enabled only when validateLicense accepts code 70 at build time; refresh and the
			// action itself repeat the same check.
			addCommentNodeAction.setEnabled(AppEnvironment.validateLicense((byte) 70));
			// Wrapped in its own JMenuItem so it can carry the SwingDialogUtil icon, then added
			// with menu.add and registerAction instead of addAction.
			JMenuItem mi = new JMenuItem(addCommentNodeAction);
			mi.setIcon(SwingDialogUtil.getIcon());

			// OpenTree
			new OpenTreeAction(TreeViewEditActions.this, messages.localize("ツリーを開く",  ""));

			// CloseTree
			new CloseTreeAction(TreeViewEditActions.this, "ツリーを閉じる");

			// move
			AddLeafNodeAction addLeafNodeAction = new AddLeafNodeAction(TreeViewEditActions.this);
			PageUpAction pageUpAction = new PageUpAction(TreeViewEditActions.this);
			PageDownAction pageDownAction = new PageDownAction(TreeViewEditActions.this);
			MoveAction moveAction = new MoveAction(TreeViewEditActions.this);
			AltMoveAction altMoveAction = new AltMoveAction(TreeViewEditActions.this);
			ShiftMoveAction shiftMoveAction = new ShiftMoveAction(TreeViewEditActions.this);
			CtrlMoveAction ctrlMoveAction = new CtrlMoveAction(TreeViewEditActions.this);

			Action detachAndSaveAction = new DetachAndSaveAction(TreeViewEditActions.this, messages.localize("外部マップに分割保存", "Detach/DetachAndSave"));
			detachAndSaveAction.putValue("actionName", "detachAndSaveAction");

			Action detachSaveAction = new DetachSaveAction(TreeViewEditActions.this, messages.localize("外部マップに分割保存し、仮想リンクする", "Detach/DetachAndVirtualize"));
			// Its actionName is "detachAndVirtualize", the string refresh looks up, not the
			// variable name.
			detachSaveAction.putValue("actionName", "detachAndVirtualize");

			// 親へメニュー登録
			addAction(addChildAction);
			addAction(addChildActionForCtrlI);
			addAction(insertChildAction);
			addAction(insertParentAction);
			addAction(copyAction);
			addAction(copyWithFormatAction);
			addAction(pasteAction);

			menu.add(mi);
			registerAction(addCommentNodeAction);

			menu.addSeparator();
			addAction(deleteAction);
			addAction(deleteAllChildAction);
			addAction(thinOutAction);
			menu.addSeparator();
			addAction(searchAction);
			addAction(refHistoryAction);
			menu.addSeparator();

			// The detach actions are added to a submenu directly, and each is also passed to
			// registerAction, as addCommentNodeAction is.
			JMenu detachMenu = new JMenu();
			detachMenu.setText(messages.localize("マップの分割", "Detach"));
			menu.add(detachMenu);
			detachMenu.add(detachAndSaveAction);
			registerAction(detachAndSaveAction);

			detachMenu.add(detachSaveAction);
			registerAction(detachSaveAction);

			menu.addSeparator();

			// WHEN_IN_FOCUSED_WINDOW bindings fire whenever the window has focus, which is why
			// AddLeafNode, Copy, CopyWithFormat and Paste each check isActiveFocus first.
			component.registerKeyboardAction(addLeafNodeAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_1, AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Page keys use WHEN_FOCUSED, so they act only while the tree component itself owns
			// focus.
			component.registerKeyboardAction(pageUpAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(pageDownAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
					JComponent.WHEN_FOCUSED);
			// These repeat the menu accelerators as component bindings with the same key strokes.
			component.registerKeyboardAction(copyAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			component.registerKeyboardAction(copyWithFormatAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask() | InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			component.registerKeyboardAction(pasteAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_V, AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			component.registerKeyboardAction(deleteAllChildAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			// The second argument becomes the ActionEvent's action command, so one MoveAction
			// serves all four arrows and reads the direction from getActionCommand.
			component.registerKeyboardAction(moveAction,
 					"UP",
 					KeyStroke.getKeyStroke(KeyEvent.VK_UP , 0),
 					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(moveAction,
					"DOWN",
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN , 0),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(moveAction,
					"LEFT",
					KeyStroke.getKeyStroke(KeyEvent.VK_LEFT , 0),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(moveAction,
					"RIGHT",
					KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT , 0),
					JComponent.WHEN_FOCUSED);
			// With the menu shortcut mask the arrows go to CtrlMoveAction, which calls focusNode
			// instead of selectNode.
			component.registerKeyboardAction(ctrlMoveAction,
					"UP",
					KeyStroke.getKeyStroke(KeyEvent.VK_UP , AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(ctrlMoveAction,
					"DOWN",
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN , AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(ctrlMoveAction,
					"LEFT",
					KeyStroke.getKeyStroke(KeyEvent.VK_LEFT , AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(ctrlMoveAction,
					"RIGHT",
					KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT , AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);
			// shiftMoveAction is bound to Shift plus an arrow key.
			component.registerKeyboardAction(shiftMoveAction,
					"UP",
					KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(shiftMoveAction,
					"DOWN",
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(shiftMoveAction,
					"LEFT",
					KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(shiftMoveAction,
					"RIGHT",
					KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);

			// altMoveAction is bound to Alt plus an arrow key.
			component.registerKeyboardAction(altMoveAction,
					"UP",
					KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(altMoveAction,
					"DOWN",
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(altMoveAction,
					"LEFT",
					KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);
			component.registerKeyboardAction(altMoveAction,
					"RIGHT",
					KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK),
					JComponent.WHEN_FOCUSED);


			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Shift+Delete, menu-shortcut+F and Escape
			// fire when focus is on the component or on any component inside it.
			component.registerKeyboardAction(thinOutAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			component.registerKeyboardAction(searchAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_F, AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			component.registerKeyboardAction(refHistoryAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_H, 0),
					JComponent.WHEN_FOCUSED);

			RefreshAction refreshAction = new RefreshAction(TreeViewEditActions.this);
			// Escape is bound to RefreshAction, which is created only here and never added to the
			// menu.
			component.registerKeyboardAction(refreshAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		}
	}
	@Override
	public final void refresh(final JComponent owner) {
		TWMNode n = null;

		if(owner instanceof JPopupMenu) {
			n = (TWMNode) component.hoveredElement.getUserObject();
		} else {
			n = (TWMNode) component.getSelectedElement().getUserObject();
		}
		// Nothing is changed when the element carries no node, so the previous enabled states stay
		// in place.
		if(n == null) {
			return;
		}

		boolean multiple = component.hasMultipleElements();
		Action pasteAction = findAction("pasteAction");
		// The paste state set here is replaced at the end of this method by one based only on the
		// virtual and multiple flags, without the popup element.
		boolean canPaste = (component.getPopupElement() != null) && ! multiple;
		pasteAction.setEnabled(canPaste);

		// AddCommentNodeAction
		Action addCommentNodeAction= findAction("addCommentNodeAction");

		if(addCommentNodeAction != null) {
			// Comment nodes need a single selection, the same validateLicense code 70 check as
			// populate, and a non-virtual node.
			boolean deveditLicense = AppEnvironment.validateLicense((byte) 70);
			boolean virtual =  DataDirNode.isVirtualNode(n);
			addCommentNodeAction.setEnabled(!multiple && deveditLicense && !virtual);
		}

		TWMUIViewTreeElemIntf root = (TWMUIViewTreeElemIntf) n.getViewElement();

		// Base is true when the node's view element is the Main view's element; such a node cannot
		// be deleted.
		boolean base =((root != null) && root.equals(component.getView("Main").getElem()));
		boolean virtualNode = DataDirNode.isVirtualNode(n);
		DataDirNode.isVirtualRoot(n);
		boolean canDelete = (! base) & !multiple;

        // A virtual node may still be deleted when isVirtualRootChild returns true. For example, a
        // single, non-base virtual node of that kind keeps Delete enabled while Delete Children
        // stays off.
        canDelete = canDelete & (!virtualNode || DataDirNode.isVirtualRootChild(n));
		Action deleteAction = findAction("deleteAction");
        deleteAction.setEnabled(canDelete);

		// Recomputed without the isVirtualRootChild exception, so Delete Children is off for every
		// virtual node.
		canDelete = (! base) & !multiple;
		canDelete = canDelete & !virtualNode;
		Action deleteAllChildAction = findAction("deleteAllChildAction");
		deleteAllChildAction.setEnabled(canDelete);

		Action thinOutAction = findAction("thinOutAction");
		thinOutAction.setEnabled(!virtualNode);

		Action insertParentAction = findAction("insertParentAction");
        insertParentAction.setEnabled(!virtualNode);

		Action addChildAction = findAction("addChildAction");
        addChildAction.setEnabled(!multiple && !virtualNode);

		Action copyAction = findAction("copyAction");
        copyAction.setEnabled(!multiple);

		Action copyWithFormatAction = findAction("copyWithFormatAction");
        copyWithFormatAction.setEnabled(!multiple && !virtualNode);

		// Detaching is disabled for the component's current node, so neither detach action can
		// split off that node.
		boolean canDetach = n.equals(component.getCurrentNode()) ? false : true;
		Action detachAndVirtualizeAction = findAction("detachAndVirtualize");
        detachAndVirtualizeAction.setEnabled(!virtualNode && canDetach);

		Action detachAndSaveAction = findAction("detachAndSaveAction");
		detachAndSaveAction.setEnabled(!virtualNode && canDetach);

		findAction("pasteAction").setEnabled(!virtualNode && !multiple);
		findAction("insertChildAction").setEnabled(!virtualNode);
		findAction("addChildActionForCtrlI").setEnabled(!virtualNode);
	}

	/**
	 * Returns the path chosen in the export dialog, or null when the element or its node is
	 * missing; DetachAndSaveAction runs its delete only on a non-null result.
	 */
	protected final String chooseDetachFile(TWMUIViewTreeElemIntf s) {
		// Stops the mini animation before any dialog opens, even when the method returns null
		// below.
		component.stopMiniAnimation();

		// Filter offered in the dialog, matching the tvm extension.
		FileNameExtensionFilter custom = new FileNameExtensionFilter(fileTypeMessages.localize("TreeViewsファイル", "tvm"), new String[] { "tvm" });
		if(s == null) {
			return null;
		}
		TWMNode n = (TWMNode) s.getUserObject();
		if(n == null) {
			return null;
		}
		// The default file sits beside the bound map file: its path without the extension, an
		// underscore, the node title, then the bound file's extension, or tvm when it has none.
		String ext = FileHelper.getExtension(component.bindedFilePath);
		String path = FileHelper.removeExtension(component.bindedFilePath);
		String title = n.getName();
		if(ext == null) {
			ext = "tvm";
		}
		// Default
		String defaultPath = "";
		// Empty or null titles fall back to NoTitleNode. For example, if the bound path splits
		// into /maps/plan and tvm, a node titled Ideas gives /maps/plan_Ideas.tvm when
		// sanitizeFileName keeps the title, and an untitled node gives /maps/plan_NoTitleNode.tvm.
		if((title == null) || title.equals("")) {
			defaultPath = path + "_" + "NoTitleNode"+ "." + ext;
		} else {
			defaultPath = path + "_" + FileHelper.sanitizeFileName(title) + "." + ext;
		}
		AppEnvironment.logDebug("*" + "* Detach file default path=" + defaultPath, 1);
		// The cast needs the component's window ancestor to be a JFrame, or no window at all.
		JFrame parent = (JFrame) SwingUtilities.getWindowAncestor(component);
		// A new DetachSaveCallback built from this object and the node is handed to the dialog
		// along with the default path and the tvm filter.
		String filePath = SwingDialogUtil.exportFile(detachMessages.localize("分離ツリーの保存", "."),
				parent,
				component.bindedFilePath,
				defaultPath,
				"tvm",
				custom,
				new DetachSaveCallback(TreeViewEditActions.this, n));
		return filePath;
	}

}
