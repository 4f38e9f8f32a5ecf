/*
 * Holds a timeline's tasks, its visible date period and its pixel geometry, and maps dates to x
 * positions for a Painter. setScaleType sets the period's end for the chosen scale, and its start
 * too when the period has none. It then derives dotsPerHour from the bounds width and the period
 * length. toPixels and layoutTask use that rate to place each task inside bounds. The painter
 * reads tasks, period, bounds and scale type from here, while applyColors and repaint only forward
 * to it.
 */
package jp.or.solnonia.common.fileopen.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/**
 * 時系列表示を行うクラス。
 * 
 */
public final class TimelineModel
{
    private List tasks = null;
    private DateRange period = null;
    /**
     * Created once, in initialize, from the initial width and height. setSize leaves it unchanged,
     * and its width drives the scale rate and full-span tasks.
     */
    private Rectangle bounds = null;
    private int width = 0;
    private int height = 0;
    private int columnWidth = 0;
    private int monthWidth = 0;
    private int weekWidth = 0;
    private int dayWidthInt = 0;
    /**
     * Pixel widths derived in setScaleType from the day width; the int fields are truncated
     * copies.
     */
    private double dayWidth = 0.0D;
    /**
     * Horizontal pixels per hour of elapsed time, the only factor toPixels uses.
     */
    private double dotsPerHour = 0.0D;
    private ScaleType scaleType = null;
    private Painter painter = null;
    private Point origin = new Point(0, 0);
    
    /**
     * Stores only width and height; bounds keeps its size from construction, so layout and scale
     * are unaffected.
     */
    public final void setSize(int width, int height)
    {
    	this.width = width;
    	this.height = height;
    }
    
    public final void layoutTasks()
    {
        for (TreeEditor t: (List<TreeEditor>) tasks)
        {
            this.layoutTask(t);
        }
    }
    
    /**
     * Integer division first cuts the delta to whole hours, then the result is multiplied by the
     * rate and truncated to int. For example, 5400000 ms (90 minutes) becomes 1 hour, which gives
     * 10 pixels at 10 dots per hour, not 15. A negative delta gives negative pixels.
     */
    public final int toPixels(long msDelta)
    {
        return (int) (msDelta / 60000L / 60L * dotsPerHour);
    }
    
