/*
 * Exports a view tree to an XLSX workbook with Apache POI, writing each node's title and optional
 * body text into sheet cells, merging the cells a subtree covers, and, when a timeline model is
 * set, drawing date lines, labels and task shapes in the sheet's drawing layer. Options come from
 * setContext(Shell), and an optional setContext(TimelineModel) switches to the schedule layout;
 * nameOf then runs exportWorkbook. exportWorkbook measures the tree with a separate walker, sizes
 * the grid, and starts the inherited layout walk, which the overridden callbacks acceptNode,
 * onLevelStart, onLeafVisit and onNodeExit fill in. After that it fits column widths, draws
 * borders and writes the file. All of these share per-export instance fields: sheet, rowIndex,
 * joinStack, depth and leafCount2.
 */
package jp.or.solnonia.common.util.serializers;

import static jp.or.solnonia.common.system.AppEnvironment.logDebug;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.layout.NodeIndex;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

import lombok.SneakyThrows;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineEndProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineEndType;

/**
 * Keeps all export state in instance fields; exportWorkbook is synchronized on the instance, so
 * two exports through one instance do not interleave on them.
 */
public final class XlsxTreeExporter extends TreeTextSerializer {
	
    /**
     * Localizes the day and month label patterns used by drawTimeLine; it is looked up once, when
     * the class loads.
     */
    private static final TWMUIMessageShell messages;
    
    static {
    	messages = 
    			AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window/SchedulesView");
    	new DefaultIndexedColorMap();
    }

	/*C-
	 *プロパティ設定項目．
	 */
	private XSSFWorkbook workbook = null;
	/**
	 * The one sheet created per export; acceptNode, mergeCells, the width loop and the drawing
	 * code all work on it.
	 */
	private Sheet sheet = null;
	/**
	 * Running position along the sibling axis: a sheet row in the transposed layout, but a column
	 * index otherwise, since acceptNode then calls getCell(rowIndex).
	 */
	private int rowIndex = 0; 
	private int colIndex = 0; 
	/**
	 * Lowest labelDepth that mergeCells has seen; it starts at 0, so only a negative depth can
	 * lower it.
	 */
	private int minDepth = 0;
	
	/**
	 * 項目名の出力が指定されているか否か
	 */
	private boolean outputTitle  = true;
	
	/**
	 * 説明の出力が指定されているか否か
	 */
	private boolean outputBody   = true;
	
	/**
	 * 結合セルを用いるか否か.
	 */
	private boolean joinCells = false;
	/**
	 * True puts tree depth across columns and siblings down rows; false puts depth down rows and
	 * siblings across columns.
	 */
	private boolean exchangeRowCol = false;
	private boolean setCellBgColor = false;
	/**
	 * Indexed fill colors for title and body cells; -1 means that kind of cell gets no fill.
	 */
	private int titleBgColIdx = -1;
	private int bodyBgColIdx = -1;
	/**
	 * Used only to look up the RGB value that fillCell writes to the debug log.
	 */
	private static IndexedColorMap indexedColorMap = new DefaultIndexedColorMap();
        /**
         * Set by exportWorkbook when a timeline model is present; it turns on the timeline drawing
         * and the per-task layout in acceptNode.
         */
        private boolean hasTemplate = false;

	/**
	 * Holds the rowIndex at each level start; onNodeExit pops it as the first position of the
	 * subtree's merge range.
	 */
	private ObjectStack joinStack = new ObjectStack();
	private CellStyle borderStyle = null;
        private TimelineModel timeRange = null;
        /**
         * Grid extents after transposition and body doubling: depth is the number of grid columns,
         * leafCount2 the number of grid rows.
         */
        private int depth;
        private int leafCount2 = 0;
        /**
         * Top-left origin of the tree grid, moved to column 1, row 3 for the timeline layout.
         */
        private int baseCol, baseRow;
        /**
         * Extra column offset that puts timeline drawings one column to the right of the tree
         * grid.
         */
        private int anchorPad, anchorOffset = 0;
        private CellContext cellContext = null;
        private ExcelDrawingWriter drawingHelper = null;
        private CreationHelper creationHelper = null;
        private XSSFCellStyle linkStyle = null;
        /**
         * Must be called before nameOf to get the timeline layout; a non-null model makes
         * exportWorkbook force transposition and titles.
         */
        public void setContext(TimelineModel model) {
            timeRange = model;
        }

	/*C- ----------------------------------------------------
	 *  プロパティ設定項目．
	 *---------------------------------------------------を終了*/

	public XlsxTreeExporter() {
            new Point(0, 0);
            baseCol = baseRow = 0;
                linkStyle = null;
                // Re-renders non-plain node bodies in acceptNode into padded text before they go
                // into a cell.
                textBuffer = new TextSerializer();
                new DefaultIndexedColorMap();
                reset();
	}

        private TextSerializer textBuffer;

	@Override
	public void reset(){
		super.reset();
	}

