package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.net.HttpFetcher;
import jp.or.solnonia.common.ui.proxy.ProxyConfig;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.EulaDialog;

/**
 * The EULA shown again when it changes, and the update check at start when the update server
 * cannot be reached (the proxy hint) or is reached again once the proxy is turned off.
 */
class StartChecksJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	/** AppStartup's EULA step as it calls it (the accepted branch; declining is EulaDeclineJobTest's). */
	private static void eulaStep() throws Exception {
		String updatesPath = S4SApp.getEulaAltPath();
		String compPath = S4SApp.getEulaPath();
		if (!FileHelper.fileExists(updatesPath) || FileHelper.getFileSize(updatesPath) != FileHelper.getFileSize(compPath)) {
			if (S4SApp.showConfirmDialog(compPath)) {
				FileHelper.copyFile(compPath, updatesPath);
			}
		}
	}

	/**
	 * Runs the step on the event thread and waits until it and what it queued have run; tells the
	 * dialog it showed meanwhile (null: none), left open for the test.
	 */
	private static Window runShows(Runnable step) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			step.run();
			SwingUtilities.invokeLater(done::countDown);
		});
		for (int i = 0; i < 150 && done.getCount() > 0; i++) {
			Window w = edt(() -> AppHarness.shownWindow(x -> x instanceof Dialog));
			if (w != null) {
				AppHarness.idle();
				return w;
			}
			Thread.sleep(100);
		}
		assertTrue(done.await(1, TimeUnit.SECONDS), "the step did not return");
		AppHarness.idle();
		return edt(() -> AppHarness.shownWindow(x -> x instanceof Dialog));
	}

	private static Runnable eulaCheck = () -> {
		try {
			eulaStep();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	};

	@Test
	void changedEulaIsShownAgainAndAnUnchangedOneIsNot() throws Exception {
		Path stored = Paths.get(S4SApp.getEulaAltPath());
		String eula = Files.readString(Paths.get(S4SApp.getEulaPath()));
		assertNull(runShows(eulaCheck), "the EULA agreed at the first start was asked again");

		// the copy agreed to was an older EULA: other text, other size
		Files.writeString(stored, eula.substring(0, eula.length() / 2));
		Window shown = runShows(eulaCheck);
		assertTrue(shown instanceof EulaDialog, "the changed EULA was not shown: " + shown);
		edt(() -> {
			for (Component c : AppHarness.components(shown)) {
				if (c instanceof JRadioButton && "Agree".equals(((JRadioButton) c).getText())) {
					((JRadioButton) c).doClick();
				}
			}
			return null;
		});
		AppHarness.press(shown, "OK");
		AppHarness.idle();
		assertEquals(eula, Files.readString(stored), "the agreed EULA was not stored");
		assertNull(runShows(eulaCheck), "the agreed EULA was asked again");
	}

	/** A local port nothing listens on. */
	private static String closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	/** Saves the proxy settings as the Options dialog's Network tab saves them. */
	private static void saveProxy(boolean enabled, String host, String port) {
		ProxyConfig cfg = new ProxyConfig();
		cfg.proxyEnabled = enabled;
		cfg.httpProxyHost = host;
		cfg.httpProxyPort = port;
		ProxyConfig.saveProxySettings(cfg);
	}

	@Test
	void unreachableUpdateServerWithoutProxyOffersTheProxyHint() throws Exception {
		saveProxy(false, "", "");
		// the user's network lets Java out only through a proxy that is down
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", closedPort());
		try {
			Window hint = runShows(AppHarness.app::checkForUpdates);
			assertTrue(hint != null && AppHarness.describe(hint).contains("プロキシ"), "no proxy hint: "
					+ (hint == null ? null : AppHarness.describe(hint)));
			assertFalse(AppHarness.describe(hint).contains("新しいバージョンが公開されています"));
			AppHarness.press(hint, null);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	void proxyThatIsDownEndsTheCheckQuietlyAndTurnedOffIsNotUsed() throws Exception {
		saveProxy(true, "127.0.0.1", closedPort());
		Window shown = runShows(AppHarness.app::checkForUpdates);
		assertNull(shown, "the user has a proxy, yet: " + (shown == null ? null : AppHarness.describe(shown)));

		// Options▸Network "Don't Use Proxy": host and port stay saved, the check goes direct
		saveProxy(false, "127.0.0.1", ProxyConfig.loadProxySettings().httpProxyPort);
		Window notice = runShows(AppHarness.app::checkForUpdates);
		String text = notice == null ? null : AppHarness.describe(notice);
		assertTrue(text != null && text.contains("新しいバージョンが公開されています"),
				"the stand-in (answering 999999) was not reached: " + text);
		AppHarness.press(notice, null);
	}

	@Test
	void proxyAskingForCredentialsThatAreNotSavedGetsNone() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", x -> {
			x.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
			x.sendResponseHeaders(407, -1);
			x.close();
		});
		proxy.start();
		try {
			// the settings hold no proxy user or password: the fetch gives no page, it does not throw
			saveProxy(true, "127.0.0.1", String.valueOf(proxy.getAddress().getPort()));
			assertNull(HttpFetcher.fetchPage("http://vendor.example:15963/vercheck", 5, 5));
		} finally {
			proxy.stop(0);
		}
	}
}
