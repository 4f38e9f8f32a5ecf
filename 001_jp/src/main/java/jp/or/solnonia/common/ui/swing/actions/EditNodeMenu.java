/*
 * Builds the Edit menu for a tree view panel and keeps the enabled and selected states of its
 * actions in step with the current node. buildActions creates each action with a localized label,
 * an "actionName" value and often an accelerator, puts it in the menu or a submenu, and binds key
 * strokes on the tree view itself; it does this only when treeView is non-null. refresh later
 * looks the actions up by those names through findAction and enables or disables them from the
 * attributes of the focused or popup node, the selection count and a feature check.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.Font;
import java.awt.event.InputEvent;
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.util.PathUtil;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.dialogs.ParentRelationDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * ノード編集メニューを構築(Action追加)する
 * 
 *
 */
public final class EditNodeMenu extends ActionMenuBase {

	static {
		// Loads the attention and done marker icons through DrawingUtils once, when the class is
		// initialized, before any menu is built.
		DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/attn32.png");
		DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/done32.png");	
	}
	/**
	 * Marker submenu that holds the Done and Attention check items; refresh enables or disables it
	 * as a whole.
	 */
	private JMenu markerMenu = new JMenu();

	/**
	 * Edit dialog taken from the tree view in buildActions; it is null until then.
	 */
	ParentRelationDialog nodeView = null;

	/**
	 * Label bundle for this menu, loaded by both constructors so it is ready before buildActions
	 * runs.
	 */
	private MessageBundle menuLabel;
	
	private JMenu innerLinkMenu = new JMenu();
	
	/**
	 * Binds the menu to a tree view; unlike the no-argument constructor, it does not call reset.
	 */
	public EditNodeMenu(TreeViewPanel treeView) {
		super(treeView);
		menuLabel = 
			Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Edit");		
	}

	/**
	 * Creates the menu without a tree view argument and calls reset after the labels are loaded;
	 * buildActions does nothing while treeView is null.
	 */
	public EditNodeMenu() {
		super();
		menuLabel = 
			Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Edit");		
		reset();
	}

	@Override
	public final void reset() {
		super.reset();
	}

	/**
	 * <編集>メニューアイテムのActionを構築します。
	 */
	@Override
	public final void buildActions() {
		JCheckBoxMenuItem menuCheckItem = new JCheckBoxMenuItem();
		JCheckBoxMenuItem menuAttentionItem = new JCheckBoxMenuItem();

		if (treeView != null) {
			nodeView = treeView.getEditDialog();

			// The "actionName" value of each action is the key that refresh and MarkerKeyAction
			// pass to findAction, so a value renamed here must be renamed there too.
			Action action = new EditNodeAction(this, menuLabel.getString(
					"ノード編集", "EditNode"));  //$NON-NLS-1$
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			action.putValue("actionName", "editAction");

			Action instantEditAction = new InstantEditAction(this, menuLabel.getString("題編集", ""));
			instantEditAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
					InputEvent.SHIFT_DOWN_MASK));
			instantEditAction.putValue("actionName", "instantEditAction");

			// One instance serves four key bindings at the end of this method, and the command
			// string of each binding names the attribute it toggles.
			MarkerKeyAction markerKeyAction = new MarkerKeyAction(this);

			Action extLinkAction = new EditExtLinkAction(this, menuLabel.getString("ファイル/URLリンク", "Link"));
			extLinkAction.putValue("actionName", "editExtLinkAction");
			Action nodeDesignAction = new EditNodeStyleAction(this, menuLabel.getString("ノード書式", "NodeStyle"));
			nodeDesignAction.putValue("actionName", "editNodeStylePropertyAction");

