package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.components;
import static com.solnonia.s4s.AppHarness.describe;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export jobs started from the main window of S4SApp.main on a map opened from its command line:
 * Tools▸Export▸PNG, SVG, FreeMind, Text, JSON and the toolbar's Export chooser.
 * The file chooser the program opens is answered with a file name; its export dialog is run with its
 * own Export button; its messages are closed.
 */
class ExportJobsFromStartTest {
	static S4SApp app;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		app = UiDriver.startWithMap(dir);
	}

	/**
	 * Answers what the program shows until the file is written: a file chooser gets the file, an
	 * export dialog its Export button, a message its button. Returns the dialogs seen.
	 */
	private static List<String> answerUntilWritten(Path file) throws Exception {
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 150; i++) {
			boolean written = Files.exists(file) && Files.size(file) > 0;
			if (written && edt(() -> shownDialog() == null)) {
				return seen;
			}
			Window w = edt(ExportJobsFromStartTest::shownDialog);
			JButton cancel = w == null ? null : edt(() -> buttonWith(w, "CancelButtonListener"));
			if (written && cancel != null) {
				// the export dialog stays open after its export; the user closes it
				SwingUtilities.invokeLater(cancel::doClick);
				idle();
				continue;
			}
			if (w != null) {
				String shown = edt(() -> describe(w));
				if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) {
					seen.add(shown);
				}
				JFileChooser chooser = edt(() -> first(w, JFileChooser.class));
				JButton exportButton = edt(() -> buttonWith(w, "ExportButtonListener"));
				if (chooser != null) {
					SwingUtilities.invokeLater(() -> {
						chooser.setSelectedFile(file.toFile());
						chooser.approveSelection();
					});
				} else if (exportButton != null) {
					SwingUtilities.invokeLater(exportButton::doClick);
				} else {
					JButton any = edt(() -> {
						JButton d = w instanceof javax.swing.RootPaneContainer
								? ((javax.swing.RootPaneContainer) w).getRootPane().getDefaultButton() : null;
						return d != null ? d : first(w, JButton.class);
					});
					if (any != null) {
						SwingUtilities.invokeLater(any::doClick);
					} else {
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				idle();
			}
			Thread.sleep(100);
		}
		return fail(file.getFileName() + " not written; dialogs seen: " + seen);
	}

	/** The newest showing dialog (a message opened from a dialog comes after it). */
	private static Window shownDialog() {
		Window newest = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dialog) {
				newest = w;
			}
		}
		return newest;
	}

	private static JButton buttonWith(Window w, String listenerClass) {
		for (Component c : components(w)) {
			if (c instanceof JButton && c.isShowing() && Arrays.stream(((JButton) c).getActionListeners())
					.anyMatch(l -> l.getClass().getSimpleName().equals(listenerClass))) {
				return (JButton) c;
			}
		}
		return null;
	}

	private static <T> T first(Window w, Class<T> type) {
		for (Component c : components(w)) {
			if (type.isInstance(c) && c.isShowing()) {
				return type.cast(c);
			}
		}
		return null;
	}

	private static String exportByMenu(Class<?> listener, String name) throws Exception {
		UiDriver.focusMap();
		Path file = dir.resolve(name);
		AppHarness.click(listener);
		answerUntilWritten(file);
		return Files.readString(file, StandardCharsets.ISO_8859_1);
	}

	/** Tools▸Export▸PNG writes a PNG image of the tree. */
	@Test
	void pngImage() throws Exception {
		exportByMenu(ExportPngListener.class, "map.png");
		assertTrue(ImageIO.read(dir.resolve("map.png").toFile()).getWidth() > 10);
	}

	/** Tools▸Export▸SVG writes an SVG drawing holding the titles. */
	@Test
	void svgImage() throws Exception {
		String svg = exportByMenu(ExportSvgListener.class, "map.svg");
		assertTrue(svg.contains("<svg"), svg.substring(0, Math.min(200, svg.length())));
	}

	/** Tools▸Export▸FreeMind writes a .mm map with the nodes' titles. */
	@Test
	void freeMindMap() throws Exception {
		String mm = exportByMenu(ExportMmListener.class, "map.mm");
		assertTrue(mm.contains("<map") && mm.contains("Alpha-1") && mm.contains("Gamma"), mm);
	}

	/** Tools▸Export▸Text runs the export dialog; the text file holds the root's subtree in order. */
	@Test
	void plainText() throws Exception {
		UiDriver.select("Plan");
		AppHarness.click(ExportTxtListener.class);
		Path txt = dir.resolve("plan.txt");
		answerUntilWritten(txt);
		String text = Files.readString(txt, StandardCharsets.UTF_8);
		assertTrue(text.indexOf("Alpha") >= 0 && text.indexOf("Alpha") < text.indexOf("Alpha-1")
				&& text.indexOf("Alpha-2") < text.indexOf("Beta") && text.indexOf("Beta") < text.indexOf("Gamma"), text);
	}

	/** Closing the overwrite question of Tools▸Export▸FreeMind leaves the existing file as it was. */
	@Test
	void closingTheOverwriteQuestionKeepsTheFile() throws Exception {
		Path file = dir.resolve("kept.mm");
		Files.writeString(file, "kept");
		UiDriver.focusMap();
		AppHarness.click(ExportMmListener.class);
		boolean asked = false;
		for (int i = 0; i < 100 && !(asked && edt(() -> shownDialog() == null)); i++) {
			Window w = edt(ExportJobsFromStartTest::shownDialog);
			if (w != null) {
				JFileChooser chooser = edt(() -> first(w, JFileChooser.class));
				JButton any = edt(() -> first(w, JButton.class));
				if (chooser != null) {
					SwingUtilities.invokeLater(() -> {
						chooser.setSelectedFile(file.toFile());
						chooser.approveSelection();
					});
				} else if (!asked && edt(() -> first(w, JOptionPane.class)) != null) {
					asked = true;
					SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
				} else {
					// a message after the question, had the export gone ahead
					SwingUtilities.invokeLater(any != null ? any::doClick : w::dispose);
				}
				idle();
			}
			Thread.sleep(100);
		}
		assertTrue(asked, "no overwrite question");
		assertEquals("kept", Files.readString(file));
	}

	/** Tools▸Export▸JSON writes the focused subtree as JSON. */
	@Test
	void jsonOfFocusedSubtree() throws Exception {
		UiDriver.select("Alpha");
		String json = exportByMenu(JsonExportListener.class, "alpha.json");
		assertTrue(json.trim().startsWith("{") || json.trim().startsWith("["), json);
		assertTrue(json.contains("Alpha-1") && json.contains("Alpha-2"), json);
		assertTrue(!json.contains("Gamma"), "only the focused subtree: " + json);
	}

	/** The toolbar's Export button opens the export-type chooser; its FreeMind choice writes a .mm. */
	@Test
	void toolbarExportChooser() throws Exception {
		UiDriver.focusMap();
		UiDriver.clickToolbar(OpenDialogAction.class);
		Window chooser = AppHarness.waitWindow("ExportTypeDialog");
		JButton freeMind = edt(() -> buttonWith(chooser, "FreeMindExportAction"));
		if (freeMind == null) {
			fail("no FreeMind button in " + edt(() -> describe(chooser)));
		}
		Path file = dir.resolve("chosen.mm");
		SwingUtilities.invokeLater(freeMind::doClick);
		idle();
		answerUntilWritten(file);
		assertTrue(Files.readString(file, StandardCharsets.UTF_8).contains("Alpha-1"));
	}
}
