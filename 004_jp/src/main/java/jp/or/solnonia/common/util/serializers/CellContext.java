/*
 * Holds the drawing state that ExcelDrawingWriter reads for one cell: the sheet, the cell, the
 * bounds source, and offsets that stay at -1 until they are set.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.config.NaviItemPresenter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

/**
 *　現在の描画プリミティブ状況の管理データ
 */

public final
class CellContext {

	int columnOffset = -1;
	int rowOffset = -1;
	int columnIndex = -1;
	
	Sheet sheet = null;
	Cell cell = null;
	NaviItemPresenter cellBounds = null;
	
}