	/**
	 * If a ConfigException is thrown, the stack trace is printed and the fields assigned before
	 * the failing read keep their new values, while the later ones keep their previous values.
	 */
	@Override
	public void setContext(Shell shell) {
		try {
				String styleSheet;
				// Makes "." in the reads below resolve against the Xlsx settings node.
				shell.changeDirectory("/MediaSpecific/Xlsx");
				
				/*C-
				 * StyaleSheeetSet設定．
				 */
				shell.getBoolAttribute(".", null, "EmbedStyleSheet");
				styleSheet = shell.getText("StyleSheetPath");
				
                /*C-
                 * OutputTitle オプション
                 */
                outputTitle = shell.getBoolAttribute(".", null, "OutputNodeTitle");
				
                /*C-
                 * OutputBody オプション
                 */
                outputBody  = shell.getBoolAttribute(".", null, "OutputNodeBody");
			
                shell.getBoolAttribute(".", null, "DrawCellLines");
                shell.getBoolAttribute(".", null, "OutputOnlyTasks");
                
                /*C-
                 * 行と列の交換
                 */
                exchangeRowCol = shell.getBoolAttribute(".", null, "ExchangeRowCol");
			
                /*C-
                 * セル結合オプション．
                 */
                joinCells = shell.getBoolAttribute(".", null, "JoinCells");

                shell.getBoolAttribute("./StyleSheetPath", null, "UseTemplate");
				styleSheet = shell.getAttribute("./StyleSheetPath", null, "InsertPositionTextLabel");

				setCellBgColor  = shell.getBoolAttribute(".", null, "SetCellBGCol");
				CharTypes.toColor(shell.getAttribute(".", null, "CellTitleBGCol"));
				CharTypes.toColor(shell.getAttribute(".", null, "CellBodyBGCol"));
				
				// A stored -1 disables the fill for that kind of cell (see acceptNode).
				titleBgColIdx = shell.getIntValue(".", "CellTitleBGColIdx");
				bodyBgColIdx = shell.getIntValue(".", "CellBodyBGColIdx");
				
				
				// From here on "." resolves against the IMG node below Xlsx.
				shell.changeDirectory("/MediaSpecific/Xlsx/IMG");
				
				/*C-
				 * 画像挿入オプション．
				 */
				shell.getBoolAttribute(".", null, "EmbedImageThumb");
				shell.getIntValue(".",   "CreateImgThumbMinTh");

			} catch (ConfigException e) {
				e.printStackTrace();
			}
	}

	@Override
	public String nameOf(TWMUIViewTreeElemIntf viewElement) {
		// The exporter returns exportWorkbook's result, which is always null; the workbook file is
		// written as a side effect.
		return exportWorkbook(viewElement);
	}
        
        	/*C- ----------------------------------------------------
	 *TimelineのX軸を表します。
	 *----------------------------------------------------*/
	private void drawTimeLine(XSSFDrawing patriarch, ValueKind unit, Color color){
		final LicenseInfo d = timeRange.getDateRange();
		CalendarDate currentDate = null;
		final CalendarDate endDate = d.getNotAfter();
		CalendarDate startDate = d.getNotBefore();
		long epStartDate = startDate.getEpochMillis();

		switch (unit){
		case VALUE_TWO:
			currentDate = startDate.firstDayOfNextMonth();
			break;
		case VALUE_THREE:
			currentDate = startDate.nextMonday();
			break;
		}

		logDebug("currentDate=" + currentDate.formatDateTime(),1);
		int y, M, D;

		final SimpleDateFormat dateFormat = 
			new SimpleDateFormat(
					messages.localize("d日", "TimeLineLabels/Day"), new Locale(AppEnvironment.getLanguage())
					);
		final SimpleDateFormat ymFormat = 
			new SimpleDateFormat(
					messages.localize("M月",
							"TimeLineLabels/Month"), new Locale(AppEnvironment.getLanguage())
					);
		
		long tms, epCurrentDate;
		int tx;
		int strokeWidth = 1;
		XSSFClientAnchor anchor;
		Rectangle rect;
		
		// Each switch branch below moves currentDate forward by one month or one week, so the loop
		// ends once it reaches endDate.
		while (currentDate.isAfter(startDate) && currentDate.isBefore(endDate)){
			epCurrentDate = (currentDate.getEpochMillis());
			tms = epCurrentDate - epStartDate;
			tx = timeRange.millisToPixels(tms);
			
			y = currentDate.getYear();
			M = currentDate.getMonth();
			D = currentDate.getDay();
			
			// A 1-pixel-tall rectangle anchored at baseRow in the first column past the tree;
			// setRow2 then stretches the line down to baseRow+leafCount2. For example, baseRow 3
			// and 5 grid rows give a line spanning rows 3 to 8.
			rect = new Rectangle(tx, 0, 0, 1);
			anchor = toAnchor(sheet, patriarch, rect, 
					baseRow, depth + baseCol + anchorPad); 
			anchor.setRow2(baseRow + leafCount2);

			drawLine(patriarch, anchor, color, strokeWidth);

			logDebug("Y/M/D=("+y+"/"+M+"/"+D+"), x=" + tx, 1);
			
			switch (unit){
			case VALUE_TWO:
				// Label box starts 20 px left of the line and is 80 px wide; setRow1 lifts it to
				// baseRow-3, which is row 0 when baseRow is 3.
				rect = new Rectangle(tx - 20, 0, 80, 0);
				anchor = toAnchor(sheet, patriarch, rect, 
						baseRow, depth + baseCol + anchorPad); 
				anchor.setRow1(baseRow-3);
				
				/*C- ---------------------------------------------------------- 
				 *日付NextLabel
				 */
				String label = ymFormat.format(currentDate.getDate());
				XSSFTextBox textbox = patriarch.createTextbox(anchor);
				textbox.setWordWrap(false);
				textbox.setText(label);
				currentDate = currentDate.firstDayOfNextMonth();
				break;
			case VALUE_THREE:
				// Weekly day labels sit one row lower than the month labels, at baseRow-2 (row 1
				// when baseRow is 3).
				rect = new Rectangle(tx - 20, 0, 80, 20);
				anchor = toAnchor(sheet, patriarch, rect, 
						baseRow, depth + baseCol + anchorPad); 
				anchor.setRow1(baseRow-2);
				
				/*C- ---------------------------------------------------------- 
				 *日付NextLabel
				 */
				label = dateFormat.format(currentDate.getDate());
				textbox = patriarch.createTextbox(anchor);
				textbox.setWordWrap(false);
				textbox.setText(label);
				currentDate = currentDate.nextMonday();
				break;
			}
		}
		
	}

