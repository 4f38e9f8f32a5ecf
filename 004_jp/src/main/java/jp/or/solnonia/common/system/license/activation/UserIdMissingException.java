/*
 * Thrown by activate and verify when no user ID exists under /UserID.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * ユーザID欠落例外クラス
 */
public final class UserIdMissingException extends TreeWalkException {
	public UserIdMissingException(final String text) {
		super(text);
	}
}
