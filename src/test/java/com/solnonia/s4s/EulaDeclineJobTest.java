package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The EULA declined: a new user's start (S4SApp.main) is answered as AppHarness answers it, but
 * the EULA with "Don't Agree"; the program asks the JVM to end and brings up no main window.
 * System.exit is caught by a security manager that records the status and refuses the exit.
 */
@SuppressWarnings("removal")
class EulaDeclineJobTest {
	static final List<Integer> exits = new CopyOnWriteArrayList<>();
	static SecurityManager before = System.getSecurityManager();

	@AfterAll
	static void allowExit() throws Exception {
		AppHarness.closeLeftDialogs();
		System.setSecurityManager(before);
	}

	@Test
	void declinedEulaEndsTheProgramBeforeTheMainWindow() throws Exception {
		FileExitJobTest.refuseExit(exits);
		Path base = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		Files.createDirectories(base);
		System.setProperty("user.home", Files.createTempDirectory(base, "user").toString());
		Thread main = new Thread(() -> S4SApp.main(new String[0]), "S4SApp.main");
		main.setDaemon(true);
		main.start();
		List<String> seen = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 90_000;
		while (exits.isEmpty() && System.currentTimeMillis() < deadline) {
			Window w = edt(() -> AppHarness.shownWindow(x -> x instanceof Dialog));
			if (w != null) {
				seen.add(AppHarness.describe(w));
				AppHarness.answerStartDialog(w, "Don't Agree");
			}
			Thread.sleep(100);
		}
		assertEquals(List.of(-1), exits, "dialogs seen: " + seen);
		assertTrue(seen.stream().anyMatch(s -> s.startsWith("EulaDialog")), "no EULA: " + seen);
		Thread.sleep(2000);
		assertFalse(edt(() -> S4SApp.instance != null && S4SApp.instance.mainFrame != null
				&& S4SApp.instance.mainFrame.isShowing()), "the main window came up");
		// nothing stores the declined EULA as accepted
		assertFalse(Files.exists(Paths.get(S4SApp.getEulaAltPath())), "the declined EULA was kept");
	}
}
