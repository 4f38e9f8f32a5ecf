/*
 * Drives Tools▸Options and the Help menu of the running program, booted once for the class through
 * the shared harness, and checks what lands on disk or shows in dialogs. Each test opens windows
 * by clicking listeners, finds controls by their text and closes what it opened, because an open
 * dialog after any test fails the run. Saved preferences are checked by joining every file under
 * ui/preferences in the config home.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.click;
import static com.solnonia.s4s.AppHarness.describe;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;

/** Language, MathJax and debug log in Tools▸Options and Help▸LicenseAgreement, for a new user. */
class OptionsJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		// Passes only when the harness reports nothing it had to close, so a test that leaves a
		// window open fails here even if its own checks passed.
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	static Window openOptions() throws Exception {
		click(AppCommandListener.class); // Tools▸Options
		return waitWindow("PreferencesDialog");
	}

	/** Clicks the button (radio, check box, push button) of the window whose text contains the word. */
	static void clickButton(Window w, String word) throws Exception {
		// Searches on the event thread and takes the first button, in component order, whose text
		// contains the word, so "MathJax" also matches a longer label; buttons without text are
		// skipped.
		AbstractButton b = edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null
						&& ((AbstractButton) c).getText().contains(word)) {
					return (AbstractButton) c;
				}
			}
			return null;
		});
		assertTrue(b != null, "no button " + word + " in " + describe(w));
		// Queued rather than called inside edt, so a modal dialog opened by the click blocks only
		// the event thread, not the test thread that must then find it.
		SwingUtilities.invokeLater(b::doClick);
		AppHarness.idle();
	}

	static String savedPreferences() throws Exception {
		// Files.walk holds the folder open until closed; the files are joined in walk order, so
		// callers only test with contains.
		try (Stream<Path> files = Files.walk(Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "preferences"))) {
			StringBuilder all = new StringBuilder();
			for (Path f : files.filter(Files::isRegularFile).toList()) {
				all.append(Files.readString(f));
			}
			return all.toString();
		}
	}

	@Test
	void languageChangeSavesTheChoiceAndTellsToRestart() throws Exception {
		Window options = openOptions();
		clickButton(options, "変更");
		Window selector = waitWindow(w -> w instanceof TWMLangSelectorDialog, "TWMLangSelectorDialog");
		String chosen = edt(() -> {
			for (Component c : AppHarness.components(selector)) {
				if (c instanceof JList && ((JList<?>) c).getModel().getSize() > 1) {
					JList<?> list = (JList<?>) c;
					// Picks an entry other than the current one: with index 0 selected it takes 1,
					// and with 2 or none (-1) selected it takes 0.
					int i = list.getSelectedIndex() == 0 ? 1 : 0;
					list.setSelectedIndex(i);
					return String.valueOf(list.getModel().getElementAt(i));
				}
			}
			return null;
		});
		assertTrue(chosen != null, "no second language to choose: " + describe(selector));
		press(selector, "OK");
		Window notice = waitWindow(w -> w instanceof Dialog && w != options, "restart notice");
		press(notice, null);
		Path selected = Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "i18n", "selectedLang.tvm");
		// Only the file's existence is checked, not the language written into it.
		assertTrue(Files.exists(selected), "selectedLang.tvm not written");
		press(options, "閉じる");
	}

	@Test
	void mathJaxChoiceIsSaved() throws Exception {
		Window options = openOptions();
		clickButton(options, "MathJax");
		press(options, "閉じる");
		assertTrue(savedPreferences().contains("MathExtension"), "MathJax choice not saved:\n" + savedPreferences());
	}

	@Test
	void debugLogWindowOpensFromTheDebugTab() throws Exception {
		// the Debug tab is open to a user whose home holds a debug.txt
		Files.writeString(Paths.get(AppEnvironment.getUserHome(), "debug.txt"), "");
		Window options = openOptions();
		clickButton(options, "ログ表示");
		Window log = waitWindow(w -> w.getClass().getSimpleName().equals("DebugLogDialog"), "DebugLogDialog");
		// Closed by dispose rather than a button, so the after-each check finds no dialog left.
		edt(() -> {
			log.dispose();
			return null;
		});
		press(options, "閉じる");
	}

	@Test
	void licenceAgreementShowsTheEulaText() throws Exception {
		click(AppMenuActionListener.class); // Help▸LicenseAgreement
		Window eula = waitWindow("TWMTextAreaDialog");
		String shown = Files.readString(Paths.get(AppEnvironment.localizeFileName(
				AppEnvironment.getUserHome() + ".s4s/system/docs/EULA.txt")));
		// The strip drops leading blank lines, so the first real line of the localized EULA must
		// appear in the dialog; an empty file falls back to "?".
		assertTrue(describe(eula).contains(shown.strip().lines().findFirst().orElse("?")), describe(eula));
		press(eula, "閉じる");
	}
}
