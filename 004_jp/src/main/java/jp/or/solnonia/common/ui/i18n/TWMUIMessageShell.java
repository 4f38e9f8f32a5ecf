package jp.or.solnonia.common.ui.i18n;

import jp.or.solnonia.common.system.shell.basic.Shell;

public class TWMUIMessageShell extends Shell
{
	/** Prefix put before each relative key; null when none is set. */
	private String basePath = null;

	public final void setBasePath(final String path)
	{
		this.basePath = path;
	}

	/**
	 * The catalog value of the key, or the default unchanged when the key is missing.
	 */
	public final String getValue(final String def, final String key)
	{
		String ret = getText(basePath == null || key.startsWith("/") ? key : basePath + key);
		return (ret == null) ? def : ret;
	}

	public final String localize(final String def,final String key)
	{
		// A missing key gives the default marked with a trailing "*", or "SysLangErr" when there
		// is no default.
		String ret=getText(basePath == null || key.startsWith("/") ? key : basePath + key);
		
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
