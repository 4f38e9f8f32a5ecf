package jp.or.solnonia.common.exception;

/**
 * 暗号化・ダイジェスト計算例外クラス
 */
public final class CryptoException extends Exception {
	private static final long serialVersionUID = 726354333192362505L;

	public CryptoException() {
		super();
	}

	public CryptoException(final String s) {
		super(s);
	}
}
