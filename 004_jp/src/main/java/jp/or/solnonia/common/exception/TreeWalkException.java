package jp.or.solnonia.common.exception;

/**
 * ツリー走査例外クラス
 */
public class TreeWalkException extends Exception {
	private static final long serialVersionUID = -4246123609069247951L;

	public TreeWalkException() {
		super();
	}

	public TreeWalkException(final String s) {
		super(s);
	}
}
