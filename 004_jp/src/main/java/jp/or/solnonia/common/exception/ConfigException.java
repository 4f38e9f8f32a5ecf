package jp.or.solnonia.common.exception;

/**
 * 設定読込・参照例外クラス
 */
public final class ConfigException extends Exception {
	private static final long serialVersionUID = 983185480414504407L;

	public ConfigException() {
		super();
	}

	public ConfigException(final String s) {
		super(s);
	}
}
