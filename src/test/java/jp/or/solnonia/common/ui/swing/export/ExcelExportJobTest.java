package jp.or.solnonia.common.ui.swing.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solnonia.s4s.desktop.MapFiles;

/** J29: Tools▸Export▸MSExcel writes the map's titles and bodies into the workbook. */
class ExcelExportJobTest {
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		MapFiles.useScratchHome(home);
	}

	@AfterAll
	static void tearDown() {
		MapFiles.restoreHome();
	}

	@Test
	void excelExportHoldsTitlesAndBodies() throws Exception {
		ExcelExportPane pane = new ExcelExportPane();
		// With no saved template both boxes start unticked; the user ticks them.
		Path xlsx = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), pane, dir.resolve("plan.xlsx"), () -> {
			pane.titleCheck.setSelected(true);
			pane.bodyCheck.setSelected(true);
		});
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(xlsx));
				XSSFExcelExtractor text = new XSSFExcelExtractor(book)) {
			String cells = text.getText();
			assertTrue(cells.contains("Alpha-1") && cells.contains("Beta"), cells);
			assertTrue(cells.contains("Alpha body"), cells);
		}
	}
}
