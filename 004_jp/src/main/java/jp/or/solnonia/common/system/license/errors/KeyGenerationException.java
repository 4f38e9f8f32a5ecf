/*
 * Thrown when a code cannot be generated for lack of packed data, salt or a usable digest.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * 暗号鍵（起動コード）生成例外クラス
 */
public final class KeyGenerationException extends ActivationException {
	public KeyGenerationException(final String text) {
		super(text);
	}
}
