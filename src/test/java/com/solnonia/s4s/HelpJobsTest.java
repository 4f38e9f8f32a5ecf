/*
 * Checks the Help and Tools menus of a fresh, unlicensed user in a program booted with no map. The
 * tests carry no @Order and do not depend on each other's order. Each one clicks a menu listener
 * class, finds the dialog it opens by title or class name with waitWindow, reads its text through
 * describe, and closes it with a named button. Items that go to the browser are checked by a new
 * entry in the harness's open log instead of a window.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.net.prefs.proxy.ProxySettingsPanel;
import jp.or.solnonia.common.ui.proxy.ProxyConfig;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * About (its Acknowledgements too), licence info, manuals, product site and samples, system
 * information, the Options dialog: the Help and Tools menus of a new (unlicensed) user.
 */
class HelpJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		// A dialog a test failed to close shows up here and fails that test.
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	@Test
	void aboutBoxShowsEditionAndVersion() throws Exception {
		click(AppRunListener.class); // Help▸AppInfo
		Window about = waitWindow("AboutDialog");
		// The about text must name the free edition and its version.
		assertTrue(describe(about).contains("Free Ver.1.50 b3"), describe(about));
		press(about, "閉じる");
	}

	@Test
	void acknowledgementsShowTheirText() throws Exception {
		click(AppRunListener.class); // Help▸AppInfo, then its Acknowledgements button
		Window about = waitWindow("AboutDialog");
		AppHarness.push(about, "謝辞");
		Window ack = waitWindow("TWMTextAreaDialog");
		assertTrue(describe(ack).contains("Acknowledgements") && describe(ack).contains("Apache POI"), describe(ack));
		press(ack, "閉じる");
	}

	@Test
	void licenceActivationRefusesAKeyThatDoesNotVerify() throws Exception {
		click(LicenseMenuAction.class); // Help▸LicenseInfo
		Window info = waitWindow("LicenseInfoDialog");
		assertTrue(describe(info).contains("Free"), describe(info));
		AppHarness.push(info, "ライセンスのアクティベーション(有効化)");
		Window activation = waitWindow("TWMLicenseActivationDialog");
		edt(() -> {
			// Fills the text fields in component order: the first four get the key text and any
			// later ones get the contact text.
			int i = 0;
			for (Component c : AppHarness.components(activation)) {
				if (c instanceof JTextField) {
					((JTextField) c).setText(i++ < 4 ? "0123ABCD" : "user@example.com");
				}
			}
			return null;
		});
		AppHarness.push(activation, "OK");
		Window refused = waitWindow("アクティベーション失敗");
		press(refused, null);
		// A refused key must leave the activation dialog open, not close it.
		assertTrue(edt(activation::isShowing), "the activation dialog went away");
		// No activation file may appear at the path where an activated licence would be kept.
		assertFalse(Files.exists(Paths.get(AppEnvironment.getSpiFilePath())), "an activation file was written");
		assertFalse(AppEnvironment.validateLicense((byte) 70));
		// Closed in reverse order: the activation dialog first, then the info dialog behind it.
		press(activation, "キャンセル");
		press(info, "閉じる");
	}

	@Test
	void manualsOpenTheMapAndHandTheHtmlToTheDesktop() throws Exception {
		click(ManualOpenListener.class); // Help▸Manuals▸Map
		@SuppressWarnings("unchecked")
		List<TreeViewFrame> frames = edt(() -> new ArrayList<TreeViewFrame>(app.getItems()));
		// The manual map must be among the open frames, matched by the end of its path.
		assertTrue(frames.stream().anyMatch(f -> f.filePath.endsWith("docs/manual/MANUAL.tvm")), "the manual map did not open");

		long mark = AppHarness.openLogSize();
		click(ManualHtmlOpenListener.class); // Help▸Manuals▸HTML
		// Only the hand-off of the HTML file to the desktop is checked.
		AppHarness.waitOpened(mark, "MANUAL.html");
	}

	@Test
	void productSiteGoesToTheBrowser() throws Exception {
		long mark = AppHarness.openLogSize();
		click(ProductSiteListener.class); // Help▸ProductSite
		// waitOpened returns the logged entry, which must be a web address.
		assertTrue(AppHarness.waitOpened(mark, "vendor.example").startsWith("http"));
	}

	@Test
	void systemInformationTellsOsJavaAndFolders() throws Exception {
		click(TextDialogListener.class); // Help▸AppSysInfo
		Window info = waitWindow("TWMTextAreaDialog");
		String text = describe(info);
		assertTrue(text.contains("OS： " + System.getProperty("os.name")), text);
		assertTrue(text.contains("Java： " + System.getProperty("java.version")), text);
		assertTrue(text.contains(AppEnvironment.getSystemHome()), text);
		// An unlicensed user's trial is reported as expired.
		assertTrue(text.contains("TrialExpired： true"), text);
		press(info, "閉じる");
	}

	@Test
	void optionsDialogSavesTheProxySettings() throws Exception {
		click(AppCommandListener.class); // Tools▸Options
		Window options = waitWindow("PreferencesDialog");
		edt(() -> {
			showProxyTab(options);
			for (Component c : AppHarness.components(options)) {
				if (c instanceof ProxySettingsPanel) {
					List<JTextField> fields = new ArrayList<>();
					for (Component k : AppHarness.components((ProxySettingsPanel) c)) {
						// Clicks the radio button whose text has "Use Proxy" but not "Don't",
						// which leaves out the opposite choice. doClick runs its listeners as a
						// click would.
						if (k instanceof JRadioButton && ((JRadioButton) k).getText().contains("Use Proxy")
								&& !((JRadioButton) k).getText().contains("Don't")) {
							((JRadioButton) k).doClick();
						}
						if (k instanceof JTextField) {
							fields.add((JTextField) k);
						}
					}
					// The first two text fields are taken as host and port, by component order.
					fields.get(0).setText("proxy.test");
					fields.get(1).setText("8080");
				}
			}
			return null;
		});
		press(options, "閉じる");
		// Closing the dialog saves; the settings are read back from storage, not from the dialog.
		ProxyConfig saved = ProxyConfig.loadProxySettings();
		assertTrue(saved != null && saved.proxyEnabled, "proxy settings not saved");
		assertEquals("proxy.test", saved.httpProxyHost);
		assertEquals("8080", saved.httpProxyPort);
	}

	/** Selects the options dialog's proxy tab (on the event thread). */
	private static void showProxyTab(Window options) {
		// Selects every tab whose component is a ProxySettingsPanel; with one such panel, that is
		// the proxy tab.
		for (Component c : AppHarness.components(options)) {
			if (c instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) c;
				for (int i = 0; i < tabs.getTabCount(); i++) {
					if (tabs.getComponentAt(i) instanceof ProxySettingsPanel) {
						tabs.setSelectedIndex(i);
					}
				}
			}
		}
	}

	/** An edit of the proxy host alone, with no radio button touched, is saved when the dialog closes. */
	@Test
	void optionsDialogSavesAnEditedProxyHostAlone() throws Exception {
		click(AppCommandListener.class); // Tools▸Options
		Window options = waitWindow("PreferencesDialog");
		edt(() -> {
			showProxyTab(options);
			for (Component c : AppHarness.components(options)) {
				if (c instanceof ProxySettingsPanel) {
					// the dialog is kept for the session: unmarked, as when first shown
					((ProxySettingsPanel) c).modified = false;
					for (Component k : AppHarness.components((ProxySettingsPanel) c)) {
						if (k instanceof JTextField) {
							((JTextField) k).setText("proxy.edited"); // the host field comes first
							// Returns after the first text field, so only the host changes.
							return null;
						}
					}
				}
			}
			return null;
		});
		press(options, "閉じる");
		ProxyConfig saved = ProxyConfig.loadProxySettings();
		// A null result fails on the host check, not with a NullPointerException.
		assertEquals("proxy.edited", saved == null ? null : saved.httpProxyHost, "the edited host was not saved");
	}
}
