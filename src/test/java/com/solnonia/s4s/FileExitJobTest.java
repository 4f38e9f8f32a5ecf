package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * The program's end: File▸Exit with a changed map asks first; Cancel keeps all, Yes saves each
 * map (its own save, file and overwrite prompts answered), writes appstate.s4s and asks the JVM to
 * end. System.exit is caught by a security manager that records the status and refuses the exit.
 */
@TestMethodOrder(OrderAnnotation.class)
@SuppressWarnings("removal")
class FileExitJobTest {
	static Path map;
	static TreeViewFrame frame;
	static final List<Integer> exits = new CopyOnWriteArrayList<>();
	static SecurityManager before;

	@BeforeAll
	static void startAndChangeTheMap() throws Exception {
		Path dir = Files.createTempDirectory("exit-maps");
		UiDriver.startWithMap(dir);
		map = dir.resolve("plan.tvm");
		frame = UiDriver.frame();
		UiDriver.select("Gamma");
		JMenuItem delete = edt(() -> {
			for (Component c : app.editMenu.getMenuComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
						&& "deleteAction".equals(((JMenuItem) c).getAction().getValue("actionName"))) {
					return (JMenuItem) c;
				}
			}
			return null;
		});
		assertNotNull(delete, "no Edit▸Delete");
		AppHarness.click(delete);
		press(waitWindow("本当に削除しますか"), UIManager.getString("OptionPane.yesButtonText"));
		assertTrue(edt(frame::hasChanges), "the delete did not change the map");
		before = System.getSecurityManager();
		refuseExit(exits);
	}

	@AfterAll
	static void allowExit() throws Exception {
		// first, while exits are still refused: a dialog left by a failed test may go on to exit
		AppHarness.closeLeftDialogs();
		System.setSecurityManager(before);
	}

	@Test
	@Order(1)
	void exitAnsweredCancelKeepsTheProgramAndTheMap() throws Exception {
		AppHarness.click(ExitListener.class);
		press(waitWindow("未保存のドキュメントがあります"), UIManager.getString("OptionPane.cancelButtonText"));
		assertEquals(List.of(), exits, "Cancel ended the program");
		assertTrue(edt(() -> app.getItems().contains(frame) && app.mainFrame.isShowing()), "Cancel closed a window");
		assertTrue(edt(frame::hasChanges), "Cancel dropped the change");
		assertTrue(Files.readString(map, StandardCharsets.UTF_8).contains("Gamma"), "Cancel saved the map");
	}

	@Test
	@Order(2)
	void exitAnsweredYesSavesTheMapAndTheStateThenEnds() throws Exception {
		Path state = Path.of(AppEnvironment.getSystemConfigHome(), "appstate.s4s");
		Files.deleteIfExists(state);
		AppHarness.click(ExitListener.class);
		press(waitWindow("未保存のドキュメントがあります"), UIManager.getString("OptionPane.yesButtonText"));
		// each changed map asks on its own, then offers its file to save to: the user accepts it
		press(waitWindow("更新を保存しますか"), UIManager.getString("OptionPane.yesButtonText"));
		Window chooser = waitWindow(x -> AppHarness.components(x).stream().anyMatch(JFileChooser.class::isInstance),
				"the save dialog");
		edt(() -> {
			for (Component c : AppHarness.components(chooser)) {
				if (c instanceof JFileChooser) {
					assertEquals(map.toFile(), ((JFileChooser) c).getSelectedFile());
					((JFileChooser) c).approveSelection();
				}
			}
			return null;
		});
		press(waitWindow("上書きしますか"), UIManager.getString("OptionPane.yesButtonText"));
		assertTrue(UiDriver.waitFor(() -> !exits.isEmpty()), "Yes did not end the program");
		assertEquals(List.of(0), exits);
		String saved = Files.readString(map, StandardCharsets.UTF_8);
		assertTrue(saved.contains("Alpha-2") && !saved.contains("Gamma"), "the change was not saved: " + saved);
		assertTrue(Files.exists(state) && Files.size(state) > 0, "no app state written to " + state);
		assertFalse(edt(() -> app.getItems().contains(frame)), "the map's frame is still open");
	}

	/** Allows every check but System.exit, whose status goes to exits and is refused. */
	static void refuseExit(List<Integer> exits) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit(" + status + ") refused by the test");
			}
		});
	}
}
