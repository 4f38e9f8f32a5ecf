package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.system.shell.basic.Shell;

public class TWMUIMessageShell extends Shell
{
	public final String localize(final String def,final String key)
	{
		// A missing key gives the default marked with a trailing "*", or "SysLangErr" when there
		// is no default.
		String ret=getText(key);
		
		if(ret==null)
		{
			if(def==null)
			{
				ret="SysLangErr";
			}
			else
			{
				ret=def+"*";
			}
		}
		
		return ret;
	}
}
