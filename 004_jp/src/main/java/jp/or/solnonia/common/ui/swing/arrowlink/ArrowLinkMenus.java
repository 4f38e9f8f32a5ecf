/*
 * Builds and caches the context popups for a tree view, a schedule view and an arrow link. It also
 * holds the state that this package's arrow-link classes share. Each create method builds its menu
 * on the first call and returns that same instance afterwards, ignoring the view passed on later
 * calls. The arrow-link menu gets five actions, each with a localized label and a fixed keystroke.
 * An ArrowLinkMenuStateListener toggles three of them whenever the menu opens. The editor dialog
 * and tree-view menu fields are package-visible so the edit action and the popup listeners can
 * reach them.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.ArrowLinkEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

public final class ArrowLinkMenus
{

	/**
	 * Each arrow-link menu label comes from this shell's localize, called with a Japanese and an
	 * English string.
	 */
	private TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore()
			.findShell("/Main/ContextMenu/OverArrowLink");
	/**
	 * Null until EditArrowLinkAction first runs; that action then creates it once and every later
	 * edit reuses it.
	 */
	ArrowLinkEditDialog arrowLinkEditor = null;
	private JPopupMenu arrowLinkMenu = null;
	JPopupMenu treeViewMenu = null;
	private JPopupMenu scheduleViewMenu = null;

	private AbstractAction toSourceAction = null;
	/**
	 * Public and null until createArrowLinkMenu runs; ArrowLinkMenuStateListener enables and
	 * disables these three.
	 */
	public AbstractAction createLinkAction = null;
	public AbstractAction editLinkAction = null;
	public AbstractAction removeLinkAction = null;
	private AbstractAction toDestAction = null;

	public final JPopupMenu createTreeViewMenu(final TWMTreeViewComponent view)
	{
		if (this.treeViewMenu != null)
		{
			return this.treeViewMenu;
		}
		this.treeViewMenu = new JPopupMenu();
		// The font size is read from the application settings once, when the menu is built; the
		// cached menu keeps it.
		this.treeViewMenu.setFont(new Font("Dialog", Font.PLAIN, AppEnvironment.getFontSize()));

		// No items are added here; TreeViewPopupListener refreshes menus into this popup when it
		// opens over a hovered element.
		this.treeViewMenu.addPopupMenuListener(new TreeViewPopupListener(this, view));

		return this.treeViewMenu;
	}

	public final JPopupMenu createScheduleViewMenu(final TWMTreeViewComponent view)
	{
		if (this.scheduleViewMenu != null)
			return this.scheduleViewMenu;

		this.scheduleViewMenu = new JPopupMenu();
		this.scheduleViewMenu.setFont(new Font("Dialog", Font.PLAIN, AppEnvironment.getFontSize()));

		this.scheduleViewMenu.addPopupMenuListener(new ScheduleViewMenuListener(view));

		return scheduleViewMenu;
	}

	public final JPopupMenu createArrowLinkMenu(final TWMUIViewIntf view)
	{
		if (this.arrowLinkMenu != null)
		{
			return this.arrowLinkMenu;
		}
		this.arrowLinkMenu = new JPopupMenu();
		this.arrowLinkMenu.setFont(new Font("Dialog", Font.PLAIN, AppEnvironment.getFontSize()));

		this.toDestAction = new LinkToDestAction(this, messageShell.localize("リンク先へ", "ToDest"), view);
		// Every accelerator is a bare key with modifier mask 0: D, S, Insert, P and Delete.
		toDestAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, 0));
		this.arrowLinkMenu.add(toDestAction);

		this.toSourceAction = new LinkToSourceAction(this, messageShell.localize("リンク元へ", "ToSrc"), view);
		toSourceAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
		this.arrowLinkMenu.add(toSourceAction);

		this.createLinkAction = new CreateArrowLinkAction(this, messageShell.localize("矢印リンク作成", "CreateArrowLink"), view);
		createLinkAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		this.arrowLinkMenu.add(this.createLinkAction);

		this.editLinkAction = new EditArrowLinkAction(this, messageShell.localize("プロパティ編集", "EditArrowLink"), view);
		editLinkAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
		this.arrowLinkMenu.add(this.editLinkAction);

		this.removeLinkAction = new RemoveArrowLinkAction(this, messageShell.localize("矢印リンク削除", "RemoveArrowLink"), view);
		removeLinkAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		this.arrowLinkMenu.add(this.removeLinkAction);

		// Registered after all five actions exist, because the listener reads the create, remove
		// and edit fields.
		this.arrowLinkMenu.addPopupMenuListener(new ArrowLinkMenuStateListener(this, view));

		return this.arrowLinkMenu;
	}

}
