/*
 * Handles Ok. When a preference node and key are bound, it writes the checkbox state under that
 * key as dontShowAgain, flushes and saves it, then hides the dialog. Without a binding it only
 * hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.errors.ValidationException;

/**
 * OK ボタン押下時の動作。
 * <br />Preference がバインドされていれば選択結果を保存する
 */
final class SaveChoiceListener implements ActionListener {
	private InfoDialog owner;
	SaveChoiceListener(InfoDialog dialog) {
		owner = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// store to preferences if valid context
		if ((owner.prefKey != null) && (owner.preferences != null)) {
			
			try {
				// Returns to the directory recorded by bindPreference; if that fails, the trace is
				// printed and the writes below still run.
				owner.preferences.changeDirectory(owner.prefStartDir);
				AppEnvironment.logDebugAt("Succeeded change directory to the preference." + owner.prefStartDir, 1);
			} catch (ValidationException e) {
				e.printStackTrace();
			}

			// The key's node is created before the boolean is written into it; a ticked box stores
			// true.
			owner.preferences.createNode(owner.prefKey);
			owner.preferences.putBoolean(owner.prefKey, "dontShowAgain", owner.dontShowAgainBox.isSelected());
			owner.preferences.getNode(owner.prefKey).flush();
			owner.preferences.save(true);
			// DEBUG
			AppEnvironment.logDebugAt("saved value : " + owner.preferences.getValue(owner.prefKey, null, "dontShowAgain"), 1);
			AppEnvironment.logDebugAt(owner.preferences.dumpNode(owner.prefKey), 1);

			AppEnvironment.logDebugAt(" UserChoice: Saved NEVER SHOW AGAIN(" + owner.dontShowAgainBox.isSelected() + ") -choice at " + owner.prefKey + " .", 1);
		}
		// Runs on both paths, so the caller blocked in the modal setVisible(true) always resumes.
		owner.setVisible(false);
	}
}
