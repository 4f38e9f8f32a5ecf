package jp.or.solnonia.common.exception;

/**
 * ハッシュ計算例外クラス
 */
public final class HashException extends Exception {
	private static final long serialVersionUID = 2033659676861914222L;

	public HashException() {
		super();
	}

	public HashException(final String s) {
		super(s);
	}
}
