package jp.or.solnonia.common.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.resource.MessageBundle;

/**
 * The Class FileTypeFilter. 
 * <p>This File Filter accepts available file type of this Application.</p>
 * 
 * @see FileFilter
 *
 */
public final class FileTypeFilter extends FileFilter {

	/** The settings. */
	private static MessageBundle settings = null;
	/** FileType description string. */
	private static String description = null;

	static {
		// Read once when the class loads, so the UI resources in AppEnv must be ready before the
		// filter is first used.
		settings  = AppEnv.getUiResources().getRoot().getChild("/Main/System");
        
        description = settings.getString("", "FileType/tvm") + " (.tvm/.s4s)";
	}

    /* (非 Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public final boolean accept(final File f) {
        // Directories are always accepted so the chooser can still navigate into them.
        if (f.isDirectory()) {
            return true;
        }
        // Lower-casing makes ".S4S" and ".TVM" match as well.
        String fn = f.getName().toLowerCase();
        if (fn.endsWith(".s4s") || fn.endsWith(".tvm")) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
     @Override
     public final String getDescription() { 
     	return description;
     }
}
