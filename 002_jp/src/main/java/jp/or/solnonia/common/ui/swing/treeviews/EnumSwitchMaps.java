/*
 * Builds two ordinal-to-case tables for switches over FileOpenMode and PreviewFocus. Each listed
 * constant maps to a fixed case number starting at 1, and any constant not listed keeps 0.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.swing.treeviews.dialogs.FileOpenMode;

/**
 * Ordinal lookup tables for switches over {@link PreviewFocus} and {@link FileOpenMode}.
 */
final class EnumSwitchMaps {
	
	static final int[] previewFocusSwitch;
	static final int[] fileOpenModeSwitch = new int[FileOpenMode.values().length];

	static {
		try {
			// Each assignment has its own try block. A constant missing at run time raises
			// NoSuchFieldError, which leaves only its own slot at 0 while the other slots are
			// still filled.
			fileOpenModeSwitch[FileOpenMode.OpenWithAnotherWindow.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			fileOpenModeSwitch[FileOpenMode.ImportTemporarily.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			fileOpenModeSwitch[FileOpenMode.Import.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		previewFocusSwitch = new int[PreviewFocus.values().length];
		try {
			previewFocusSwitch[PreviewFocus.Selection.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			previewFocusSwitch[PreviewFocus.NodeSelf.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			previewFocusSwitch[PreviewFocus.Focus.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
