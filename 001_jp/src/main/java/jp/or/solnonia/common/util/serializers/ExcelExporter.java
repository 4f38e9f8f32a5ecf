/*
 * Writes a node tree into an XLSX workbook as a grid of title cells and optional body cells, with
 * one tree level per column (or per row) and one leaf per row (or column), optionally beside a
 * drawn timeline. attach reads the layout options from the shell preferences. export then builds a
 * new workbook, counts the tree's depth and leaves in a separate pass, and draws the timeline
 * frame. It then walks the tree again so that shouldVisit writes each node while beforeChildren
 * and afterChildren track the span of slots its children use; column widths, borders and the file
 * write follow. The cursor, grid-size and workbook fields are shared by all these steps, so one
 * export must finish before the next starts, which the synchronized exportWorkbook ensures.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.errors.LayoutException;
import jp.or.solnonia.common.errors.PreferenceException;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.map.MapNode;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;

import lombok.SneakyThrows;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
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

public final class ExcelExporter extends TextTreeSerializer {
	/// #!begin MessageBundle
	private static MessageBundle schedulesView = 
		Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");;
	/// #!end MessageBundle

	/// #!begin FieldMember
	private boolean embedStyleSheet = false;
	private String styleSheetPath = null;
	private boolean embedImageThumb = false;
	/**
	 * Stays 0 unless the preference yields a value other than -1.
	 */
	private int imgThumbMinThreshold = 0;

	private XSSFWorkbook workbook = null;
	private Sheet sheet = null;
	/**
	 * Position along the leaf axis in both layouts: a row index when exchangeRowCol is true, a
	 * column index otherwise.
	 */
	private int rowCursor = 0;
	private int colCursor = 0;
	private int minDepth = 0;
	private int extraCounter = 0; 
	private boolean outputNodeTitle = true;
	private boolean outputNodeBody = true;
	private boolean drawCellLines = false;
	private boolean joinCells = false;
	private boolean outputOnlyTasks = false;
	private boolean useTemplate = false;
	/**
	 * True puts tree depth along columns and leaves along rows; a timeline export forces it on and
	 * restores the preference before writing.
	 */
	private boolean exchangeRowCol = false;
	private boolean timelineEnabled = false;
	private String  insertPositionTextLabel = null;
	private Point   origin = new Point(0,0); 
	/**
	 * Holds rowCursor for each open parent, pushed in beforeChildren and popped in afterChildren.
	 */
	private Stack rowStack = new Stack();
	private CellStyle borderedStyle = null;
	private TimelineModel timeline = null;
	/**
	 * Grid size in columns (treeDepth) and rows (treeWidth) from firstCol/firstRow, with the depth
	 * axis doubled when bodies are output.
	 */
	private int treeDepth, treeWidth;
	/**
	 * Grid origin; only a timeline export sets these (to 1 and 3), otherwise they keep their
	 * current values, 0 in a new instance.
	 */
	private int firstCol;
	private int firstRow;
	/**
	 * Columns left empty between the grid and the timeline drawing.
	 */
	private int spacerRows;
	private int gapOffset;
	private SheetCellContext timelineCtx;
	private ExcelDrawingRenderer timelineWriter;
	private CreationHelper creationHelper		= null;
	/**
	 * Underlined blue style for hyperlink body cells; applyStyle leaves cells with links on it.
	 */
	private XSSFCellStyle linkStyle				= null;
	/**
	 * Reused for every node body, so formatting state passes from one call to the next.
	 */
	private TextSerializer textBuffer			= new TextSerializer();
	/// #!end FieldMember

	/// #!begin User
	public final void setTimeline(TimelineModel timeline) {
		// A non-null model turns on timeline drawing at the next export.
		this.timeline = timeline;
	}
	/// #!end User
	
	public ExcelExporter() {
		reset();
	}

	/** 各種内部変数を初期化します */
	@Override
	public final void reset() {
		super.reset();
	}
	
	/** シェルからプリファレンスを読み込みます */
	@Override
	public final void attach(Shell shell) {
		// Flags are read in order; if a lookup throws, the ones read before it keep their new
		// values and the rest keep their old ones.
		try {
			shell.changeDirectory("/MediaSpecific/Xlsx");
			this.embedStyleSheet = shell.checkAttribute(".", null, "EmbedStyleSheet");
			this.styleSheetPath = shell.getNodeValue("StyleSheetPath");
			this.outputNodeTitle = shell.checkAttribute(".", null, "OutputNodeTitle");
			this.outputNodeBody = shell.checkAttribute(".", null, "OutputNodeBody");
			this.drawCellLines = shell.checkAttribute(".", null, "DrawCellLines");
			this.outputOnlyTasks = shell.checkAttribute(".", null, "OutputOnlyTasks");
			this.exchangeRowCol = shell.checkAttribute(".", null, "ExchangeRowCol");
			this.joinCells = shell.checkAttribute(".", null, "JoinCells");	
			// These two come from the StyleSheetPath child node rather than from the Xlsx node
			// itself.
			this.useTemplate = shell.checkAttribute("./StyleSheetPath", null, "UseTemplate");	
			this.insertPositionTextLabel = shell.getAttribute("./StyleSheetPath", null, "InsertPositionTextLabel");	
			
			shell.changeDirectory("/MediaSpecific/Xlsx/IMG");
			this.embedImageThumb = shell.checkAttribute(".", null, "EmbedImageThumb");
			int inttemp;
			if ((inttemp = shell.getIntAttribute(".", "CreateImgThumbMinTh")) != -1)
				this.imgThumbMinThreshold = inttemp;

		} catch (PreferenceException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final String export(GraphNode rootNode) {
		// Returns null, as exportWorkbook does; the workbook itself goes to target.
		return exportWorkbook(rootNode);
	}

	/** タイムラインを描画します */
	private void drawTimeline(XSSFDrawing drawing, int displayMode, Color color) {
		// Draws one vertical line per month or day strictly between the period's start and end,
		// each with a text label above the grid. displayMode must be MONTH or DAY, since no other
		// case sets date. The first line is one step after the start.
		DateRange	period		= this.timeline.getPeriod();
		CalendarDate one		= period.getStart();
		CalendarDate two		= period.getEnd();
		long start				= one.getTime();
		CalendarDate date		= null;

		switch(displayMode) {
			case TimelineStep.MONTH:
				date 			= one.nextMonth();
				break;
			case TimelineStep.DAY:
				date 			= one.nextDay();
				break;
		}
		
		Logger.log("currentDate=" + date.toDisplayString(), 1);
				
		// Label formats come from the SchedulesView bundle, falling back to the given patterns, in
		// the locale named by Logger.getLanguage().
		SimpleDateFormat sdfDay		= new SimpleDateFormat(
			ExcelExporter.schedulesView.getString(
				"d日", "TimeLineLabels/Day"), new Locale(Logger.getLanguage())
		);
		SimpleDateFormat sdfMonth	= new SimpleDateFormat(
			ExcelExporter.schedulesView.getString(
				"M月", "TimeLineLabels/Month"), new Locale(Logger.getLanguage())
			);
		
		while (date.isAfter(one) && date.isBefore(two)) {
			// Elapsed time since the period start, turned into a pixel offset by the timeline
			// model.
			long t		= (date.getTime() - start);
			int x		= this.timeline.toPixels(t);

			// y, m and d are only logged.
			int y, m, d;
			y	= date.getYear();
			m	= date.getMonth();
			d	= date.getDay();

			// A zero-width rectangle gives a vertical line. Its end row is then set to the row
			// just below the grid, so it spans the grid's full height. The column pad places x=0
			// after the grid's last column plus the spacer column.
			Rectangle container	= new Rectangle(x,0,0,1);
			XSSFClientAnchor anchor = createAnchor(this.sheet, drawing, container, this.firstRow, this.treeDepth + this.firstCol + this.spacerRows);
			anchor.setRow2(this.firstRow + this.treeWidth);

			drawLine(drawing, anchor, color, 1);

			Logger.log("Y/M/D=(" +y +"/" + m + "/"+d+"), x="+x, 1);
			
			switch(displayMode) {
				case TimelineStep.MONTH:
				    // Month label: an 80-pixel box starting 20 pixels left of the line, its top
				    // raised three rows above the grid, so row 0 when firstRow is 3.
				    container	= new Rectangle(x-20,0,80,0);
					anchor = createAnchor(this.sheet, drawing, container, this.firstRow, this.treeDepth + this.firstCol + this.spacerRows);
					anchor.setRow1(this.firstRow - 3);
					
					Date _date			= date.toDate();
					String _value  		= sdfMonth.format(_date);
					XSSFTextBox text	= drawing.createTextbox(anchor);
					text.setWordWrap(false);
					text.setText(_value);

					date = date.nextMonth();
					break;
				case TimelineStep.DAY:
				    // Day label: same box 20 pixels tall, its top two rows above the grid, one row
				    // below the month labels.
				    container	= new Rectangle(x-20,0,80,20);
					anchor		= createAnchor(this.sheet, drawing, container, this.firstRow, this.treeDepth + this.firstCol + this.spacerRows);
					anchor.setRow1(this.firstRow - 2);

					_date		= date.toDate();
					_value  	= sdfDay.format(_date);
					text		= drawing.createTextbox(anchor);
					text.setWordWrap(false);
					text.setText(_value);
					
					date = date.nextDay();
					break;
			}
		}
	}

	@SneakyThrows
	private synchronized String exportWorkbook(GraphNode rootNode) {
		this.skipDuplicates = true;
		this.workbook = new XSSFWorkbook();
		this.creationHelper		= this.workbook.getCreationHelper();
		this.linkStyle			= this.workbook.createCellStyle();

		XSSFFont hlinkFont		= this.workbook.createFont();
		hlinkFont.setUnderline(XSSFFont.U_SINGLE);
		hlinkFont.setColor(IndexedColors.BLUE.getIndex());

		this.linkStyle.setFont(hlinkFont);
				
		/// #!begin InitAttr
		boolean exchangeRowColPref = this.exchangeRowCol;
		// The preference saved just above is restored before writing, because a timeline export
		// forces the exchanged layout.
		this.timelineEnabled = false;
		if (this.timeline != null) {
			this.timelineEnabled = true;
			this.exchangeRowCol = true;
			this.timelineCtx = new SheetCellContext(this);
			// Rows 0 to 2 above the grid hold the month and day labels drawn by drawTimeline.
			this.firstCol = 1;
			this.firstRow = 3;			
			this.timelineWriter = new ExcelDrawingRenderer();
		}

		// rowCursor starts at the first leaf slot: a row in the exchanged layout, a column
		// otherwise.
		this.rowCursor = (exchangeRowCol ? this.firstRow : this.firstCol);
		this.colCursor = (exchangeRowCol ? this.firstCol : this.firstRow);
		
		/// #!end InitAttr
		/// #!begin PreProcess
		rowStack.clear();

		// Thin black borders with wrapping; after the traversal it goes to every grid cell without
		// a link.
		this.borderedStyle = workbook.createCellStyle();
		this.borderedStyle.setBorderTop(BorderStyle.THIN);
		this.borderedStyle.setBorderBottom(BorderStyle.THIN);
		this.borderedStyle.setBorderLeft(BorderStyle.THIN);
		this.borderedStyle.setBorderRight(BorderStyle.THIN);
		this.borderedStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		this.borderedStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		this.borderedStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		this.borderedStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		this.borderedStyle.setWrapText(true);
		this.borderedStyle.setAlignment(HorizontalAlignment.LEFT);
		this.borderedStyle.setVerticalAlignment(VerticalAlignment.CENTER);
				
		this.sheet = workbook.createSheet();
		/// #!end PreProcess
		/// #!begin MeasureDepth
		TreeExtent range	= new TreeExtent();
		// A separate DepthCounter pass over the same view, with duplicates skipped and no filter,
		// finds the maximum depth and leaf count before any cell is written, because the grid size
		// and timeline frame depend on them.
		TreeRenderer v = new DepthCounter();
		v.skipDuplicates	= true;
		v.duplicateMode		= false;
		v.filterMode		= FilterMode.NoFilter;
		v.setView(this.diagramView);
		v.traverse(rootNode, 0);

		/// #!begin GetDepth
		range.depth			= v.maxDepth;
		range.endChildSum	= v.leafCount;
		// Example: depth 3 and 5 leaves, exchanged, with bodies, give treeDepth 3<<1 = 6 columns
		// (title and body per level) and treeWidth 5 rows. Without exchange the result is
		// treeDepth 5 columns and treeWidth 6 rows.
		this.treeDepth = (this.exchangeRowCol ? range.depth : range.endChildSum);
		this.treeWidth = (this.exchangeRowCol ? range.endChildSum : range.depth);
		if (this.outputNodeBody) {
			if (this.exchangeRowCol)
				this.treeDepth <<= 1;
			else
				this.treeWidth <<= 1;
		}
		
		if (this.timelineEnabled && this.exchangeRowCol) {
			this.spacerRows		= 1;
			this.gapOffset		= 0;
			XSSFDrawing drawing	= (XSSFDrawing)this.sheet.createDrawingPatriarch();
			// Two horizontal lines as wide as the timeline, one at the grid's first row and one at
			// the row just below its last, both right of the grid and spacer.
			Rectangle bounds	= new Rectangle(0,0,this.timeline.getBounds().width,0);
			
			XSSFClientAnchor startLine	= createAnchor(
				this.sheet, drawing, bounds, this.firstRow + this.treeWidth, this.treeDepth + this.firstCol + this.spacerRows
			);
			XSSFClientAnchor endLine	= createAnchor(this.sheet, drawing, bounds, this.firstRow, this.treeDepth + this.firstCol + this.spacerRows);
			
			drawLine(drawing, startLine, Color.BLACK, 1);
			drawLine(drawing, endLine, Color.BLACK, 1);

			// Gray month lines with labels on row firstRow-3, then orange day lines with labels
			// one row lower.
			drawTimeline(drawing, TimelineStep.MONTH, Color.GRAY);
			drawTimeline(drawing, TimelineStep.DAY, Color.ORANGE);
			
		}
		/// #!end GetDepth
		/// #!end MeasureDepth
		traverse(rootNode, 0);
		/// #!begin PostProcess
		// Set column sizes
		ArrayList cellSizes		= new ArrayList();
		// Per column pair: title lengths capped at 15 and body lengths capped at 25.
		ArrayList cellSizesEx	= new ArrayList();
		Row row					= null;
		Cell cell				= null; 
		Logger.log("Tree (depth, endChildSum)=("+range.depth+","+range.endChildSum+")", 1);
		// Steps over title columns: every other column when bodies sit beside titles in the
		// exchanged layout. Only rows inside the grid are scanned.
		for (int i=0; i < this.treeDepth; i += (this.outputNodeBody && this.exchangeRowCol) ? 2 : 1) {
			
			for (int r=0; r < this.treeWidth; r++) {							
				if ((row = this.sheet.getRow(r+this.firstRow)) != null) {
					if ((cell = row.getCell(i+this.firstCol)) != null) {
						String value	= cell.getStringCellValue();
						int size		= value.length();
						cellSizes.add(new Integer(Math.min(size, 15)));
					}
					if (this.outputNodeBody && (cell = row.getCell(i+this.firstCol+1)) != null) {
						String value	= cell.getStringCellValue();
						int size		= value.length();
						cellSizesEx.add(new Integer(Math.min(size, 25)));
					}
				}
			}
			int fittingSize = 0;
			/* Fitting */
			if (cellSizes.size() > 1) {
				Collections.sort(cellSizes);
				int lastIndex	= cellSizes.size();
				// Width is the median capped length times 700. Example: lengths 3, 8 and 40 cap to
				// 3, 8, 15, and index 3/2 = 1 gives 8, so width 5600. A median of 0 falls back to
				// the largest length, and fewer than two samples give 2100.
				fittingSize		= (Integer)cellSizes.get(lastIndex / 2);// Mid

				if (fittingSize <= 0)
					fittingSize = (Integer)cellSizes.get(lastIndex-1);// Last

				this.sheet.setColumnWidth(i+this.firstCol, fittingSize*700);
			} else {
				this.sheet.setColumnWidth(i+this.firstCol, 2100);
			}
			Logger.log("[[[ SET COLUMN="+i+" WIDTH="+this.sheet.getColumnWidth(i+this.firstCol), 1);
			Logger.log("Fitting Column Size... at " + i + " size=" + fittingSize, 1);
			cellSizes.clear();

			// The body column beside each title column gets the same median rule over cellSizesEx.
			if (this.outputNodeBody) {
				fittingSize = 0;
				if (cellSizesEx.size() > 1) {
					Collections.sort(cellSizesEx);
					int lastIndex	= cellSizesEx.size();
					fittingSize		= (Integer)cellSizesEx.get(lastIndex / 2);// Mid
	
					if (fittingSize <= 0)
						fittingSize = (Integer)cellSizesEx.get(lastIndex-1);// Last
	
					this.sheet.setColumnWidth(i+this.firstCol+1, fittingSize*700);
				} else {
					this.sheet.setColumnWidth(i+this.firstCol+1, 2100);
				}
				Logger.log("[[[ SET COLUMN="+i+" WIDTH="+this.sheet.getColumnWidth(i+this.firstCol+1), 1);
				Logger.log("Fitting Column Size... at " + i + " size=" + fittingSize, 1);
				cellSizesEx.clear();
			}
		}
		
		// Inclusive grid bounds: treeWidth rows from firstRow and treeDepth columns from firstCol.
		CellRangeAddress cells = new CellRangeAddress(
			this.firstRow, this.firstRow + this.treeWidth - 1,
			this.firstCol, this.firstCol + this.treeDepth - 1
		);
				
		// Creates every missing row and cell in the grid so the whole grid, empty slots included,
		// gets borders. Link cells keep their link style.
		applyStyle(this.sheet, cells, this.borderedStyle);

		// Examine if cell has style
		for (int r=0; r < treeWidth; r++) {
			// Any grid cell still reporting no style gets the bordered one.
			if ((row = this.sheet.getRow(r+this.firstRow)) != null) {
				for (int c=0; c < treeDepth; c++) {
					if ((cell = row.getCell(c+this.firstCol)) != null) {
				 		XSSFCellStyle style = ((XSSFCell)cell).getCellStyle();
				 		if (style == null)
				 			cell.setCellStyle(this.borderedStyle);
				 	}
				}
			}
		}
				
		/// #!end PostProcess
		this.exchangeRowCol = exchangeRowColPref;
		// exchangeRowCol has been restored just above, so the next export starts from the user's
		// preference.
		Logger.log("exportPath=" + target, 1);
		if (target != null) {
			// try-with-resources closes the stream even when write throws; with a null target
			// nothing is written.
			try (FileOutputStream workbookFile = new FileOutputStream(target)) {
				this.workbook.write(workbookFile);
				workbookFile.flush();
			}
		}
	
		return null; 
	}

	/** Applies the style to every cell without a hyperlink in the range, creating missing rows and cells */
	private static void applyStyle(
		Sheet sheet, CellRangeAddress address, CellStyle style) {
		
		// Row and column bounds are both inclusive.
		for (int rowNum = address.getFirstRow();
				rowNum <= address.getLastRow(); rowNum++ ) {
         	Row row = sheet.getRow(rowNum);
         	if (row == null)
         		row = sheet.createRow(rowNum);
         	for (int cellNum = address.getFirstColumn();
         			cellNum <= address.getLastColumn(); cellNum++) {
         		Cell cell = row.getCell(cellNum);
         		if(cell == null) 
         			cell = row.createCell(cellNum);
         		if (cell.getHyperlink() == null)
         			cell.setCellStyle(style);
         	}
		}
	}

	/**
	 * Writes one node's title and body cells at the current cursor and, with a timeline, hands
	 * scheduled nodes to the drawing renderer. Returns true for comment nodes when comment output
	 * is off, and false for data model trees with a valid query string, both before anything is
	 * written. Every other node returns false after being written.
	 */
	@Override
	public final boolean shouldVisit(GraphNode node, int depth) {
		boolean terminate = false;
		
		if (this.outputCommentTree == false) {
			if (node.isComment())
				return true;
		}
		Logger.log("#Depth=" + depth, 1);
		
		passesDepthFilter(depth);
		MapNode var		= (MapNode)node.getContent();
		String nodeText	= var.getTitle();
		String childText= var.getBody();

		// With task info on, withSectionNumber rewrites the body before formatting.
		if (this.outputTaskInfo)
			childText	= withSectionNumber(childText, var);
	
		if (	 	childText != null
				 	&& !childText.equals("") 
					&& !var.isRawText() ) {

			// Non-empty, non-raw bodies are reformatted through the shared textBuffer with padding
			// ' ', 1, 80; raw text is written unchanged.
			TextSerializer ser = textBuffer;
			ser.setPadding(' ', 1, 80);
			ser.begin(childText);
			childText = ser.getOutput();
		}

		if (var.isDataModelTree() && ((DataModelTree)var).isValidQueryString())
			return false; 

		Row row = null;
		Cell cell = null;
		int	lastDepth	= depth;
		
		// When the siblingIndexes entry at depth-1 is 0, the node shares the slot at rowCursor;
		// any other value moves rowCursor on by one. Example, exchanged: root A with children B
		// (entry 0) and C (entry 1) puts A and B on row firstRow and C on firstRow+1. Depth 0
		// never moves the cursor.
		if (depth != -1 && lastDepth > 0) {
			lastDepth--;
			int n = ((Integer)this.siblingIndexes.get(lastDepth)).intValue();
			Logger.log(n +"("+depth+"):" + nodeText, 1);
			if (n == 0){
				row = this.sheet.getRow(this.rowCursor);
				if (row == null) {
					row = this.sheet.createRow(this.rowCursor);
				}					
			} else {
				this.rowCursor++;
				if (this.exchangeRowCol)					
					row = this.sheet.createRow(this.rowCursor);							
				else
					this.colCursor++;
			}
		}

		int startIndex = this.exchangeRowCol ? this.firstCol : this.firstRow; 

		// Output Node title
		if (this.outputNodeTitle) {
			// Exchanged: the title goes on row rowCursor at column startIndex + depth, or
			// startIndex + 2*depth when bodies take the next column, so depth 2 with bodies and
			// firstCol 1 gives column 5.
			if (this.exchangeRowCol) {
				if (row == null)
					row = this.sheet.createRow(this.rowCursor);

				if (this.outputNodeBody)
					cell = row.createCell(startIndex+(depth<<1));
				else
					cell = row.createCell(startIndex+depth);
			} else {
				// Otherwise depth selects the row and rowCursor the column, with the same
				// doubling: a depth-1 title with bodies sits on row firstRow+2 and its body on
				// firstRow+3.
				int j = startIndex+depth; 
				if (this.outputNodeBody)
					j = startIndex+(depth<<1);

				Row row2 = this.sheet.getRow(j);
				if (row2 == null)
					row2 = this.sheet.createRow(j);
				
				cell = row2.getCell(this.rowCursor);
				if (cell == null)
					cell = row2.createCell(this.rowCursor);
			}
			cell.setCellValue(nodeText);
		}
		
		if (this.outputNodeBody && childText != null) {
			int j;
			if (this.exchangeRowCol)
				j = this.rowCursor;
			else
				j = startIndex + (depth<<1) + 1;
			
			Row row2 = this.sheet.getRow(j);
			if (row2 == null)
				row2 = this.sheet.createRow(j);
			// A non-null URI turns the body cell into a URL hyperlink.
			String uri =  DataModelTree.getLinkUri(var);
			if (this.exchangeRowCol) {			
				// An empty body still creates this cell but leaves it blank.
				Cell bodyCell = row2.createCell(startIndex+(depth<<1)+1); // Body
				if (!childText.equals("")) {
					if (uri != null) {
						// The text is set before the link, so it stays even when setAddress
						// rejects the address.
						bodyCell.setCellValue(childText);
						
						XSSFHyperlink hyperlink = (XSSFHyperlink)this.creationHelper.createHyperlink(HyperlinkType.URL);
						try{
							hyperlink.setAddress(uri);
							bodyCell.setHyperlink(hyperlink);
							bodyCell.setCellStyle(this.linkStyle);
						}catch(IllegalArgumentException iae){
							// An invalid address leaves the cell without a link
						}
					} else
						bodyCell.setCellValue(childText);
				}		
			} else if (!childText.equals("")) {
				// Row j was fetched or created above, so bodyRow is not null here.
				Row bodyRow = this.sheet.getRow(j);
				cell = bodyRow.getCell(this.rowCursor);
				if (cell == null)
					cell = bodyRow.createCell(this.rowCursor);
	
				if (uri != null) {
					cell.setCellValue(childText);
					
					XSSFHyperlink hyperlink = (XSSFHyperlink)this.creationHelper.createHyperlink(HyperlinkType.URL);
					try{
						hyperlink.setAddress(uri);
						cell.setHyperlink(hyperlink);
						cell.setCellStyle(this.linkStyle);
					}catch(IllegalArgumentException iae){
						// An invalid address leaves the cell without a link
					}
				} else
					cell.setCellValue(childText);
			}
		}

		// A timeline forces the exchanged layout, so here cell is the title cell, or null when
		// titles are off.
		if (this.timelineEnabled) {
			if (Reminder.isScheduled((MapNode)var)) {
				
				try {
					TreeEditor pos	= new TreeEditor((MapNode)var);
					
					this.timeline.layoutTask(pos);
			
					// Every context field is cleared first, so nothing from the previous node
					// carries over; lastRow and lastCol stay -1.
					this.timelineCtx.startCol	= -1;
					this.timelineCtx.leftMargin	= -1;
					this.timelineCtx.startRow	= -1;
					this.timelineCtx.rightMargin= -1;
					this.timelineCtx.endCol		= -1;
					this.timelineCtx.baseOffset	= -1;
					this.timelineCtx.sheet		= null;
					this.timelineCtx.lastRow	= -1;
					this.timelineCtx.lastCol	= -1;
					this.timelineCtx.bounds		= null;
					this.timelineCtx.bounds		= pos;
					this.timelineCtx.sheet		= this.sheet;
					this.timelineCtx.cell		= cell;
					this.timelineCtx.leftMargin	= firstCol;
					this.timelineCtx.startCol	= this.firstRow;
					this.timelineCtx.rightMargin= this.spacerRows;
					this.timelineCtx.startRow	= 0;
					this.timelineCtx.baseOffset	= this.treeDepth;
					this.timelineCtx.endCol		= this.treeWidth;
					this.timelineWriter.setContext(this.timelineCtx);
					
					Rectangle bounds	= pos.getBounds();
					
					// The renderer runs only when the laid-out bounds have an x other than -1.
					if (this.exchangeRowCol) {
						if (bounds.x != -1) {
							this.timelineWriter.drawShape(0, 0, 0, 0, 0, null);
							this.timelineWriter.drawText(0, 0, null, null);
						}
					}
					
				} catch (LayoutException e) {
					// A layout failure is printed, the node's cells stay written and the export
					// goes on.
					e.printStackTrace();
				}
			}
		}
		if (node.isLoaded() == false)
			((ContentNode)node).load();
				
		this.processedNodes.add((MapNode)node.getContent());

		return terminate;
	}

	/** 対象ノードの子を解析する直前に呼びだれます */
	@Override
	public final void beforeChildren() {
		// Records the leaf slot reached before this node's children are written.
		this.rowStack.push(new Integer(this.rowCursor));
	}

	/** 対象ノードの子を解析する直後に呼びだれます */
	@Override
	public final void afterChildren(GraphNode node, int depth) {
		// s is the slot the node itself used and e the last slot its children reached; when they
		// are equal, every child shared the node's slot and nothing is merged.
		int s = ((Integer)this.rowStack.pop()).intValue();
		int e = this.rowCursor;

		this.minDepth = Math.min(depth, this.minDepth);

		if (s == e)
			return;

		Logger.log("s,e=" + s + "," + e + "  d=" + depth, 1);
		// The node's title cell, and its body cell when bodies are output, are merged across s..e
		// along the leaf axis. Example: exchanged with bodies, depth 1, firstCol 1, s 3, e 5
		// merges rows 3-5 in columns 3 and 4.
		if (this.joinCells) {
			if (this.exchangeRowCol) {
				if (this.outputNodeBody) {
					this.sheet.addMergedRegion(new CellRangeAddress(s, e, this.firstCol+(depth<<1), this.firstCol+(depth<<1)));
					this.sheet.addMergedRegion(new CellRangeAddress(s, e, this.firstCol+(depth<<1)+1, this.firstCol+(depth<<1)+1));
				} else
					this.sheet.addMergedRegion(new CellRangeAddress(s, e, this.firstCol+(depth), this.firstCol+depth));
			} else {
				if (this.outputNodeBody) {
					this.sheet.addMergedRegion(new CellRangeAddress(this.firstRow+(depth<<1), this.firstRow+(depth<<1), s, e));
					this.sheet.addMergedRegion(new CellRangeAddress(this.firstRow+(depth<<1)+1, this.firstRow+(depth<<1)+1, s, e));
				} else
					this.sheet.addMergedRegion(new CellRangeAddress(this.firstRow+(depth), this.firstRow+depth, s, e));						
			}
		}
	}

	/** Draws an arrow-headed line at the given anchor */
	public static void drawArrow(XSSFDrawing drawing, XSSFClientAnchor anchor, Color color, int width) {
		// Same line as drawLine, plus a triangle head at the tail end of the outline.
		XSSFSimpleShape shape = drawing.createSimpleShape(anchor);
		ExcelExporter.styleShape(shape, color, width);
		CTShapeProperties shapeProp			= shape.getCTShape().getSpPr();     
		CTLineProperties prop				= shapeProp.getLn();    
		CTLineEndProperties properties 		= prop.addNewTailEnd();    
		properties.setType(STLineEndType.Enum.forString("triangle"));
	}
	
	private static void drawLine(XSSFDrawing drawing, XSSFClientAnchor anchor, Color color, int width) {
		// A straight line shape with no line ends, styled with stroke width 1.
		XSSFSimpleShape shape = drawing.createSimpleShape(anchor);
		ExcelExporter.styleShape(shape, color, 1);
	}
		
	private static void styleShape(XSSFSimpleShape shape, Color color, int width) {
		shape.setShapeType(1); // line shape
		shape.setLineWidth(width);
		shape.setLineStyleColor(color.getRed(), color.getGreen(), color.getBlue());
	}
	
	/** Retrieve Workbook location with pixel-level coordinates */
	public static XSSFClientAnchor createAnchor(Sheet sheet, XSSFDrawing drawing, Rectangle location, int initRow, int pad) {
		// Converts a pixel rectangle into a cell anchor: each edge becomes a column or row index
		// plus an EMU offset inside it, then pad shifts the columns and initRow the rows. Only the
		// second corner uses width and height. Measurement uses the sheet's own columns and rows
		// counted from index 0.
		int[] cols1	= locateColumn(sheet, location.x);
		int[] cols2	= locateColumn(sheet, location.x + location.width);
		int[] rows1	= locateRow(sheet, location.y);
		int[] rows2	= locateRow(sheet, location.y + location.height);
		
		return drawing.createAnchor(cols1[1], rows1[1], cols2[1], rows2[1], cols1[0]+pad, rows1[0] + initRow, cols2[0]+pad, rows2[0] + initRow);
	}

	private static int[] locateColumn(Sheet sheet, int cellX) {
		// At 9525 EMU per pixel, walks columns from 0 until the position falls inside one,
		// returning that column and the offset into it. It creates row 0 and its cells and resets
		// default-width columns to 2304, changing the sheet. Example: at 2304 each column is 9*8 =
		// 72 px, or 685800 EMU, so x=100 (952500 EMU) gives column 1 at offset 266700.
		int position		= cellX * 9525;/* to target coordination */
		int offset			= 0;
		int targetIndex1	= 0;
		int targetIndex2	= 0;

		Row row	= sheet.getRow(0);
		
		if (row == null)
			row	= sheet.createRow(0);
		
		for (int i=0; ; i++) {
			if (row.getCell(i) == null)
				row.createCell(i);
			
			if (sheet.getColumnWidth(i) == sheet.getDefaultColumnWidth()<<8)
				sheet.setColumnWidth(i, 2304);

			int cellWidth	= ((sheet.getColumnWidth(i)/256) << 3) * 9525;// to target coordination

			if (position < offset + cellWidth) {
				targetIndex1	= i;
				targetIndex2	= position - offset;
				break;
			}
			offset += cellWidth;
		}
		return new int[]{targetIndex1, targetIndex2};
	}

	private static int[] locateRow(Sheet sheet, int cellY) {
		// Same walk over rows: heights are in twentieths of a point, at 12700 EMU per point.
		// Missing rows are created and default-height rows set to 13.5 pt (171450 EMU). Example:
		// y=20 is 190500 EMU, giving row 1 at offset 19050.
		int position		= cellY * 9525; /* to target coordination */
		int offset			= 0;
		int targetIndex1	= 0;
		int targetIndex2	= 0;

		for (int j=0; ; j++) {
			Row row = sheet.getRow(j);
			if (row == null)
				row = sheet.createRow(j);
					
			if (row.getHeight() == sheet.getDefaultRowHeight())
				row.setHeightInPoints((float)13.5);
	
			int rowHeight = (int)(((row.getHeight() / (double)20) * 12700));/* to target coordination */

			if (position < offset + rowHeight) {
				targetIndex1	= j;
				targetIndex2	= position - offset;
				break;
			}
			offset += rowHeight;
		}
		return new int[]{targetIndex1, targetIndex2};
	}
}
