/*
 * Renders timeline drawing calls into an Excel sheet rather than onto a screen. Only drawText and
 * drawDottedLine produce output: a text box and an arrow, each anchored through
 * XlsxTreeExporter.toAnchor. The model, zoom, font, plain-line and finish calls do nothing, and
 * the getters return null or 0. Both drawing calls ignore their coordinate and color arguments and
 * take every position from the CellContext. So setContext must be given a context with sheet, cell
 * and cellBounds filled in before either call.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Color;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.AbstractTimelineView;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFTextBox;

/**
 * Excelの図形出力プリミティブ。
 */

public final
class ExcelDrawingWriter extends AbstractTimelineView {

	static
	{
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window/SchedulesView");
	}
	private CellContext context = null;
	
	@Override
	public final
	void reset() {
		// 何もしない

	}
	

	@Override
	final
	public void setModel(Object content) {
		// 何もしない

	}

	@Override
	final
	public Object getModel() {
		// 何もしない
		return(null);
	}

	@Override
	final
	public void setZoom(float scale) {
		// 何もしない
	}

	@Override
	final
	public float getZoom() {
		//何もしない
		return(0.0f);
	}

	@Override
	final
	public void drawText(int x, int y, String text, Color color) {
		int columnOffset = this.context.columnOffset;
		int rowOffset = this.context.rowOffset;
		int columnIndex = this.context.columnIndex;
		Rectangle cellRect = this.context.cellBounds.getBounds();
		int rowIndex = context.cell.getRowIndex();
		XSSFDrawing drawing = (XSSFDrawing) context.sheet.createDrawingPatriarch();

		String str = taskLabel(this.context.cellBounds);

		Rectangle rect = new Rectangle(cellRect);
		XSSFCellStyle style = (XSSFCellStyle)this.context.cell.getCellStyle();
		
		//フォントの高さと文字数からテキストボックスの大きさを決める
		int height = style.getFont().getFontHeightInPoints();
		rect.height = height;
		// The box size comes from the font height and the text length. A 10-point font and a
		// 7-character label give height 10 and width (10*7)/0.7 = 100, and y is set to -5, which
		// is half the height.
		rect.width = (int)((float)(rect.height * str.length()) / 0.7f);
		rect.y = (-height)/2;
		// The anchor column is the sum columnIndex + columnOffset + rowOffset, and the anchor row
		// is the row of the context cell.
		XSSFTextBox textBox = drawing.createTextbox(XlsxTreeExporter.toAnchor(this.context.sheet, drawing, rect, rowIndex, columnIndex + columnOffset + rowOffset));
		
		textBox.setText(str);
	}


	@Override
	final
	public void drawLine(int x1, int y1, int x2, int y2, int style,
			Color color) {
		//何もしない
	}


	@Override
	final
	public void drawDottedLine(int x1, int y1, int x2, int y2, int style,
			Color color) {
		int columnOffset = this.context.columnOffset;
		int rowOffset = this.context.rowOffset;
		int columnIndex = this.context.columnIndex;
		Rectangle cellRect = this.context.cellBounds.getBounds();
		XSSFDrawing drawing = (XSSFDrawing) context.sheet.createDrawingPatriarch();
		int rowIndex = context.cell.getRowIndex();

		// The bounds are flattened to zero height at y=18, so the arrow runs along the width of
		// the cell bounds. It is always drawn in RGB(64,64,255) with width 2.
		cellRect.height = 0;
		cellRect.y = 18;
		XlsxTreeExporter.drawArrow(drawing, XlsxTreeExporter.toAnchor(this.context.sheet, drawing, cellRect, rowIndex, columnIndex + columnOffset + rowOffset),
				new Color(64,64,255), 2);
	}


	@Override
	final
	public void setFontSize(float size) {

	}


	@Override
	final
	public float getFontSize() {
		return(0.0f);
	}


	@Override
	final
	public void finishDrawing() {

	}

	public
	ExcelDrawingWriter() {
		
	}
	
	public final
	void setContext(CellContext context){
		this.context = context;
	}
	
}
