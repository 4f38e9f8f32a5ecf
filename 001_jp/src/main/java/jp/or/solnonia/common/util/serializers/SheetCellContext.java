/*
 * Carries the sheet, cell, bounds and integer offsets that ExcelDrawingRenderer reads to place
 * shapes. Every integer starts at -1 and every reference at null until classes in this package set
 * the fields directly.
 */
package jp.or.solnonia.common.util.serializers;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

import jp.or.solnonia.common.ui.drawing.TreeEditor;

public final class SheetCellContext {
	int startCol, leftMargin, startRow, rightMargin, endCol, baseOffset;
	Sheet sheet;
	Cell cell;
	int endRow, lastCol;

	TreeEditor bounds;
	private ExcelExporter ownerProc;
	public SheetCellContext(ExcelExporter owner){
		this.ownerProc = owner;
		startCol    = -1;
		leftMargin  = -1;
		startRow = -1;
		rightMargin = -1;
		endCol = -1;
		baseOffset = -1;
		sheet = null;
		cell = null;
		endRow = -1;
		lastCol = -1;
		bounds = null;
	}

}
