package com.solnonia.s4s.desktop;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.TestApp;

import jp.or.solnonia.common.system.AppEnvironment;

/** For a user who chose English, the schedule's chart and its Excel export read the en catalog. */
class ScheduleEnJobTest extends ScratchHomeTest {

	@BeforeAll
	static void setUp() throws Exception {
		AppEnvironment.setLanguage("en");
		TestApp.start();
	}

	@Test
	void scheduleDrawsAndExportsInEnglish() throws Exception {
		HtmlAndScheduleExportJobsTest.scheduleDrawsAndExports(dir);
	}
}
