package jp.or.solnonia.common.ui.swing.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.desktop.MapFiles;
import com.solnonia.s4s.desktop.ScratchHomeTest;

/**
 * Export jobs that need a choice in the export dialog: J29 Excel (title and body boxes), J33 the
 * choices kept as the user's template, J24 text with section numbers.
 */
class ExportDialogJobsTest extends ScratchHomeTest {

	@Test
	void excelExportHoldsTitlesAndBodies() throws Exception {
		ExcelExportPane pane = new ExcelExportPane();
		// With no saved template both boxes start unticked; the user ticks them.
		Path xlsx = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), pane, dir.resolve("plan.xlsx"), options -> {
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

	@Test
	void choicesMadeInTheDialogComeBackNextTime() throws Exception {
		// J33: the export saves the pane's settings as the user's template, the next dialog loads them
		ExcelExportPane first = new ExcelExportPane();
		MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), first, dir.resolve("first.xlsx"), options -> {
			first.titleCheck.setSelected(true);
			first.joinCellsCheck.setSelected(true);
		});
		ExcelExportPane next = new ExcelExportPane();
		MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), next, dir.resolve("next.xlsx"), options -> {
			assertTrue(next.titleCheck.isSelected() && next.joinCellsCheck.isSelected(), "settings not restored");
		});
	}

	@Test
	void textExportNumbersTheSections() throws Exception {
		// J24 with "section numbers" ticked in the export dialog
		Path txt = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), new TextPreferencePane(),
				dir.resolve("plan.txt"), options -> options.sectionNumberingCheckBox.setSelected(true));
		List<String> lines = Files.readAllLines(txt).stream().map(String::trim).filter(l -> !l.isEmpty()).toList();
		// an only child (Alpha-1) gets no number of its own
		assertEquals(List.of("[Plan]", "1. Alpha", "Alpha body", "Alpha-1", "2. Beta"), lines);
	}
}
