/*
 * Builds the node menu's actions and gives each a localized label and an "actionName" value. It
 * sets their accelerators, adds them to the menu and binds keys on the tree view. refresh later
 * finds actions by those "actionName" values. It enables or disables the link, origin, folder,
 * detail and space-key actions from two inputs: the link properties of the popup node or the last
 * focused node, and whether several nodes are selected. Each action holds this menu and reaches
 * the tree view through its treeView field, so buildActions must run with treeView set.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 「ノード」メニューの実装.
 */
public final class NodeMenu extends ActionMenuBase {

    /**
     * Label bundle that buildActions passes each default text and key to.
     */
    private MessageBundle menu2;

    /**
     * Binds the menu to the given tree view; the label bundle is loaded after the base constructor
     * returns.
     */
    public NodeMenu(TreeViewPanel treeView) {
        super(treeView);
        Logger plugin = Logger.getContext();
        menu2 = plugin.getResources().getMenuBundle("/Main/Desktop/MenuBar/Nodes");
    }

    /**
     * Builds the menu without a tree view argument, loads the label bundle and then calls reset,
     * so anything reset triggers can already use menu2.
     */
    public NodeMenu() {
        Logger plugin = Logger.getContext();
        menu2 = plugin.getResources().getMenuBundle("/Main/Desktop/MenuBar/Nodes");
        reset();
    }

    /**
     * アクションとショートカットキーの登録.
     */
    @Override
    public final void buildActions() {
        // Each localize call receives a default label and a key. The "actionName" values set here
        // are the names refresh passes to findAction, so renaming one side breaks the lookup.
        Action action = new OpenExtLinkAction(this, menu2.localize("外部リンクを開く", "OpenLink"));
        action.putValue("actionName", "openExtLinkAction");

        Action openFileFolder = new OpenLinkFolderAction(this,
                                menu2.localize("ファイルのあるフォルダを開く", "ParentFolder"));
        openFileFolder.putValue("actionName", "openFolderWhereExtLinkExists");

        Action showDetailAction = new ShowDetailAction(this, menu2.localize("ノード詳細表示", "ShowDetail"));
        showDetailAction.putValue("actionName", "showDetailAction");

        Action showNodeInfoAction = new ShowNodeInfoAction(this,
                                    menu2.localize("ノード情報", "ShowNodeInfo"));
        showNodeInfoAction.putValue("actionName", "showNodeInfoAction");

        Action copyNodeLocationAction = new CopyNodeLocationAction(this,
                                        menu2.localize("Copy Location", "CopyNodeLocation"));
        copyNodeLocationAction.putValue("actionName", "copyNodeLocationAction");

        Action whenHitSpaceAction = new DetailOpenAction(this,
                                    menu2.localize("詳細／開く（自動判定）", "Detail_Open"));
        whenHitSpaceAction.putValue("actionName", "whenHitSpaceAction");

        Action openOriginalAction = new OpenOriginAction(this,
                                    menu2.localize("実体を開く", "OpenEntity"));
        openOriginalAction.putValue("actionName", "openOriginAction");

        Action selectNodeByIdAction = new SelectNodeByIdAction(this,
                                        menu2.localize("Idでノードへジャンプ", "SelectNodeById"));
        selectNodeByIdAction.putValue("actionName", "selectNodeById");

        Action selectFocusedNodeAction = new SelectFocusedNodeAction(this,
                                menu2.localize("Select Focused Node", "SelectFocusedNode"));
        selectFocusedNodeAction.putValue("actionName", "selectFocusedNode");

        Action openBranchAction = new OpenCloseBranchAction(this,
                                menu2.localize("Open/Close Branch", "OpenCloseBranch"));
        openBranchAction.putValue("actionName", "openBranch");

        Action historyBackAction = new HistoryBackAction(this,
                                menu2.localize("History Back", "HistoryBack"));
        historyBackAction.putValue("actionName", "historyBack");
        // A plain '<' key; the same stroke is also registered on the tree view below.
        historyBackAction.putValue(Action.ACCELERATOR_KEY,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_LESS, 0));

