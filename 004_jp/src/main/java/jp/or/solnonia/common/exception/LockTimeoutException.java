package jp.or.solnonia.common.exception;

/**
 * ロック待ちタイムアウト例外クラス
 */
public final class LockTimeoutException extends Exception {
	private static final long serialVersionUID = 216188038293672974L;

	public LockTimeoutException() {
		super();
	}

	public LockTimeoutException(final String s) {
		super(s);
	}
}
