/*
 * Static helpers that edit Word documents through Apache POI and its underlying OOXML beans:
 * restarting a numbering at 1, merging a rectangular block of table cells, aligning a table,
 * giving a cell a solid background fill, and reading a value out of a semicolon-separated style
 * string. The helpers keep no shared state. mergeCells calls setCellShading when it shifts cell
 * contents, and splitStyles builds the array that findStyleValue scans. mergeCells and the style
 * helpers are package-private, so only this package can reach them.
 */
package jp.or.solnonia.common.util.serializers.docx;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;

import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFNum;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJcTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJcTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;

public class TWMWordStyleUtil {
	public static void main(String[] args) {
		
	}
	
	/**
	 * Adds a level-0 override with a start override of 1 to the existing num with this id, so that
	 * list counts again from 1. The num is changed in place and returned, and each call appends
	 * one more override element. If either argument is null, the method returns null and changes
	 * nothing.
	 */
	public static XWPFNum addLevelOverride(XWPFNumbering numbering, BigInteger borrowedNumID) {
		if (numbering==null || borrowedNumID==null) return null;
		
		XWPFNum num = numbering.getNum(borrowedNumID);
		CTNumLvl lvl = num.getCTNum().addNewLvlOverride();
		lvl.setIlvl(BigInteger.ZERO);
		
		CTDecimalNumber startOverride = lvl.addNewStartOverride();
		startOverride.setVal(BigInteger.ONE);
		
		return num;
	}
	

	/**
	 * Marks the cells from row fr to tr and column fc to tc as merged by writing vMerge and hMerge
	 * into each cell's properties. The first row or column gets RESTART and the rest get CONTINUE.
	 * A single row gets no vMerge and a single column gets no hMerge. Example with fr=1, tr=2,
	 * fc=0, tc=1: (1,0) gets v RESTART and h RESTART, (1,1) gets v RESTART and h CONTINUE, (2,0)
	 * gets v CONTINUE and h RESTART, and (2,1) gets v CONTINUE and h CONTINUE.
	 */
	static void mergeCells(XWPFTable tbl, int fr, int fc, int tr,int tc) {
		XWPFTableRow row;
		XWPFTableCell cell; 
		
		CTHMerge hmerge;
		// Stays null when the range has one row, so the vMerge branches below are skipped.
		CTVMerge vmerge = null;

		if (tr<fr) tr = fr; 
		AppEnvironment.logDebug("fromRow="+fr+", toRow="+tr, 1);
		boolean only = (tr==fr);
		for (int row_idx=fr; row_idx<=tr; row_idx++) {
			
			if (!only) {
				vmerge = CTVMerge.Factory.newInstance();
				if (row_idx==fr) {
					vmerge.setVal(STMerge.RESTART);
					AppEnvironment.logDebug("SET ROW MERGE: RESTART to "+row_idx, 1);
				} else {
					AppEnvironment.logDebug("SET ROW MERGE: CONTINUE to "+row_idx, 1);
					vmerge.setVal(STMerge.CONTINUE);
				}
			}
			
			// A negative tc, or one below fc, is clamped to fc, so the inner loop covers that one
			// column.
			if (tc<0 || tc<fc) {
				tc = fc;
				
				AppEnvironment.logDebug("NO COLUMN MERGE at col="+fc, 1);
			}
			AppEnvironment.logDebug("fromCol="+fc+", toCol="+tc, 1);
			
			for(int cell_idx=fc; cell_idx<=tc; cell_idx++) {
				row = tbl.getRow(row_idx);
				cell = row.getCell(cell_idx);
									
				hmerge = null;
				if (fc!=tc) {
					hmerge = CTHMerge.Factory.newInstance();
					if (cell_idx==fc) {
						hmerge.setVal(STMerge.RESTART);
						AppEnvironment.logDebug("SET COL MERGE: RESTART to "+cell_idx, 1);
					} else {
						AppEnvironment.logDebug("SET COL MERGE: CONTINUE to "+cell_idx, 1);
						hmerge.setVal(STMerge.CONTINUE);
					}
				}

				// In every CONTINUE row, before the merge marks are set, the content to the right
				// of the cell is shifted one column right. For col from cell_idx+colsum down to
				// cell_idx+1, cell col-1 is copied into cell col, where colsum is the cell count
				// of row 0. Walking right to left copies each source before it is overwritten.
				if (vmerge!=null && vmerge.getVal()==STMerge.CONTINUE) {
					AppEnvironment.logDebug("move cell content: ("+row_idx+","+cell_idx+") ->("+row_idx+","+(cell_idx+1)+")", 1);					
					List<XWPFTableCell> firstRowCells = tbl.getRow(0).getTableCells();
					int colsum = firstRowCells.size();
					
					XWPFTableRow moverow = tbl.getRow(row_idx);
					
					for (int col = cell_idx+colsum; col>cell_idx ; col--) {
						XWPFTableCell col_to = moverow.getCell(col);
						XWPFTableCell col_from = moverow.getCell(col-1);
						
						// Pairs where either cell is missing are skipped, so the shift ends at the
						// last cell the row has.
						if (col_from==null || col_to ==null) continue;
						
						String cellcol = null;
						CTShd shading;
						if (col_from!=null) {
							CTTc ctCell = col_from.getCTTc();
							if (ctCell.isSetTcPr()) {
								CTTcPr tcpr = ctCell.getTcPr();
								if (tcpr.isSetShd()) {
									shading = tcpr.getShd();
									if (shading.getFill()!=null) {
										cellcol = shading.xgetFill().getStringValue();
									}
								}
							}
						}
						
						AppEnvironment.logDebug("Shift: from:["+col_from.getText()+"]("+(col-1)+") -->to:["+col_to.getText()+"]("+col+") CELLCOL: "+cellcol, 1);

						// Does nothing when cellcol is null, so the target keeps its own fill if
						// the source has none.
						setCellShading(col_to, cellcol);
						
						if (col_from!=null && col_to!=null) {

							List<XWPFParagraph> paras = col_from.getParagraphs();
							for (Iterator<XWPFParagraph> iterator = paras.iterator(); iterator.hasNext();) {
								XWPFParagraph from = iterator.next();
								AppEnvironment.logDebug("from para text:["+from.getText()+"]",1 );
							}
							AppEnvironment.logDebug("move:["+col_from.getText()+"], ["+col_to.getText()+"]", 1);
							
							// Removes index 0 count times because the list shrinks after each
							// removal. This empties the target before the source paragraphs are
							// copied in.
							int count = col_to.getParagraphs().size();
							for (int i=0; i<count; i++) {
								col_to.removeParagraph(0);
							}
							for (Iterator<XWPFParagraph> iterator = paras.iterator(); iterator.hasNext();) {
								XWPFParagraph from = iterator.next();
								
								XWPFParagraph to = col_to.addParagraph();
								AppEnvironment.logDebug("p-text: ["+ to.getText()+"]",1);
								
								CTPPr pdst;
								pdst = to.getCTP().isSetPPr()?to.getCTP().getPPr():to.getCTP().addNewPPr();
								
								// Replaces the new paragraph's properties with the source
								// paragraph's properties, and each run's properties are copied the
								// same way below.
								pdst.set(from.getCTP().getPPr());
								
								List<XWPFRun> runs = from.getRuns();
								for (Iterator<XWPFRun> iterator2 = runs.iterator(); iterator2.hasNext();) {
									XWPFRun run_src = iterator2.next();
									XWPFRun run_dst = to.createRun();

									CTRPr rprd;
									rprd = run_dst.getCTR().isSetRPr()?run_dst.getCTR().getRPr():run_dst.getCTR().addNewRPr();
									rprd.set(run_src.getCTR().getRPr());
									// Copies only the text at position 0 of each source run.
									run_dst.setText( run_src.getText(0) );
								}
							}
							
						}
						
					}
					
				}
				
				
				// Uses the cell fetched before the shift, so the merge marks land on position
				// (row_idx, cell_idx).
				CTTcPr tcpr = cell.getCTTc().getTcPr();
				if (tcpr==null) {
					tcpr = cell.getCTTc().addNewTcPr();
				}
		
				if (vmerge!=null) 
					tcpr.setVMerge(vmerge);
				if (hmerge!=null)
					tcpr.setHMerge(hmerge);
			}
		}
	}
	/**
	 * Maps the TableRowAlign integer straight to the STJcTable value with the same integer. The jc
	 * element is created if the table has none.
	 */
	public static void setTableAlign(XWPFTable tbl, TableRowAlign a) {
		CTTblPr tblPr = tbl.getCTTbl().getTblPr();
		CTJcTable jcTable = tblPr.isSetJc() ? tblPr.getJc() : tblPr.addNewJc();
		jcTable.setVal(STJcTable.Enum.forInt(a.getValue()));
	}

