/*
 * Renders timeline drawing calls into an Excel sheet as POI shapes, taking the sheet, cell, bounds
 * and offsets from a SheetCellContext. setContext must be called before drawText or
 * drawDottedLine, because both read the context's fields directly. drawText places a text box
 * sized from the target cell's font height, and drawDottedLine places a fixed-colour arrow. Both
 * anchor their shape on the context cell's row, at a column offset that sums the same three
 * context fields. The other painter methods do nothing, and the getters return null or zero.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Color;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.fileopen.timeline.AbstractTimelineView;
import jp.or.solnonia.common.fileopen.timeline.Painter;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFTextBox;

public final class ExcelDrawingRenderer extends AbstractTimelineView implements Painter {
	static{
		Logger.getContext().getResources()
			.getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");
	}
	@Override
	public final void clear(){
	}
	@Override
	public final void setTarget(Object tObj){
	}
	@Override
	public final Object getTarget(){
		return null;
	}
	@Override
	public final void setDotSpacing(float spacing){
	}
	@Override
	public final float getDotSpacing(){
		return 0.0F;
	}
	@Override
	public final void setFontSize(float pt){
	}

	@Override
	public final float getFontSize() {
		return 0.0F;
	}

	@Override
	public final void drawText(int rowIdx, final int x, String string, Color c) {
		{
			int xOffset = context.leftMargin;
			int taskOffset = context.rightMargin;
			int fragOffset = context.baseOffset;
			final Rectangle tArea = context.bounds.getBounds();

			final int firstRowIdx = context.cell.getRowIndex();

			XSSFDrawing drawing = (XSSFDrawing) context.sheet
					.createDrawingPatriarch();
			final String txt = formatTaskLabel( context.bounds );
			final Rectangle area = new Rectangle(tArea);
            XSSFCellStyle taskName_CellStyle = (XSSFCellStyle) context.cell
					.getCellStyle();
            // The box height equals the cell font height in points, and the width scales with
            // label length: a 10 pt font and a 7-character label give 10*7/0.7 = 100.
            int fontSize = taskName_CellStyle.getFont().getFontHeightInPoints();
			area.height = fontSize;
			area.width = (int)(area.height  *  txt.length() / 0.7F);
			// y becomes minus half the height, for example -5 for a 10 pt box, before the area is
			// passed to createAnchor.
			area.y=-area.height/2;

			// The anchor column offset is baseOffset + leftMargin + rightMargin, the same sum
			// drawDottedLine uses.
			XSSFTextBox taskNameBox = drawing.createTextbox(
					ExcelExporter.createAnchor(
							context.sheet, drawing, area, firstRowIdx,
							fragOffset + xOffset + taskOffset));
			taskNameBox.setText(txt);

		}
	}
	@Override
	public final void drawLine(int x1, int y1, int x2, int y2, int w, Color c){
	}

	private SheetCellContext context = null;
	@Override
	public final void advanceRow(){
	}

	private int offsetX = 1;
	private int indentLevel = 0;

	@Override
	public final void drawDottedLine(int i_x1, int i_y1, int i_x2, int i_y2, int w, Color c) {
		final int taskOffset = context.leftMargin;
		final int typeOffset  = context.rightMargin;
		final int baseOffset  = context.baseOffset;

		final Rectangle tArea = context.bounds.getBounds();
		final XSSFDrawing drawing = (XSSFDrawing)context.sheet.createDrawingPatriarch();

		final int rowIdx  = context.cell.getRowIndex();
		// The height is set to zero and y to 18 before the rectangle becomes the arrow's anchor
		// area; the arrow colour is fixed at (64,64,255) and its width is 2.
		tArea.height = 0;
		tArea.y = 18;
		ExcelExporter.drawArrow(drawing, ExcelExporter.createAnchor(
				context.sheet, drawing,
				tArea, rowIdx,
				baseOffset + taskOffset + typeOffset),
				new Color(64,64,255),2 );
	}
	/**
	 * The context is stored by reference, so later changes to its fields affect later drawing.
	 */
	public final void setContext(SheetCellContext ctx){
		this.context = ctx;
	}
}
