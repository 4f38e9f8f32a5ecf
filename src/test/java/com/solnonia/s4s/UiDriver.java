package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * What the job tests that start from S4SApp.main do beyond AppHarness: write a map file a user has,
 * open it from the command line, click the main window's toolbar buttons, type keys on the map.
 */
final class UiDriver {
	private UiDriver() {
	}

	/** A map as a user has it on disk: Plan / Alpha (Alpha-1, Alpha-2) / Beta (a task) / Gamma. */
	static Path writeMap(Path dir) throws Exception {
		Path map = dir.resolve("plan.tvm");
		Files.writeString(map, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ "<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_p000001\"><Name>Plan</Name>\n"
				+ " <Node Type=\"Dir\" Seq=\"2\" Id=\"TId_p000002\"><Name>Alpha</Name><Text>Alpha body</Text>\n"
				+ "  <Node Type=\"Dir\" Seq=\"3\" Id=\"TId_p000003\"><Name>Alpha-1</Name><Text></Text>\n  </Node>\n"
				+ "  <Node Type=\"Dir\" Seq=\"4\" Id=\"TId_p000004\"><Name>Alpha-2</Name><Text></Text>\n  </Node>\n"
				+ " </Node>\n"
				+ " <Node Type=\"Dir\" Seq=\"5\" Id=\"TId_p000005\"><Name>Beta</Name><Text></Text>"
				+ "<Beginning>1796083200000</Beginning><Deadline>1797292800000</Deadline><ProgressLevel>50</ProgressLevel>\n </Node>\n"
				+ " <Node Type=\"Dir\" Seq=\"6\" Id=\"TId_p000006\"><Name>Gamma</Name><Text></Text>\n </Node>\n"
				+ "</Node>\n</twmdoc:Document>\n", StandardCharsets.UTF_8);
		return map;
	}

	/** Starts the program with the sample map (writeMap) on its command line. */
	static S4SApp startWithMap(Path dir) throws Exception {
		return startWith(writeMap(dir));
	}

	/** Starts the program with the map file on its command line; returns once its frame is open. */
	static S4SApp startWith(Path map) throws Exception {
		S4SApp app = AppHarness.boot(map.toString());
		for (int i = 0; i < 100 && edt(() -> app.activeFrame) == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(edt(() -> app.activeFrame), "the map of the command line did not open");
		focusMap();
		return app;
	}

	static TreeViewFrame frame() throws Exception {
		return edt(() -> AppHarness.app.activeFrame);
	}

	static TWMTreeViewComponent tree() throws Exception {
		return edt(() -> AppHarness.app.activeFrame.getTreeView());
	}

	static <T> T onTree(TreeCall<T> call) throws Exception {
		TWMTreeViewComponent t = tree();
		return edt(() -> call.call(t));
	}

	interface TreeCall<T> {
		T call(TWMTreeViewComponent tree) throws Exception;
	}

	/** The node with the title in the open map. */
	static TWMNode node(String title) throws Exception {
		return onTree(t -> find(t.getCurrentNode(), title));
	}

	private static TWMNode find(TWMNode n, String title) {
		if (title.equals(n.getName())) {
			return n;
		}
		for (Object c : ((jp.or.solnonia.common.util.treemodel.DataDirNode) n).getChildren()) {
			TWMNode hit = find((TWMNode) c, title);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Title of the selected node, or null. */
	static String selectedTitle() throws Exception {
		return onTree(t -> {
			TWMUIViewTreeElemIntf e = t.getSelectedElement();
			return e == null || e.getUserObject() == null ? null : ((TWMNode) e.getUserObject()).getName();
		});
	}

	/** A click on the map: the map's frame and tree take the focus. */
	static void focusMap() throws Exception {
		TWMTreeViewComponent t = tree();
		TreeViewFrame f = frame();
		for (int i = 0; i < 40 && !edt(t::hasFocus); i++) {
			edt(() -> {
				f.toFront();
				f.setSelected(true);
				t.requestFocus();
				return null;
			});
			Thread.sleep(100);
		}
		idle();
	}

	/** A key pressed (and its character typed) while the map has the focus. */
	static void key(int code, int modifiers) throws Exception {
		key(code, modifiers, KeyEvent.CHAR_UNDEFINED);
	}

	static void key(int code, int modifiers, char ch) throws Exception {
		focusMap();
		TWMTreeViewComponent t = tree();
		// posted, not waited for: a key may open a modal dialog
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, now, modifiers, code, ch));
			if (ch != KeyEvent.CHAR_UNDEFINED) {
				t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, ch));
			}
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, now, modifiers, code, ch));
		});
		idle();
	}

	/** Selects the node as a click on it does. */
	static void select(String title) throws Exception {
		String id = node(title).getId();
		onTree(t -> t.focusNodeId(id, false, false));
		idle();
	}

	/** The main window's toolbar button whose action or mouse listener is of the type. */
	static AbstractButton toolbarButton(Class<?> type) throws Exception {
		AbstractButton b = edt(() -> {
			for (Component c : AppHarness.components(AppHarness.app.mainFrame.getContentPane())) {
				if (c instanceof AbstractButton) {
					AbstractButton ab = (AbstractButton) c;
					if (Arrays.stream(ab.getActionListeners()).anyMatch(type::isInstance)
							|| Arrays.stream(ab.getMouseListeners()).anyMatch(type::isInstance)) {
						return ab;
					}
				}
			}
			return null;
		});
		assertNotNull(b, "no toolbar button with a " + type.getSimpleName());
		return b;
	}

	/** Clicks the toolbar button (a real press and release for buttons driven by a mouse listener). */
	static void clickToolbar(Class<?> type) throws Exception {
		AbstractButton b = toolbarButton(type);
		SwingUtilities.invokeLater(() -> {
			if (Arrays.stream(b.getMouseListeners()).anyMatch(type::isInstance)) {
				long now = System.currentTimeMillis();
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					b.dispatchEvent(new MouseEvent(b, id, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
			} else {
				b.doClick();
			}
		});
		idle();
	}

	/** Waits until the condition holds (checked on the event thread). */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Boolean.TRUE.equals(edt(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
