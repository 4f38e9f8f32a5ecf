/*
 * Thrown by verify when the store file named at reset does not exist.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * サポート格納ファイル欠落例外クラス
 */
public final class SupportStoreMissingException extends TreeWalkException {
	public SupportStoreMissingException(final String text) {
		super(text);
	}
}