	/*C-
	 * 
	 * 行と列を転置する場合では，depthとendChildSumの意味が
	 * 反転することに注意してください．
	 */
	@SneakyThrows
	private synchronized String exportWorkbook(TWMUIViewTreeElemIntf node){
		this.dedupOnly = true;
		workbook = new XSSFWorkbook();

                // One underlined blue style is shared by every hyperlinked body cell in this
                // workbook.
                creationHelper = workbook.getCreationHelper();
                linkStyle = workbook.createCellStyle();
                XSSFFont font = workbook.createFont();
                font.setUnderline(XSSFFont.U_SINGLE);
                font.setColor(IndexedColors.BLUE.getIndex());
                linkStyle.setFont(font);

                // A timeline context forces the transposed layout and the titles (their box is fixed in
                // the schedule dialog), with the tree origin at row 3,
                // column 1. This leaves rows 0 to 2 for the labels placed at baseRow-3 and
                // baseRow-2.
                if (timeRange != null) {
                    hasTemplate = true;
                    exchangeRowCol = true;
                    outputTitle = true;
                    cellContext = new CellContext();
                    baseRow = 3;
                    baseCol = 1;
                    drawingHelper = new ExcelDrawingWriter();
                }

		// In the non-transposed layout rowIndex walks columns, so it starts at baseCol and
		// colIndex at baseRow.
		rowIndex =  exchangeRowCol? baseRow : baseCol; 
		colIndex =  exchangeRowCol? baseCol : baseRow; 
        // Clears level positions left over from an earlier export, so merge ranges start fresh.
        joinStack.reset();
		
		borderStyle = workbook.createCellStyle();
		borderStyle.setBorderTop(BorderStyle.THIN); // 上枠線
		borderStyle.setBorderBottom(BorderStyle.THIN); // 下枠線
		borderStyle.setBorderLeft(BorderStyle.THIN); // 左枠線
		borderStyle.setBorderRight(BorderStyle.THIN); // 右枠線
		borderStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		borderStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		borderStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		borderStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		borderStyle.setWrapText(true);
		borderStyle.setAlignment(HorizontalAlignment.LEFT);
		borderStyle.setVerticalAlignment(VerticalAlignment.CENTER);

		sheet = workbook.createSheet();
		
		final TreeViewController tma = this.drawContext;
		final TWMUIViewTreeElemIntf startNode = node;
		final TreeDimensions t = new TreeDimensions();

		// A measuring pass with no filtering; its maxLevel and leafCount size the grid before any
		// cell is written.
		final NoOpTreeVisitor walker = new NoOpTreeVisitor();
		walker.dedupOnly = true;
		walker.cloning   = false;
		walker.filterMode = FilterMode.NoFilter;

		walker.setContext(tma);
		walker.layout(startNode, 0);

		t.depth                 = walker.maxLevel;
		t.endChildSum           = walker.leafCount;

		TreeDimensions tdimVal = t;
        // When transposed, columns follow tree depth and rows follow leaves; otherwise the two
        // swap. For example, depth 3 with 5 leaves, transposed, gives depth 3 and leafCount2 5.
        depth                 = (exchangeRowCol == true)? tdimVal.depth : tdimVal.endChildSum;
        leafCount2           = (exchangeRowCol == true)? tdimVal.endChildSum : tdimVal.depth;

        // With bodies, each level takes a title cell plus a body cell on the depth axis. So the
        // transposed depth 3 becomes 6 columns, and in the other layout leafCount2 3 becomes 6
        // rows.
        if (outputBody) {
        	if (exchangeRowCol)  {
        		depth = (depth << 1);
        	} else {
        		leafCount2 = (leafCount2 << 1);
        	}
        }

        // Timeline layout: horizontal lines of the view's pixel width are drawn at the bottom row
        // (baseRow+leafCount2) and the top row (baseRow), then gray month lines and orange Monday
        // lines. toAnchor creates row-0 cells and default sizes as a side effect.
        if (hasTemplate && exchangeRowCol) {
            anchorPad = 1; anchorOffset = 0;
            XSSFDrawing patriarch = (XSSFDrawing) sheet.createDrawingPatriarch();
            Rectangle rc = new Rectangle(0, 0, 
                    timeRange.getViewRect().width, 
                    0);

            XSSFClientAnchor anc = toAnchor(sheet, patriarch, rc, leafCount2 + baseRow, depth + baseCol + anchorPad); 
            XSSFClientAnchor an2 = toAnchor(sheet, patriarch, rc, baseRow, depth + baseCol + anchorPad); 
            drawLine(patriarch, anc, Color.BLACK, 1);
            drawLine(patriarch, an2, Color.BLACK, 1);
            drawTimeLine(patriarch, ValueKind.VALUE_TWO,   Color.GRAY);
            drawTimeLine(patriarch, ValueKind.VALUE_THREE, Color.ORANGE);
        }
		
        // Fills the cells through the callbacks; it must follow the measuring, because acceptNode
        // reads depth for the task drawing context.
        this.layout(node, 0);
        ArrayList<Integer> colWidths = new ArrayList<Integer>();
        ArrayList<Integer> bcWidths = new ArrayList<Integer>();
		logDebug("Tree (depth, endChildSum)=("+t.depth+","+t.endChildSum+")", 1);
		/*
		 * もしbodyを挿入する設定ならば，
		 * この列間のセル幅も評価する．
		 * Variables:
		 * depth, leafCount2, baseRow, baseCol
		 */
		for (int col = 0; col < depth; col += (outputBody && exchangeRowCol) ? 2 : 1){
			for (int row = 0; row < leafCount2; row++){
				Row rowObj   = sheet.getRow(row + baseRow);
				Cell colCellTitle = null, colCellBody;
				if (rowObj != null) {
					// 行が存在する場合
					colCellTitle = rowObj.getCell(col + baseCol);
					if (colCellTitle != null) {
						// セルが存在する場合
						String s = colCellTitle.getStringCellValue();
						int cth = Math.min(s.length(), 15);
						colWidths.add(cth);
					}

					if (outputBody) {
						colCellBody = rowObj.getCell(col + baseCol + 1);
						if (colCellBody != null) {
							// セルが存在する場合
							String s = colCellBody.getStringCellValue();
							int cth = Math.min(s.length(), 25);
							bcWidths.add(cth);
						}
					}
				}
			}
			int width = 0;
			if (colWidths.size() > 1) {
				Collections.sort(colWidths);
				int length = colWidths.size();
				width = colWidths.get(length / 2);
				/*
				 * 中央値が０以下になった場合，
				 * 最大値を使う．
				 */
				if (width <= 0) {
					// For example, sorted lengths [0,0,7] give median 0, so the maximum 7 is used.
					width = colWidths.get(length-1);
				}
				sheet.setColumnWidth(col + baseCol, width * 700);
			}  else {
				sheet.setColumnWidth(col + baseCol, 1500 + 600);
			}
			logDebug("[[[ SET COLUMN="+col+" WIDTH="+sheet.getColumnWidth(col+baseCol), 1);
			logDebug("Fitting Column Size... at "+col+" size="+width, 1);
			colWidths.clear();
			
			/*
			 * Fit Body Size.
			 */
			if (outputBody) {
				int width2 = 0;
				if (bcWidths.size() > 1) {
					int length3 = bcWidths.size();
					Collections.sort(bcWidths);
					width2 = bcWidths.get(length3 / 2);
					if (width2 <= 0) {
						width2 = bcWidths.get(length3 - 1);
					}
					sheet.setColumnWidth(col + baseCol + 1
							, width2 * 700);
				}  else {
					sheet.setColumnWidth(col + baseCol + 1, 21 * 100);
				}
				logDebug("[[[ SET COLUMN="+col+" WIDTH="+sheet.getColumnWidth(col+baseCol + 1), 1);
				logDebug("Fitting Column Size... at "+col+" size="+width2, 1);
				bcWidths.clear();
			}
		}
		
		/*
		 * 罫線の設定．最後にまとめて設定する．
		 */
		CellRangeAddress sz = new CellRangeAddress(baseRow, baseRow + leafCount2 - 1,
				baseCol, baseCol + depth - 1);
		applyBorders(sheet, sz);
		
		for (int row=0;row<leafCount2;row++){
			Row rowObj   = sheet.getRow(row + baseRow);
			Cell colCell;
			XSSFCellStyle style;
			if (rowObj != null) {
				// 行が存在する場合
				for (int col=0; col < depth; col++){
					colCell = rowObj.getCell(col + baseCol);
					if (colCell != null) {
						// セルが存在する場合
						style = (XSSFCellStyle) colCell.getCellStyle();
					}	
				}
			}
		}


		logDebug("exportPath=" + outputPath,1);
		// With no output path nothing is written; the finally block closes the stream even when
		// write throws.
		if (outputPath != null){
			FileOutputStream out = new FileOutputStream(outputPath);
			try {
			//ウークブックへ出力実行
			workbook.write(out);
			out.flush();
			} finally {
			out.close();
			}
		}
		return null;
	}
	
