/*
 * Thrown by verify when the store file cannot be loaded or holds no support ID.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * 登録失敗例外クラス
 */
public final class RegistrationFailedException extends TreeWalkException {
	public RegistrationFailedException(final String message) { super(message); }
}
