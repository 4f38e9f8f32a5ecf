package jp.or.solnonia.common.ui.swing.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.desktop.MapFiles;
import com.solnonia.s4s.desktop.ScratchHomeTest;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * The export dialogs: each opens with its default settings and template, Excel exports with them,
 * the choices are kept as the user's template, text is exported with section numbers.
 */
class ExportDialogJobsTest extends ScratchHomeTest {

	@Test
	void exportDialogsOpenWithTheShippedTemplates() throws Exception {
		// Each dialog loads its format's default settings and shows a template file that is there
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		HtmlPreferencePane page = new HtmlPreferencePane();
		HtmlExportPane tree = new HtmlExportPane();
		WordExportPane word = new WordExportPane();
		ExcelExportPane excel = new ExcelExportPane();
		PowerPointPreferencePane slides = new PowerPointPreferencePane();
		for (ExportPaneBase pane : List.of(page, tree, word, excel, slides)) {
			MapFiles.openExportDialog(frame, pane, dir.resolve("plan"));
		}
		for (JTextField shown : List.of(page.styleSheetPathField, tree.stylePathField, word.templatePathField,
				excel.styleSheetPathField, slides.templatePathField)) {
			assertTrue(Files.isRegularFile(Path.of(shown.getText())), "not shipped: " + shown.getText());
		}
		assertTrue(excel.titleCheck.isSelected() && excel.bodyCheck.isSelected(), "Excel: title and body not ticked");
	}

	@Test
	void excelExportHoldsTitlesAndBodies() throws Exception {
		// Excel with the dialog's default settings
		Path xlsx = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), new ExcelExportPane(), dir.resolve("plan.xlsx"),
				options -> { });
		try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(xlsx));
				XSSFExcelExtractor text = new XSSFExcelExtractor(book)) {
			String cells = text.getText();
			assertTrue(cells.contains("Alpha-1") && cells.contains("Beta"), cells);
			assertTrue(cells.contains("Alpha body"), cells);
		}
	}

	@Test
	void choicesMadeInTheDialogComeBackNextTime() throws Exception {
		// The export saves the pane's settings as the user's template, the next dialog loads them
		ExcelExportPane first = new ExcelExportPane();
		MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), first, dir.resolve("first.xlsx"), options -> {
			first.joinCellsCheck.setSelected(true);
		});
		ExcelExportPane next = new ExcelExportPane();
		MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), next, dir.resolve("next.xlsx"), options -> {
			assertTrue(next.joinCellsCheck.isSelected(), "settings not restored");
		});
	}

	@Test
	void textExportNumbersTheSections() throws Exception {
		// Text with "section numbers" ticked in the export dialog
		Path txt = MapFiles.exportThroughDialog(MapFiles.frameWithSampleTree(), new TextPreferencePane(),
				dir.resolve("plan.txt"), options -> options.sectionNumberingCheckBox.setSelected(true));
		List<String> lines = Files.readAllLines(txt).stream().map(String::trim).filter(l -> !l.isEmpty()).toList();
		// an only child (Alpha-1) gets no number of its own
		assertEquals(List.of("[Plan]", "1. Alpha", "Alpha body", "Alpha-1", "2. Beta"), lines);
	}

	@Test
	void closingTheOverwriteQuestionKeepsTheExistingFile() throws Exception {
		// the export button on a file that exists; the user closes the "overwrite?" question
		Path txt = Files.writeString(dir.resolve("plan.txt"), "kept");
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		ExportDialog dialog = MapFiles.onEdt(() -> {
			ExportDialog d = new ExportDialog(new ExportOptionsPane(new TextPreferencePane()));
			d.setTreeView(frame.getTreeView());
			d.setExportPath(txt.toString());
			return d;
		});
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { });
		}
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			dialog.getRootPane().getDefaultButton().doClick(0);
			done.set(true);
		});
		long end = System.currentTimeMillis() + 20000;
		while (!done.get() && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(50);
		}
		assertTrue(done.get(), "the export button did not finish");
		assertEquals("kept", Files.readString(txt));
	}
}