	/**
	 * CellUtil.setCellStyleProperties reuses or creates a workbook style that matches the cell's
	 * current style plus these properties. Because it runs after the cells are filled, fills and
	 * link fonts set earlier are kept, and cells with the same final look share one style.
	 */
	private static void applyBorders(Sheet sheet, CellRangeAddress region) {
		for (int rowNum = region.getFirstRow(); rowNum <= region.getLastRow(); rowNum++) {
		    Row row = sheet.getRow(rowNum);
		    if (row == null) row = sheet.createRow(rowNum);

		    for (int colNum = region.getFirstColumn(); colNum <= region.getLastColumn(); colNum++) {
		        Cell cell = row.getCell(colNum);
		        if (cell == null) cell = row.createCell(colNum);

		        /*
		         * 罫線を追加．
		         */
				Map<String, Object> s = new HashMap<String, Object>();
				s.put("borderTop"   , BorderStyle.THIN);
				s.put("borderBottom", BorderStyle.THIN);
				s.put("borderRight" , BorderStyle.THIN);
				s.put("borderLeft"  , BorderStyle.THIN);
				s.put("topBorderColor"   , IndexedColors.BLACK.getIndex());
				s.put("bottomBorderColor", IndexedColors.BLACK.getIndex());
				s.put("rightBorderColor" , IndexedColors.BLACK.getIndex());
				s.put("leftBorderColor"  , IndexedColors.BLACK.getIndex());
				s.put("wrapText", true);
				s.put("alignment", HorizontalAlignment.LEFT);
				s.put("verticalAlignment", VerticalAlignment.CENTER);
				
				CellUtil.setCellStyleProperties(cell, s);
		    }
		}
	}
	


	
	/*
	 * セルの背景色を変更する．
	 */
	private static void fillCell(Cell colCell, int colorIndex) {
		if (colCell == null) return;
		
		Map<String, Object> s = new HashMap<String, Object>();
		logDebug("CELL COLOR: index="+(short)colorIndex +", RGB="+BytesUtil.toHex(
				indexedColorMap.getRGB((short)colorIndex)), 1);
		s.put("fillForegroundColor", (short) colorIndex);
		s.put("fillPattern", FillPatternType.SOLID_FOREGROUND);
		
		CellUtil.setCellStyleProperties(colCell, s);
	}


