/*
 * Tests that drive navigation shortcuts, the search and jump dialogs and a toolbar button against
 * one running program, started once for the whole class with a map in a scratch folder. Every test
 * shares that program, so a test that depends on the selection makes its own selection before
 * acting. UiDriver sends keys and selects nodes by title, and AppHarness.edt runs each read of
 * view state on the event thread and returns its result. The last test opens a separate
 * MapFrameFixture map of its own and closes it again in a finally block.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.components;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static com.solnonia.s4s.UiDriver.key;
import static com.solnonia.s4s.UiDriver.onTree;
import static com.solnonia.s4s.UiDriver.select;
import static com.solnonia.s4s.UiDriver.selectedTitle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

/**
 * Navigation jobs on a map opened from the command line of S4SApp.main: arrows, open/close
 * branch, history, zoom keys, search (Ctrl+F), select by id (Ctrl+Shift+F),
 * clear selection (toolbar).
 */
class NavigationJobsFromStartTest {
	@TempDir
	static Path dir;
	/**
	 * The one program instance the tests read, chiefly through app.activeFrame and its model.
	 */
	static S4SApp app;

	@BeforeAll
	static void start() throws Exception {
		// Runs once, so selection, history, zoom and scroll state made by one test are still there
		// for the next.
		app = UiDriver.startWithMap(dir);
	}

	/**
	 * The view element of the node with the given title; callers read its state only through edt.
	 */
	private static TWMUIViewTreeElemIntf element(String title) throws Exception {
		return (TWMUIViewTreeElemIntf) UiDriver.node(title).getViewElement();
	}

	/** The arrow keys move the selection from node to node and back; Alt+arrow pans the map. */
	@Test
	void arrowKeysMoveSelectionAndPan() throws Exception {
		select("Alpha");
		assertEquals("Alpha", selectedTitle());
		// Which node each arrow reaches depends on the layout, so the check only asks that at
		// least one of the two arrows left Alpha.
		List<String> seen = new ArrayList<>();
		for (int code : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT }) {
			key(code, 0);
			seen.add(selectedTitle());
		}
		assertTrue(seen.stream().anyMatch(t -> t != null && !t.equals("Alpha")), "an arrow moved the selection: " + seen);
		// Left and Up undo Right and Down in reverse order, which is why the selection must land
		// on Alpha again.
		key(KeyEvent.VK_LEFT, 0);
		key(KeyEvent.VK_UP, 0);
		assertEquals("Alpha", selectedTitle(), "the opposite arrows come back");

		// A copy of the offset, so a later in-place change to the model's Point can't also change
		// the value being compared.
		Point before = edt(() -> new Point(app.activeFrame.getModel().scrollOffset));
		key(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
		assertNotEquals(before, edt(() -> new Point(app.activeFrame.getModel().scrollOffset)), "Alt+Right pans");
	}

	/** "/" closes the selected node's branch and opens it again. */
	@Test
	void slashOpensAndClosesBranch() throws Exception {
		select("Alpha");
		TWMUIViewTreeElemIntf alpha = element("Alpha");
		// The starting value is recorded rather than assumed, so the test holds whichever state
		// the branch starts in; each slash must flip it and the second must restore it.
		boolean open = edt(alpha::isReadOnly);
		TWMUIViewTreeElemIntf child = element("Alpha-1");
		assertTrue(edt(child::isDisplayed), "Alpha-1 shown while the branch is open");
		key(KeyEvent.VK_SLASH, 0, '/');
		assertNotEquals(open, (boolean) edt(alpha::isReadOnly), "branch toggled");
		assertFalse(edt(child::isDisplayed), "Alpha-1 hidden with the branch closed");
		key(KeyEvent.VK_SLASH, 0, '/');
		assertEquals(open, (boolean) edt(alpha::isReadOnly), "branch toggled back");
		assertTrue(edt(child::isDisplayed), "Alpha-1 shown again");
	}

