/*
 * Opens the PowerPoint pane's template file chooser each time the browse button it is attached to
 * fires an action.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 雛形ファイルの参照ボタンのリスナ */
final class BrowseButtonListener implements ActionListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	BrowseButtonListener(PowerPointPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// The event is ignored; a path picked in the dialog ends up in the owner's template path
		// field.
		this.owner.chooseTemplateFile();
	}

	/* [INSTANCE VARIABLES] */
	private PowerPointPreferencePane owner;
}
