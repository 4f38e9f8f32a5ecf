package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.TestApp;

import jp.or.solnonia.common.ui.swing.export.ExcelExportPane;
import jp.or.solnonia.common.ui.swing.export.HtmlExportPane;
import jp.or.solnonia.common.ui.swing.export.HtmlPreferencePane;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.taskviews.TWMSchedulePane;
import jp.or.solnonia.common.ui.swing.treeviews.taskviews.TWMScheduleViewFrame;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * The licence-gated exports, called as their enabled items would call them: the HTML page and
 * the tree on HTML (Tools▸Export, MainWindowController.exportFile "html"/"thtml"), the task
 * schedule to Excel (the schedule window's button, taskviews.ExcelExportListener).
 */
class HtmlAndScheduleExportJobsTest extends ScratchHomeTest {

	@BeforeAll
	static void setUp() throws Exception {
		// as S4SApp.main starts the program (the tree page's template is found beside its classes)
		TestApp.start();
	}

	@Test
	void htmlPageHoldsTitlesAndBodies() throws Exception {
		Path html = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), new HtmlPreferencePane(),
				dir.resolve("plan.html"), options -> { });
		assertTrue(Files.exists(html), "no page written");
		String text = Jsoup.parse(Files.readString(html)).text();
		assertTrue(text.contains("Alpha-1") && text.contains("Beta") && text.contains("Alpha body"), text);
	}

	@Test
	void treeOnHtmlFillsTheTemplateWithTheTree() throws Exception {
		Path html = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), new HtmlExportPane(),
				dir.resolve("plan_tree.html"), options -> { });
		assertTrue(Files.exists(html), "no page written");
		String page = Files.readString(html);
		assertFalse(page.contains("_TVMJSONDATA_") || page.contains("$TV_TITLE$"), "placeholders left:\n" + page);
		assertTrue(page.contains("Alpha-1") && page.contains("Beta"), page);
	}

	@Test
	void scheduleExportWritesTheTasksToExcel() throws Exception {
		scheduleDrawsAndExports(dir);
	}

	/** The wheel turned down over the chart many times leaves it a zoom above zero. */
	@Test
	void scheduleWheelZoomStaysAboveZero() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		TWMScheduleViewFrame schedule = onEdt(() -> {
			TaskInfo.createTask(MapFiles.child(frame.getTreeView().getCurrentNode(), 1));
			frame.getTreeView().setScheduleVisible(true);
			return frame.getTreeView().getScheduleFrame();
		});
		assertNotNull(schedule, "no schedule window");
		float zoom = onEdt(() -> {
			TWMSchedulePane chart = schedule.getSchedulePane();
			Component scroller = chart.getParent().getParent();
			for (int i = 0; i < 15; i++) {
				scroller.dispatchEvent(new MouseWheelEvent(scroller, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
						0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
			}
			float z = chart.getModel().getView().getZoom();
			schedule.dispose();
			return z;
		});
		assertTrue(zoom > 0, "zoom " + zoom);
	}

	/** The schedule draws the chart of the tasks, its button writes it to Excel; in the catalog's language loaded. */
	static void scheduleDrawsAndExports(Path dir) throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		// Window▸SchedulesView opens the schedule window; its button builds the pane from the schedule.
		TWMScheduleViewFrame schedule = onEdt(() -> {
			TWMNode root = frame.getTreeView().getCurrentNode();
			TaskInfo.createTask(MapFiles.child(MapFiles.child(root, 0), 0)); // Alpha-1 and Beta become tasks
			TaskInfo.createTask(MapFiles.child(root, 1));
			frame.getTreeView().setScheduleVisible(true);
			return frame.getTreeView().getScheduleFrame();
		});
		assertNotNull(schedule, "no schedule window");
		onEdt(() -> { // the chart's timeline labels are drawn with the catalog's date patterns
			TWMSchedulePane chart = schedule.getSchedulePane();
			chart.paint(new BufferedImage(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()),
					BufferedImage.TYPE_INT_RGB).createGraphics());
			return null;
		});
		ExcelExportPane pane = onEdt(() -> new ExcelExportPane(schedule.getSchedulePane().getModel()));
		Path xlsx = MapFiles.exportThroughDialog(frame, pane, dir.resolve("plan.xlsx"), options -> { });
		onEdt(() -> {
			schedule.dispose();
			return null;
		});
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(xlsx));
				XSSFExcelExtractor text = new XSSFExcelExtractor(book)) {
			String cells = text.getText();
			// the task titles beside the timeline drawn next to them (the title box is fixed on)
			assertTrue(cells.contains("Alpha-1") && cells.contains("Beta"), cells);
			assertFalse(book.getSheetAt(0).getDrawingPatriarch().getShapes().isEmpty(), "no timeline drawn");
		}
	}
}