	@Override
	public boolean acceptNode(TWMUIViewTreeElemIntf node, int labelDepth) {
		if (outputCommentTree == false && node.isChecked()){
			return true;
		}
		logDebug("#Depth="+labelDepth, 1);
		super.indentFor(labelDepth);

		TWMNode tnode = (TWMNode) node.getUserObject();
		String title = tnode.getName();
		String body = tnode.getText();
		if (outputTaskInfo) {
			body = prependNodePrefix(body, tnode);
		}
		// Only non-empty, non-plain bodies are rendered through textBuffer; its output replaces
		// the raw body text.
		if (body != null && (body.equals("") == false) && tnode.isPlainText() == false) {
			textBuffer.addPadding(' ', 1, 80);
			textBuffer.render(body);
			body = textBuffer.getOutput();
		}
		if (tnode.isDirectory() && 
				((DataDirNode)tnode).isIgnoreInSerialize()) {
			return false;
		}
		
		Row rowObj   = null;
		Cell colCell = null;
		// pathStack at the parent's level gives the node's position among its siblings. A first
		// child (position 0) stays on the parent's row, and each later sibling advances rowIndex.
		// For example, A with children B and C puts A and B on row r and C on r+1.
		if(labelDepth != -1 && labelDepth > 0){
			NodeIndex ni;
			logDebug((ni = (NodeIndex)pathStack.get(labelDepth - 1)).position 
					+ "("+labelDepth + "):"+title, 1);
			int pos = ni.position;
			if (pos == 0) {
				rowObj = sheet.getRow(rowIndex);
				if (rowObj == null){
					rowObj = sheet.createRow(rowIndex);
				}
			} else {
				rowIndex++;
				// Transposed: the new sibling gets a fresh sheet row. Otherwise rowIndex already
				// serves as the column, and colIndex advances with it.
				if (exchangeRowCol) {
					rowObj = sheet.createRow(rowIndex);
				} else {
					colIndex++;
				}
			}

		}

        // Origin on the depth axis: columns when transposed, rows otherwise.
        int colsOffset = (exchangeRowCol? baseCol : baseRow);

		if(outputTitle){
			if (exchangeRowCol) {
				if (rowObj == null) {
					rowObj = sheet.createRow(rowIndex);
				}
				// With bodies the title sits at offset labelDepth*2, leaving the next column for
				// the body. For example, baseCol 1 and depth 2 give title column 5 and body column
				// 6.
				colCell = (outputBody)? rowObj.createCell(colsOffset + (labelDepth << 1)) : 
					rowObj.createCell(colsOffset + labelDepth);
				
			} else {
				// Non-transposed: depth picks the row and rowIndex picks the column.
				int rx = colsOffset + labelDepth;
				if (outputBody) {
					rx = colsOffset + (labelDepth << 1);
				}
				rowObj = sheet.getRow(rx);
				if (rowObj == null)  rowObj = sheet.createRow(rx);
				
				colCell   = rowObj.getCell(rowIndex);
				if (colCell == null) {
					colCell   = rowObj.createCell(rowIndex);
				}
			}
			if (setCellBgColor) {
				if (titleBgColIdx != -1) {
					/*
					 * セルの背景色を変更する．
					 */
					fillCell((XSSFCell) colCell, titleBgColIdx);
				}
			}
			

			colCell.setCellValue(title);
		}

		/*------------------------------------------------
		 * OUTPUT BODY
		 */
		
		if (outputBody && body != null) {
			// Non-transposed: the body row is the title row plus one. Transposed: the body shares
			// the node's row.
			int rx = colsOffset + (labelDepth << 1) + 1;
			if (exchangeRowCol) {
				rx = rowIndex;
			}
			
			rowObj = sheet.getRow(rx);
			if (rowObj == null) rowObj   = sheet.createRow(rx);
			// Link cells get the address and linkStyle. If setAddress rejects the address with
			// IllegalArgumentException, the text is still set but the cell has no link or link
			// style.
			String linkUrl = DataDirNode.getUrlLink(tnode);

			if (exchangeRowCol) {
				
				Cell bodyCell = rowObj.createCell(colsOffset + (labelDepth << 1) + 1);

                // An empty body leaves the created cell blank; it can still receive the body fill
                // below.
                if (body.equals("") == false) {
                    if (linkUrl != null) {
                        bodyCell.setCellValue(body);
                        XSSFHyperlink link = (XSSFHyperlink) creationHelper.createHyperlink(HyperlinkType.URL);
                        try {
                            link.setAddress(linkUrl);
                            bodyCell.setHyperlink(link);
                            bodyCell.setCellStyle(linkStyle);
                        } catch (IllegalArgumentException e) {
                            // 無視
                        }
                    } else {
                        bodyCell.setCellValue(body);
                    }
                }
				
				if (setCellBgColor) {
					if (bodyBgColIdx != -1) {
						logDebug("Set Cell Body Color: "+bodyBgColIdx, 1);
						fillCell((XSSFCell) bodyCell, bodyBgColIdx);
					}
				} 
			} else {
				
				if(body.equals("") == false) {
					
					rowObj = sheet.getRow(rx);
					colCell   = rowObj.getCell(rowIndex);
					if (colCell == null) {
						colCell   = rowObj.createCell(rowIndex);
					}
					
                    if (linkUrl != null) {
                        colCell.setCellValue(body);
                        XSSFHyperlink link = (XSSFHyperlink) creationHelper.createHyperlink(HyperlinkType.URL);
                        try {
                            link.setAddress(linkUrl);
                            colCell.setHyperlink(link);
                            colCell.setCellStyle(linkStyle);
                        } catch (IllegalArgumentException e) {
                            // 無視
                        }
                    } else {
                        colCell.setCellValue(body);
                    }
				}
				
				if (setCellBgColor) {
					if (bodyBgColIdx != -1) {
						logDebug("Set Cell Body Color: "+bodyBgColIdx, 1);
						// CellUtil.getCell creates the cell if absent, so the body position is
						// filled even when the body was empty.
						fillCell((XSSFCell) CellUtil.getCell(rowObj, rowIndex), bodyBgColIdx);
					}
				}
			}
		} 
		
		// For task nodes, timeRange.layoutTask computes the task's pixel bounds. cellContext is
		// reset and then loaded with this sheet, the title cell, baseCol, anchorPad and the grid
		// width depth, so the drawing helper can place shapes to the right of the tree.
		if (hasTemplate) {
                    if (TaskInfo.isTask(tnode)) {
                        // -- 割り当て日時の可視化
                        try {
                            NaviItemPresenter bounds = new NaviItemPresenter(tnode);
                                timeRange.layoutTask(bounds);
                                cellContext.columnOffset 
                                	= cellContext.rowOffset 
                                	= cellContext.columnIndex = -1;
                            cellContext.sheet = null;
                            cellContext.cellBounds = null;
                            cellContext.cellBounds = bounds;
                            cellContext.sheet   = sheet;
                            cellContext.cell    = colCell;
                            cellContext.columnOffset = baseCol;
                            cellContext.rowOffset = this.anchorPad; 
                            cellContext.columnIndex = depth;

							/*
							 * using ExcelDrawingWriter.
							 */
                            drawingHelper.setContext(cellContext);
                            Rectangle dumpRect = bounds.getBounds();
                            if (exchangeRowCol && dumpRect.x != -1) {
                            	drawingHelper.drawDottedLine(0, 0, 0, 0, 0, null);
                            	drawingHelper.drawText(0, 0,    null, null);
                            }
                        } catch (NodeException ex) {
                            ex.printStackTrace();
                        }
                    }
		}
		// Writable nodes are marked visible, and every written node is recorded as visited.
		if (node.isReadOnly() == false) {
			((TreeViewElement)node).setVisibleFlag(true);
		}
		visitedNodes.add((TWMNode) node.getUserObject());
		return false;
	}   
	
