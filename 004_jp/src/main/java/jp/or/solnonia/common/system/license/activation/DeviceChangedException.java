/*
 * Thrown by verify when the current device hash differs from the one in the code.
 */
package jp.or.solnonia.common.system.license.activation;

import jp.or.solnonia.common.exception.TreeWalkException;

/**
 * デバイス変更検出例外クラス
 */
public final class DeviceChangedException extends TreeWalkException {
	public DeviceChangedException(final String text) {
		super(text);
	}
}
