/*
 * Builds the Edit menu for a tree view component and keeps its actions enabled and checked to
 * match the node being edited. populate creates the actions and gives most of them an accelerator
 * and an "actionName" value. It places them in the menu and in its marker and inner-link submenus,
 * then binds keystrokes on the component. refresh later fetches the actions with findAction, using
 * the same names, and sets their states from node attributes, the selection count and the license
 * state. The action classes keep this menu as owner and reach the tree view through its component
 * field, so populate builds nothing when no component is set.
 */
package jp.or.solnonia.common.ui.swing.util;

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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.ParentRelationEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class EditMenu extends ActionMenu {

	/* メニュー */
	private JMenu markerMenu = new JMenu();

	/**
	 * Taken from the component's getDetailOptions during populate and shown by
	 * ParentRelationAction; it stays null until populate runs with a component.
	 */
	ParentRelationEditDialog nodeEditor = null;

	/**
	 * Localization shell for the menu bar's Edit section; each localize call passes Japanese text
	 * first and a key path second.
	 */
	private TWMUIMessageShell messages;
	static {
		// The attention and done icons are loaded once, when the class is initialized, before any
		// menu is built.
		AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/attn32.png");
		AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/done32.png");
	}
	
	/**
	 * Submenu holding the start and end actions that together draw an arrow link between two
	 * nodes.
	 */
	private JMenu innerLinkMenu=new JMenu();
	
	/**
	 * Keeps the component for populate to use; unlike the no-argument constructor, this one does
	 * not call reset itself.
	 */
	public EditMenu(TWMTreeViewComponent component){
		super(component);
		messages= AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit");
	}

	public EditMenu(){
		super();
		messages= AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit");
		// messages is assigned before reset, so it is ready for any menu building that follows.
		super.reset();
	}

	@Override public final void reset(){
		super.reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public final void populate( ){
		// Both marker checkboxes are created fresh on each call and only get their behavior
		// further down, when setAction binds them to the checked and attention actions.
		JCheckBoxMenuItem checkboxDone = new JCheckBoxMenuItem();
		JCheckBoxMenuItem checkboxAttn = new JCheckBoxMenuItem();

		// Every action reaches the tree through component, and keystrokes are bound on it, so
		// nothing is built without one.
		if(null==component)
			return;

			// Cached so that ParentRelationAction can show this dialog later.
			nodeEditor=component.getDetailOptions();

			// == ノード編集メニュー ==
			// ノード編集
			AbstractAction editAction=new EditNodeAction(this, messages.localize("ノード編集", "EditNode"));
			// Plain Enter opens the full node editor, while Shift+Enter below runs instantEditNode
			// on the hovered element.
			editAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			// refresh passes this same name to findAction to re-enable or disable the action.
			editAction.putValue("actionName", "editAction");

			AbstractAction instantEditAction = new InstantEditNodeAction(this,
										 messages.localize("題編集",""));
			instantEditAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
			instantEditAction.putValue("actionName", "instantEditAction");
			this.registerAction(instantEditAction);

			// マーカーキー
			MarkerKeyHandler markerKeyHandler=new MarkerKeyHandler(this);

			// ノード詳細リンク編集
			AbstractAction linkeditAction=new EditExtLinkAction(this, messages.localize("ファイル/URLリンク","Link"));
			linkeditAction.putValue("actionName", "editExtLinkAction");

			// ノード書式編集
			AbstractAction nodeStyleEditAction=new EditNodeStyleAction(this, messages.localize("ノード書式", "NodeStyle"));
			nodeStyleEditAction.putValue("actionName", "editNodeStylePropertyAction");

			// アクセラレーターの設定
			linkeditAction.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_E, AppEnvironment.getMenuShortcutMask()));
			nodeStyleEditAction.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_G, AppEnvironment.getMenuShortcutMask()));

			menu.setFont(new Font("MS UI Gothic", Font.PLAIN, 8));
			this.addAction(editAction);

			AbstractAction editTaskAction = new EditTaskAction(this, messages.localize("タスク編集","EditTask"));
			editTaskAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, AppEnvironment.getMenuShortcutMask()));
			editTaskAction.putValue("actionName", "editTaskAction");
			// validateLicense((byte) 70) sets whether the task editor is enabled, while
			// checkLicenseState decides whether its menu item is added and the action registered
			// at all; the keystroke binding below happens in either case.
			editTaskAction.setEnabled(AppEnvironment.validateLicense((byte) 70));
			if(AppEnvironment.checkLicenseState())
			{
				JMenuItem miAddTask = new JMenuItem(editTaskAction);
				miAddTask.setIcon(new ImageIcon(ActionMenu.class.getResource(
						"/jp/or/solnonia/common/resources/icons/pro16.png")));
				menu.add(miAddTask);
				this.registerAction(editTaskAction);
			}
			AbstractAction propEdAction=new ParentRelationAction(this, messages.localize("親子リンクプロパティ","ParentRelation"));
			propEdAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, AppEnvironment.getMenuShortcutMask()));
			propEdAction.putValue("actionName", "mainLinkEditAction");
			this.addAction(nodeStyleEditAction);

			this.addAction(propEdAction);
			this.addAction(linkeditAction);

			AbstractAction openLinkAction = new NodeActivateAction(this, messages.localize("リンク・取り込み設定","LinkSettings"));
			openLinkAction.putValue("actionName", "editOpenExtLinkOptionAction");
			openLinkAction.setEnabled(AppEnvironment.validateLicense((byte) 70));
			JMenuItem liOpenLink = new JMenuItem(openLinkAction);
			// Loaded once here and reused for the link-update item below; the task item loads its
			// own copy of the same icon.
			ImageIcon proIcon = new ImageIcon(ActionMenu.class.getResource(
			"/jp/or/solnonia/common/resources/icons/pro16.png"));
			liOpenLink.setIcon(proIcon);
			menu.add(liOpenLink);
			this.registerAction(openLinkAction);
			markerMenu.setText(messages.localize("マーカー","Marker"));

			// マーカーメニュー
			menu.add(markerMenu);

			// 加工済み
			AbstractAction checkedAction = new CheckedAction(this);
			checkedAction.putValue("actionName", "checkedAction");
			// Alt+C is also bound below as the "Checked" marker key, whose handler updates this
			// action's selected state after toggling the node.
			checkedAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
			this.registerAction(checkedAction);

			checkboxDone.setAction(checkedAction);
			// The text is set after setAction, because setAction reconfigures the item from the
			// action and would replace any text set earlier.
			checkboxDone.setText(messages.localize("済","Marker/Done"));
			markerMenu.add(checkboxDone);

			// 注目
			AbstractAction attentionAction = new AttentionAction(this);
			attentionAction.putValue("actionName", "attentionAction");
			attentionAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK));
			this.registerAction(attentionAction);

			checkboxAttn.setAction(attentionAction);
			checkboxAttn.setText(messages.localize("注目!","Marker/Attention"));
			markerMenu.add(checkboxAttn);

			// 内部リンク作成メニュー

			innerLinkMenu.setText(messages.localize("Inner Link","InnerLink"));
			menu.add(innerLinkMenu);

			AbstractAction startInnerLinkAction=new StartInnerLinkAction(this, messages.localize("Start","InnerLink/Start"));
			startInnerLinkAction.putValue("actionName", "startInnerLinkAction");
			// Start and end are separate steps: start records the selected node, and end records
			// another node and draws the arrow once the resolver is ready.
			startInnerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK));
			// These two are added straight to the submenu without registerAction, and refresh
			// never looks them up.
			innerLinkMenu.add(startInnerLinkAction);

			AbstractAction endInnerLinkAction=new EndInnerLinkAction(this, messages.localize("End","InnerLink/End"));
			endInnerLinkAction.putValue("actionName", "endInnerLinkAction");
			endInnerLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_DOWN_MASK));
			innerLinkMenu.add(endInnerLinkAction);

			// 文書化設定
			AbstractAction editSerializeSettingAction= new SerializePropEditAction(this, "文書化設定");
			editSerializeSettingAction.putValue("actionName", "serializePropEditAction");
			editSerializeSettingAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getMenuShortcutMask()));
			// This action is neither added to a menu nor looked up in refresh; only its component
			// keystroke binding below reaches it.
			editSerializeSettingAction.setEnabled(true);

			menu.addSeparator();

			AbstractAction editExtLinkUpdateCheckPropAction = new UpdateCheckAction(this,messages.localize("リンク更新チェックプロパティ","UpdateChecker"));
			editExtLinkUpdateCheckPropAction.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_U, AppEnvironment.getMenuShortcutMask()));
			editExtLinkUpdateCheckPropAction.putValue("actionName", "editExtLinkUpdateCheckPropAction");
			editExtLinkUpdateCheckPropAction.setEnabled(AppEnvironment.validateLicense((byte) 70));
			JMenuItem liExtLink = new JMenuItem(editExtLinkUpdateCheckPropAction);
			liExtLink.setIcon(proIcon);
			menu.add(liExtLink);
			this.registerAction(editExtLinkUpdateCheckPropAction);
			// Bound on the component as well as through its menu accelerator, so menu shortcut + U
			// works while the tree has focus.
			this.component.registerKeyboardAction(editExtLinkUpdateCheckPropAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_U,AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);

			// コンポーネントにアクションを登録
			this.component.registerKeyboardAction(editAction,
											 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
											 JComponent.WHEN_FOCUSED);
			this.component.registerKeyboardAction(instantEditAction,
											 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK),
											 JComponent.WHEN_IN_FOCUSED_WINDOW);
			// task-edit
			this.component.registerKeyboardAction(editTaskAction,
											 KeyStroke.getKeyStroke(KeyEvent.VK_T, AppEnvironment.getMenuShortcutMask()),
											 JComponent.WHEN_FOCUSED);
			this.component.registerKeyboardAction(linkeditAction,
											 KeyStroke.getKeyStroke(KeyEvent.VK_E, AppEnvironment.getMenuShortcutMask()),
											 JComponent.WHEN_FOCUSED);
			this.component.registerKeyboardAction(nodeStyleEditAction,
											 KeyStroke.getKeyStroke(KeyEvent.VK_G, AppEnvironment.getMenuShortcutMask()),
											 JComponent.WHEN_FOCUSED);
			this.component.registerKeyboardAction(editSerializeSettingAction,
					KeyStroke.getKeyStroke(KeyEvent.VK_L, AppEnvironment.getMenuShortcutMask()),
					JComponent.WHEN_FOCUSED);


			// The string argument becomes the ActionEvent's action command, which MarkerKeyHandler
			// uses as the name of the attribute to toggle.
			this.component.registerKeyboardAction(markerKeyHandler,
					"TreatAsContentBody", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.component.registerKeyboardAction(markerKeyHandler,
					"IgnoreInSerialize", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.component.registerKeyboardAction(markerKeyHandler,
					"Checked", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.component.registerKeyboardAction(markerKeyHandler,
					"Attention", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

	}

	/**
	 * Picks the node from the hovered element when called for a popup menu, otherwise from the
	 * selected element, then recomputes the enabled and checked states of the actions it finds by
	 * name.
	 */
	@Override
	public final void refresh(JComponent sourceComp) {
		TWMNode node=null;
		// A context menu targets the item under the pointer, so the hovered element is used rather
		// than the selection.
		if ((sourceComp!=null)&&(sourceComp instanceof JPopupMenu)) {
			node = (TWMNode) this.component.hoveredElement.getUserObject();
		} else {
			TWMUIViewTreeElemIntf bottomElem = this.component.getSelectedElement();
			if (bottomElem!=null) {
				node = (TWMNode) bottomElem.getUserObject();
			}
		}

		if (node==null) {
			// With no selection, or no user object, every action keeps its previous state.
			return;
		}

		boolean multiElemCond = this.component.hasMultipleElements();
		// このノードが仮想ノードではない
		boolean virtualNodeCond = !node.getBoolAttribute("System.UI", "VirtualNode");
		// rootNodeCond lets a virtual node flagged as Root still open the link settings, as long
		// as its parent is not virtual.
		boolean rootNodeCond = node.getBoolAttribute("System.UI.VirtualNode", "Root");
		boolean linkedFileCond = false, specialLinkCond=false;
		String fileLink = node.getAttribute("System.Link", "FileLink");
		if (fileLink != null) {
			linkedFileCond = true;
			String linkType = FileHelper.getExtension(fileLink);
			// Extensions tvm, s4s and mm count as special links; if getExtension returns "mm",
			// both flags are set, while "txt" sets only linkedFileCond.
			if (((linkType != null)&&linkType.equals("tvm")) ||
				((linkType != null)&&linkType.equals("s4s")) ||
				((linkType != null)&&linkType.equals("mm"))) {
				specialLinkCond = true;
			}
		}
		boolean linkOnlyCond=false;
		String linkedOriginalPath=node.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath");
		// Link settings need either a LinkedOriginalPath attribute or a special-format file link.
		if ((linkedOriginalPath!=null)||(specialLinkCond)) {
			linkOnlyCond=true;

		}
		Action action = findAction("editOpenExtLinkOptionAction");
		if (action!=null) {
			boolean proLicenseState = AppEnvironment.validateLicense((byte) 70);
			boolean rootParenteFilterCond=true;
			TWMNode parentNode = node.getParent();
			// With no parent the filter passes, so a Root-flagged node that has no parent
			// qualifies.
			if (parentNode!=null) {
				rootParenteFilterCond=(!parentNode.getBoolAttribute("System.UI", "VirtualNode"));
			}
			// For example, a licensed single selection of a virtual Root node whose parent is not
			// virtual enables this action even though virtualNodeCond is false.
			action.setEnabled(proLicenseState && linkOnlyCond &&
					(!multiElemCond) && ((virtualNodeCond)||(rootNodeCond&&rootParenteFilterCond)));
		}
		action = findAction("editExtLinkUpdateCheckPropAction");
		if (action!=null) {
			boolean proLicenseState = AppEnvironment.validateLicense((byte) 70);
			// This needs any file link, not only a special one, and a non-virtual node.
			action.setEnabled(proLicenseState && linkedFileCond &&
					(!multiElemCond) && (virtualNodeCond));
		}
		// 選択状態
		AbstractAction checkedAction = (AbstractAction) findAction("checkedAction");
		AbstractAction attentionAction = (AbstractAction) findAction("attentionAction");
		if (checkedAction!=null) {
			// Checkbox state is read from the node on each refresh, so the markers always show the
			// current node's flags.
			setSelectedForOwners(checkedAction,node.isChecked());
			checkedAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}
		if (attentionAction!=null) {
			setSelectedForOwners(attentionAction, node.isAttention());
			attentionAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}

		// ノード編集
		Action editAction = findAction("editAction");
		Action instantEditAction = findAction("instantEditAction");
		Action editTaskAction = findAction("editTaskAction");
		Action mainLinkEditAction = findAction("mainLinkEditAction");
		Action editExtLinkAction = findAction("editExtLinkAction");
		Action editNodeStylePropertyAction = findAction("editNodeStylePropertyAction");
		if (editAction != null) {
			editAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}
		if (instantEditAction != null) {
			instantEditAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}
		if (mainLinkEditAction != null) {
			mainLinkEditAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}
		if (editTaskAction != null) {
			boolean proLicenseState = AppEnvironment.validateLicense((byte) 70);
			editTaskAction.setEnabled((!multiElemCond) && proLicenseState && (virtualNodeCond));
		}
		if (editExtLinkAction != null) {
			editExtLinkAction.setEnabled((!multiElemCond) && (virtualNodeCond));
		}
		if (editNodeStylePropertyAction != null) {
			// Style editing ignores multiElemCond and instead requires TreeOperations.isAccessible
			// on the node's view element.
			boolean accessible = TreeOperations.isAccessible((TWMUIViewTreeElemIntf) node.getViewElement());
			editNodeStylePropertyAction.setEnabled(accessible&&(virtualNodeCond));
		}
		if (this.markerMenu!=null) {
			// Disabling the submenu blocks both marker checkboxes on virtual nodes, but the Alt
			// keys bound on the component still reach MarkerKeyHandler.
			this.markerMenu.setEnabled(virtualNodeCond);
		}
	}

}
