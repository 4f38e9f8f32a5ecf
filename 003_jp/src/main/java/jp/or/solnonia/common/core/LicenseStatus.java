package jp.or.solnonia.common.core;

/**
 * UnKnown is the state before any check and at the start of each checkLicense.
 */
public enum LicenseStatus {
	TrialExpired, TrialNotPermitted, NoBizLicense, Valid, NotReleased, UnKnown
}
