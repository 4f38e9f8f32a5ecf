/*
 * Chooses the UI language from two tree files under the system config home: a list of available
 * languages and an optional saved user choice. apply stores the environment, scans both files
 * through detectResources, attaches itself, then applies either the client's own language or the
 * saved one. saveSelectedLang writes the client's current language as the name of a node, which
 * loadSelectedLang reads back.
 */
package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public final class LangManager
{
	private LangEnvironment environment=null;
	/**
	 * Only ever set to true, so once the selection file has been seen it stays set for the life of
	 * this manager.
	 */
	private boolean hasUserSelection=false;
	private boolean hasResources=false;
	private String langListPath=null;//Listing of languages can be available.
	private String selectedLangPath=null;//Means specified language by user.
	private DataDirNode langList=null;
	
	public LangManager()
	{
		langListPath=AppEnvironment.getSystemConfigHome()+"ui/i18n/lang.tvm";
		selectedLangPath=AppEnvironment.getSystemConfigHome()+"ui/i18n/selectedLang.tvm";
	}
	
	/**
	 * Returns true whenever an environment exists and the list loaded, even when the saved choice
	 * failed and the client language was used instead.
	 */
	public final boolean apply(final LangEnvironment env,boolean forceClientSide)
	{
		boolean ret=false;
		
		environment=env;
		
		// With a null environment the short-circuit skips the file scan entirely.
		if((environment!=null)&&detectResources())
		{
			environment.attach(this);
			
			//The saved user selection wins unless the client side is forced.
			if(forceClientSide||(!hasUserSelection))
			{
				environment.applyLang();
			}
			else
			{
				String selStr=loadSelectedLang();
				if(selStr!=null)
				{
					AppEnvironment.setLanguage(selStr);
				}
				else
				{
					AppEnvironment.logDebug("Error: Failed to load the user-selected language. Will use client side lang.",1);
					environment.applyLang();
				}
			}
			
			ret=true;
		}
		else
		{
			AppEnvironment.logDebug("Error: I18N Environment doesn't exist. Will skip lang setting.",1);
		}
		
		return ret;
	}
	
	public final boolean detectResources()
	{
		// Without the list file, the result is whatever hasResources already held, and langList
		// keeps any tree loaded earlier.
		if(FileHelper.fileExists(langListPath))
		{
			AppEnvironment.logDebug("OK: Detected I18N resources.",1);
			
			try
			{
				langList=(DataDirNode)TreeXmlFile.readFile(langListPath);
				hasResources=true;
			}
			catch(Exception exc)
			{
				AppEnvironment.logDebug("Error: Failed to load Lang-List",1);
				exc.printStackTrace();
				
				return false;
			}
		}
		
		if(FileHelper.fileExists(selectedLangPath))
		{
			hasUserSelection=true;
			
			AppEnvironment.logDebug("OK: Detected User-Lang Selection.",1);
		}
		
		return hasResources;
	}
	
	/**
	 * For value "ja" this returns the text of the Langs/ja child; it returns null if the list,
	 * Langs or that child is missing, or if Langs isn't a directory.
	 */
	public final String lookupLang(final String value)
	{
		String ret=null;
		
		if(langList!=null)
		{
			TWMNode sub=langList.getChildByName("Langs");
			
			if((sub!=null)&&(sub.isDirectory()))
			{
				final TWMNode node=((DataDirNode)sub).getChildByName(value);
				
				if(node!=null)
				{
					ret=node.getText();
				}
			}
		}
		
		return ret;
	}
	
	public final TWMNode[] getLangNodes()
	{
		TWMNode[] ret=null;
		
		if(langList!=null)
		{
			TWMNode sub=langList.getChildByName("Langs");
			
			if((sub!=null)&&(sub.isDirectory()))
			{
				ret=((DataDirNode)sub).toChildArray();
			}
		}
		
		return ret;
	}
	
	/**
	 * Needs apply to have set an environment first. The running language changes before the write,
	 * so a failed write still affects this session.
	 */
	public final void saveSelectedLang()
	{
		String lang=environment.getLang();
		
		if(lang!=null)
		{
			AppEnvironment.setLanguage(lang);
		}
		else
		{
			return;
		}
		
		if(((lang=environment.getLang())!=null)&&(selectedLangPath!=null))
		{
			DataDirNode selectNode=new DataDirNode(lang);
			
			try
			{
				TreeXmlFile.writeFile(selectedLangPath,selectNode);
			}
			catch(Exception exc)
			{
				AppEnvironment.logDebug("Error: Failed to save the user-selected language by I/O error. ("+exc.getLocalizedMessage()+")",1);
				return;
			}
		}
		else
		{
			AppEnvironment.logDebug("Error: Failed to save the user-selected language.( save path not exists: "+selectedLangPath+" )",1);
			return;
		}
	}
	
	private String loadSelectedLang()
	{
		String ret=null;
		
		if(selectedLangPath!=null)
		{
			try
			{
				DataDirNode node=(DataDirNode)TreeXmlFile.readFile(selectedLangPath);
				ret=node.getName();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		
		return ret;
	}
}
