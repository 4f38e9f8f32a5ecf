/*
 * Places shapes on a spreadsheet drawing through Apache POI instead of painting timeline graphics.
 * Only drawText and drawDashedLine do any work. Both read the sheet, cell row, column fields and
 * bounds from the CellState given to setCellState, which must be set before either is called. Both
 * then anchor a shape through XlsxSerializer.createTextBox. The other renderer methods do nothing
 * or return null or zero.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Color;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.AbstractTimelineRenderer;
import jp.or.solnonia.common.timeline.TimelineRenderer;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFTextBox;

public final class CellCommentDrawer extends AbstractTimelineRenderer implements TimelineRenderer {
    private CellState cellState;
    private int zOrder;
    private int offset;

    static {
        // Runs once, when the class is first loaded, and registers this menu path before any
        // instance exists.
        AppEnvironment.getUiSettings().getMenuRegistry().register("/Main/Desktop/MenuBar/Window/SchedulesView");
    }

    public CellCommentDrawer() {
        this.cellState = null;
        this.zOrder = 1;
        this.offset = 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setData(final Object o) {
    }

    @Override
    public final Object getData() {
        return null;
    }

    @Override
    public final void setLabelWidth(final float n) {
    }

    @Override
    public final float getLabelWidth() {
        return 0.0f;
    }

    @Override
    public final void drawText(final int n, final int y, final String s, final Color color) {
        // The position and colour arguments are not used. The shape's row is the cell's row, and
        // its column is colSpan + col + lastCol from the cell state.
        final int col = this.cellState.col;
        final int lastCol = this.cellState.lastCol;
        final int colSpan = this.cellState.colSpan;
        final Rectangle bounds = this.cellState.bounds.getRectangle();
        final int rowIndex = this.cellState.cell.getRowIndex();
        final XSSFDrawing drawing = (XSSFDrawing)this.cellState.sheet.createDrawingPatriarch();
        final String taskLabel = buildTaskLabel(this.cellState.bounds);
        final Rectangle rectangle = new Rectangle(bounds);
        final XSSFCellStyle xssfCellStyle = (XSSFCellStyle)this.cellState.cell.getCellStyle();
        // The box is one font height tall, and its width scales with the label length. With a 12
        // point font and a 7 character label, 12 * 7 = 84, and 84 / 0.7 gives a width of 120.
        rectangle.height = xssfCellStyle.getFont().getFontHeightInPoints();
        rectangle.width = (int)(rectangle.height * taskLabel.length() / 0.7f);
        // Moves the box up by half its height, for example to y = -6 for 12 point text.
        rectangle.y = -rectangle.height / 2;
        final XSSFTextBox textbox = drawing.createTextbox(XlsxSerializer.createTextBox(this.cellState.sheet, drawing, rectangle, rowIndex, colSpan + col + lastCol));
        textbox.setText(taskLabel);
    }

    @Override
    public final void drawLine(final int n, final int n2, final int n3, final int n4, final int n5, final Color color) {
    }

    @Override
    public final void drawDashedLine(final int n, final int n2, final int n3, final int n4, final int n5, final Color color) {
        final int col = this.cellState.col;
        final int lastCol = this.cellState.lastCol;
        final int colSpan = this.cellState.colSpan;
        final Rectangle bounds = this.cellState.bounds.getRectangle();
        final XSSFDrawing drawing = (XSSFDrawing)this.cellState.sheet.createDrawingPatriarch();
        final int rowIndex = this.cellState.cell.getRowIndex();
        // The line is drawn as the border of a zero-height box at a fixed y of 18, in blue (64,
        // 64, 255). None of the method's arguments are used.
        bounds.height = 0;
        bounds.y = 18;
        XlsxSerializer.applyBorder(drawing, XlsxSerializer.createTextBox(this.cellState.sheet, drawing, bounds, rowIndex, colSpan + col + lastCol), new Color(64, 64, 255), 2);
    }

    @Override
    public final void setFontSize(final float n) {
    }

    @Override
    public final float getFontSize() {
        return 0.0f;
    }

    @Override
    public final void flush() {
    }

    /**
     * Must be called before drawText or drawDashedLine, which read the state and its bounds, sheet
     * and cell without null checks.
     */
    public final void setCellState(final CellState cellState) {
        this.cellState = cellState;
    }
}