	/** History back (&lt;, Shift+comma) returns to the node seen before; forward (&gt;) goes on again. */
	@Test
	void historyBackAndForward() throws Exception {
		select("Alpha");
		select("Beta");
		select("Gamma");
		// From the history Alpha, Beta, Gamma, one step back from Gamma lands on Beta.
		key(KeyEvent.VK_COMMA, InputEvent.SHIFT_DOWN_MASK, '<');
		String back = selectedTitle();
		assertEquals("Beta", back, "back goes to the node before");
		key(KeyEvent.VK_PERIOD, InputEvent.SHIFT_DOWN_MASK, '>');
		assertEquals("Gamma", selectedTitle(), "forward comes back");
	}

	/** Forward (&gt;) on the newest node of the history stays there. */
	@Test
	void historyForwardAtNewestStays() throws Exception {
		// Three selections in a row make Gamma the newest history entry, so forward has nowhere to
		// go.
		select("Alpha");
		select("Beta");
		select("Gamma");
		key(KeyEvent.VK_PERIOD, InputEvent.SHIFT_DOWN_MASK, '>');
		assertEquals("Gamma", selectedTitle(), "nothing lies ahead of the newest node");
	}

	/** PageUp zooms in, PageDown zooms out. */
	@Test
	void pageUpAndDownZoom() throws Exception {
		// The zoom after PageDown must equal this starting value exactly, so one step in followed
		// by one step out has to return to the same percentage.
		int zoom = edt(() -> app.activeFrame.getModel().getZoomPercent());
		key(KeyEvent.VK_PAGE_UP, 0);
		int in = edt(() -> app.activeFrame.getModel().getZoomPercent());
		assertTrue(in > zoom, "zoomed in: " + zoom + " -> " + in);
		key(KeyEvent.VK_PAGE_DOWN, 0);
		assertEquals(zoom, (int) edt(() -> app.activeFrame.getModel().getZoomPercent()));
	}

