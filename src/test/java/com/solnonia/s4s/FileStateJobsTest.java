package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.AppState;

/**
 * Menu refresh and what is remembered, from a program started with no map: the File, Tools and Edit menus set what is
 * enabled as they open (no map, a map, the root or another node selected, before and after an
 * edit); the window place and size, the view modes and the last folder written by the save that
 * File▸Exit runs come back through the reading the start runs.
 */
@TestMethodOrder(OrderAnnotation.class)
class FileStateJobsTest {
	static Path dir;
	static Path plan;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("fs-maps");
		plan = UiDriver.writeMap(dir);
		AppHarness.boot();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	/** Opens the menus that hold the item as a user does (their listeners run) and reads its state. */
	static boolean enabledWhenOpened(JMenuItem item) throws Exception {
		return edt(() -> {
			List<JMenu> menus = new ArrayList<>();
			for (Container p = item.getParent(); p != null; p = p.getParent()) {
				if (p instanceof JPopupMenu && ((JPopupMenu) p).getInvoker() instanceof JMenu) {
					p = (JMenu) ((JPopupMenu) p).getInvoker();
					menus.add(0, (JMenu) p);
				}
			}
			menus.forEach(m -> m.setSelected(true));
			boolean on = item.isEnabled();
			menus.forEach(m -> m.setSelected(false));
			return on;
		});
	}

	/** The Edit menu item of the action, as the selected frame filled the menu. */
	static JMenuItem editItem(String actionName) throws Exception {
		JMenuItem item = edt(() -> {
			for (Component c : app.editMenu.getMenuComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
						&& actionName.equals(((JMenuItem) c).getAction().getValue("actionName"))) {
					return (JMenuItem) c;
				}
			}
			return null;
		});
		assertNotNull(item, "no Edit item " + actionName);
		return item;
	}

	static JMenu exportMenu() throws Exception {
		JMenuItem png = AppHarness.menuItem(ExportPngListener.class);
		return edt(() -> (JMenu) ((JPopupMenu) png.getParent()).getInvoker());
	}

	/** File▸Open of a map that is gone, with no file history yet: an error dialog, no frame. */
	@Test
	@Order(0)
	void openingAMissingMapWithNoHistoryShowsAnError() throws Exception {
		AppHarness.click(OpenFileDialogAltAction.class);
		FileJobsTest.choose(dir.resolve("gone.tvm"));
		AppHarness.press(AppHarness.waitWindow("gone.tvm"), UIManager.getString("OptionPane.okButtonText"));
		assertEquals(null, edt(() -> app.activeFrame), "a missing map opened a frame");
	}

	@Test
	@Order(1)
	void menusEnableTheirItemsByStateAsTheyOpen() throws Exception {
		JMenuItem print = AppHarness.menuItem(PrintListener.class);
		JMenuItem folder = AppHarness.menuItem(OpenFolderListener.class);
		assertFalse(enabledWhenOpened(print), "Print with no map");
		assertFalse(enabledWhenOpened(folder), "ParentFolder with no map");
		assertFalse(enabledWhenOpened(exportMenu()), "Tools▸Export with no map");
		edt(() -> {
			app.editMenu.setSelected(true);
			app.editMenu.setSelected(false);
			return null;
		});
		assertEquals(0, (int) edt(app.editMenu::getMenuComponentCount), "Edit menu with no map");

		// File▸Open plan.tvm
		AppHarness.click(OpenFileDialogAltAction.class);
		FileJobsTest.choose(plan);
		assertTrue(UiDriver.waitFor(() -> app.activeFrame != null), "File▸Open opened no map");
		idle();
		assertTrue(enabledWhenOpened(print), "Print with a map");
		assertTrue(enabledWhenOpened(folder), "ParentFolder with a map");
		assertTrue(enabledWhenOpened(exportMenu()), "Tools▸Export with a map");

		UiDriver.select("Plan");
		assertFalse(enabledWhenOpened(editItem("deleteAction")), "Delete on the root");
		assertFalse(enabledWhenOpened(editItem("undoAction")), "Undo before any edit");
		UiDriver.select("Gamma");
		assertTrue(enabledWhenOpened(editItem("deleteAction")), "Delete on Gamma");
		AppHarness.click(editItem("deleteAction"));
		AppHarness.press(AppHarness.waitWindow("本当に削除しますか"), UIManager.getString("OptionPane.yesButtonText"));
		assertEquals(null, UiDriver.node("Gamma"), "Edit▸Delete did not delete");
		assertTrue(enabledWhenOpened(editItem("undoAction")), "Undo after an edit");
	}

	@Test
	@Order(2)
	void windowPlaceModesAndLastFolderComeBackAtTheNextStart() throws Exception {
		// the user moves and sizes the window and switches the toolbar's simple and layout modes
		Rectangle placed = new Rectangle(40, 30, 900, 700);
		edt(() -> {
			app.mainFrame.setBounds(placed);
			return null;
		});
		idle();
		UiDriver.clickToolbar(SimpleModeListener.class);
		UiDriver.clickToolbar(LayoutToggleListener.class);
		assertEquals(1, (int) edt(app.simpleModeSelector::getValue));
		assertEquals(1, (int) edt(app.layoutSelector::getValue));
		String folder = edt(app::getLastOpenedDir);
		assertNotNull(folder, "File▸Open kept no folder");
		assertEquals(dir.toRealPath(), Path.of(folder).toRealPath());

		// File▸Exit saves the state before System.exit
		edt(() -> {
			app.saveAppState();
			return null;
		});
		AppState saved = new AppState();
		saved.loadState(AppEnvironment.getSystemConfigHome() + "appstate.s4s");
		assertEquals(placed.getSize(), saved.getWindowSize(edt(app.mainFrame::getName)));
		assertTrue(saved.isSimpleMode() && saved.isHorizontalMode(), "view modes not saved");
		assertEquals(folder, saved.getLastOpenedDir());

		// the next start: a window with other bounds and modes, then what AppStartup runs
		edt(() -> {
			app.mainFrame.setBounds(0, 0, 500, 400);
			app.simpleModeSelector.setValue(0);
			app.layoutSelector.setValue(0);
			app.setLastOpenedDir(null);
			return null;
		});
		// the X server answers the move later; the start's reading comes after it
		UiDriver.waitFor(() -> app.mainFrame.getWidth() == 500);
		idle();
		edt(() -> {
			app.initialize(app.recentFilesMenu);
			return null;
		});
		UiDriver.waitFor(() -> placed.equals(app.mainFrame.getBounds()));
		assertEquals(placed, edt(app.mainFrame::getBounds), "window place and size");
		assertEquals(1, (int) edt(app.simpleModeSelector::getValue), "simple mode");
		assertEquals(1, (int) edt(app.layoutSelector::getValue), "horizontal layout");
		assertEquals(folder, edt(app::getLastOpenedDir), "last folder");
	}
}