	/*
	 * セル結合機能の実行．
	 * スタックを利用して，
	 * セルの縦結合を行う．
	 */
	@Override
	public void onLevelStart() {
		joinStack.push(rowIndex);
	}
	
	@Override
	public void onLeafVisit(TWMUIViewTreeElemIntf node, int lvRelativeToParent) {
		mergeCells(node, lvRelativeToParent, false);
	}
	
	@Override
	public void onNodeExit(TWMUIViewTreeElemIntf node, int lvRelativeToParent) {
		mergeCells(node, lvRelativeToParent, true);
	}
	
	/*
	 * ノードタイプに応じてセルを横につなげ合わせる．
	 * <タイプ> 
	 * ・Content+Description
	 * 
	 * <引数>
	 * hasCLD : 子供を持つか否か．
	 * 
	 */
	private void mergeCells(TWMUIViewTreeElemIntf node, int labelDepth, boolean hasCLD) {
		
		DataDirNode _node = (DataDirNode) node.getUserObject();
		logDebug("CELLJOIN Title & Body:  ["+_node.getName()+"] , [" + _node.getText() + "]",1);
		int sRowIdx, eRowIdx = rowIndex;
		if (hasCLD) {
			sRowIdx = (Integer) joinStack.pop();
		} else {
			/*
			 * 子を持たない場合は，スタック先頭の位置
			 * （空なら0）を始点とする．
			 */
				sRowIdx = (joinStack.peek() == null)? 0 : (Integer)joinStack.peek();
		} 
		
		minDepth = Math.min(labelDepth, minDepth);
		logDebug("s,e=" + sRowIdx + "," + eRowIdx + "  d="+labelDepth + ", hasCLD="+hasCLD, 1);
		
		CellRangeAddress crg;
		if (joinCells){
			/*
			 * 転置ありセル結合．
			 */
			if (exchangeRowCol) {

				if(outputBody){
					if (_node.getText() == null || _node.getText().equals("")) {
							int body = 1;
							if (hasCLD) {
								if (body != 0) {
									// For example, a parent at depth 0 with baseCol 1 covering
									// rows 3 to 5 merges rows 3–5 across columns 1–2.
									crg = new CellRangeAddress(sRowIdx, eRowIdx, baseCol + (labelDepth << 1), baseCol + (labelDepth << 1) + body);
									sheet.addMergedRegion(crg);
								}
							} else {
								crg = new CellRangeAddress(eRowIdx, eRowIdx, baseCol + (labelDepth << 1), baseCol + (labelDepth << 1)+body);
								sheet.addMergedRegion(crg);
							}	
					} else {
						if (hasCLD == true && sRowIdx != eRowIdx) {
							crg = new CellRangeAddress(sRowIdx, eRowIdx, baseCol + (labelDepth << 1), baseCol + (labelDepth << 1));
							sheet.addMergedRegion(crg);
							crg = new CellRangeAddress(sRowIdx, eRowIdx, baseCol + (labelDepth << 1) + 1, baseCol + (labelDepth << 1) + 1);
							sheet.addMergedRegion(crg);
						}
					}

				} else {
					if (sRowIdx != eRowIdx){
						if(hasCLD==true){
							crg = new CellRangeAddress(sRowIdx, eRowIdx, baseCol + labelDepth, baseCol + labelDepth);
							sheet.addMergedRegion(crg);
						}
					}
				}
				
			} else {
				
				/*
				 * 転置_無_セル結合．
				 */
				if(outputBody){
					if (_node.getText() == null || _node.getText().equals("")) {
						logDebug("HJOIN Title & Body:  ["+_node.getName()+"] , [" + _node.getText() + "]",1);
						int body = 1;
						if (hasCLD) {
							// Non-transposed: rows come from depth (title row plus body row) and
							// columns from the stacked sibling positions.
							crg = new CellRangeAddress(baseRow + (labelDepth << 1), baseRow + (labelDepth << 1) + body, sRowIdx, eRowIdx);
							sheet.addMergedRegion(crg);
						} else {
							crg = new CellRangeAddress(baseRow + (labelDepth << 1), baseRow + (labelDepth << 1) + body, eRowIdx, eRowIdx);
							sheet.addMergedRegion(crg);
						}
					} else {
						if (hasCLD == true && sRowIdx != eRowIdx) {
							crg = new CellRangeAddress(baseRow + (labelDepth << 1), baseRow + (labelDepth << 1), sRowIdx, eRowIdx);
							sheet.addMergedRegion(crg);
							crg = new CellRangeAddress(baseRow + (labelDepth << 1) + 1,  baseRow + (labelDepth << 1) + 1,
							sRowIdx, eRowIdx);
							sheet.addMergedRegion(crg);
						}
					}

				} else {
				
					if (sRowIdx != eRowIdx){
						if(hasCLD==true){
							crg = new CellRangeAddress(baseRow + labelDepth, baseRow + labelDepth, sRowIdx, eRowIdx);
							sheet.addMergedRegion(crg);
						}
					}
				}
			}
		}
	}
	
