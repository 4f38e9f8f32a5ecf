package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.click;
import static com.solnonia.s4s.AppHarness.describe;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.config.UserPreferencesConfig;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/** The update check on/off in Tools▸Options and the language chosen on the first start. */
class ToolsMoreJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	/** Clicks the radio button of the window whose text is the word. */
	private static void clickRadio(Window w, String word) throws Exception {
		JRadioButton b = edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof JRadioButton && word.equals(((JRadioButton) c).getText())) {
					return (JRadioButton) c;
				}
			}
			return null;
		});
		assertTrue(b != null, "no radio button " + word + " in " + describe(w));
		SwingUtilities.invokeLater(b::doClick);
		AppHarness.idle();
	}

	/** The update-check choice as a fresh read of conf/ui/preferences/main.tvm gives it. */
	private static boolean storedUpdateCheck() throws Exception {
		UserPreferencesConfig fresh = new UserPreferencesConfig();
		fresh.initialize();
		return fresh.findShell("/").getBoolean("./Options/Update/Check", null, "Enable");
	}

	private static Path preferencesFile() {
		return Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "preferences", "main.tvm");
	}

	@Test
	void updateCheckTurnedOffAndOnAgainIsSaved() throws Exception {
		// The start asked once (the harness allowed it and gave the privacy consent): the check is on.
		assertTrue(AppHarness.startDialogs.stream().anyMatch(d -> d.contains("Privacy")), "" + AppHarness.startDialogs);
		assertTrue(storedUpdateCheck());
		click(AppCommandListener.class); // Tools▸Options
		Window options = waitWindow("PreferencesDialog");
		clickRadio(options, "無効");
		// The map format writes no attribute whose value is false: the node stays, Enable goes.
		String saved = Files.readString(preferencesFile());
		assertTrue(saved.contains("<Name>Check</Name></Node>"), saved);
		assertFalse(storedUpdateCheck(), saved);

		// On again: Off forgot this version's privacy consent, so it is asked again.
		clickRadio(options, "有効");
		press(waitWindow(w -> w instanceof InfoDialog, "the privacy consent"), "Ok");
		saved = Files.readString(preferencesFile());
		assertTrue(saved.contains("<Attribute Name=\"Enable\">true</Attribute>"), saved);
		assertTrue(storedUpdateCheck(), saved);
		press(options, "閉じる");
	}

	@Test
	void languageChosenOnFirstStartIsSavedAndUsed() throws Exception {
		assertTrue(AppHarness.startDialogs.get(0).startsWith("TWMLangSelectorDialog"), "" + AppHarness.startDialogs);
		// The harness chose "ja"; the choice is kept under the user's folder for the next start.
		Path selected = Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "i18n", "selectedLang.tvm");
		assertTrue(selected.startsWith(System.getProperty("user.home")), selected.toString());
		assertEquals("ja", TreeXmlFile.readFile(selected.toString()).getName());
		assertEquals("ja", AppEnvironment.getLanguage());
		// The menu bar speaks the language of the ja catalog, not of the en one.
		String ja = catalogText("ja", "/Main/Desktop/MenuBar/Help");
		String en = catalogText("en", "/Main/Desktop/MenuBar/Help");
		assertFalse(ja.equals(en), ja);
		String menus = edt(() -> {
			StringBuilder all = new StringBuilder();
			JMenuBar bar = AppHarness.app.mainFrame.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				JMenu m = bar.getMenu(i);
				all.append('|').append(m == null ? "" : m.getText());
			}
			return all.append('|').toString();
		});
		assertTrue(menus.contains("|" + ja + "("), menus);
	}

	@Test
	void aSavedLanguageThatCannotBeReadIsAskedForAgain() throws Exception {
		Path selected = Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "i18n", "selectedLang.tvm");
		byte[] saved = Files.readAllBytes(selected);
		try {
			// The saved choice is empty (its write was cut short): the next start asks again.
			Files.write(selected, new byte[0]);
			TWMLangSelectorDialog selector = edt(TWMLangSelectorDialog::new);
			Thread start = new Thread(() -> new LangManager().apply(selector, false));
			start.start();
			AppHarness.answerStartDialog(waitWindow(w -> w == selector, "the language selector"), "Agree");
			start.join(10_000);
			assertEquals("ja", AppEnvironment.getLanguage());
			assertEquals("ja", TreeXmlFile.readFile(selected.toString()).getName());
		} finally {
			Files.write(selected, saved);
			AppEnvironment.setLanguage("ja");
		}
	}

	private static String catalogText(String lang, String path) throws Exception {
		Shell catalog = new Shell();
		catalog.setRoot((DataDirNode) TreeXmlFile.readFile(
				Paths.get(AppEnvironment.getSystemConfigHome(), "ui", "i18n", lang + ".tvm").toString()));
		return catalog.getText(path);
	}
}
