/*
 * Contract for a task-timeline drawing backend: origin, row height, font size and label width
 * settings, an attached data object, and calls that draw the grid or the tasks.
 */
package jp.or.solnonia.common.timeline;

import java.awt.Color;
import java.awt.Point;

public interface TimelineRenderer {
  public void reset();

  public void setOrigin(int x, int y);

  public Point getOrigin();

  public void setRowHeight(int height);

  public int getRowHeight();

  public void drawGrid(int type, Color color);

  public void drawTasks();

  public void setData(Object object);

  public Object getData();

  public void setLabelWidth(float width);

  public float getLabelWidth();

  public void setFontSize(float size);
}
