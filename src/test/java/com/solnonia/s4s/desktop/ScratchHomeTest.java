package com.solnonia.s4s.desktop;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** A test class whose program runs under a scratch home of its own, with a scratch folder a test. */
public abstract class ScratchHomeTest {
	@TempDir
	protected static Path home;
	@TempDir
	protected Path dir;

	@BeforeAll
	static void useScratchHome() throws Exception {
		MapFiles.useScratchHome(home);
	}

	@AfterAll
	static void restoreHome() {
		MapFiles.restoreHome();
	}
}
