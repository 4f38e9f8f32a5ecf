/*
 * Draws a TimelineModel onto a drawing surface. The concrete subclass supplies the text, line and
 * font primitives, and this class decides where ticks, scale labels and task labels go. drawScale
 * walks calendar ticks between the model's period start and end and turns elapsed time into x
 * offsets with model.toPixels. drawTasks lays out each task through the model, then draws its
 * label and underline one row apart. Every position is shifted by this view's own origin, which is
 * separate from the model's origin.
 */
package jp.or.solnonia.common.fileopen.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/**
 * Base class that draws the timeline scales and the task labels.
 */
public abstract class AbstractTimelineView implements Painter
{
    private static MessageBundle schedulesViewLabel = Logger.getContext().getResources().getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");
    
    private TimelineModel model = null;
    /**
     * Offset added to every drawn coordinate. getOrigin returns this same Point, so a caller that
     * changes it moves later drawing too.
     */
    private Point origin = new Point(0, 0);
    /**
     * Vertical step between task label rows in drawTasks; drawScale does not use it.
     */
    private int rowHeight = 40;
    /**
     * Formats task dates in labels. The pattern text comes from the schedules bundle ("M/d" is
     * passed with the key), and the locale follows the logger's language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(schedulesViewLabel.getText("M/d", "TaskLabels/PeriodDateFormat"), new Locale(Logger.getLanguage())); 
    
    public AbstractTimelineView()
    {
        
    }
    
    public AbstractTimelineView(TimelineModel newModel)
    {
        this.model = newModel;
    }
    
    @Override
    public final void setOrigin(int ox, int oy)
    {
        this.origin.x = ox;
        this.origin.y = oy;
    }
    
    @Override
    public final Point getOrigin()
    {
        return this.origin;
    }
    
    @Override
    public final void resetRowHeight(int newRh)
    {
        this.rowHeight = newRh;
    }
    
    @Override
    public final int getRowHeight()
    {
        return this.rowHeight;
    }
    
    @Override
    public final void drawScale(int aScale, Color color)
    {
        String s = null;
        
        DateRange range = null;
        CalendarDate start = null;
        CalendarDate end = null;
        CalendarDate currentDate = null;
        
        Rectangle bounds = null;
        long sPosition = 0;
        
        SimpleDateFormat yearFormat = null;
        SimpleDateFormat monthFormat = null;
        SimpleDateFormat dayFormat = null;
        float fontSize = 0.0F;
        
        if (model == null)
            return;
        
        range = model.getPeriod();
        start = range.getStart();
        end = range.getEnd();
        sPosition = start.getTime();
        currentDate = null;
        bounds = model.getBounds();
        ScaleType scaleType = model.getScaleType();
        // aScale minus one indexes ScaleSwitchMap.cases, so aScale must be at least 1. That entry
        // picks year, month or day ticks both in this switch and in the one inside the loop.
        switch (ScaleSwitchMap.cases[aScale - 1])
        {
            case 1:  // yrsScale
                // The first tick is one step after the period start, so the start itself never
                // gets a line.
                currentDate = start.nextYear();
                break;
            case 2:  // monthScale
                currentDate = start.nextMonth();
                break;
            case 3:  // dayScale
                // For the year-level scale types, day ticks return here, so those views get no day
                // lines or labels.
                if (scaleType == ScaleType.Year || scaleType == ScaleType.ThreeYears || scaleType == ScaleType.TwoYears)
                    return;
                currentDate = start.nextDay();
                break;
            default:
                break;
        }
    
        Logger.log("currentDate=" + currentDate.toDateString(), 1);
        
        dayFormat = new SimpleDateFormat(schedulesViewLabel.getText("d日", "TimeLineLabels/Day"), new Locale(Logger.getLanguage()));
        monthFormat = new SimpleDateFormat(schedulesViewLabel.getText("M月", "TimeLineLabels/Month"), new Locale(Logger.getLanguage()));
        yearFormat = new SimpleDateFormat(schedulesViewLabel.getText("yy年", "TimeLineLabels/Year"), new Locale(Logger.getLanguage()));
        
        // Both bounds are exclusive: ticks stop at the first date that is not strictly before the
        // period end.
        while (currentDate.isAfter(start) && currentDate.isBefore(end))
        {
            long dt = 0;
            int si = 0;
            int yr_i = 0;
            int mn_i = 0;
            int dy_i = 0;
            int labelX = 0;
            int labelY = 0;
            
            // The x offset is elapsed time since the period start, converted by the model. For
            // example, at 10 dots per hour a tick one day after the start lands 240 pixels right
            // of the origin.
            dt = currentDate.getTime() - sPosition;
            si = this.model.toPixels(dt);
            
            yr_i = currentDate.getYear();
            mn_i = currentDate.getMonth();
            dy_i = currentDate.getDay();
            
            // Each tick line runs from 20 pixels above the origin down to the bottom of the model
            // bounds, so it crosses the whole task area.
            this.drawLine(this.origin.x + si, this.origin.y - 20, this.origin.x + si,
                    this.origin.y + bounds.height, 1, color);
            
            Logger.log("Y/M/D=(" + yr_i + "/" + mn_i + "/" + dy_i + "), x=" + si, 1);
            
            // Labels start 10 pixels left of and above the tick. Each scale then raises its label
            // by its own amount (90 for years, 70 for months, 30 for days), so the three label
            // rows sit at different heights.
            labelY = this.origin.y - 10;
            labelX = this.origin.x - 10;
            
            switch (ScaleSwitchMap.cases[aScale - 1])
            {
                case 1:  // yrsScale
                    s = yearFormat.format(currentDate.toDate());
                    
                    fontSize = this.getFontSize();
                    // The font is enlarged by 20 percent only for this label and restored right
                    // after, so later text keeps the caller's size; month labels do the same with
                    // 10 percent.
                    this.setFontSize(fontSize * 1.2F);
                    drawText(labelX + si, labelY - 90, s, Color.BLACK);
                    this.setFontSize(fontSize);
                    currentDate = currentDate.nextYear();
                    
                    break;
                case 2:  // monthScale
                    s = monthFormat.format(currentDate.toDate());
                    
                    fontSize = this.getFontSize();
                    this.setFontSize(fontSize * 1.1F);
                    this.drawText(labelX + si, labelY - 70, s, Color.BLACK);
                    this.setFontSize(fontSize);
                    currentDate = currentDate.nextMonth();
                    break;
                case 3:  // dayScale
                    s = dayFormat.format(currentDate.toDate());
                    this.drawText(labelX + si, labelY - 30, s, Color.BLACK);
                    currentDate = currentDate.nextDay();
                    break;
                default:
                    break;
            }
            
            // Called once per drawn tick, after its label.
            this.advanceRow();
        }
        
    }
    
    
    /**
     * paint task labels aligned with scales.
     */
    @Override
    public final void drawTasks()
    {
        List v;
        int y = 0;
        int x = 0;
        int startRow = 0;
        
        if ((v = model.getTasks()).size() <= 0)
            return;
        
        // startRow grows only for tasks that are drawn, so skipped tasks leave no empty row.
        startRow = 0;
        y = model.getOrigin().y;
        x = model.getOrigin().x;
        Logger.log("sx,sy=" + x + "," + y + "  ox,oy=" + this.origin.x + "," + this.origin.y, 1);
        
        for (TreeEditor t:(List<TreeEditor>) v)
        {
            Rectangle r = null;
            
            // Layout runs before bounds are read because layoutTask writes x and width into the
            // task's bounds and resets its flags.
            this.model.layoutTask(t);
            
            r = t.getBounds();
            // An x of -1 is layoutTask's marker for a task with nothing to show in the period.
            if (r.x == -1)
                // not drawable
                continue;
            
            // the label of this item
            String s = formatTaskLabel(t);
            this.drawText(this.origin.x + r.x, this.origin.y + startRow, s.toString(), Color.BLACK);
            
            // layoutTask sets the selected flag when a valid task starts inside the period or
            // spans it whole; those tasks get a solid underline, and all others get a dotted one
            // in the same color.
            if (t.getSelected())
                this.drawLine(this.origin.x + r.x, this.origin.y + startRow, this.origin.x + r.x + r.width,
                        this.origin.y + startRow, 2, new Color(64, 64, 255));
            else
                this.drawDottedLine(this.origin.x + r.x, this.origin.y + startRow, this.origin.x + r.x + r.width,
                        this.origin.y + startRow, 2, new Color(64, 64, 255));
            
            startRow += this.rowHeight;
        }
        
    }
    
