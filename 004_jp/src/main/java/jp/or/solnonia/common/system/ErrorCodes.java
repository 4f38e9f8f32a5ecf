package jp.or.solnonia.common.system;

/**
 * NOT_CHECKED is the state before any check and at the start of each decodeFlags.
 */
public enum ErrorCodes {
	UPDATE_DENIED, NOT_PERMITTED, DENIED, ACCEPTED, INVALID_FLAG, NOT_CHECKED
}
