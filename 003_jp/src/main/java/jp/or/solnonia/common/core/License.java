/*
 * Evaluates flag bytes into a shared LicenseStatus, which getStatus reports until the next check.
 */
package jp.or.solnonia.common.core;

public final class License {
	private static LicenseStatus status = LicenseStatus.UnKnown;


	/**
	 * Example: flagByte 0x46, targetVersion 0x04, trialExpired false. Bit 0x40 is set and bit 0x02
	 * is set, targetVersion lacks 0x02, flagByte has 0x04, the trial has not expired and
	 * targetVersion has 0x04, so the status becomes Valid and true is returned. With bit 0x40 set
	 * but bit 0x02 clear, the result is always Valid.
	 */
	public static synchronized boolean checkLicense(byte targetVersion, byte flagByte, boolean trialExpired, boolean bizedVersionMode) {
		status = LicenseStatus.UnKnown;

		// check Released flag at first.
		if((flagByte & 0x40) == 0x40) {
		} else {
			status = LicenseStatus.NotReleased;
			return false;
		}

		if((flagByte & 0x02) == 0x02) {
			if((targetVersion & 0x02) == 0x02) {
				status = LicenseStatus.Valid;
				return true;
			} else if((flagByte & 0x04) == 0x04) {
				// trialMode
				if(trialExpired || !((targetVersion & 0x04) == 0x04)) {
					if(trialExpired)
						status = LicenseStatus.TrialExpired;
					else
						status = LicenseStatus.NoBizLicense;
				} else {
					status = LicenseStatus.Valid;
					return true;
				}
			} else {
				// no trial
				status = LicenseStatus.TrialNotPermitted;
			}
			return false;
		}

		// TODO 現在は無条件にtrue
		status = LicenseStatus.Valid;
		return true;
	}


	public static LicenseStatus getStatus() {
		return status;
	}


	public static byte getCurrentVersion() {
		return (byte)0x05;
	}


	public static boolean hasBasicFlag(byte targetFlags) {
		if((targetFlags & 0x01) == 0x01) {
		 	return true;
		}
		return false;
	}


	public static boolean hasAdvancedFlag(byte targetFlags) {
		if((targetFlags & 0x02) == 0x02) {
			return true;
		}
		return false;
	}

}
