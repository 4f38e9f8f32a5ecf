package jp.or.solnonia.common.system;

/**
 * Status codes that FlagDecoder.decodeFlags leaves for getLastStatus.
 */
public final class ErrorCodes {
	public static final int NOT_CHECKED = 0;
	public static final int ACCEPTED = 1;
	public static final int DENIED = 2;
	public static final int UPDATE_DENIED = 3;
	public static final int NOT_PERMITTED = 4;
	public static final int INVALID_FLAG = 5;
	/** The status checkLicenseState refuses: a denial because the trial has expired. */
	public static final int INVALID = UPDATE_DENIED;

	private ErrorCodes() {
	}
}
