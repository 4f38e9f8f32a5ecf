package jp.or.solnonia.common.exception;

/**
 * 続行不能例外クラス
 */
public final class FatalException extends Exception {
	private static final long serialVersionUID = -3526149429262175656L;

	public FatalException() {
		super();
	}

	public FatalException(final String s) {
		super(s);
	}
}
