/*
 * Holds the drawing position that ExcelCellRenderer reads: target sheet and cell, column, offsets
 * and chart bounds. Its package-private fields are filled in directly by same-package code, and
 * the constructor marks every number as -1 and every reference as null.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.util.chart.ChartElement;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

public final class CellContext {

    int row;

    int offsetX;

    int offsetY;

    int extraX;

    int extraY;

    int column;

    Sheet sheet;

    Cell cell;

    int lastRow;

    int lastColumn;

    ChartElement bounds;

    private DrawingHelper owner;

    public CellContext(DrawingHelper ownerArg) {
        owner = ownerArg;
        row = -1;
        offsetX = -1;
        offsetY = -1;
        extraX = -1;
        extraY = -1;
        column = -1;
        sheet = null;
        cell = null;
        lastRow = -1;
        lastColumn = -1;
        bounds = null;
    }

}