	/**
	 * Gives the cell a solid fill: the pattern is CLEAR, the pattern color is auto and rgb is the
	 * fill. A null rgb changes nothing. Theme fill, shade and tint are removed so they cannot take
	 * the place of the explicit fill. If setting the pattern or fill throws, the stack trace is
	 * printed and the theme attributes are still removed.
	 */
	static void setCellShading(XWPFTableCell tblcell, String rgb) {
		if (rgb==null) return;
		CTShd shading;
		CTTc ctCell = tblcell.getCTTc();
		CTTcPr tcPr = ctCell.isSetTcPr()?ctCell.getTcPr():ctCell.addNewTcPr();
		shading = tcPr.isSetShd()?tcPr.getShd():tcPr.addNewShd();
		shading.setColor("auto");
		try {
			shading.setVal(STShd.CLEAR);
			shading.setFill(rgb);
			AppEnvironment.logDebug("SET CELLBGCOL: ["+tblcell.getText()+"], rgb="+rgb, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (shading.isSetThemeFill()) {
			shading.unsetThemeFill();
		}
		if (shading.isSetThemeFillShade()) {
			shading.unsetThemeFillShade();
		}
		if (shading.isSetThemeFillTint()) {
			shading.unsetThemeFillTint();
		}
	}
	
	/**
	 * Splits on ";" and returns null for null input. For example, "color:red;width:10" gives
	 * ["color:red", "width:10"].
	 */
	static String[] splitStyles(String cellstyle) {
		String[] styles = null;
		if (cellstyle==null) {
			return null;
		}
		styles = cellstyle.split(";");
		return styles;
	}

	/**
	 * Returns the normalized text after the first ":" of the first entry that contains key and has
	 * a non-empty part after a colon. The match is a substring test, so with key "color" the array
	 * ["background-color:#fff", "color:red"] yields the normalized "#fff". Entries such as
	 * "color:" split into one piece and are skipped, and the scan goes on. With "a:b:c" only "b"
	 * is taken. A null array or no match gives null.
	 */
	static String findStyleValue(String[] styles, String key) {
		if (styles==null) {
			return null;
		}
		String values = null;
		
		for(String css: styles) {
			if (css.contains(key)) {
				String[] e = css.split(":");
				if (e.length>1 && e[1]!=null) {
					values = CharTypes.normalize(e[1]);
					break;
				}
			}
		}
		return values;
	}

	public TWMWordStyleUtil() {
		new HashMap<String, Object>();
		new BigInteger("3");
	}
}