        Action historyForwardAction = new HistoryForwardAction(this,
                                menu2.localize("History Forward", "HistoryForward"));
        historyForwardAction.putValue("actionName", "historyForward");
        historyForwardAction.putValue(Action.ACCELERATOR_KEY,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_GREATER, 0));

        action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        showDetailAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H,
            Logger.getMenuShortcutMask()));
        // This replaces the menu-shortcut-mask H accelerator just set, so the menu shows plain D.
        // The H stroke still works through the keyboard binding registered further down.
        showDetailAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_D, 0));
        // Alt+D is only an accelerator; no tree-view binding is registered for it here.
        showNodeInfoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
            InputEvent.ALT_DOWN_MASK));
        whenHitSpaceAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        selectFocusedNodeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J, 0));
        openBranchAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0));
        selectNodeByIdAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_F, Logger.getMenuShortcutMask() | InputEvent.SHIFT_DOWN_MASK));
        copyNodeLocationAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_L, Logger.getMenuShortcutMask() ));

        // Plain style (0) at 8 points.
        menu.setFont(new java.awt.Font("MS UI Gothic", 0, 8));

        // Every action built above is added, so each name refresh looks up is present.
        addAction(showDetailAction);
        addAction(showNodeInfoAction);
        addAction(copyNodeLocationAction);
        addAction(selectFocusedNodeAction);
        addAction(whenHitSpaceAction);
        addAction(action);
        addAction(openFileFolder);
        addAction(openOriginalAction);
        addAction(selectNodeByIdAction);
        addAction(openBranchAction);
        addAction(historyBackAction);
        addAction(historyForwardAction);

        // The third argument is the binding condition. KeyEvent.VK_UNDEFINED equals 0, the value
        // of JComponent.WHEN_FOCUSED, so these strokes fire only while the tree view itself has
        // focus. WHEN_IN_FOCUSED_WINDOW strokes fire whenever its window has focus.
        treeView.registerKeyboardAction(action,
            KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), KeyEvent.VK_UNDEFINED);
        treeView.registerKeyboardAction(showDetailAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_H, Logger.getMenuShortcutMask()), KeyEvent.VK_UNDEFINED);
        // Plain D, J, '/', space, '<' and '>' are bound window-wide, so the focus checks inside
        // the actions decide whether they run.
        treeView.registerKeyboardAction(showDetailAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        treeView.registerKeyboardAction(openBranchAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        treeView.registerKeyboardAction(selectFocusedNodeAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_J, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        treeView.registerKeyboardAction(whenHitSpaceAction, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        treeView.registerKeyboardAction(copyNodeLocationAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_L, Logger.getMenuShortcutMask()), KeyEvent.VK_UNDEFINED);

        treeView.registerKeyboardAction(historyBackAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_LESS, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        treeView.registerKeyboardAction(historyForwardAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_GREATER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Extra history strokes: Shift+',' goes back, and Shift+'.' and Shift+'<' go forward. This
        // matches keyboards where '<' and '>' are typed as shifted comma and period.
        treeView.registerKeyboardAction(historyForwardAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_LESS, KeyEvent.SHIFT_DOWN_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        treeView.registerKeyboardAction(historyBackAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, KeyEvent.SHIFT_DOWN_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        treeView.registerKeyboardAction(historyForwardAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.SHIFT_DOWN_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Update action's states.
     */
    @Override
    public final void refresh(JComponent source) {
        GraphNode gnode;
        MapNode lastFocused = null;
        // Called with a popup menu, the node the popup was opened on decides; otherwise the last
        // focused node decides. Either node's data must be a MapNode.
        if (source != null && source instanceof JPopupMenu) {
            lastFocused = (MapNode) treeView.popupNode.getData();
        } else if ((gnode = treeView.getLastFocusedNode()) != null) {
            lastFocused = (MapNode) gnode.getData();
        }

        // With no node, the enabled states are left as they were.
        if (lastFocused == null) {
            return;
        }

        Action detailsAction = findAction("showDetailAction");
        Action browseAction = findAction("whenHitSpaceAction");
        detailsAction.setEnabled(true);
        browseAction.setEnabled(true);

        // Multiple selection disables the detail action, the space-key action and all three link
        // actions below.
        boolean nowMultiSelecting = treeView.hasMultipleSelection();

        Action openExtLinkAction = findAction("openExtLinkAction");
        Action openOriginAction = findAction("openOriginAction");
        Action openFolder = findAction("openFolderWhereExtLinkExists");

        // A property counts as present when getProperty with that group and key returns non-null.
        boolean hasExternalLink = (lastFocused.getProperty(
            "System.Link", "FileLink") != null);
        boolean hasURLLink = (lastFocused.getProperty(
            "System.Link", "URLLink") != null);
        boolean hasVirtualLink = (lastFocused.getProperty(
            "System.UI.VirtualNode", "LinkToOrgNode") != null);

        // Example: a single selected node with only a URLLink enables openExtLinkAction but leaves
        // openOriginAction and the folder action disabled. A virtual node with LinkToOrgNode
        // enables origin and folder, but not the external link unless it also has a FileLink or
        // URLLink.
        openOriginAction.setEnabled(hasVirtualLink && !nowMultiSelecting);
        openFolder.setEnabled((hasExternalLink || hasVirtualLink) && !nowMultiSelecting);
        openExtLinkAction.setEnabled((hasExternalLink || hasURLLink) && !nowMultiSelecting);
        detailsAction.setEnabled(!nowMultiSelecting);
        browseAction.setEnabled(!nowMultiSelecting);
    }
}
