/*
 * Builds the undo and redo actions for a tree view component. populate creates both, tags them
 * with actionName values, adds them to the menu, sets Z and Y accelerators with the platform menu
 * shortcut mask, and binds the same keystrokes on the component for its focused window. refresh
 * then enables undo only when the component's undo manager can undo.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * UNDO/REDOのメニューを準備し公開する側です.
 */
public final class UndoRedoActions extends ActionMenu {

	/**
	 * Looked up once per instance; it supplies the localized undo label.
	 */
	private TWMUIMessageShell shell = AppEnvironment.getSettings().getAlphaStore()
			.findShell("/Main/Desktop/MenuBar/Edit");
	
	/**
	 * 外部バインド.
	 * @param component
	 */
	public UndoRedoActions(TWMTreeViewComponent component) {
		super(component);
	}
	
	/**
	 * 内部バインド.
	 */
	public UndoRedoActions(){
		// This form calls reset() instead of binding a component, while populate and refresh both
		// use component.
		reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void populate() {
		Action undoAction = new UndoAction(this, shell.localize("元に戻す","Undo"));
		undoAction.putValue("actionName", "undoAction");

		addAction(undoAction);

		Action redoAction = new RedoAction(this, "やり直し");
		redoAction.putValue("actionName", "redoAction");

		addAction(redoAction);
		undoAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, AppEnvironment.getMenuShortcutMask()));
		redoAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, AppEnvironment.getMenuShortcutMask()));
		// Binding with WHEN_IN_FOCUSED_WINDOW lets the shortcuts fire anywhere in the focused
		// window.
		component.registerKeyboardAction(undoAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, AppEnvironment.getMenuShortcutMask()),JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(redoAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, AppEnvironment.getMenuShortcutMask()),JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void refresh(JComponent target) {
		// findAction depends on the actionName set in populate, so refresh must come after
		// populate. Redo's enabled state is left unchanged.
		Action undoAction = findAction("undoAction");
		undoAction.setEnabled(component.getUndoManager().canUndo());
	}

}
