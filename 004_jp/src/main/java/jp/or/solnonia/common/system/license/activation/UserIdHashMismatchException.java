/*
 * Thrown by verify when the registered user ID's hash differs from the hash in the code.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * ユーザID不整合例外クラス
 */
public final class UserIdHashMismatchException extends TreeWalkException {
	public UserIdHashMismatchException(final String text) {
		super(text);
	}
}
