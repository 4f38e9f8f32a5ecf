/*
 * Swing file-chooser filter that admits directories and files whose name ends in .mm in any letter
 * case, and shows a localized description built on first request.
 */
package jp.or.solnonia.common.system.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

/**
 * FreeMind のマップファイル (.mm) 用フィルタ
 */
public final class MapFileFilter extends FileFilter {
  private static String description = null;

  @Override
  public final boolean accept(File f) {
    // Directories are always accepted so the chooser can still navigate.
    if (f.isDirectory()) {
      return true;
    }
    return f.getName().toLowerCase().endsWith(".mm");
  }

  @Override
  public final String getDescription() {
    // Static cache, so the first localized string is reused by every instance afterwards.
    if (description == null) {
      TWMUIMessageShell shell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/System");
      description = shell.localize("FreeMind", "FileType/mm") + " (.mm)";
    }
    return description;
  }
}
