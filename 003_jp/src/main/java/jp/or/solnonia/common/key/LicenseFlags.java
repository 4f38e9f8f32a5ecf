/*
 * Packs four license attributes into one byte and back: bit 0 holds personal, bits 1-3 the type
 * code 0-7 (Free 0 through Reserved1 7), bit 4 subscription and bits 5-7 the major version. encode
 * writes the fields into flags, and decode reads them back from the first byte of an array.
 */
package jp.or.solnonia.common.key;

public final class LicenseFlags {
	
	/** 個人向けライセンス */
	private boolean personal = true;
	
	/** 種類 */
	private LicenseType type = LicenseType.Free;
	
	/** サブスクリプション */
	private boolean subscription  = false;
	
	/** メジャーバージョン */
	private int majorVersion = 1;
	
	/** encoded form */
	private byte flags = 0;
	
	// ----------------------------
	// accessors
	
	public final int getMajorVersion () {
		return majorVersion;
	}
	
	public final boolean getSubscription () {
		return subscription;
	}
	
	public final LicenseType getType () {
		return type;
	}
	
	public final boolean getPersonal () {
		return personal;
	}
	
	/**
	 * Only data[0] is read, so an empty array throws ArrayIndexOutOfBoundsException. The byte
	 * widens to a signed int, but each mask keeps only its own bits, so majorVersion always lands
	 * in 0-7: 0xE3 decodes as personal, Pro, no subscription, version 7.
	 */
	public final void decode (byte[] data) {
		
		flags = data[0];
		
		//decode personal
		personal = ((flags & 0b00000001) == 0b00000001) ? true : false;
		//decode type
		int tmpType = ((flags & 0b00001110) >>> 1) & 0b111;
		
		switch (tmpType) {
		case 0:
			type = LicenseType.Free; break;
		case 1:
			type = LicenseType.Pro; break;
		case 2:
			type = LicenseType.Art; break;
		case 3:
			type = LicenseType.Educational; break;
		case 4:
			type = LicenseType.PreInstalled; break;
		case 5:
			type = LicenseType.Tester; break;
		case 6:
			type = LicenseType.SalesPromotion; break;
		case 7:
			type = LicenseType.Reserved1; break;
		default:
			type = LicenseType.Free;
		}
		
		//decode subscription
		subscription = (((flags & 0b00010000) >> 4) == 1) ? true : false;
		
		//decode majorVersion
		majorVersion = (flags & 0b11100000) >> 5;
	}
	
	/**
	 * Each step clears its own bit range and ORs in a field, so all eight bits are rewritten. Only
	 * the low three bits of majorVersion survive, so 9 encodes as 1. For example, personal, Pro,
	 * no subscription and version 2 give 1 | 1<<1 | 2<<5 = 67.
	 */
	public final byte[] encode () {
		//encode personal
		flags = (byte) ((flags & 0b11111110) | (personal ? 1 : 0));
		
		//encode type
		int tmpType = 0;
		switch (type) {
		case Free:
			tmpType = 0; break;
		case Pro:
			tmpType = 1; break;
		case Art:
			tmpType = 2; break;
		case Educational:
			tmpType = 3; break;
		case PreInstalled:
			tmpType = 4; break;
		case Tester:
			tmpType = 5; break;
		case SalesPromotion:
			tmpType = 6; break;
		case Reserved1:
			tmpType = 7; break;
		default:
			tmpType = 0;
		}
		flags = (byte) ((flags & 0b11110001) | (tmpType << 1));
		
		//encode subscription
		flags = (byte) ((flags & 0b11101111) | ((subscription ? 1 : 0) << 4));
		
		//encode majorVersion
		flags = (byte) ((flags & 0b00011111) | ((majorVersion & 0b111) << 5));
		
		return new byte[]{flags};
	}
}
