package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.components;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

/**
 * The export dialog's options, each set in the dialog Tools▸Export▸Text opens on the map of the
 * command line and checked in the text file its Export button writes: the ignore-in-export marker
 * (Alt+I), comment nodes, the depth options, "open after export" (the desktop stand-in gets
 * the file) and the options kept as the user's template for the next dialog.
 */
class ExportOptionsJobsTest {
	/** The option check boxes of the dialog's common pane, by the listener each one carries. */
	static final List<String> OPTIONS = List.of("TocCheckListener", "SectionNumberingCheckListener",
			"DepthFilterCheckListener", "CommentTreeCheckListener", "TaskInfoCheckListener");

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		UiDriver.startWithMap(dir);
	}

	interface Choices {
		void apply(Window dialog) throws Exception;
	}

	/** The check box (or spinner) of the dialog that carries a listener of the named class. */
	static <T extends Component> T control(Window w, Class<T> type, String listener) {
		for (Component c : components(w)) {
			if (type.isInstance(c)) {
				List<Object> listeners = new ArrayList<>(Arrays.asList(c instanceof JSpinner
						? ((JSpinner) c).getChangeListeners() : ((AbstractButton) c).getChangeListeners()));
				if (c instanceof AbstractButton) {
					listeners.addAll(Arrays.asList(((AbstractButton) c).getActionListeners()));
				}
				if (listeners.stream().anyMatch(l -> l.getClass().getSimpleName().equals(listener))) {
					return type.cast(c);
				}
			}
		}
		throw new AssertionError("no control with a " + listener);
	}

	/** Ticks the named options of the common pane and unticks the others (the last export's stay). */
	static Choices tick(String... options) {
		return w -> {
			for (String o : OPTIONS) {
				control(w, JCheckBox.class, o).setSelected(Arrays.asList(options).contains(o));
			}
		};
	}

	static Window openTextExportDialog() throws Exception {
		UiDriver.select("Plan");
		AppHarness.click(ExportTxtListener.class);
		return AppHarness.waitWindow(x -> x instanceof ExportDialog, "the text export dialog");
	}

	/**
	 * Tools▸Export▸Text on Plan: the choices made in the dialog, the file named, its Export button
	 * pressed, the message that follows answered, the dialog closed. Returns the text's lines.
	 */
	static List<String> exportText(String name, Choices choices) throws Exception {
		Window w = openTextExportDialog();
		Path file = dir.resolve(name);
		edt(() -> {
			choices.apply(w);
			((ExportDialog) w).setExportPath(file.toString());
			return null;
		});
		AppHarness.push(w, null);
		answerMessages(w, file);
		close(w);
		return Files.readAllLines(file, StandardCharsets.UTF_8).stream().map(String::trim).filter(l -> !l.isEmpty()).toList();
	}

	/** Answers the messages the export shows until the file is written; returns what they said. */
	static List<String> answerMessages(Window exportDialog, Path file) throws Exception {
		List<String> said = new ArrayList<>();
		for (int i = 0; i < 100; i++) {
			Window msg = edt(() -> AppHarness.shownWindow(x -> x instanceof Dialog && x != exportDialog));
			if (msg != null) {
				said.add(edt(() -> AppHarness.describe(msg)));
				AppHarness.press(msg, null);
			} else if (Files.exists(file) && Files.size(file) > 0) {
				idle();
				return said;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(file + " not written; messages: " + said);
	}

	static void close(Window exportDialog) throws Exception {
		JButton cancel = edt(() -> control(exportDialog, JButton.class, "CancelButtonListener"));
		SwingUtilities.invokeLater(cancel::doClick);
		idle();
		assertFalse(edt(exportDialog::isShowing));
	}

	/** Alpha marked by Alt+I is left out with its subtree; the sections are numbered without it. */
	@Test
	void ignoreMarkerLeavesTheBranchOut() throws Exception {
		UiDriver.select("Alpha");
		UiDriver.key(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK);
		DataDirNode alpha = (DataDirNode) UiDriver.node("Alpha");
		try {
			assertTrue(edt(alpha::isIgnoreInSerialize), "Alt+I marks the node");
			List<String> lines = exportText("ignored.txt", tick("SectionNumberingCheckListener"));
			assertEquals(List.of("[Plan]", "1. Beta", "2. Gamma"), lines);
		} finally {
			UiDriver.select("Alpha");
			UiDriver.key(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK);
		}
		assertFalse(edt(alpha::isIgnoreInSerialize), "Alt+I again unmarks it");
	}

	/**
	 * A comment node under Beta (Edit▸AddCommentNode, its enabled action's call; its title, which
	 * a licensed user types, set on the node) is written only with "output the comment tree" ticked.
	 */
	@Test
	void commentNodesOnlyWithTheCommentOption() throws Exception {
		DataDirNode beta = (DataDirNode) UiDriver.node("Beta");
		UiDriver.select("Beta");
		UiDriver.onTree(t -> {
			t.stopMiniAnimation();
			t.getUndoManager().execute("addComment", t.getSelectedElement(), null, false);
			return null;
		});
		idle();
		edt(() -> {
			assertEquals(1, beta.getChildren().size(), "a comment node added under Beta");
			((DataDirNode) beta.getChildren().iterator().next()).setName("Note");
			return null;
		});
		List<String> without = exportText("without-comments.txt", tick());
		assertFalse(without.contains("Note"), "comment written without the option:\n" + without);
		List<String> with = exportText("with-comments.txt", tick("CommentTreeCheckListener"));
		assertEquals(with.indexOf("Beta") + 1, with.indexOf("Note"), "the comment under its node:\n" + with);
	}

	/**
	 * Depth: with "sync output to open-state" ticked the text stops at the depth the map shows
	 * (the view panel's selected-part depth set to 1); the table of contents lists the levels its
	 * depth spinner sets.
	 */
	@Test
	void depthOptionsLimitTheLevels() throws Exception {
		UiDriver.select("Plan");
		UiDriver.clickToolbar(ShowPanelAction.class);
		Window panel = AppHarness.waitWindow(w -> w instanceof ViewAdjustDialog, "view details panel");
		JSlider selectedDepth = edt(() -> {
			for (Component c : components(panel)) {
				if (c instanceof JSlider && Arrays.stream(((JSlider) c).getChangeListeners())
						.anyMatch(l -> l.getClass().getSimpleName().equals("SelectedDepthListener"))) {
					return (JSlider) c;
				}
			}
			return null;
		});
		assertNotNull(selectedDepth, "no selected-part depth slider");
		int shown = UiDriver.onTree(t -> t.mapController.getLayout().midZoom);
		edt(() -> {
			selectedDepth.setValue(1);
			panel.setVisible(false);
			return null;
		});
		try {
			List<String> lines = exportText("shown-depth.txt", tick("DepthFilterCheckListener"));
			assertEquals(List.of("Plan", "Alpha", "Alpha body", "Beta", "Gamma"), lines);
		} finally {
			edt(() -> {
				selectedDepth.setValue(shown);
				return null;
			});
		}
		List<String> lines = exportText("index-depth.txt", w -> {
			tick("TocCheckListener").apply(w);
			control(w, JSpinner.class, "DepthSpinnerListener").setValue(1);
		});
		int body = lines.lastIndexOf("Alpha");
		assertEquals(List.of("Plan", "Index", "Alpha", "Beta", "Gamma"), lines.subList(0, body), "index of level 1");
		assertTrue(lines.subList(body, lines.size()).contains("Alpha-1"), "the text keeps all levels:\n" + lines);
	}

	/** With "open after export" ticked the written file goes to the desktop, with no message first. */
	@Test
	void openAfterExportHandsTheFileToTheDesktop() throws Exception {
		long mark = AppHarness.openLogSize();
		Window w = openTextExportDialog();
		Path file = dir.resolve("opened.txt");
		JCheckBox open = edt(() -> control(w, JCheckBox.class, "OpenFileCheckListener"));
		edt(() -> {
			tick().apply(w);
			((ExportDialog) w).setExportPath(file.toString());
			return null;
		});
		SwingUtilities.invokeLater(open::doClick);
		idle();
		AppHarness.push(w, null);
		List<String> said = answerMessages(w, file);
		assertTrue(said.isEmpty(), "no message when the file is opened: " + said);
		assertTrue(AppHarness.waitOpened(mark, file.toString()).endsWith("opened.txt"));
		close(w);
	}

	/** The common options chosen in one export are ticked again in the next export dialog. */
	@Test
	void commonOptionsComeBackNextTime() throws Exception {
		Set<String> chosen = Set.of("TocCheckListener", "DepthFilterCheckListener", "TaskInfoCheckListener");
		exportText("chosen.txt", tick(chosen.toArray(new String[0])));
		Window next = openTextExportDialog();
		idle();
		List<String> ticked = edt(() -> OPTIONS.stream()
				.filter(o -> control(next, JCheckBox.class, o).isSelected()).sorted().toList());
		close(next);
		assertEquals(chosen.stream().sorted().toList(), ticked);
	}
}
