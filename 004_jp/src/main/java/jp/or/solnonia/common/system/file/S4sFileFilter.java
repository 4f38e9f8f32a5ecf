/*
 * Swing file-chooser filter that shows directories and files ending in .s4s or .tvm in any letter
 * case, with a localized description built once when the class loads.
 */
package jp.or.solnonia.common.system.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

/**
 * <p>
 * Description: S4sの定義ファイル用フィルタ
 * </p>
 */
public final class S4sFileFilter
    extends FileFilter {

  private static TWMUIMessageShell shell = null;

  private static String description = null;

  static {
    // Runs at class load, so the /Main/System shell must be reachable from the settings before the
    // filter is first used.
    S4sFileFilter.shell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/System");

    S4sFileFilter.description = S4sFileFilter.shell.localize("", "FileType/tvm") + " (.tvm/.s4s)";
  }

  @Override
  public final boolean accept(File f) {

    // Directories are always accepted so the user can navigate into them.
    if (f.isDirectory()) {
      // show Directories
      return true;
    }

    // check and accept extension

    String lowerName = f.getName().toLowerCase();
    if ( (lowerName.endsWith(".s4s") == false) && (lowerName.endsWith(".tvm") == false)) {
      return false;
    }

    return true;
  }

  /**
   * The description of this filter
   */
  @Override
  public final String getDescription() {
    return S4sFileFilter.description;
  }
}