	/** Ctrl+F opens the search dialog; a word lists its hits; Enter on a hit selects its node. */
	@Test
	void searchDialogFindsNode() throws Exception {
		select("Plan");
		key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		Window dialog = AppHarness.waitWindow("TextSearchDialog");
		JTextField field = edt(() -> first(dialog, JTextField.class));
		// The button is picked out by the simple class name of one of its listeners; a missing
		// listener gives null, which the assertion below reports.
		JButton search = edt(() -> (JButton) components(dialog).stream()
				.filter(c -> c instanceof JButton && List.of(((JButton) c).getActionListeners()).stream()
						.anyMatch(l -> l.getClass().getSimpleName().equals("SearchActionListener")))
				.findFirst().orElse(null));
		assertNotNull(search, "search button");
		edt(() -> {
			field.setText("Alpha-2");
			return null;
		});
		// The click is posted without waiting on it; idle() and the waitFor below then wait for
		// its effects.
		SwingUtilities.invokeLater(search::doClick);
		idle();
		JList<?> results = edt(() -> first(dialog, JList.class));
		// The result list can fill after idle() returns, so this polls until at least one hit
		// appears before the count is checked.
		assertTrue(UiDriver.waitFor(() -> results.getModel().getSize() > 0), "hits listed");
		assertEquals(1, (int) edt(() -> results.getModel().getSize()), "one hit for Alpha-2");
		// Selects the first hit and presses Enter on the list, as a keyboard user would.
		SwingUtilities.invokeLater(() -> {
			results.setSelectedIndex(0);
			results.dispatchEvent(new KeyEvent(results, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
		});
		idle();
		assertTrue(UiDriver.waitFor(() -> "Alpha-2".equals(selectedTitle0())), "the hit's node is selected");
		// Hidden so that later tests looking for a dialog by name don't find this one.
		edt(() -> {
			dialog.setVisible(false);
			return null;
		});
	}

	/**
	 * Reads the active frame's selection directly and gives null when nothing is selected or the
	 * element carries no node.
	 */
	private static String selectedTitle0() {
		TWMUIViewTreeElemIntf e = app.activeFrame.getTreeView().getSelectedElement();
		return e == null || e.getUserObject() == null ? null
				: ((jp.or.solnonia.common.util.treemodel.interfaces.TWMNode) e.getUserObject()).getName();
	}

	/** Ctrl+Shift+F asks for an id; Jump selects that node. */
	@Test
	void selectNodeById() throws Exception {
		select("Plan");
		key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		Window dialog = AppHarness.waitWindow("TWMSelectNodeByIdDialog");
		JTextField field = edt(() -> first(dialog, JTextField.class));
		JButton jump = edt(() -> (JButton) components(dialog).stream()
				.filter(c -> c instanceof JButton && List.of(((JButton) c).getActionListeners()).stream()
						.anyMatch(l -> l.getClass().getSimpleName().equals("JumpActionListener")))
				.findFirst().orElse(null));
		edt(() -> {
			// The assertion below expects this id to belong to Gamma in the map that startWithMap
			// opened.
			field.setText("TId_p000006");
			return null;
		});
		SwingUtilities.invokeLater(jump::doClick);
		idle();
		assertEquals("Gamma", selectedTitle());
		edt(() -> {
			dialog.setVisible(false);
			return null;
		});
	}

	/** The toolbar's clear-selection button leaves no node selected. */
	@Test
	void clearSelectionFromToolbar() throws Exception {
		select("Beta");
		assertEquals("Beta", selectedTitle());
		// Exactly one node is selected after a single select, so the drop to zero below can only
		// come from the toolbar button.
		assertEquals(1, (int) onTree(t -> t.mapController.selection.getSelectedCount()));
		UiDriver.clickToolbar(ClearSelectionListener.class);
		assertEquals(0, (int) onTree(t -> t.mapController.selection.getSelectedCount()), "nothing selected");
	}

	/**
	 * Arrows on a long sibling list: selecting a node past its parent's tenth child moves the parent's
	 * sibling window so that the node is shown.
	 */
	@Test
	void selectionPastTenthChildIsShown() throws Exception {
		// Fourteen children N1 to N14, so N13 sits at index 12, past the tenth child.
		DataDirNode root = new DataDirNode("Root");
		for (int i = 1; i <= 14; i++) {
			root.addChild(new DataDirNode("N" + i));
		}
		MapFrameFixture map = MapFrameFixture.open(root);
		// A one-element array, because the lambda can't assign to a local variable; finally puts
		// the saved value back.
		int[] saved = new int[1];
		try {
			// a window of ten siblings, the view options' default
			map.onEdt(() -> {
				saved[0] = map.tree.mapController.getLayout().maxZoom;
				// Per the comment above, this is the sibling window size for the test; it is
				// restored in finally so the rest of the run sees the earlier value.
				map.tree.mapController.getLayout().maxZoom = 10;
			});
			map.select(MapFrameFixture.child(root, "N13"));
			idle();
			map.onEdt(() -> {
				int offset = ((TreeViewElement) root.getViewElement()).getViewOffset();
				int shown = map.tree.mapController.getLayout().maxZoom;
				// The window runs from offset up to offset plus shown, minus one. With shown 10,
				// index 12 is inside only when offset is 3 to 12; for example, offset 3 covers
				// indices 3 to 12.
				assertTrue(offset <= 12 && 12 < offset + shown, "N13 (index 12) lies in the window " + offset + "+" + shown);
			});
		} finally {
			map.onEdt(() -> map.tree.mapController.getLayout().maxZoom = saved[0]);
			// Disposes the fixture's frames and every window opened since the fixture started,
			// leaving the shared program's windows alone.
			map.close();
		}
	}

	/**
	 * The first component of the given type in the order components(w) returns them, or null when
	 * there is none.
	 */
	private static <T> T first(Window w, Class<T> type) {
		for (Component c : components(w)) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		return null;
	}
}
