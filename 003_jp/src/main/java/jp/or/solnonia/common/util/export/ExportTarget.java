/*
 * Declares what an export destination must offer: starting and saving output (saving may throw
 * FileNotFoundException), taking a ConfigFile style, writing text, paragraph ends, page breaks and
 * an image from a ConfigSynchronizer, and returning a ContentHandler.
 */
package jp.or.solnonia.common.util.export;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.config.ConfigFile;
import jp.or.solnonia.common.ui.config.ConfigSynchronizer;
import jp.or.solnonia.common.util.serializers.handler.ContentHandler;

public interface ExportTarget {

  public void start();
  public void save() throws FileNotFoundException;
  public String getFileName();
  public String getOutputPath();
  public void setStyle(ConfigFile style);

  public void writeText(String text);
  public void newPage();
  public void endParagraph();

  public boolean writeImage(ConfigSynchronizer projizer);

  public ContentHandler getSerializer();

}