			extLinkAction.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_E, Logger.getShortcutMask()));
			nodeDesignAction.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_G, Logger.getShortcutMask()));

			menu.setFont(new Font("MS UI Gothic", Font.PLAIN, 8));
			addAction(action);
			Action items2Action;
			
			// Task editing is always built and bound to its key stroke on the tree view below, but
			// it is added to the menu and registered only when Logger.isPro() is true; its enabled
			// state follows the same hasFeature check as the pro-marked items.
			items2Action = new EditTaskAction(this,
					menuLabel.getString("タスク編集",  "EditTask"));
			items2Action.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_T, Logger.getShortcutMask()));
			items2Action.putValue("actionName", "editTaskAction");
			items2Action.setEnabled(Logger.hasFeature((byte) 70));
			if (Logger.isPro()) {
				JMenuItem taskItem = new JMenuItem(items2Action);
				taskItem.setIcon(new ImageIcon(ActionMenuBase.class
						.getResource("/jp/or/solnonia/common/resources/icons/pro16.png")));
				menu.add(taskItem);
				registerAction(items2Action);
			}
			Action mainLinkEditAction = new MainLinkEditAction(this, menuLabel.getString("親子リンクプロパティ", "ParentRelation"));
			mainLinkEditAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M,
					Logger.getShortcutMask()));
			mainLinkEditAction.putValue("actionName", "mainLinkEditAction");

			// Menu order follows the order of the add calls: edit, optional task, style, parent
			// relation and link, then the link options item, the two submenus, and the update
			// check item after a separator.
			addAction(nodeDesignAction);
			addAction(mainLinkEditAction);
			addAction(extLinkAction);
			Action extLinkOptionAction = new OpenExtLinkOptionAction(this, menuLabel.getString(
					"リンク・取り込み設定", "LinkSettings"));
			
			extLinkOptionAction.putValue("actionName", "editOpenExtLinkOptionAction");
			extLinkOptionAction.setEnabled(Logger.hasFeature((byte) 70));

			JMenuItem taskItem = new JMenuItem(extLinkOptionAction);
			taskItem.setIcon(new ImageIcon(ActionMenuBase.class
					.getResource("/jp/or/solnonia/common/resources/icons/pro16.png")));

			menu.add(taskItem);
			registerAction(extLinkOptionAction);

			markerMenu.setText(menuLabel.getString("マーカー",  "Marker"));
			menu.add(markerMenu);

			AbstractAction checkedAction = new CheckedMarkerAction(this);
			checkedAction.putValue("actionName", "checkedAction");
			checkedAction.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
			registerAction(checkedAction);
			menuCheckItem.setAction(checkedAction);
			menuCheckItem.setText(menuLabel.getString("済",  "Marker/Done"));
			markerMenu.add(menuCheckItem);

			AbstractAction attentionAction = new AttentionMarkerAction(this);
			attentionAction.putValue("actionName", "attentionAction");
			attentionAction.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK));
			registerAction(attentionAction);
			menuAttentionItem.setAction(attentionAction);
			menuAttentionItem.setText(menuLabel.getString("注目!",  "Marker/Attention"));
			markerMenu.add(menuAttentionItem);

			// Inner Link
			innerLinkMenu.setText(menuLabel.getString("Inner Link",  "InnerLink"));
			menu.add(innerLinkMenu);
			
			// Start stores the focused node in the tree view's ArrowLinkCreator and End completes
			// the link; both are added to the submenu without registerAction.
			Action startInnerLinkAction = new InnerLinkStartAction(this, menuLabel.getString("Start",  "InnerLink/Start"));
			startInnerLinkAction.putValue("actionName", "startInnerLinkAction");
			startInnerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK));		
			innerLinkMenu.add(startInnerLinkAction);

			Action endInnerLinkAction = new InnerLinkEndAction(this, menuLabel.getString("Start",  "InnerLink/End"));
			endInnerLinkAction.putValue("actionName", "endInnerLinkAction");
			endInnerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_DOWN_MASK));		
			innerLinkMenu.add(endInnerLinkAction);
			
			// This action gets no menu item; it is reachable only through its tree view key
			// binding below.
			Action serializePropEditAction = new SerializePropEditAction(this,  "文書化設定");
			serializePropEditAction.putValue("actionName","serializePropEditAction");
			serializePropEditAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, Logger.getShortcutMask()));
			serializePropEditAction.setEnabled(true);

			menu.addSeparator(); // 区切り線
			Action updateCheckAction = new UpdateCheckAction(this,
					menuLabel.getString("リンク更新チェックプロパティ", "UpdateChecker"));
			updateCheckAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U,
					Logger.getShortcutMask()));
			updateCheckAction.putValue("actionName", "editExtLinkUpdateCheckPropAction");
			updateCheckAction.setEnabled(Logger.hasFeature((byte) 70));

			taskItem = new JMenuItem(updateCheckAction);
			taskItem.setIcon(new ImageIcon(ActionMenuBase.class
					.getResource("/jp/or/solnonia/common/resources/icons/pro16.png")));

			menu.add(taskItem);
			registerAction(updateCheckAction);

			/************************************************************
			 * JTreeView用キーアサイン
			 ***********************************************************/
			treeView.registerKeyboardAction(updateCheckAction, KeyStroke
					.getKeyStroke(KeyEvent.VK_U, Logger.getShortcutMask()),
					JComponent.WHEN_FOCUSED);
			// WHEN_FOCUSED bindings fire only while the tree view itself has focus, while
			// Shift+Enter and the marker keys use WHEN_IN_FOCUSED_WINDOW and also fire when
			// another component in its window has focus.
			treeView.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(instantEditAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
					InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(items2Action, KeyStroke.getKeyStroke(KeyEvent.VK_T,
					Logger.getShortcutMask()), JComponent.WHEN_FOCUSED);

			treeView.registerKeyboardAction(extLinkAction, KeyStroke
					.getKeyStroke(KeyEvent.VK_E, Logger.getShortcutMask()),
					JComponent.WHEN_FOCUSED);
			treeView.registerKeyboardAction(nodeDesignAction, KeyStroke
					.getKeyStroke(KeyEvent.VK_G, Logger.getShortcutMask()),
					JComponent.WHEN_FOCUSED);

			treeView.registerKeyboardAction(serializePropEditAction, KeyStroke
					.getKeyStroke(KeyEvent.VK_L, Logger.getShortcutMask()),
					JComponent.WHEN_FOCUSED);

			// 以下マーカー更新のメソッドを一括で宣言します
			treeView.registerKeyboardAction(markerKeyAction,
					"TreatAsContentBody", KeyStroke.getKeyStroke(KeyEvent.VK_B,
							InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
			// MarkerKeyAction passes each command string to toggleNodeAttribute; only "Checked"
			// and "Attention" also update the menu check items.
			treeView.registerKeyboardAction(markerKeyAction,
					"IgnoreInSerialize", KeyStroke.getKeyStroke(KeyEvent.VK_I,
							InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(markerKeyAction,
					"Checked", KeyStroke.getKeyStroke(KeyEvent.VK_C,
							InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
			treeView.registerKeyboardAction(markerKeyAction,
					"Attention", KeyStroke.getKeyStroke(KeyEvent.VK_A,
							InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/**
	 * Uses the popup node's data when invoker is a JPopupMenu and otherwise the data of the last
	 * focused node, returning without changes when no node data is found; a null invoker counts as
	 * not a popup.
	 */
	@Override
	public final void refresh(JComponent invoker) {
		MapNode cursor = null;
		GraphNode treeNode = null; 
		boolean isPopup = (invoker != null && (invoker instanceof JPopupMenu)); 
		if(!isPopup){
			treeNode= treeView.getLastFocusedNode();
			if (treeNode!=null)
			{
				cursor=(MapNode)treeNode.getData();
			}
		}else{
			cursor=(MapNode)treeView.popupNode.getData();
		}
		
		if (cursor == null) {
			return;
		}

		// A multiple selection disables each single-node action below, but not node style or the
		// marker submenu, which ignore it.
		boolean multiple = treeView.hasMultipleSelection(); 
		// 仮想ノードか否かを判定する
		boolean isVirtualNode = !(cursor.hasAttribute("System.UI",
				"VirtualNode"));
		// isVirtualNode above is true when the node lacks the System.UI VirtualNode attribute, and
		// most actions below require it; isRootVirtualNode reads a Root attribute under
		// System.UI.VirtualNode.
		boolean isRootVirtualNode = cursor.hasAttribute("System.UI.VirtualNode",
				"Root");

		String fileLinkVal;
		boolean isFileSelected = false;
		boolean editable = false;
		// A FileLink attribute of any kind sets isFileSelected; editable needs the extension to be
		// exactly tvm, s4s or mm, so "mm" qualifies but "MM" does not, because equals is
		// case-sensitive.
		if ((fileLinkVal = cursor.getAttribute("System.Link", "FileLink")) != null) {
			String ext;
			isFileSelected = true;

			if ((ext = PathUtil.getExtension(fileLinkVal)) != null
					&& (ext.equals("tvm") ||ext.equals("s4s") ||ext.equals("mm"))) {
				editable = true;
			}
		}

		boolean hasOriginal;
		String orgPath;
		// hasOriginal holds when a LinkedOriginalPath attribute exists or the file link was found
		// editable.
		hasOriginal = ((orgPath = cursor.getAttribute("System.UI.VirtualNode",
				"LinkedOriginalPath")) != null)
				|| editable;

		Action action;
		if ((action = findAction("editOpenExtLinkOptionAction")) != null) {
			// リンク編集時
			boolean pro = Logger.hasFeature((byte) 70);
			// Starts true so that a node without a parent passes the parent test; otherwise it is
			// true when the parent lacks the VirtualNode attribute.
			boolean parentIsVirtual = true;

			MapNode parent;
			// 親ノードが非仮想ノードか否か。
			if ((parent = cursor.getParent()) != null) {
				parentIsVirtual = !(parent.hasAttribute("System.UI",
						"VirtualNode"));
			}
			// Example: single selection, pro feature and hasOriginal all true, and the node
			// carries both VirtualNode and Root while its parent lacks VirtualNode. isVirtualNode
			// is false, but the second branch enables the action.
			action.setEnabled(pro
					&& hasOriginal
					&& !multiple
					&& ((isVirtualNode) || (isRootVirtualNode && parentIsVirtual)));
		}
		
		if ((action = findAction("editExtLinkUpdateCheckPropAction")) != null) {
			// Update-check properties need the pro feature, a FileLink attribute with any
			// extension, a single selection and isVirtualNode.
			action.setEnabled(Logger.hasFeature((byte) 70)
					&& isFileSelected
					&& !multiple
					&& isVirtualNode);
		}
		Action actionChecked = findAction("checkedAction");
		Action actionAttention;

		actionAttention = findAction("attentionAction");

		// On every refresh, each marker action reflects the node's current isChecked or
		// isAttention value through setOwnersSelected, and is enabled only for a single selection
		// with isVirtualNode.
		if (actionChecked != null) {
			setOwnersSelected((AbstractAction) actionChecked, cursor.isChecked());
			actionChecked.setEnabled(
					(!multiple) && isVirtualNode);
		}

		if (actionAttention != null) {
			setOwnersSelected((AbstractAction) actionAttention, cursor.isAttention());
			actionAttention.setEnabled(
					(!multiple ) && isVirtualNode);
		}
		// editActionが実行可能か否か判定します。
		Action editAction;
		Action editAllAction;
		Action editLinkedItem;
		Action editMainLinkedItem;
		Action editExtLinkAction;
		Action editNodeStylePropertyAction;
		// Each lookup is null-checked before use; buildActions registers editTaskAction only when
		// Logger.isPro() holds.
		editAction = findAction("editAction");
		editAllAction = findAction("instantEditAction");
		editLinkedItem = findAction("editTaskAction");
		editMainLinkedItem = findAction("mainLinkEditAction");
		editExtLinkAction = findAction("editExtLinkAction");
		editNodeStylePropertyAction = findAction("editNodeStylePropertyAction");

		if (editAction != null) {
			editAction.setEnabled(
					(!multiple) && isVirtualNode);
		}

		if (editAllAction != null) {
			editAllAction.setEnabled(
					(!multiple) && isVirtualNode);
		}

		if (editMainLinkedItem != null) {
			editMainLinkedItem.setEnabled(
					(!multiple) && isVirtualNode);
		}
		// Task editing adds the pro feature check to the usual single-selection and isVirtualNode
		// rule.
		if (editLinkedItem != null) {
			boolean pro = Logger.hasFeature((byte) 70);
			editLinkedItem.setEnabled( (!multiple) && pro
					&& isVirtualNode);
		}
		if (editExtLinkAction != null) {
			editExtLinkAction.setEnabled(
					(!multiple)
					 && isVirtualNode);
		}
		// Node style needs the node's view node to be visible to TreeEditor, plus isVirtualNode.
		if (editNodeStylePropertyAction != null) {
			editNodeStylePropertyAction.setEnabled(
					TreeEditor.isVisible((GraphNode) cursor.getViewNode())
					&& isVirtualNode);
		}
		// The marker submenu follows isVirtualNode alone.
		if (markerMenu != null) {
			markerMenu.setEnabled(isVirtualNode);
		}
	}
}
