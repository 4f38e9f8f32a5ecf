package jp.or.solnonia.common.exception;

/**
 * ノード名重複例外クラス
 */
public final class DuplicateNodeException extends Exception {
	private static final long serialVersionUID = 4222061168449295017L;

	public DuplicateNodeException() {
		super();
	}

	public DuplicateNodeException(final String s) {
		super(s);
	}
}
