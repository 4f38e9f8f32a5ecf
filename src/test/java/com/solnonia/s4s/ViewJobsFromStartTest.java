package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.UiDriver.clickToolbar;
import static com.solnonia.s4s.UiDriver.key;
import static com.solnonia.s4s.UiDriver.onTree;
import static com.solnonia.s4s.UiDriver.toolbarButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.treeviews.TreePreviewDialog;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * View jobs by keys O, B, N, S, L, P on the map and by the toolbar, on a map opened from
 * the command line of S4SApp.main.
 */
class ViewJobsFromStartTest {
	@TempDir
	static Path dir;
	static S4SApp app;

	@BeforeAll
	static void start() throws Exception {
		app = UiDriver.startWithMap(dir);
	}

	private static StyleManager style() throws Exception {
		return edt(() -> app.activeFrame.getModel().getLayout());
	}

	/** O shows the whole tree: custom zooms wide open, bold text, perspective selector at its end. */
	@Test
	void overallViewByO() throws Exception {
		key(KeyEvent.VK_O, 0, 'o');
		StyleManager s = style();
		assertTrue(edt(() -> s.useCustomStyle && s.boldText && s.midZoom == 100 && s.minZoom == 1000));
		assertEquals(2, edt(() -> app.perspectiveSelector.getValue()));
	}

	/** B switches to bird view; B again to its other strength. */
	@Test
	void birdViewByB() throws Exception {
		key(KeyEvent.VK_B, 0, 'b');
		StyleManager s = style();
		int first = edt(() -> s.midZoom);
		assertTrue(edt(() -> s.useCustomStyle && s.maxZoom == 5 && s.minZoom == 3));
		key(KeyEvent.VK_B, 0, 'b');
		assertNotEquals(first, (int) edt(() -> s.midZoom), "the second B changes the strength");
	}

	/** N limits the view (near-sighted); N again to its other strength. */
	@Test
	void nearSightedViewByN() throws Exception {
		key(KeyEvent.VK_N, 0, 'n');
		StyleManager s = style();
		int first = edt(() -> s.midZoom);
		assertTrue(edt(() -> s.useCustomStyle && s.maxZoom == 10 && s.midZoom <= 2));
		key(KeyEvent.VK_N, 0, 'n');
		assertNotEquals(first, (int) edt(() -> s.midZoom), "the second N changes the strength");
	}

	/** S toggles the simple display and back. */
	@Test
	void simpleDisplayByS() throws Exception {
		int before = edt(() -> app.simpleModeSelector.getValue());
		boolean antialias = style().antialias;
		key(KeyEvent.VK_S, 0, 's');
		assertNotEquals(before, (int) edt(() -> app.simpleModeSelector.getValue()));
		assertNotEquals(antialias, style().antialias);
		key(KeyEvent.VK_S, 0, 's');
		assertEquals(before, (int) edt(() -> app.simpleModeSelector.getValue()));
	}

	/** L turns the tree between vertical and horizontal. */
	@Test
	void layoutByL() throws Exception {
		int before = edt(() -> app.layoutSelector.getValue());
		boolean compact = style().compact;
		key(KeyEvent.VK_L, 0, 'l');
		assertNotEquals(before, (int) edt(() -> app.layoutSelector.getValue()));
		assertNotEquals(compact, style().compact);
	}

	/** P cycles the perspective none / weak / strong. */
	@Test
	void perspectiveByP() throws Exception {
		int before = edt(() -> app.perspectiveSelector.getValue());
		key(KeyEvent.VK_P, 0, 'p');
		int after = edt(() -> app.perspectiveSelector.getValue());
		assertEquals((before + 1) % 3, after);
		StyleManager s = style();
		assertEquals(after != 0, (boolean) edt(() -> s.useCustomStyle));
		if (after != 0) {
			assertEquals(after == 2, (boolean) edt(() -> s.boldText));
		}
	}

	/** The toolbar's zoom-fit button zooms the map to the window. */
	@Test
	void fitMapToWindow() throws Exception {
		for (int i = 0; i < 6; i++) {
			key(KeyEvent.VK_PAGE_UP, 0);
		}
		int zoomed = edt(() -> app.activeFrame.getModel().getZoomPercent());
		clickToolbar(TreeViewScrollListener.class);
		assertNotEquals(zoomed, (int) edt(() -> app.activeFrame.getModel().getZoomPercent()));
	}

	/** The toolbar's centering button puts the selected node in the middle of the window. */
	@Test
	void centerSelectedNode() throws Exception {
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_DOWN, 0);
		key(KeyEvent.VK_DOWN, 0);
		String selected = UiDriver.selectedTitle();
		assertNotNull(selected);
		clickToolbar(TreeViewSelectListener.class);
		assertTrue((boolean) onTree(t -> {
			Rectangle b = TreeViewController.boundsOf(t.getFocusedElement());
			Point offset = app.activeFrame.getModel().scrollOffset;
			Dimension view = t.scrollPane.getViewport().getSize();
			// the cross axis of the tree goes through the middle (the other is placed at its lead)
			return app.activeFrame.getModel().getLayout().compact
					? Math.abs(b.y + b.height / 2 + offset.y - view.height / 2) <= 1
					: Math.abs(b.x + b.width / 2 + offset.x - view.width / 2) <= 1;
		}), "the selected node " + selected + " is in the middle");
	}

	/**
	 * The toolbar's preview button is off for an unlicensed user; what it runs when enabled
	 * opens the whole-map preview window.
	 */
	@Test
	void previewWindow() throws Exception {
		AbstractButton b = toolbarButton(TreeViewRefreshListener.class);
		assertFalse(edt(b::isEnabled), "off without a licence");
		ActionListener run = edt(() -> b.getActionListeners()[0]);
		edt(() -> {
			run.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		AppHarness.idle();
		assertNotNull(AppHarness.waitWindow("Preview"));
	}

	/** Closing a map whose preview window is open closes that preview window too. */
	@Test
	void closingTheMapClosesItsPreviewWindow() throws Exception {
		MapFrameFixture map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		List<Window> before = edt(() -> Arrays.asList(Window.getWindows()));
		map.onEdt(() -> map.tree.showPreviewWindow());
		Window preview = AppHarness.waitWindow(w -> w instanceof TreePreviewDialog && !before.contains(w), "the map's preview");
		map.onEdt(() -> map.frame.dispose());
		assertFalse(edt(preview::isShowing), "the closed map's preview window is still showing");
		map.onEdt(() -> map.mainWindow.dispose());
	}

	/**
	 * The toolbar's schedule button is off for an unlicensed user; what it runs when enabled
	 * finds the task under the focused root and opens the schedule (Gantt) window.
	 */
	@Test
	void scheduleView() throws Exception {
		String rootId = UiDriver.node("Plan").getId();
		edt(() -> app.activeFrame.getTreeView().focusNodeId(rootId, false, false));
		AbstractButton b = toolbarButton(FindTasksAction.class);
		assertFalse(edt(b::isEnabled), "off without a licence");
		edt(() -> {
			b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		assertNotNull(AppHarness.waitWindow("TWMScheduleViewFrame"));
	}
}