    /**
     * With the M/d pattern this builds labels like "3/5 - 3/7  Report (draft) , 40%". Equal dates
     * collapse into one, as in "3/5 Report". An invalid date becomes empty text, so a task with
     * both ends invalid gets " Report".
     */
    public final String formatTaskLabel(TreeEditor task)
    {
        DateRange range = task.getSize();
        MapNode data = task.getModel();
        
        String st = "";
        String et = "";
        
        CalendarDate ds = range.getStart();
        if (ds.isValid())
            st = dateFormat.format(ds.toDate());
        
        CalendarDate de = range.getEnd();
        if (de.isValid())
            et = dateFormat.format(de.toDate());
        
        StringBuilder s = new StringBuilder();
        
        if (st.equals(et))
            s.append(st + " " + data.getText());
        else
            s.append(st + " - " + et + "  " + data.getText());

        String detail = task.getAttributes().getDetail();
        // The detail is appended only when it is non-empty and not all whitespace; progress is
        // appended only when it is above zero.
        if (detail != null && detail.equals("") == false && detail.matches("\\s+") == false)
        {
            s.append(" (" + detail + ")");
        }
        int pc = task.getAttributes().getProgress();
        if (pc > 0)
        {
            s.append(" , " + TextUtils.intToString(pc) + "%");
        }
        
        return s.toString();
    }
    
    /**
     * Primitives implemented by the concrete surface; coordinates arrive already shifted by the
     * origin.
     */
    public abstract void drawText(int x, int y, String s, Color color);
    
    public abstract void drawLine(int x1, int y1, int x2, int y2, int strokeWidth, Color color);
    
    public abstract void drawDottedLine(int x1, int y1, int x2, int y2, int strokeWidth, Color color);
    
    @Override
    public abstract void setFontSize(float aFontSize);
    
    /**
     * Read by drawScale to save and restore the size around enlarged labels.
     */
    public abstract float getFontSize();
    
    /**
     * Called after each scale tick; what moving to the next row means is left to the subclass.
     */
    public abstract void advanceRow();
}
