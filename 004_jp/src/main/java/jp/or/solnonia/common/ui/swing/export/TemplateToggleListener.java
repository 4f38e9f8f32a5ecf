/*
 * Responds to a switch between template and simple HTML modes by marking the settings changed and
 * showing only the controls for the selected mode.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** テンプレートの使用を切り替え時の変更リスナ */
final class TemplateToggleListener implements ChangeListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	TemplateToggleListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void stateChanged(ChangeEvent arg0) {
		this.owner.pane.setModified(true);
		// The radio state is read after the change, so the template and replacement rows appear
		// and the style sheet rows hide when the template radio is selected.
		final boolean useTemplate = this.owner.templateModeRadio.isSelected();
		this.owner.templateBox.setVisible(useTemplate);
		this.owner.replacementBox.setVisible(useTemplate);
		this.owner.embedStyleCheckBox.setVisible(!useTemplate);
		this.owner.styleSheetBox.setVisible(!useTemplate);
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
