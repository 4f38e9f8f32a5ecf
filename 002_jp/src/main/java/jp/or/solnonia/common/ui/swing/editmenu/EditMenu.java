/*
 * Builds the edit menu's actions, menu items and tree-view key bindings, then re-enables and
 * re-checks them for whichever node a command targets. buildActions creates each action, tags it
 * with an actionName string and registers it or adds it to the menu. updateState later fetches the
 * actions back by those same strings through getAction2, so the two sets of names must stay in
 * step. Every action keeps a reference to this menu and reaches the tree view and the shared
 * dialog through it.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.dialog.NodeEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class EditMenu extends BaseMenu {

	public EditMenu(TreeView view) {
		super(view);
	}
	
	/**
	 * The no-argument form calls super.reset() directly, which has the same effect as reset
	 * because the override only delegates.
	 */
	public EditMenu() {
		super();
		super.reset();
	}

	@Override
	public final void reset() {
		super.reset();
	}
	
	/** 
	 * 編集メニューの構築。アクションオブジェクトを、自身のホルダーに保持する。 
	 */
	@Override
	public final void buildActions() {
		
		// These check items are created up front but only filled with the marker actions inside
		// the tree-view branch.
		JCheckBoxMenuItem done = new JCheckBoxMenuItem();
		JCheckBoxMenuItem attn = new JCheckBoxMenuItem();
		
		if (treeView != null) {
			
			// Stored for MainLinkEditAction, which reconfigures and shows this one dialog on each
			// run.
			dialog = treeView.getNodeEditDialog();

			// Enter is the accelerator shown in the menu; the matching focused-tree binding is
			// made below.
			Action action = new EditNodeAction(this, labels.localize("ノード編集", "EditNode"));
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			action.putValue("actionName", "editAction");
			// Shift+Enter; this action is bound as a key but is not added to any menu here.
			Action action2 = new InstantEditAction(this, labels.localize("題編集", ""));
			action2.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
			action2.putValue("actionName", "instantEditAction");
			
			// One handler serves four window-level Alt key commands, told apart by the command
			// string that each binding carries.
			ActionCommandHandler cmdHandler = new ActionCommandHandler(this);
			
			Action action3 = new ExtLinkEditAction(this, labels.localize("ファイル/URLリンク", "Link"));
			action3.putValue("actionName", "editExtLinkAction");
			Action action4 = new NodeStyleEditAction(this, labels.localize("ノード書式", "NodeStyle"));
			action4.putValue("actionName", "editNodeStylePropertyAction");
			
			action3.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_E, AppEnvironment.getScreenMaskKey()));
			action4.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_G, AppEnvironment.getScreenMaskKey()));
			
			menu.setFont(new Font("MS UI Gothic", Font.PLAIN, 8));
			addAction(action);
			Action action5 = new EditTaskAction(this, labels.localize("タスク編集", "EditTask"));
			action5.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_T, AppEnvironment.getScreenMaskKey()));
			action5.putValue("actionName", "editTaskAction");
			// The initial enabled state comes from the license check alone; updateState recomputes
			// it for each node.
			action5.setEnabled(AppEnvironment.checkLicense((byte) 70));
			// When isRunnable is false, the task item is neither added nor registered, yet its T
			// key binding further down is still made.
			if (AppEnvironment.isRunnable()) {
				JMenuItem pro = new JMenuItem(action5);
				pro.setIcon(new ImageIcon(BaseMenu.class.getResource("/jp/or/solnonia/common/resources/icons/pro16.png")));
				menu.add(pro);
				registerAction(action5);
			}
			Action action6 = new MainLinkEditAction(this, labels.localize("親子リンクプロパティ", "ParentRelation"));
			action6.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_M, AppEnvironment.getScreenMaskKey()));
			action6.putValue("actionName", "mainLinkEditAction");

			addAction(action4);
			addAction(action6);
			addAction(action3);

			Action action7 = new LinkSettingsAction(this, labels.localize("リンク・取り込み設定", "LinkSettings"));
			action7.putValue("actionName", "editOpenExtLinkOptionAction");
			action7.setEnabled(AppEnvironment.checkLicense((byte) 70));
			// Added as its own item with the icon, then registered under the name that updateState
			// asks for.
			JMenuItem propro = new JMenuItem(action7);
			ImageIcon proImage = new ImageIcon(BaseMenu.class.getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
			propro.setIcon(proImage);
			menu.add(propro);
			registerAction(action7);
			
			markerMenu.setText(labels.localize("マーカー", "Marker"));
			menu.add(markerMenu);
			
			// CheckedAction has no name, so its item gets text only after setAction, because
			// setAction copies action properties onto the item and would overwrite earlier text.
			AbstractAction checkAction = new CheckedAction(this);
			checkAction.putValue("actionName", "checkedAction");
			checkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK));
			registerAction(checkAction);
			
			done.setAction(checkAction);
			done.setText(labels.localize("済", "Marker/Done"));
			markerMenu.add(done);

			AbstractAction attentionAction = new AttentionAction(this);
			attentionAction.putValue("actionName", "attentionAction");
			attentionAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK));
			registerAction(attentionAction);
			
			// Same order as for the check item: action first, then the label.
			attn.setAction(attentionAction);
			attn.setText(labels.localize("注目!", "Marker/Attention"));
			markerMenu.add(attn);

			innerLinkMenu.setText(labels.localize("Inner Link", "InnerLink"));
			menu.add(innerLinkMenu);

			// The variable is reused. Each action is added to the submenu before being replaced,
			// and neither inner-link action is registered, so updateState leaves both alone.
			Action innerLinkAction = new StartInnerLinkAction(
					this, labels.localize("Start", "InnerLink/Start")); 
			innerLinkAction.putValue("actionName", "startInnerLinkAction");
			innerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_DOWN_MASK));
			innerLinkMenu.add(innerLinkAction);
			
			innerLinkAction = new EndInnerLinkAction(
					this, labels.localize("End", "InnerLink/End")); 
			innerLinkAction.putValue("actionName", "endInnerLinkAction");
			innerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.SHIFT_DOWN_MASK));
			innerLinkMenu.add(innerLinkAction);
			
			// Bound only to the L key below; it is added to no menu and its label is not
			// localized.
			Action action9 = new SerializePropEditAction(this, "文書化設定");
			action9.putValue("actionName", "serializePropEditAction");
			action9.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getScreenMaskKey()));
			action9.setEnabled(true);
			menu.addSeparator();
			Action action10 = new UpdateCheckerAction(this, labels.localize("リンク更新チェックプロパティ", "UpdateChecker"));
			action10.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_U, AppEnvironment.getScreenMaskKey()));
			action10.putValue("actionName", "editExtLinkUpdateCheckPropAction");
			action10.setEnabled(AppEnvironment.checkLicense((byte) 70));
			// Reuses the same icon object as the link settings item.
			JMenuItem pro2 = new JMenuItem(action10);
			pro2.setIcon(proImage);
			menu.add(pro2);
			registerAction(action10);
			
			// Bound to U on the focused tree, in addition to its accelerator.
			treeView.registerKeyboardAction(
					action10,
					KeyStroke.getKeyStroke(KeyEvent.VK_U, AppEnvironment.getScreenMaskKey()),
					JComponent.WHEN_FOCUSED);

			// TreeView固有のキーバインディングを上書きする
			treeView.registerKeyboardAction(
					action,
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
					JComponent.WHEN_FOCUSED);
			// Shift+Enter works anywhere in the focused window, while plain Enter only acts when
			// the tree itself has focus.
			treeView.registerKeyboardAction(action2,
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(
					action5,
					KeyStroke.getKeyStroke(KeyEvent.VK_T, AppEnvironment.getScreenMaskKey()),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(action3,
					KeyStroke.getKeyStroke(KeyEvent.VK_E, AppEnvironment.getScreenMaskKey()),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(
					action4,
					KeyStroke.getKeyStroke(KeyEvent.VK_G, AppEnvironment.getScreenMaskKey()),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(
					action9,
					KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getScreenMaskKey()),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(
					cmdHandler,
					"TreatAsContentBody",
					KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(
					cmdHandler,
					"IgnoreInSerialize",
					KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Alt+C and Alt+A are also the marker actions' accelerators. These window-level
			// bindings go through the command handler, which copies the view's state onto those
			// actions.
			treeView.registerKeyboardAction(
					cmdHandler,
					"Checked",
					KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(
					cmdHandler,
					"Attention",
					KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		
		
	}

	/**
	 * Recomputes enablement and marker check state for one node: the current node when invoked
	 * from a popup menu, otherwise the tree selection.
	 */
	@Override
	public final void updateState(JComponent actionInvoker) {

		NodeLinkApi node = null;
		if (actionInvoker != null && actionInvoker instanceof JPopupMenu) {
			node = (NodeLinkApi) treeView.currentNode.getUserObject();
		}
		else {
			TreeNode tnode = treeView.getSelectedNode();
			if (tnode != null) node = (NodeLinkApi) tnode.getUserObject();
		}
		// With no target node, every action keeps its previous state.
		if (node == null) return;

		boolean readOnly = treeView.isReadOnly();
		// real means the node lacks the VirtualNode flag under System.UI; rootVirtual is a
		// separate flag under System.UI.VirtualNode.
		boolean real = !node.hasAttribute("System.UI", "VirtualNode");
		boolean rootVirtual = node.hasAttribute("System.UI.VirtualNode", "Root");
		
		boolean hasLink = false;
		boolean tvmExtLink = false;
		// Any FileLink makes hasLink true. Only links whose extension is tvm, s4s or mm also count
		// as a link path below.
		String fileLink = node.getAttribute("System.Link", "FileLink");
		if (fileLink != null) {
			hasLink = true;
			
			String ext = FileUtils.getExtension(fileLink);
			if ((ext != null && ext.equals("tvm"))
				|| (ext != null && ext.equals("s4s"))
				|| (ext != null && ext.equals("mm"))) {
				tvmExtLink = true;
			}
		}
		
		String linkedOriginalPath = node.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath");
		// Example: a node with no FileLink but a LinkedOriginalPath still has a link path. A node
		// whose FileLink extension is txt has hasLink set but no link path.
		boolean existsLinkPath = (linkedOriginalPath != null || tvmExtLink);

		// Example: a virtual root (real false, rootVirtual true) whose parent is real gets tops
		// true. It is then enabled if the license check passes, a link path exists and the view is
		// writable; under a virtual parent it stays disabled.
		Action action = getAction2("editOpenExtLinkOptionAction");
		if (action != null) {
			boolean prop = AppEnvironment.checkLicense((byte) 70);
			boolean tops = true;
			NodeLinkApi pnode = node.getParent();
			// A node without a parent counts as having a non-virtual parent.
			if (pnode != null) tops = !pnode.hasAttribute("System.UI", "VirtualNode");
			// プロライセンス版で、リンク先パスがあり、実ノード、または親が仮想ノードでない仮想ルートのときに有効
			action.setEnabled(prop && existsLinkPath && !readOnly && (real || (rootVirtual && tops)));
		}
		// Unlike link settings, this needs a FileLink of any extension and is never enabled for
		// virtual nodes.
		action = getAction2("editExtLinkUpdateCheckPropAction");
		if (action != null) {
			boolean pro = AppEnvironment.checkLicense((byte) 70);
			action.setEnabled(pro && hasLink && !readOnly && real);
		}
		
		// Marker actions mirror the node's checked and attention flags even when disabled, so the
		// check boxes also show the state on read-only views.
		AbstractAction checkAction = (AbstractAction) getAction2("checkedAction");
		AbstractAction attentionAction = (AbstractAction) getAction2("attentionAction");
		if (checkAction != null) {
			setOwnerSelected(checkAction, node.isChecked());
			checkAction.setEnabled(!readOnly && real);
		}
		if (attentionAction != null) {
			setOwnerSelected(attentionAction, node.isAttention());
			attentionAction.setEnabled(!readOnly && real);
		}
		
		Action editNodeAction = getAction2("editAction");
		Action editNodeActionFromButton = getAction2("instantEditAction");
		Action editTaskAction = getAction2("editTaskAction");
		Action mainLinkEditAction = getAction2("mainLinkEditAction");
		Action editExtLinkAction = getAction2("editExtLinkAction");
		Action editNodeStyleAction = getAction2("editNodeStylePropertyAction");

		if (editNodeAction != null) {
			editNodeAction.setEnabled(!readOnly && real);
		}
		if (editNodeActionFromButton != null) {
			editNodeActionFromButton.setEnabled(!readOnly && real);
		}
		if (mainLinkEditAction != null) {
			mainLinkEditAction.setEnabled(!readOnly && real);
		}
		if (editTaskAction != null) {
			boolean pro = AppEnvironment.checkLicense((byte) 70);
			editTaskAction.setEnabled(!readOnly && pro && real);
		}
		if (editExtLinkAction != null) {
			editExtLinkAction.setEnabled(!readOnly && real);
		}
		if (editNodeStyleAction != null) {
			// Node style ignores read-only mode and instead asks NodeInsertion whether the node's
			// tree node accepts insertion.
			editNodeStyleAction.setEnabled(NodeInsertion.canInsert((TreeNode) node.getTreeNode()) && real);
		}
		// Disabling the submenu blocks both markers for virtual nodes, whatever the actions' own
		// state.
		if (markerMenu != null) {
			markerMenu.setEnabled(real);
		}
		
	}

	/**
	 * Submenu holding the done and attention check items; its text is set in buildActions.
	 */
	private JMenu markerMenu = new JMenu();
	
	/**
	 * Package-private so that MainLinkEditAction can reach it; null until buildActions runs with a
	 * tree view.
	 */
	NodeEditDialog dialog = null;
	
	/**
	 * Menu label texts; each localize call below passes Japanese text together with a key under
	 * this entry.
	 */
	private LangEntry labels =
		AppEnvironment.getUiSettings().getLangEntries().getEntry("/Main/Desktop/MenuBar/Edit");
	
	static {
		// Registered once when the class loads, before any instance exists.
		IconRegistry.registerIcon("/jp/or/solnonia/common/resources/icons/attn32.png");
		IconRegistry.registerIcon("/jp/or/solnonia/common/resources/icons/done32.png");
	}

	/**
	 * Submenu for starting and ending inner links, filled in buildActions.
	 */
	private JMenu	innerLinkMenu = new JMenu();
	
}
