/*
 * Asks the owning HTML pane to let the user pick a style sheet file when the attached button
 * fires.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** スタイルファイルを選択させるアクションリスナ */
final class StyleButtonListener implements ActionListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	StyleButtonListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// The "Style" selector tells chooseFile which kind of file is wanted.
		this.owner.chooseFile("Style");
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
