package jp.or.solnonia.common.exception;

/**
 * データ取込例外クラス
 */
public final class DataImportException extends Exception {
	private static final long serialVersionUID = -4138717442644964599L;

	public DataImportException() {
		super();
	}

	public DataImportException(final String s) {
		super(s);
	}
}
