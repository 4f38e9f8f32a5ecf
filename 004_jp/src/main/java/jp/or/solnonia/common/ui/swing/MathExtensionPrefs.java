/*
 * Stores whether the math extension is enabled in the main preference tree. save looks up the root
 * shell and checks that the Options/ViewAndEdit directory exists. If it does, save writes the flag
 * as the Enable boolean under its HTML/MathExtension child and saves the tree; otherwise it shows
 * an error dialog and writes nothing.
 */
package jp.or.solnonia.common.ui.swing;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.PreferenceTree;

public final class MathExtensionPrefs
{
	/**
	 * Written as the Enable property by save; stays false unless a caller sets it before saving.
	 */
	public boolean mathEnabled = false;
	
	public static void save( MathExtensionPrefs prefs )
	{
		//--------------------------------
		// 構成ツリー
		//--------------------------------
		// 指定されたパスにある個設定を保存
		PreferenceTree tconfig = AppEnvironment.getTreeModel().getMainStore().findShell( "/" );
		
		String prefsNodePath = "./Options/ViewAndEdit/";
		
		tconfig.findDirectory( prefsNodePath );
		
		if ( tconfig.exists( prefsNodePath ) )
		{
			// 作業パスを登録
			String enc_path = "./Options/ViewAndEdit/HTML/MathExtension";
			
			tconfig.findDirectory( enc_path );

			// ---------------------------------
			// プロパティ
			// ---------------------------------
			// プロパティ Enable
			tconfig.setBoolean( enc_path, "Enable", prefs.mathEnabled);
			tconfig.save(true);
		}
		else
		{
			AppEnvironment.showError(
					"Failed to save Proxy Settings. :\n Error occured while processing a user preference for view and edit.",
					"Error"  );
		}
	}
}
