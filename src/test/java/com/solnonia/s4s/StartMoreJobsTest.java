package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;

/**
 * Start-up hints and the trial notice: a first start shows them; "don't show again" ticked is
 * stored in conf/ui/preferences and the next start (stores read again, then the start's own call)
 * shows nothing, while the trial stays over.
 */
class StartMoreJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	@AfterAll
	static void closeLeft() throws Exception {
		AppHarness.closeLeftDialogs();
	}

	private static int indexOf(String word) {
		for (int i = 0; i < AppHarness.startDialogs.size(); i++) {
			if (AppHarness.startDialogs.get(i).contains(word)) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the start's step on the event thread as AppStartup does, ticks the box and closes what it shows. */
	private static void showAndTickDontShowAgain(Runnable step, String word) throws Exception {
		SwingUtilities.invokeLater(step);
		Window w = AppHarness.waitWindow(word);
		edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof JCheckBox && c.isShowing()) {
					((JCheckBox) c).doClick();
				}
			}
			return null;
		});
		AppHarness.press(w, null);
	}

	/** Reads the stores as the start does, runs the step again and tells what dialog it showed (null: none). */
	private static String nextStartShows(Runnable step) throws Exception {
		AppEnvironment.getTreeModel().loadStores();
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			step.run();
			done.countDown();
		});
		boolean returned = done.await(3, TimeUnit.SECONDS);
		Window w = edt(() -> AppHarness.shownWindow(x -> x instanceof Dialog));
		String shown = w == null ? null : AppHarness.describe(w);
		AppHarness.closeLeftDialogs();
		assertTrue(returned || shown != null, "the step neither returned nor showed a dialog");
		return shown;
	}

	@Test
	void firstStartShowsTheHintAndDontShowAgainKeepsTheNextStartQuiet() throws Exception {
		int hint = indexOf("はじめに");
		assertTrue(hint > indexOf("EulaDialog") && indexOf("EulaDialog") >= 0, "no start-up hint after the EULA: "
				+ AppHarness.startDialogs);
		assertTrue(indexOf("新機能") > hint, "no new-features notice after the hint: " + AppHarness.startDialogs);
		// as AppStartup calls it
		Runnable gettingStarted = () -> NaviItemPresenter.showItemDialog(AppEnvironment.getSettings().getBetaStore(),
				"/Categories/Hints/QuickStart/GettingStarted", AppEnvironment.getTreeModel().getSubStore(), false);
		showAndTickDontShowAgain(gettingStarted, "はじめに");
		assertNull(nextStartShows(gettingStarted));
	}

	@Test
	void trialNoticeTickedIsNotShownAgainButTheTrialStaysOver() throws Exception {
		assertTrue(indexOf("試用期間") >= 0, "no trial notice: " + AppHarness.startDialogs);
		S4SApp app = AppHarness.app;
		showAndTickDontShowAgain(app::checkTrialStatus, "試用期間");
		assertNull(nextStartShows(app::checkTrialStatus));
		assertFalse(AppEnvironment.validateLicense((byte) 70), "skipping the notice ended the trial check");
	}
}
