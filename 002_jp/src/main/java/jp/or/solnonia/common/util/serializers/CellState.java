/*
 * Holds one cell's position, spans, sheet, cell, offsets and bounds for the serializer. The fields
 * are package-private, so same-package code fills them and CellCommentDrawer reads them. The
 * constructor sets every number to -1 and every reference to null until they are filled.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.view.NodeInsertion;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

public final class CellState {
    int row;
    int col;
    int lastRow;
    int lastCol;
    int rowSpan;
    int colSpan;
    Sheet sheet;
    Cell cell;
    int offsetX;
    int offsetY;
    NodeInsertion bounds;
    private XlsxSerializer owner;

    public CellState(final XlsxSerializer owner) {
        this.owner = owner;
        this.row = -1;
        this.col = -1;
        this.lastRow = -1;
        this.lastCol = -1;
        this.rowSpan = -1;
        this.colSpan = -1;
        this.sheet = null;
        this.cell = null;
        this.offsetX = -1;
        this.offsetY = -1;
        this.bounds = null;
    }
}
