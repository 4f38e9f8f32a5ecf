/*
 * Writes a TreeViewPanel to an SVG file, and separately holds a start/end pair of CalendarDate
 * values with containment, validity and day-count checks. exportSvg paints the panel into a Batik
 * SVGGraphics2D backed by a new DOM document, sizes the root element from the panel, and streams
 * it as UTF-8 to the named file. The range methods read the two fields directly, so start and end
 * must be non-null before any method other than the getters and setters is called.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import jp.or.solnonia.common.fileopen.timeline.CalendarDate;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SVG出力
**/
public class DateRange {
	/**
	 * パネルをSVG形式でファイル保存します
	 * @param paper 印刷対象となるパネル
	 * @param filename 印刷結果を保存するファイル
	**/
	public static void exportSvg(TreeViewPanel paper, String filename)
	{
		// paper paints from its own origin, so its size defines the SVG size and viewBox.
		Rectangle canvasBounds = new Rectangle(paper.getSize());
		
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
		Document document = domImpl.createDocument(null, "svg", null);

		SVGGraphics2D gen = new SVGGraphics2D(document);
		gen.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Painting has to happen before getRoot, which returns the root element holding the
		// recorded content.
		paper.paintComponent(gen);

		Element root = gen.getRoot();
		
		root.setAttribute("xml:space", "preserve");
		// For an 800x600 panel the root gets width 800, height 600 and viewBox "0 0 800 600",
		// because the rectangle built from a size always has x and y of 0.
		root.setAttribute("width", Integer.toString((int)canvasBounds.getWidth()));
		root.setAttribute("height", Integer.toString((int)canvasBounds.getHeight()));
		root.setAttribute("viewBox", Integer.toString((int)canvasBounds.getX()) + ' '
								  + Integer.toString((int)canvasBounds.getY()) + ' '
								  + Integer.toString((int)canvasBounds.getWidth()) + ' '
								  + Integer.toString((int)canvasBounds.getHeight()));
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(filename);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			OutputStreamWriter out = new OutputStreamWriter(bos, "UTF-8");
			
			// 描画範囲を上半分にクリップ
			gen.clipRect(canvasBounds.x, canvasBounds.y, canvasBounds.width, canvasBounds.height / 2);
			
			// Any failure is only printed. The method returns normally in every case, and the
			// stream is always closed.
			gen.stream(root, out);
			// Closing the writer flushes the buffered output into the file; the finally block
			// closes the file stream again in case an earlier step threw.
			out.close();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (SVGGraphics2DIOException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 *	範囲選択
	**/

	private CalendarDate start = null;
	private CalendarDate end   = null;

	/**
	 * Both ends stay null here, so setRange or both setters must run before containsDate,
	 * containsRange, isValid or getDays.
	 */
	public DateRange()
	{
		this.setRange((CalendarDate)null,
					  (CalendarDate)null);
	}
	
	public DateRange(long start, long end)
	{
		this.setRange(new CalendarDate(start), new CalendarDate(end));
	}

	public void setRange(CalendarDate start, CalendarDate end)
	{
		this.start = start;
		this.end   = end;
	}

	public boolean containsDate(CalendarDate date)
	{
		if ( this.start.isNotAfter(date) && this.end.isNotBefore(date) ) {
			return true;
		}
		return false;
	}

	public boolean containsRange(DateRange date)
	{
		CalendarDate date_start = date.getStart();
		CalendarDate date_end   = date.getEnd();
		
		// Only this start is compared with the other start and this end with the other end; the
		// other range's own order is never checked.
		if ( this.start.isNotAfter(date_start) && this.end.isNotBefore(date_end) ) {
			return true;
		}
		return false;
	}

	public CalendarDate getStart(){
		return start;
	}

	public void setStart(CalendarDate start){
		this.start = start;
	}

	public CalendarDate getEnd(){
		return end;
	}

	public void setEnd(CalendarDate end){
		this.end = end;
	}
	
	public boolean	isStartValid(){
		return start.isValid();
	}
	
	public boolean	isEndValid(){
		return end.isValid();
	}

	public boolean isValid(){
		// The && chain stops at the first false, so start.isNotAfter(end) is only reached when
		// both ends are valid.
		if ( (this.isStartValid() == true) && (this.isEndValid() == true) && (start.isNotAfter(end) == true) ){
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 for an invalid range. Otherwise it divides the difference of the getTime values
	 * by 86,400,000 and truncates toward zero, so ends 36 hours apart (129,600,000) give 1.
	 */
	public int getDays(){
		int days = -1;
		if (this.isValid() == true){
			long sday = getStart().getTime();
			long eday = getEnd().getTime();
			days = (int)((eday-sday)/(24l*60l*60l*1000l));
		}
		return days;
	}

}
