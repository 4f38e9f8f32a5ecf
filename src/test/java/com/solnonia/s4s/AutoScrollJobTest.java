package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.UiDriver.key;
import static com.solnonia.s4s.UiDriver.select;
import static com.solnonia.s4s.UiDriver.selectedTitle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.or.solnonia.common.ui.AutoScroll;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/** The background timer's auto-scroll after an arrow key, on a map opened from the command line. */
class AutoScrollJobTest {
	@TempDir
	static Path dir;
	static S4SApp app;

	@BeforeAll
	static void start() throws Exception {
		app = UiDriver.startWithMap(dir);
	}

	/** The element's bounds lie inside the tree's viewport at the model's scroll offset. */
	private static boolean inView(TWMTreeViewComponent t, TreeViewController m, TWMUIViewTreeElemIntf e) {
		Rectangle r = TreeViewController.boundsOf(e);
		r.translate(m.scrollOffset.x, m.scrollOffset.y);
		return new Rectangle(t.scrollPane.getViewport().getSize()).contains(r);
	}

	/**
	 * With centering on (Q), an arrow key that selects a node outside the view starts the
	 * auto-scroll; the interval worker's ticks then move the scroll offset step by step until the
	 * node is in view, and then it rests.
	 */
	@Test
	void arrowOntoHiddenNodeScrollsItIntoViewStepByStep() throws Exception {
		TreeViewController m = edt(() -> app.activeFrame.getModel());
		if (!edt(() -> m.getLayout().showGrid)) {
			key(KeyEvent.VK_Q, 0, 'q');
		}
		assertTrue(edt(() -> m.getLayout().showGrid), "centering is on");
		select("Alpha");
		TWMTreeViewComponent t = UiDriver.tree();
		TWMUIViewTreeElemIntf alpha1 = UiDriver.node("Alpha-1").getViewElement();
		assertFalse(edt(() -> inView(t, m, alpha1)), "Alpha-1 starts outside the view");

		UiDriver.focusMap();
		// the key is handled and the offset read in one event, before any tick of the timer
		Point atKey = edt(() -> {
			long now = System.currentTimeMillis();
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			return new Point(m.scrollOffset);
		});
		assertEquals("Alpha-1", selectedTitle(), "Down selects the first child");

		Set<Point> seen = new LinkedHashSet<>();
		seen.add(atKey);
		assertTrue(UiDriver.waitFor(() -> {
			seen.add(new Point(m.scrollOffset));
			return inView(t, m, alpha1) && seen.size() >= 3;
		}), "the offset moves in steps until Alpha-1 is in view: " + seen);
		Point end = edt(() -> new Point(m.scrollOffset));
		Thread.sleep(1000);
		assertEquals(end, edt(() -> new Point(m.scrollOffset)), "the scroll stops once there: " + seen);
	}

	/** A scroll whose distances equal what the previous scroll had left before its last step still moves. */
	@Test
	void nextScrollMovesAfterAnEarlierOne() throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		Point moved = edt(() -> {
			TreeViewController m = t.mapController;
			Point before = new Point(m.scrollOffset);
			AutoScroll scroll = new AutoScroll();
			scroll.setTreeView(t);
			scroll.start(0, 0, 40, 20, 0, 1f);
			for (int i = 0; i < 3; i++) {
				scroll.scrollStep();
			}
			Point first = new Point(m.scrollOffset);
			scroll.start(0, 0, 20, 10, 0, 1f);
			scroll.scrollStep();
			Point step = new Point(first.x - m.scrollOffset.x, first.y - m.scrollOffset.y);
			m.scrollOffset.setLocation(before);
			return step;
		});
		assertEquals(new Point(10, 5), moved, "the second scroll's first step moves half its distance");
	}
}
