/*
 * Callback contract that a language manager uses to bind to a UI, tell it the language changed,
 * and ask which language it selected.
 */
package jp.or.solnonia.common.ui.i18n;

public interface LangListener {
  public void attach(LangManager langManager);
  public void onLangChanged();
  public String getSelectedLang();
}
