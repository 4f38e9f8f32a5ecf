package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static com.solnonia.s4s.UiDriver.key;
import static com.solnonia.s4s.UiDriver.onTree;
import static com.solnonia.s4s.UiDriver.toolbarButton;
import static com.solnonia.s4s.UiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.treeviews.MiniToolBox;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.ViewAdjustDialog;

/**
 * View jobs on a map opened from the command line of S4SApp.main: mini toolbox on hover (and on
 * a long tap in touch-panel mode), smart scroll (Q), touch-panel mode (toolbar), view details panel
 * (toolbar 詳細), window frames, and last Esc in the tree.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewMoreJobsTest {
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

	/** Moves the pointer over the node's body, as a user does. */
	private static void hover(String title) throws Exception {
		TWMUIViewTreeElemIntf e = (TWMUIViewTreeElemIntf) UiDriver.node(title).getViewElement();
		TWMTreeViewComponent t = UiDriver.tree();
		UiDriver.focusMap();
		Point p = edt(() -> {
			Rectangle b = e.getBounds();
			Point off = t.mapController.scrollOffset;
			return new Point(b.x + b.width / 2 + off.x, b.y + b.height / 2 + off.y);
		});
		SwingUtilities.invokeLater(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, p.x, p.y, 0, false)));
		idle();
	}

	/** A finger held on the node's body and slid 30 px along it, then lifted (a long tap in touch-panel mode). */
	private static void longTap(String title) throws Exception {
		TWMUIViewTreeElemIntf e = (TWMUIViewTreeElemIntf) UiDriver.node(title).getViewElement();
		Rectangle b = edt(e::getBounds);
		for (int dx = 0; dx <= 30; dx += 10) {
			touch(dx == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED,
					new Point(b.x + b.width / 4 + dx, b.y + b.height / 2));
		}
		touch(MouseEvent.MOUSE_RELEASED, new Point(b.x + b.width / 4 + 30, b.y + b.height / 2));
	}

	/** A mouse event at a point of the map (placed on the screen as the map is scrolled now). */
	private static void touch(int id, Point mapPoint) throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		SwingUtilities.invokeLater(() -> {
			Point p = t.mapController.toScreenPoint(mapPoint);
			t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(),
					id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
		idle();
	}

	/** Waits until the tree's mini toolbox is fully shown for the node; returns it. */
	private static MiniToolBox toolBoxShownFor(String title) throws Exception {
		Object elem = UiDriver.node(title).getViewElement();
		TWMTreeViewComponent t = UiDriver.tree();
		assertTrue(waitFor(() -> t.miniToolBox != null && t.miniToolBox.isShowing()
				&& t.miniToolBox.getViewElement() == elem && t.miniToolBox.getAlpha() == 1.0f),
				"mini toolbox shown for " + title);
		return edt(() -> t.miniToolBox);
	}

	/** The pointer resting on a node shows the mini toolbox beside it (a long tap: touch-panel mode). */
	@Test
	void hoverShowsMiniToolBox() throws Exception {
		hover("Alpha");
		MiniToolBox box = toolBoxShownFor("Alpha");
		assertEquals(133, (int) edt(box::getWidth), "the small toolbox");
	}

	/** Q toggles smart scroll (centering of the selected node) and the details panel's check box. */
	@Test
	void smartScrollByQ() throws Exception {
		StyleManager s = style();
		ViewAdjustDialog panel = edt(() -> app.propertiesDialog);
		assertNotNull(panel, "the details panel exists once a map is open");
		boolean centering = edt(() -> s.showGrid);
		key(KeyEvent.VK_Q, 0, 'q');
		assertNotEquals(centering, (boolean) edt(() -> s.showGrid), "Q switched the centering mode");
		assertEquals(!centering, (boolean) edt(panel.centerCheckBox::isSelected), "the panel's check box follows");
		key(KeyEvent.VK_Q, 0, 'q');
		assertEquals(centering, (boolean) edt(() -> s.showGrid), "Q again switches it back");
	}

	/**
	 * The toolbar's touch toggle is off for an unlicensed user; what it runs when enabled
	 * turns the map to touch-panel mode, where a long tap on a node shows the mini toolbox with large
	 * icons.
	 */
	@Test
	void touchPanelMode() throws Exception {
		AbstractButton b = toolbarButton(ToggleButtonAction.class);
		assertFalse(edt(b::isEnabled), "off without a licence");
		Runnable toggle = () -> b.getActionListeners()[0]
				.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
		edt(() -> {
			toggle.run();
			return null;
		});
		try {
			assertTrue(edt(b::isSelected));
			assertTrue((boolean) onTree(TWMTreeViewComponent::isTouchPanelMode), "touch-panel mode on");
			longTap("Gamma");
			assertEquals(262, (int) edt(toolBoxShownFor("Gamma")::getWidth), "the large toolbox");
		} finally {
			edt(() -> {
				toggle.run();
				return null;
			});
		}
		assertFalse((boolean) onTree(TWMTreeViewComponent::isTouchPanelMode), "touch-panel mode off again");
	}

	/** The toolbar's 詳細 button (language "ja") shows the view details panel for the open map. */
	@Test
	void viewDetailsPanel() throws Exception {
		AbstractButton b = toolbarButton(ShowPanelAction.class);
		assertEquals("詳細", edt(b::getText));
		UiDriver.clickToolbar(ShowPanelAction.class);
		Window panel = AppHarness.waitWindow(w -> w instanceof ViewAdjustDialog, "view details panel");
		ViewAdjustDialog dlg = (ViewAdjustDialog) panel;
		StyleManager s = style();
		boolean centering = edt(() -> s.showGrid);
		// its check box acts on the map it was shown for
		SwingUtilities.invokeLater(dlg.centerCheckBox::doClick);
		idle();
		assertEquals(!centering, (boolean) edt(() -> s.showGrid), "the check box set the map's centering");
		SwingUtilities.invokeLater(dlg.centerCheckBox::doClick);
		idle();
		edt(() -> {
			dlg.setVisible(false);
			return null;
		});
		assertEquals(centering, (boolean) edt(() -> s.showGrid));
	}

	/**
	 * A maximised map frame follows the main window when that is maximised; a resized main
	 * window keeps its size; a map frame iconified shows as an icon and comes back maximised.
	 */
	@Test
	void windowFrames() throws Exception {
		TreeViewFrame f = UiDriver.frame();
		Frame main = app.mainFrame;
		edt(() -> {
			f.setMaximum(true);
			return null;
		});
		assertTrue(edt(f::isMaximum));
		try {
			edt(() -> {
				main.setSize(900, 700);
				return null;
			});
			idle();
			assertEquals(new Dimension(900, 700), edt(main::getPreferredSize), "the main window's size is kept");

			// the window system maximises the main window and tells its state listeners
			assertEquals(new Dimension(1100, 800), edt(() -> {
				main.setSize(1100, 800);
				main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL,
						Frame.MAXIMIZED_BOTH));
				return f.getTreeView().scrollPane.getSize();
			}), "the maximised map frame took the main window's size");
			idle();

			edt(() -> {
				f.setIcon(true);
				return null;
			});
			idle();
			assertTrue(edt(() -> f.isIcon() && !f.isShowing() && f.getDesktopIcon().isShowing()), "iconified");
			edt(() -> {
				f.setIcon(false);
				return null;
			});
			idle();
			assertTrue(edt(() -> !f.isIcon() && f.isShowing() && f.isMaximum()), "restored, still maximised");
		} finally {
			edt(() -> {
				f.setIcon(false);
				f.setMaximum(false);
				return null;
			});
		}
	}

	/**
	 * Esc in the tree closes the map window (an unchanged map without asking); with no map left
	 * the menus are refreshed to the empty state.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void escapeClosesMapWindow() throws Exception {
		TreeViewFrame f = UiDriver.frame();
		assertTrue(edt(() -> app.editMenu.getItemCount() > 0), "the map's edit menu");
		assertFalse(edt(f::hasChanges), "the views changed, the map did not");
		key(KeyEvent.VK_ESCAPE, 0);
		assertTrue(waitFor(() -> app.activeFrame == null && !f.isDisplayable()), "the map window closed");
		assertEquals(0, (int) edt(() -> app.editMenu.getItemCount()), "the edit menu emptied with no map left");
	}
}