    /**
     * Writes x, width and height into the task's bounds Rectangle, relative to the period start.
     * It reuses the selected and modified flags as markers: selected when the task runs past the
     * right edge, modified when it begins before the left edge, both when it spans the period. An
     * x of -1 means nothing to draw.
     */
    public final void layoutTask(TreeEditor node)
    {
        long p0x = 0;
        long p1x = 0;
        
        long t0 = 0;
        long t1 = 0;
        
        long leftEdge = 0;
        long rightEdge = 0;
        
        DateRange dr = null;
        MapNode thisNode = null;
        Rectangle r = null;
        Reminder attr = null;
        
        // With an invalid period nothing is changed, so the task keeps its previous bounds and
        // flags.
        if (this.period.isValid() == false)
        {
            Logger.log("Can't calculate date ranges: Bad date range.", 1);
            return;
        }
        
        attr = node.getAttributes();
        thisNode = attr.getNode();
        
        Logger.log("+++++++++++ Calculate  the view rectangle of the task:" + thisNode.getText(), 1);
        Logger.log(attr.toDebugString(), 1);
        
        dr = node.getSize();
        r = node.getBounds();
        
        // its time range in milliseconds
        p0x = dr.getStart().getTime();
        p1x = dr.getEnd().getTime();
        
        // the scope of this timeline view
        leftEdge = this.period.getStart().getTime();
        rightEdge = this.period.getEnd().getTime();

        t0 = p0x - leftEdge;
        t1 = p1x - leftEdge;
        
        // Flags are cleared first so the branches below set only the ones that apply this time.
        node.setSelected(false);
        node.setModified(false);
        
        // For example, at 1 dot per hour a task that starts 2 days after the period start and
        // lasts 1 day gets x = 48 and width = 24.
        if (this.period.containsRange(dr))
        {
            if (dr.isValid())
            {
                long dt = p1x - p0x;
                
                r.x = toPixels(t0);
                r.width = toPixels(dt);
            }
            else
                r.x = -1;
        }
        else if (dr.containsRange(this.period))
        {
            // A task spanning the whole period fills the full bounds width from x 0.
            r.x = 0;
            r.width = this.bounds.width;
            node.setSelected(true);
            node.setModified(true);
        }
        else
        {
            // overlapping cases.
            if (dr.isValid())
            {
                // Both start at -1, so a task with neither end inside the period stays hidden from
                // drawTasks.
                r.x = -1;
                r.width = -1;
                
                // start dot within the range.
                if (dr.isStartValid() && this.period.containsDate(dr.getStart()))
                {
                    // Draws the part from the task's start to the period's right edge.
                    r.x = toPixels(t0);
                    r.width = toPixels(rightEdge - p0x);
                    node.setSelected(true);
                }
                
                // end dot within the range.
                if (dr.isEndValid() && this.period.containsDate(dr.getEnd()))
                {
                    // Draws the part from the period's left edge up to the task's end.
                    r.x = 0;
                    r.width = toPixels(p1x - leftEdge);
                    node.setModified(true);
                }
            }
            else
            {
                // When the range is not valid, a 3-pixel marker is placed at whichever end is
                // valid and falls inside the period; if both qualify, the end marker wins.
                r.x = -1;            	
                // start dot within the range
                if (dr.isStartValid() && this.period.containsDate(dr.getStart()))
                {
                    r.x = toPixels(t0);
                    r.width = 3;
                }
                // end dot within the range.
                if (dr.isEndValid() && this.period.containsDate(dr.getEnd()))
                {
                    r.x = toPixels(t1);
                    r.width = 3;
                }
            }
        }
        
        // Every task that gets past the period check ends with height 2, whichever branch ran.
        r.height = 2;
        
        Logger.log("$$$ Task rect: (x,y,w,h)=(" + r.x + "," + r.y + "," + r.width + "," + r.height + ")", 1);
    }
    
    public TimelineModel()
    {
        // The -1 values select 1000 by 300, and the scale starts as Month.
        this.initialize(-1, -1, ScaleType.Month);
    }
    
    public TimelineModel(int width, int height, ScaleType aScaleType)
    {
        this.initialize(width, height, aScaleType);
    }
    
    private void initialize(int width, int height, ScaleType aScaleType)
    {
        if (this.tasks == null)
            this.tasks = new ArrayList();
        else
            this.tasks.clear();
        
        if (this.period == null)
            this.period = new DateRange();
        
        if (width == -1)
            this.width = 1000;
        else
            this.width = width;
        
        if (height == -1)
            this.height = 300;
        else
            this.height = height;
        
        // Bounds must exist before setScaleType, below, reads its width.
        if (this.bounds == null)
            this.bounds = new Rectangle(0, 0, this.width, this.height);
        
        // This starting rate is replaced when setScaleType recomputes dotsPerHour from the period.
        this.dotsPerHour = 10.0D;
        this.setScaleType(aScaleType);
        this.origin.x = 0;
        this.origin.y = 0;
    }
    
    public final void addTask(TreeEditor aTree)
    {
        this.tasks.add(aTree);
    }
    
    public final List getTasks()
    {
        return this.tasks;
    }
    
    public final boolean clearTasks()
    {
        if (this.tasks == null)
            return false;
        
        this.tasks.clear();
        
        return true;
    }
    
    public final DateRange getPeriod()
    {
        return this.period;
    }
    
    public final Point getOrigin()
    {
        return this.origin;
    }
    
    public final ScaleType getScaleType()
    {
        return this.scaleType;
    }
    
