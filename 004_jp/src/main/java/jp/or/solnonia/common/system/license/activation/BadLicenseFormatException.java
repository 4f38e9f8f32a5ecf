/*
 * Thrown by activate when license type, attributes or validity have not been set through
 * setLicenseInfo.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * 不正ライセンス形式例外クラス
 */
public final class BadLicenseFormatException extends TreeWalkException {
	private static final long serialVersionUID = 4149596743563743424L;
	public BadLicenseFormatException(final String message) { super(message); }
}
