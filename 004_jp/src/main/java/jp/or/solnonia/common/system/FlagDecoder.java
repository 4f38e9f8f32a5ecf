/*
 * Decides from two flag bytes and an update flag whether an operation is accepted, and keeps the
 * reason in a static lastStatus that getLastStatus returns. Every call to decodeFlags overwrites
 * that status, so it describes the most recent call from any thread. Small helpers test single low
 * bits of a flag byte.
 */
package jp.or.solnonia.common.system;

public final class FlagDecoder {

	private static ErrorCodes lastStatus = ErrorCodes.NOT_CHECKED;

	/**
	 * If bit 0x02 of the argument flag is clear, the call is accepted. If it is set, a received
	 * 0x02 is accepted. Otherwise the argument's 0x04 bit must be set, or the result is
	 * NOT_PERMITTED. A received 0x04 is then accepted only when not updating, else UPDATE_DENIED
	 * or DENIED. Example: arg 0x46 with received 0x04 is accepted, but the same call with
	 * updateFlag true gives UPDATE_DENIED.
	 */
	public static synchronized boolean decodeFlags(byte receivedFlag, byte argDataFlag, boolean updateFlag, boolean dsleReopenFlag){
		
		FlagDecoder.lastStatus = ErrorCodes.NOT_CHECKED;

		// bit 6 of the argument flag must always be set
		if( (argDataFlag & (byte)((0x01)<<6)) != (byte)((0x01)<<6) ){
			FlagDecoder.lastStatus = ErrorCodes.INVALID_FLAG;
			return false;
		}

		if( (argDataFlag & (0x02)) == (0x02) ){ 
			if( (receivedFlag & (0x02)) == (0x02) ){
				FlagDecoder.lastStatus = ErrorCodes.ACCEPTED;
				return true;
			}
			else {
				if( (argDataFlag & (0x04)) == (0x04) ){
					if((updateFlag != true) && ((receivedFlag & (0x04)) == (0x04)) ){ 
						FlagDecoder.lastStatus = ErrorCodes.ACCEPTED;
						return true;
					}
					else {
						if( updateFlag ) FlagDecoder.lastStatus = ErrorCodes.UPDATE_DENIED;
						else FlagDecoder.lastStatus = ErrorCodes.DENIED;
						return false;
					}
				}
				else {
					FlagDecoder.lastStatus = ErrorCodes.NOT_PERMITTED;
					return false;
				}
			}
		}
		else {
			FlagDecoder.lastStatus = ErrorCodes.ACCEPTED;
			return true;
		}
	}
	
	public static ErrorCodes getLastStatus() {
		return lastStatus;
	}

	private static final byte protocolVersion = (byte) 0x05;

	public static byte getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Tests only the lowest bit and ignores the others.
	 */
	public static boolean isFlagOneSet( byte _flag ){
		if( (_flag & (0x01) ) == (0x01) )
			return true;

		return false;
	}

	public static boolean isFlagTwoSet( byte _flag ){
		if( (_flag & (0x02) ) == (0x02) )
			return true;

		return false;
	}
}
