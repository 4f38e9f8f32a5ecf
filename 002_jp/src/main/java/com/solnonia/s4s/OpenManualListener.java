/*
 * Opens the user manual as a document in the app: it builds a path under the user's home folder,
 * lets the environment localize the file name, then hands the path to the app's openDocument
 * method.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.AppEnvironment;

final class OpenManualListener implements ActionListener
{
    private S4SApp app;
    
    OpenManualListener(S4SApp app)
    {
        this.app = app;
    }
    
    /*==============================================================================================
     * HANDLE EVENT
     */

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        String absPath;
        
        absPath = AppEnvironment.getUserHome();
        // The suffix has no leading separator, so the home path must already end in one for the
        // result to name a file inside the home folder.
        absPath += ".s4s/system/docs/manual/MANUAL.tvm";
        
        // 尝试本地化文件名。
        absPath = AppEnvironment.localizeFileName(absPath);
        
        // The localized path is used as returned, so if localizing leaves it unchanged, the base
        // manual path is opened.
        app.openDocument(absPath);
    }
}