    /**
     * Draws a line shape and adds a triangle end to its tail through the underlying drawing XML
     * properties.
     */
    public static void drawArrow(XSSFDrawing patriarch, XSSFClientAnchor anchor, Color color, int strokeWidth) {
        XSSFSimpleShape shape = patriarch.createSimpleShape(anchor);
        styleShape(shape, color, strokeWidth);
        CTShapeProperties sppr;
        CTLineProperties line;
        CTLineEndProperties tail;
         sppr = shape.getCTShape().getSpPr();
         line = sppr.getLn();
             tail = line.addNewTailEnd();
        tail.setType(STLineEndType.TRIANGLE);
    }
	
	/**
	 * Adds one line shape at the anchor and styles it through styleShape with color and stroke
	 * width 1.
	 */
	private static void drawLine(XSSFDrawing drawing, XSSFClientAnchor anchor, Color color, int width) {
		XSSFSimpleShape shape = drawing.createSimpleShape(anchor);

		styleShape(shape, color, 1);
	}
        
	private static void styleShape(XSSFSimpleShape shape, Color color, int width) {
			shape.setShapeType(ShapeTypes.LINE);
			shape.setLineWidth(width);
			shape.setLineStyleColor(color.getRed(), color.getGreen(), color.getBlue());
	}
        	/*C- ----------------------------------------------------
	 *Rect座標をhostRowを基準とするアンカーに変換します。
	 *----------------------------------------------------*/
	public static XSSFClientAnchor toAnchor(Sheet sheet, XSSFDrawing patriarch, Rectangle r, int hostRow, int hostColumn) {
		int[] leftTop     = columnAt(sheet, r.x);
		int[] rightBottom = columnAt(sheet, r.x + r.width);
		int[] topLeft     = rowAt(sheet, r.y + 0);
		int[] bottomRight = rowAt(sheet, 0 + r.y + r.height);

		/*
		 * アンカーを作成．
		 */
		XSSFClientAnchor pt = patriarch.createAnchor(
				leftTop[1],
				topLeft[1],
				
				rightBottom[1],
				bottomRight[1],
				
				leftTop[0] + hostColumn,
				topLeft[0] + hostRow,
				
				rightBottom[0] + hostColumn,
				bottomRight[0] + hostRow);

		return pt;
	}
	
