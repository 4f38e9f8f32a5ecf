/*
 * Swing file-chooser filter that shows every directory and files ending in .tvm or .s4s. Its
 * description is a localized file-type label followed by both extensions.
 */
package jp.or.solnonia.common.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;

public final class TvmFileFilter
    extends FileFilter
{
    private static LangEntry rootNode = null;
    private static String description = null;
    
    static {
        // Runs once, when the class is loaded, so a language change made afterwards does not alter
        // the description.
        rootNode = AppEnvironment.getUiSettings().getLangRoot().getEntry("/Main/System");
        description = rootNode.localize("", "FileType/tvm") + " (.tvm/.s4s)";
    }
    
    /**
     * 
     * @param f
     * @return boolean
     */
    @Override
    public final boolean accept( File f )
    {
        // Directories are always accepted so the user can move through folders in the chooser.
        if ( f.isDirectory() ) { return true; }
        // Lowercasing the name makes ".TVM" and ".S4S" match as well.
        String filename = f.getName().toLowerCase();
        if (filename.endsWith(".s4s") || filename.endsWith(".tvm")) { return true; }
        return false;
    }
    
    /**
     * 
     * @return String
     */
    @Override
    public final String getDescription() { return description; }
}
