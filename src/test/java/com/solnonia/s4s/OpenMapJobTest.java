package com.solnonia.s4s;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solnonia.s4s.desktop.MapFiles;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** J9: File▸Open (and a drop, the location bar, the command line) hand the path to S4SApp.test. */
class OpenMapJobTest {
	@TempDir
	static Path home;
	@TempDir
	Path dir;
	static S4SApp app;

	@BeforeAll
	static void setUp() throws Exception {
		MapFiles.useScratchHome(home);
		app = TestApp.start();
	}

	@AfterAll
	static void tearDown() {
		MapFiles.restoreHome();
	}

	@Test
	void openedMapShowsInANewFrame() throws Exception {
		Path tvm = dir.resolve("plan.tvm");
		TreeViewFrame saved = MapFiles.frameWithSampleTree();
		assertTrue(onEdt(() -> saved.saveFile(tvm.toString())));

		assertTrue(onEdt(() -> app.test(tvm.toString())));
		TreeViewFrame opened = app.activeFrame;
		assertNotNull(opened, "no frame opened");
		assertTrue(app.openFrames.contains(opened));
		TWMNode root = MapFiles.root(opened);
		assertEquals("Plan", root.getName());
		assertEquals("Alpha-1", MapFiles.child(MapFiles.child(root, 0), 0).getName());
	}
}
