package jp.or.solnonia.common.exception;

/**
 * ノード操作例外クラス
 */
public final class NodeException extends Exception {
	private static final long serialVersionUID = -2949629799872838822L;

	public NodeException() {
		super();
	}

	public NodeException(final String s) {
		super(s);
	}
}