	/*C- ----------------------------------------------------
	 *指定したピクセル値が何列目であるかと，
	 *その列内のオフセット(EMU)を返します．
	 *----------------------------------------------------*/
	private static int[] columnAt (Sheet sheet, int ex){
		int EMU = 9525; // 1ピクセルをEMUに変換
		ex = ex * EMU;
		int defColWidth = 9 * 256;
		int coord = 0;
		int col = 0;
		Row r = sheet.getRow(0);
		if (r == null) { r = sheet.createRow(0); }
		for(; ; col++) {
			if (r.getCell(col) == null) {r.createCell(col); }
			if (sheet.getColumnWidth(col)  == (sheet.getDefaultColumnWidth() << 8) ) {
				sheet.setColumnWidth(col, defColWidth);
			}
			// Integer division drops fractional characters; for example, 2304/256 = 9 characters,
			// which is 72 px or 685800 EMU.
			final int width = ((sheet.getColumnWidth(col) / 256) << 3) * EMU;
			if(ex < coord  + width) break;
			coord = coord + width;
		}
		
		return new int[]{col, ex - coord};
	}

	/*C- ----------------------------------------------------
	 *指定したピクセル値は何行目であるかを返します．
	 *Locale非依存
	 *----------------------------------------------------*/
	private static int[] rowAt (Sheet sheet, int ey){
		int EMU = 9525; // 1ピクセルをEMUに変換
		ey = ey * EMU;
		int coord = 0;
		int row = 0;
		Row r = null;
		for(; ; row++) {
			r = sheet.getRow(row);
			if (r == null) r = sheet.createRow(row);
			if(r.getHeight() == sheet.getDefaultRowHeight()){
				r.setHeightInPoints(13.5f);
			}
			// For example, 13.5 pt (270 twips) is 171450 EMU, so ey = 20 px (190500 EMU) lands in
			// row 1 with offset 19050.
			final int height = (int) ((r.getHeight() / 20D) * 12700D);
			if(ey < coord  +  height) break;
			coord = coord + height;
		}
		
		return new int[]{row, ey - coord};
	}

}
