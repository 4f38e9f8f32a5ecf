/*
 * Node menu for a TWMTreeViewComponent. populate builds twelve actions, each with a localized
 * label, an actionName key and an accelerator, and adds them to the menu. It also registers key
 * strokes for eight of them directly on the tree view. refresh looks actions up again by those
 * actionName strings and enables or disables five of them. The decision uses the current node's
 * link and virtual-node attributes and whether several elements are selected. The actions reach
 * the tree view through owner.component, the same component this menu registers keys on.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * TreeViewMenuBar.
 * <br /><br />
 *
 */
public final class TreeViewMenuBar extends ActionMenu {

	// プロパティ・メッセージ・リソース
	private TWMUIMessageShell messages =
		AppEnvironment.getSettings().getAlphaStore().findShell(
				"/Main/Desktop/MenuBar/Nodes"
		);

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	public TreeViewMenuBar(TWMTreeViewComponent component) {
		super(component);
	}
	public TreeViewMenuBar() {
		reset();
	}


	/**
	 * {@inherit}
	 */
	@Override
	public final void populate() {

		Action extOpenAction;
		Action dirOpenAction;
		Action detailAction;
		Action detailInfoAction;
		Action copyPathAction;
		Action whenHitSpaceAction;
		Action openOriginAction;
		Action selectNodeById;
		Action selectFocusedNodeAction;
		Action openBranch;
		Action historyBack;
		Action historyForward;

		// 外部リンクを開くアクションの処理を追加
		extOpenAction = new OpenExtLinkAction(this,
				messages.localize("外部リンクを開く", "OpenLink"));
		// The actionName value is the key refresh passes to findAction, so a name changed here
		// must also change there.
		extOpenAction.putValue("actionName", "openExtLinkAction");
		// 添付ファイルがあるフォルダを開くアクションの処理を追加
		dirOpenAction = new OpenParentFolderAction(this,
				messages.localize("ファイルのあるフォルダを開く", "ParentFolder"));
		dirOpenAction.putValue("actionName", "openFolderWhereExtLinkExists");
		// 実体（オリジン）を開くアクションの処理を追加
		openOriginAction = new OpenEntityAction(this,
				messages.localize("実体を開く", "OpenEntity"));
		openOriginAction.putValue("actionName", "openOriginAction");

		// ノード詳細表示アクションの処理を追加
		detailAction = new ShowDetailAction(this,
				messages.localize("ノード詳細表示", "ShowDetail"));
		detailAction.putValue("actionName", "showDetailAction");
		// ノード情報アクションの処理を追加
		detailInfoAction = new ShowNodeInfoAction(this,
				messages.localize("ノード情報", "ShowNodeInfo"));
		detailInfoAction.putValue("actionName", "showNodeInfoAction");
		// 現在のノードの場所をコピーするアクションの処理を追加
		copyPathAction = new CopyNodeLocationAction(this,
				messages.localize("Copy Location", "CopyNodeLocation"));
		copyPathAction.putValue("actionName", "copyNodeLocationAction");
		// 詳細／開く（スペースキーで開くアクション）の処理を追加
		whenHitSpaceAction = new DetailOpenAction(this,
				messages.localize("詳細／開く（自動判定）", "Detail_Open"));
		whenHitSpaceAction.putValue("actionName", "whenHitSpaceAction");

		// フォーカスノードを選択する
		selectFocusedNodeAction = new SelectFocusedNodeAction(this,
				messages.localize("Select Focused Node", "SelectFocusedNode"));
		selectFocusedNodeAction.putValue("actionName", "selectFocusedNode");

		// ノードを開閉する
		openBranch = new OpenCloseBranchAction(this,
				messages.localize("Open/Close Branch", "OpenCloseBranch"));
		openBranch.putValue("actionName", "openBranch");

		// IDを指定してノードへジャンプするアクション
		selectNodeById = new SelectNodeByIdAction(this,
				messages.localize("Idでノードへジャンプ", "SelectNodeById"));
		selectNodeById.putValue("actionName", "selectNodeById");

		// ブラウザのようにノード履歴をたどって戻る
		historyBack = new HistoryBackAction(this,
				messages.localize("History Back", "HistoryBack"));
		historyBack.putValue("actionName", "historyBack");
		// '<' goes back and '>' goes forward; further registrations at the end add Shift-based
		// keys for both.
		historyBack.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LESS, 0));

		// ブラウザのようにノード履歴をたどって進む
		historyForward = new HistoryForwardAction(this,
				messages.localize("History Forward", "HistoryForward"));
		historyForward.putValue("actionName", "historyForward");
		historyForward.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_GREATER, 0));

		extOpenAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
		dirOpenAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		openOriginAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		// Both this line and the next write ACCELERATOR_KEY for detailAction, so only plain D
		// remains as its menu accelerator. menu-shortcut+H still works through the registration on
		// the tree view below.
		detailAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, AppEnvironment.getMenuShortcutMask()));
		detailAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, 0));
		detailInfoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK));
		whenHitSpaceAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
		selectFocusedNodeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J, 0));
		openBranch.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0));
		// The menu shortcut mask and Shift are combined by bitwise OR, giving
		// menu-shortcut+Shift+F.
		selectNodeById.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, AppEnvironment.getMenuShortcutMask() | InputEvent.SHIFT_DOWN_MASK));
		copyPathAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getMenuShortcutMask()));

		menu.setFont(new Font("MS UI Gothic", Font.PLAIN, 8));

		// メニュー項目に追加
		addAction(detailAction);
		addAction(detailInfoAction);
		addAction(copyPathAction);
		addAction(selectFocusedNodeAction);
		addAction(whenHitSpaceAction);

		addAction(extOpenAction);
		addAction(dirOpenAction);
		addAction(openOriginAction);

		addAction(selectNodeById);
		addAction(openBranch);
		addAction(historyBack);
		addAction(historyForward);

		// ノードツリーにも登録する
		component.registerKeyboardAction(extOpenAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0),
				JComponent.WHEN_FOCUSED);
		// WHEN_FOCUSED fires only while the tree view itself holds focus, whereas
		// WHEN_IN_FOCUSED_WINDOW, used for plain D below, fires anywhere in its window. Either
		// way, each action still checks isActiveFocus before acting.
		component.registerKeyboardAction(detailAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_H, AppEnvironment.getMenuShortcutMask()),
				JComponent.WHEN_FOCUSED);
		component.registerKeyboardAction(detailAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_D, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(openBranch,
				KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(selectFocusedNodeAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_J, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(whenHitSpaceAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Copying the location is tied to WHEN_FOCUSED, so menu-shortcut+L on the tree requires
		// the tree view itself to hold focus.
		component.registerKeyboardAction(copyPathAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getMenuShortcutMask()),
				JComponent.WHEN_FOCUSED);
		component.registerKeyboardAction(historyBack,
				KeyStroke.getKeyStroke(KeyEvent.VK_LESS, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(historyForward,
				KeyStroke.getKeyStroke(KeyEvent.VK_GREATER, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Back and forward each get several keys: back on '<' and Shift+comma, forward on '>',
		// Shift+'<' and Shift+period.
		component.registerKeyboardAction(historyForward,
				KeyStroke.getKeyStroke(KeyEvent.VK_LESS, InputEvent.SHIFT_DOWN_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(historyBack,
				KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.SHIFT_DOWN_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(historyForward,
				KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.SHIFT_DOWN_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}


	/**
	 * {@inherit}
	 *
	 * @param c Component.
	 */
	@Override
	public final void refresh(JComponent c) {

		// 選択ノードを取得
		TWMNode node = null;
		// For a JPopupMenu the node comes from the hovered element. For any other component,
		// including null, it comes from the selected element, and with no selection nothing is
		// changed.
		if (c != null && (c instanceof JPopupMenu)) {
			node = (TWMNode) component.hoveredElement.getUserObject();
		} else {
			TWMUIViewTreeElemIntf elem = component.getSelectedElement();
			if (elem == null) {
				return;
			}
			node = (TWMNode) elem.getUserObject();
		}
		// A null user object leaves every action's enabled state unchanged.
		if (node == null) {
			return;
		}

		// These names must match the actionName values set in populate. Both actions are enabled
		// here and then set again at the end from the selection count.
		Action showDetailAction = findAction("showDetailAction");
		Action whenHitSpaceAction = findAction("whenHitSpaceAction");
		showDetailAction.setEnabled(true);
		whenHitSpaceAction.setEnabled(true);

		boolean enable;
		boolean isMultiSelection = component.hasMultipleElements();

		// Virtualノードについて有効・無効を調べる
		// 添付ファイルの有無
		boolean hasExtLink = (node.getAttribute(
				"System.Link",
				"FileLink") != null);
		// URLリンクの有無
		boolean hasWebLink = (node.getAttribute(
				"System.Link",
				"URLLink") != null);
		// VirtualNodeかどうかを確かめる
		boolean isVirtualNode = (node.getAttribute(
				"System.UI.VirtualNode",
				"LinkToOrgNode") != null);

		// openOriginAction is enabled only for a single virtual node.
		if (isVirtualNode) {
			enable = !isMultiSelection;
		} else {
			enable = false;
		}
		findAction("openOriginAction").setEnabled(enable);

		// The folder action needs a single node that has a file link or is virtual. For example, a
		// single non-virtual node with only a URLLink leaves it disabled.
		if ((hasExtLink || isVirtualNode) && !isMultiSelection) {
			enable = true;
		} else {
			enable = false;
		}
		findAction("openFolderWhereExtLinkExists").setEnabled(enable);

		// For example, a single non-virtual node with a FileLink ends with openOrigin disabled and
		// the folder and external-link actions enabled.
		if ((hasExtLink || hasWebLink) && !isMultiSelection) {
			enable = true;
		} else {
			enable = false;
		}
		findAction("openExtLinkAction").setEnabled(enable);

		// With several elements selected, all five actions refreshed here end disabled. Actions
		// not looked up here, such as copyNodeLocationAction, keep whatever state they had.
		enable = !isMultiSelection;
		showDetailAction.setEnabled(enable);
		whenHitSpaceAction.setEnabled(enable);
	}
}