    public final void setScaleType(ScaleType aScale)
    {
        int nCols = 0;
        CalendarDate nowDate = null;
        CalendarDate nowDateStart = null;
        boolean flag = false;
        DateRange dr = null;
        double w = 0.0D;
        double dayW = 0.0D;
        double dots = 0.0f;
        long timeStart = 0;
        
        this.scaleType = aScale;
        w = this.bounds.width;
        
        // start from the current period start, or from now
        dr = this.period;
        nowDate = dr.getStart();
        // flag records whether the period already had a start. If it did, the start is kept and
        // only the end moves; otherwise the start is placed before today by an amount set for each
        // scale.
        if (dr != null && nowDate != null)
        {
            flag = true;
        }
        else
        {
            flag = false;
            nowDate = new CalendarDate();
        }
        
        // Only year, month and day are copied, so any time of day is dropped before offsets are
        // applied.
        nowDateStart = new CalendarDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay());
        Logger.log("nowDateStart: " + nowDateStart.toDateString(), 1);
        
        timeStart = nowDateStart.getTime();
        nCols = 1;
        dr = this.period;
        
        // calculate the range and view options
        switch (aScale)
        {
        	case ThreeYears:
        		// nCols is 3, 2 or 1 for the year scales and stays 1 for the others; its only use
        		// is to divide columnWidth.
        		nCols = 3;
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 15552000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 94608000000L));
        		break;
        	case TwoYears:
        		nCols = 2;
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 10368000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 63072000000L));
        		break;
        	case Year:
        		nCols = 1;
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 5184000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 31536000000L));
        		break;
        	case HalfYear:
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 2592000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 15552000000L));
        		break;
        	case ThreeMonths:
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 1728000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 7776000000L));
        		break;
        	case TwoMonths:
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 864000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 5184000000L));
        		break;
        	case Month:
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart - 864000000L));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 2592000000L));
        		break;
        	case Week:
        		if (flag == false)
        			dr.setStart(new CalendarDate(timeStart));
        		dr.setEnd(new CalendarDate(dr.getStart().getTime() + 604800000L));
        		break;
        	default:
        		break;
        }
        
        // The rate comes from fitting the period into the bounds width. For example, a width of
        // 1000 and a period of 50 days give a dayW of 20 and a dotsPerHour of 20/24, about 0.83.
        dayW = w / dr.getDays();
        dots = (this.dotsPerHour = dayW / 24.0);
        
        // For example, a 1000-pixel width with ThreeYears gives columns of 333 pixels.
        this.columnWidth = (int) ((float) this.bounds.width / nCols);
        this.monthWidth = (int) ((float) dayW * 30.0F);
        this.weekWidth = (int) (dayW * 7.0);
        this.dayWidthInt = (int) dayW;
        this.dayWidth = dayW;
        
        Logger.log("$$$ ScaleType:" + aScale + " , DPH(DotPerHour):" + dots, 1);
        Logger.log("$$$ ViewDateRange : " + dr.getStart().toDateString() + "-" + dr.getEnd().toDateString(), 1);
        Logger.log("$$$ ViewRect : (" + this.bounds.x + "," + this.bounds.y + "," + this.bounds.width + "," + this.bounds.height + ")", 1);
        Logger.log("$$$ (dayWidth, hourWidth) : (" + dayW + "," + dots + ")", 1);
    }
    
    public final Rectangle getBounds()
    {
        return this.bounds;
    }
    
    public final Painter getPainter()
    {
        return this.painter;
    }
    
    public final void setPainter(Painter p)
    {
        this.painter = p;
    }
    
    /**
     * Draws the day, year and month scales, in that order and each in its own color, through the
     * painter; without a painter nothing happens.
     */
    public final void applyColors()
    {
        if (this.painter != null)
        {
            this.painter.drawScale(TimelineColor.DAY, Color.LIGHT_GRAY);
            this.painter.drawScale(TimelineColor.YEAR, Color.RED);
            this.painter.drawScale(TimelineColor.MONTH, Color.ORANGE);
        }
    }
    
    public final void repaint()
    {
        // Redraws only the task labels, not the scales.
        if (this.painter != null)
            this.painter.drawTasks();
    }
}
