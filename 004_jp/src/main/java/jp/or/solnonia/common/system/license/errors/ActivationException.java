/*
 * Base checked exception for the activation errors; each subclass shown only passes its message
 * up.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * 起動チェック例外クラス
 */
public class ActivationException extends Exception {
	private static final long serialVersionUID = -146894544441568097L;
	public ActivationException(final String s) { super(s); }
}
