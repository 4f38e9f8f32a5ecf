package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.click;
import static com.solnonia.s4s.AppHarness.describe;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * "en" chosen at the first start: the start-up hints and the update check speak English; the
 * About box, the manuals and the samples open the English docs.
 */
class StartEnJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.language = "en";
		AppHarness.boot();
	}

	@Test
	void startAsksAndHintsInEnglish() {
		String dialogs = String.join("\n", AppHarness.startDialogs);
		assertTrue(dialogs.contains("Update Check Setting | Check for the latest version"), dialogs);
		assertTrue(dialogs.contains("Getting Started"), dialogs);
	}

	@Test
	void helpOpensTheEnglishDocs() throws Exception {
		click(AppRunListener.class); // Help▸AppInfo, then its Acknowledgements button reads the README
		Window about = waitWindow("AboutDialog");
		AppHarness.push(about, "Acknowledgements");
		press(waitWindow("TWMTextAreaDialog | Acknowledgements"), "Close"); // the About box closes with it

		click(ManualOpenListener.class); // Help▸Manuals▸Map
		@SuppressWarnings("unchecked")
		List<TreeViewFrame> frames = edt(() -> new ArrayList<TreeViewFrame>(app.getItems()));
		assertTrue(frames.stream().anyMatch(f -> f.filePath.endsWith("docs/manual/MANUAL_en.tvm")), "the manual map did not open");
		long mark = AppHarness.openLogSize();
		click(ManualHtmlOpenListener.class); // Help▸Manuals▸HTML
		AppHarness.waitOpened(mark, "MANUAL_en.html");
		click(SamplesManualListener.class); // Help▸Samples
		AppHarness.waitOpened(mark, "samples_en");
	}
}
