/*
 * Client-side language source: LangManager attaches itself, may have it apply its language, and
 * saves the value getLang returns.
 */
package jp.or.solnonia.common.ui.i18n;

public interface LangEnvironment
{
	public void attach(final LangManager manager);
	
	public String getLang();
	
	public void applyLang();
}
