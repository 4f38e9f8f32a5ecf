/*
 * Places chart output into an XSSF sheet as drawing shapes instead of painting pixels. Position
 * comes from a CellContext installed with setCellContext, which must happen before drawText or
 * drawDottedLine, because both dereference it. The anchor column is column + offsetX + extraX, the
 * row is the context cell's row index, and DrawingHelper turns the rectangle into an anchor. Most
 * other ChartPainter methods do nothing or return 0 or null.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Color;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.gantt.ChartPainter;
import jp.or.solnonia.common.gantt.ChartView;

import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFTextBox;

public final class ExcelCellRenderer extends ChartView implements ChartPainter {

  static {

    AppEnv.getUiResources().getRoot().lookup("/Main/Desktop/MenuBar/Window/SchedulesView");
  }

  @Override
  public final void finish() {}

  private CellContext cellContext = null;

  @Override
  public final void setContent(Object o) {}

  @Override
  public final Object getContent() {
    return null;
  }

  @Override
  public final void setScale(float scale) {}

  @Override
  public final float getLineSpacing() {
    return 0;
  }

  @Override
  public final void drawText(int x, int y, String text, Color c) {

    // The x, y, text and colour arguments are not used. Position comes from the context, and the
    // text is replaced by the label of the context bounds.
    int offsetX = cellContext.offsetX;
    int extraX = cellContext.extraX;
    int column = cellContext.column;

    Rectangle cRect = cellContext.bounds.getBounds();

    int row = cellContext.cell.getRowIndex();

    Drawing drawing = cellContext.sheet.createDrawingPatriarch();
    XSSFDrawing xdrw = (XSSFDrawing) drawing;

    text = getLabelText(cellContext.bounds);
    Rectangle bnd = new Rectangle(cRect);
    XSSFCellStyle cellStyle = (XSSFCellStyle) cellContext.cell.getCellStyle();
    Font font = cellStyle.getFont();
    // The box height is the cell font's point size and its width is estimated from the character
    // count. For example, a 10 pt font and a 7-character label give 10 * 7 / 0.7 = 100. The y of
    // -5 then shifts the box up by half its height.
    bnd.height = font.getFontHeightInPoints();
    bnd.width = (int) (bnd.height * text.length() / 0.7f);
    bnd.y = -bnd.height / 2;
    XSSFTextBox xtb = xdrw.createTextbox(DrawingHelper.createAnchor(cellContext.sheet,
        xdrw, bnd, row, column + offsetX + extraX));
    xtb.setText(text);
  }

  @Override
  public final void drawLine(int x1, int y1, int x2, int y2, int style, Color c) {
  }

  @Override
  public final void drawDottedLine(int x1, int y1, int x2, int y2, int style, Color c) {
    int offsetX = cellContext.offsetX;
    int extraX = cellContext.extraX;
    int column = cellContext.column;

    Rectangle cRect = cellContext.bounds.getBounds();

    Drawing drawing = cellContext.sheet.createDrawingPatriarch();
    XSSFDrawing xdrw = (XSSFDrawing) drawing;

    int row = cellContext.cell.getRowIndex();
    // The line is anchored as a zero-height rectangle at y 18 across the bounds' width. It is
    // drawn 2 wide in a fixed blue, regardless of the coordinates, style and colour passed in.
    cRect.height = 0;
    cRect.y = 18;

    XSSFClientAnchor anchor;
    anchor = DrawingHelper.createAnchor(cellContext.sheet, xdrw, cRect, row, column
        + offsetX + extraX);
    DrawingHelper.addLine(xdrw, anchor, new Color(64, 64, 255), 2);
  }

  @Override
  public final void setFontSize(float size) {
  }

  @Override
  public final float getFontSize() {
    return 0;
  }

  @Override
  public final void repaint() {
  }

  public final void setCellContext(CellContext cellContext) {
    this.cellContext = cellContext;
  }

  private int scale = 1;

  private int offset = 0;

}
