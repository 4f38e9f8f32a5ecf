/*
 * Thrown when packing the activation record fails or no user hash is set.
 */
package jp.or.solnonia.common.system.license.errors;

/**
 * 起動データ例外クラス
 */
public final class ActivationDataException extends ActivationException {
	public ActivationDataException(final String text) {
		super(text);
	}
}
