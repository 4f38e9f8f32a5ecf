package com.solnonia.s4s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;

/** What a new user meets when the program starts (S4SApp.main with no map). */
class StartJobsTest {

	@BeforeAll
	static void start() throws Exception {
		AppHarness.boot();
	}

	private static int indexOf(String word) {
		for (int i = 0; i < AppHarness.startDialogs.size(); i++) {
			if (AppHarness.startDialogs.get(i).contains(word)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void trialOverNoticeIsShownAndTheUserStaysUnlicensed() throws Exception {
		// The trial ended 2026-01-30 (S4SApp.main), before this machine's clock: the notice comes first.
		int notice = indexOf("試用期間");
		assertTrue(notice >= 0, "no trial notice: " + AppHarness.startDialogs);
		assertTrue(notice < indexOf("EulaDialog"), "trial notice after the EULA: " + AppHarness.startDialogs);
		assertFalse(AppEnvironment.validateLicense((byte) 70));
		assertTrue(AppHarness.edt(() -> AppHarness.app.mainFrame.getTitle()).contains("Free"));
	}

	@Test
	void acceptedEulaIsKeptAndTheMainWindowComesUp() throws Exception {
		assertTrue(indexOf("EulaDialog") >= 0, "no EULA dialog: " + AppHarness.startDialogs);
		// Accepting stores a copy of the EULA, so the next start does not ask again.
		assertEquals(Files.size(Paths.get(S4SApp.getEulaPath())), Files.size(Paths.get(S4SApp.getEulaAltPath())));
		assertTrue(AppHarness.edt(() -> AppHarness.app.mainFrame.isShowing()));
	}

	@Test
	void updateCheckAsksTheStandInAndNotifiesOnlyANewerVersion() throws Exception {
		// What the update-check stand-in answers, asked the way VersionCheckTask asks it.
		String answer;
		try (InputStream in = new URL("http://vendor.example:15963/vercheck?lp=Linux").openStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
		int latest = Integer.parseInt(answer.replace("RESULT:", "").trim());
		// "1.50 b3 " is a pre-release: S4SApp.checkForUpdates compares with 150000 + 3 + 500.
		boolean newer = latest > 150503;
		assertTrue(indexOf("アップデートチェック設定") >= 0, "the update check was not offered: " + AppHarness.startDialogs);
		assertEquals(newer, indexOf("新しいバージョンが公開されています") >= 0,
				"stand-in answers " + latest + "; dialogs: " + AppHarness.startDialogs);
	}
}
