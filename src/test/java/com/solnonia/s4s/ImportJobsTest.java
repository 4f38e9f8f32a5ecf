/*
 * Opens comma-separated task lists, written in Shift_JIS under the inherited scratch directory,
 * through the application's open-file path and checks the map each one makes. One application,
 * started before all tests, is shared, so each test compares the active frame before and after
 * opening, or reads the active frame's current node as the import root. Quoted cells holding
 * commas and line breaks are covered, and a file without columns must leave the active frame
 * unchanged.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.desktop.MapFiles.child;
import static com.solnonia.s4s.desktop.MapFiles.children;
import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.desktop.MapFiles;
import com.solnonia.s4s.desktop.ScratchHomeTest;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** Opening (or dropping) a .csv task list makes a new map frame from it. */
class ImportJobsTest extends ScratchHomeTest {
	/**
	 * Shared by every test in the class, so each test reads the frame its own open made active.
	 */
	static S4SApp app;

	@BeforeAll
	static void setUp() throws Exception {
		app = TestApp.start();
	}

	@Test
	void csvTaskListOpensAsNewMap() throws Exception {
		Path csv = dir.resolve("tasks.csv");
		// The second row's quoted text spans a CRLF, which must stay inside one cell instead of
		// starting a new row.
		Files.writeString(csv, "NodeTitle,NodeText,PersonInCharge,ParentNodeTitle\r\n"
				+ "設計,画面の設計,Hanako,\r\n"
				+ "実装,\"二行の\r\n本文\",Taro,\r\n", Charset.forName("SJIS"));
		TreeViewFrame before = app.activeFrame;
		assertTrue(onEdt(() -> app.test(csv.toString())));
		assertNotSame(before, app.activeFrame, "no new frame");
		TWMNode root = onEdt(() -> app.activeFrame.getTreeView().getCurrentNode());
		assertEquals("CSVからインポートされたノード", root.getName());
		assertEquals(2, children(root).length);
		assertEquals("設計", child(root, 0).getName());
		assertEquals("画面の設計", child(root, 0).getText());
		assertTrue(TaskInfo.isTask(child(root, 0)), "a CSV row is a task");
		assertEquals("Hanako", TaskInfo.fromNode(child(root, 0)).getPersonInCharge());
		assertEquals("実装", child(root, 1).getName());
		// The stored line break may keep its carriage return, so that is stripped before
		// comparing.
		assertEquals("二行の\n本文", child(root, 1).getText().replace("\r", ""));
	}

	@Test
	void fileThatIsNotCsvOpensNoMap() throws Exception {
		Path notCsv = dir.resolve("notes.csv");
		Files.writeString(notCsv, "just some notes\nno columns here\n", Charset.forName("SJIS"));
		TreeViewFrame before = app.activeFrame;
		// The return value is not asserted; only the unchanged active frame shows that no map was
		// made.
		onEdt(() -> app.test(notCsv.toString()));
		assertSame(before, app.activeFrame, "a file that is not a task list became a map");
	}

	@Test
	void quotedCellWithoutCommaEndsAtItsClosingQuote() throws Exception {
		Path csv = dir.resolve("quoted.csv");
		// The quoted title holds no comma, so its cell must end at the closing quote for the next
		// row to parse as the second child.
		Files.writeString(csv, "NodeTitle,NodeText\r\n\"設計\",画面\r\n実装,コード\r\n", Charset.forName("SJIS"));
		assertTrue(onEdt(() -> app.test(csv.toString())));
		TWMNode root = onEdt(() -> app.activeFrame.getTreeView().getCurrentNode());
		assertEquals(2, children(root).length);
		assertEquals("設計", child(root, 0).getName());
		assertEquals("画面", child(root, 0).getText());
		assertEquals("実装", child(root, 1).getName());
	}

	@Test
	void secondQuotedCellWithCommaStaysInItsColumn() throws Exception {
		Path csv = dir.resolve("twoquoted.csv");
		// Both quoted cells hold commas, so splitting on every comma would push the person's names
		// into extra columns.
		Files.writeString(csv, "NodeTitle,NodeText,PersonInCharge\r\n設計,\"画面の,設計\",\"Hanako,Taro\"\r\n",
				Charset.forName("SJIS"));
		assertTrue(onEdt(() -> app.test(csv.toString())));
		TWMNode task = child(onEdt(() -> app.activeFrame.getTreeView().getCurrentNode()), 0);
		assertEquals("画面の,設計", task.getText());
		assertEquals("Hanako,Taro", TaskInfo.fromNode(task).getPersonInCharge());
	}

	@Test
	void firstTitleQuotedWithCommaIsImported() throws Exception {
		Path csv = dir.resolve("firstquoted.csv");
		Files.writeString(csv, "NodeTitle,NodeText\r\n\"設計,実装\",画面\r\n", Charset.forName("SJIS"));
		assertTrue(onEdt(() -> app.test(csv.toString())));
		TWMNode task = child(onEdt(() -> app.activeFrame.getTreeView().getCurrentNode()), 0);
		assertEquals("設計,実装", task.getName());
		assertEquals("画面", task.getText());
	}
}
