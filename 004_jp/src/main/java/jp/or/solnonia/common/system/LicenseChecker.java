/*
 * Stores a license expiry date inside a file's last-modified time: the day part is a fixed base
 * day and the seconds after it encode the date through Validity. Reading it back checks that the
 * day matches the base day and decodes the seconds. isDocsWritable runs this write-and-read round
 * trip on a scratch file, and getExpiryDate and isWithinWarningPeriod use the license file only
 * when that self-test passes. Otherwise getExpiryDate falls back to a date computed from the
 * system home's parent directory.
 */
package jp.or.solnonia.common.system;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.license.Validity;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.util.CharTypes;

public final class LicenseChecker
{
	private String licenseKey = null;
	/**
	 * Base day used for the license file's timestamp by getExpiryDate and isWithinWarningPeriod.
	 */
	private CalendarDate releaseDate = new CalendarDate( 2017, 9, 16 );
	private int warnDays = 21;
	private int expireDays = 21;
	private String dateString = null;
	
	public final void setLicenseKey( String l )
	{
		this.licenseKey = l;
	}

	public final void setDateString( String dts )
	{
		this.dateString = dts;
	}

	/**
	 * Returns whole days, truncated toward zero, so 129600000 ms (1.5 days) gives 1. The result is
	 * negative when day2 is earlier.
	 */
	public static int daysBetween(long day2, long day1){
		long diff = day2 - day1;
		int days = (int) (diff / (1000 * 60 * 60 * 24)); 
		AppEnvironment.logDebug("Days to Expire: last " + days + " days.", 3);
		return days;
	}

	/**
	 * Writes a fixed date into the file's timestamp, decodes it again, and accepts only when the
	 * two match. This overwrites the file's modification time.
	 */
	private static synchronized boolean isValidLicense( String _licenseFileFullPathName )
	{
		if( _licenseFileFullPathName == null || FileHelper.fileExists( _licenseFileFullPathName ) != true ) {
			return false;
		}

		final CalendarDate validExpire_baseLine = new CalendarDate( 2030, 7, 26 );
		final CalendarDate validExpire_fixedBaseLine = new CalendarDate( 2016, 11, 8 );

		boolean b = verifyDate( _licenseFileFullPathName, validExpire_fixedBaseLine, validExpire_baseLine );

		if( b != true ) {
			return false;
		}

		CalendarDate expire = decodeExpiry( _licenseFileFullPathName, validExpire_fixedBaseLine );

		if( expire == null ) {
			return false;
		}
		

		// compare ignoring the lowest 10 bits of the millisecond values
		long bmils = (validExpire_baseLine.truncateToSecond() & ~0x3ffL);
		long emils = (expire.truncateToSecond() & ~0x3ffL);

		

		if( bmils != emils ) {
			return false;
		}

		return true;
	}

	/**
	 * Writes rather than checks: the first two bytes of the encoded date form a big-endian count
	 * of seconds added to the start of the base day. Returns false for bad arguments or when the
	 * timestamp cannot be set. At most 65535 seconds are added, which is less than one day, so the
	 * time stays on the base day that decodeExpiry checks.
	 */
	private static synchronized boolean verifyDate(
		String _licenseFileFullPathName, CalendarDate _baseCalendarDate, CalendarDate _expireCalendarDate)
	{

		byte[] sc = Validity.encodeDate(_expireCalendarDate);



		if(	_licenseFileFullPathName == null
			|| FileHelper.fileExists(_licenseFileFullPathName) != true
			|| _baseCalendarDate == null
		){
			return false;
		}

		// the encoded date is stored as seconds after the start of the base day in the file's modification time
		long plus_msec = ((sc[0] & 0x000000FF) << 8 | (sc[1] & 0x000000FF)) * 1000;


		long baseMSD = CalendarDate.truncateToDay(_baseCalendarDate).truncateToSecond();


		
		long newLastModMils = TWMWindowsSystemEnv.floorToThousand(baseMSD + plus_msec,1000);

		boolean b = FileHelper.setLastModified2(_licenseFileFullPathName, newLastModMils);


		if( b != true ) {
			return false;
		}

		long nm = FileHelper.getLastModified( _licenseFileFullPathName ); 


		return true;
	}

	/**
	 * Reverses verifyDate and returns null when the file is missing or its day differs from the
	 * base day. Example: a timestamp 300 s after the start of the base day gives a diff of 300,
	 * which splits into the bytes 0x01 and 0x2C for Validity.decodeDate.
	 */
	private static synchronized CalendarDate decodeExpiry( String _licenseFileFullPathName, CalendarDate _baseCalendarDate )
	{
		if( _licenseFileFullPathName == null
		|| FileHelper.fileExists( _licenseFileFullPathName ) != true
		|| _baseCalendarDate == null ) {
			return null;
		}

		long prelmod = FileHelper.getLastModified( _licenseFileFullPathName );

		prelmod = TWMWindowsSystemEnv.floorToThousand(prelmod,1000);


		CalendarDate modDate = new CalendarDate( prelmod );

		CalendarDate bDay = CalendarDate.truncateToDay( modDate );

		if(!checkExpiryId(_baseCalendarDate, bDay)){
			AppEnvironment.logDebug("Bad Identifier.", 1 );
			return null;
		}

		
		CalendarDate modDay = CalendarDate.truncateToDay( modDate );
		
		// seconds since the start of the day carry the encoded date
		long diff = prelmod - modDay.truncateToSecond();
		diff /= 1000;
		diff = (diff) & 0xffffL;
		

		byte[] gb = new byte[]{
				(byte)(((diff & 0xFF00L) ) >>> 8),
				(byte)((diff &   0xFFL)),
		};


		
		CalendarDate expire = Validity.decodeDate(gb);

		
		return expire;
	}

	/**
	 * Compares year, month and day only, and returns false when the base date is null.
	 */
	private static boolean checkExpiryId(CalendarDate b0, CalendarDate bDay) {
		boolean checkflag = false;

		if(b0 != null){
			if(bDay.getYear() == b0.getYear()
				&& bDay.getDay() == b0.getDay()
				&& bDay.getMonth() == b0.getMonth()){
				checkflag = true;
			} else checkflag = false;
		} else checkflag = false;

		return checkflag;
	}
	
	/**
	 * Only when the self-test passes is the date decoded from the license file, or dateString when
	 * no license file exists. Otherwise the fallback date is used. In both cases a parsed
	 * dateString earlier than the result replaces it.
	 */
	public final CalendarDate getExpiryDate()
	{
		boolean okwrite = false;
		okwrite = isDocsWritable();
		if(okwrite){

			CalendarDate rval = null;
			CalendarDate rcon = CharTypes.parseDate( dateString );

			

		if( 	this.licenseKey != null && FileHelper.fileExists( this.licenseKey ) == true 
		) {
			
			rval = decodeExpiry( this.licenseKey, this.releaseDate );
			
			String docpath = AppEnvironment.getSystemHome() + "docs/README.tvm";
			
			if (rval != null && FileHelper.fileExists(docpath) == true){
				long docmod  = FileHelper.getLastModified(docpath);
				CalendarDate dct = new CalendarDate(docmod);

				// isWithinWarningPeriod rewrites the license file's timestamp, so this second
				// decode reads the date it has just stored.
				if (dct.isAfter(rval) && isWithinWarningPeriod()){
					rval = decodeExpiry( this.licenseKey, this.releaseDate );
				}
			}

			if( rcon != null ) {
				if( rval != null && rval.isAfter(rcon) ) {
					rval = rcon;
				}
			}

			AppEnvironment.logDebug("LMIL:" + (rval != null), 1);
			
			return rval;
		}

		return rcon;
		}

		AppEnvironment.logDebug("LMIL: D", 1);

		CalendarDate rsea = null;

		String path = AppEnvironment.getSystemHome();

		if(FileHelper.fileExists(path)){
			// A creation time of -1 counts as unavailable and is replaced by the modification
			// time.
			long cmil = FileHelper.getCreationTime(FileHelper.getParentPath(path));

			if(cmil == -1){
				AppEnvironment.logDebug("cme", 1);
				long mmil = FileHelper.getLastModified(FileHelper.getParentPath(path));
				cmil = mmil;
			}

			
			Date sys = new Date(cmil);
			Calendar cl = Calendar.getInstance();
			cl.setTime(sys);
			cl.add(Calendar.DAY_OF_YEAR, this.expireDays);
			
			Date tmpdate = cl.getTime();
			if( tmpdate != null ) rsea = new CalendarDate( tmpdate );
		}

		CalendarDate rcon = CharTypes.parseDate( dateString );
		CalendarDate rval = rcon;

		// A single pass: when both dates exist, the result is the earlier one, but when either is
		// missing the result is dateString's date. So with no dateString this returns null even
		// though a fallback date was computed.
		for( ; ; ) {
			if(	( rcon != null )
				&& ( rsea != null )
			) {
				if( rcon.isAfter( rsea ) ) {
					rval = rsea;
					break;
				}
			}

			if(	( rcon == null )
				||( rsea == null )
			) {
				rval = rcon;
				break;
			}
			break;
		}

		return rval;
	}
	
	/**
	 * Stores now + warnDays days + 10 s into the license file's timestamp and returns whether that
	 * write succeeded. With warnDays 21 the offset is 21 × 86400000 + 10000 = 1814410000 ms.
	 */
	public final boolean isWithinWarningPeriod()
	{
		
		boolean okwrite = false;
		okwrite = isDocsWritable();
		if(okwrite){
			CalendarDate cDay = new CalendarDate();

			long cMils = cDay.getEpochMillis();

			cMils = cMils + (86400000L * this.warnDays) + 10000L;

			CalendarDate boArd = new CalendarDate( cMils );

			boolean rval = verifyDate(this.licenseKey, this.releaseDate, boArd);

			AppEnvironment.logDebug("LMIS:" + rval, 1);

			return rval;
		}
		else return false;
	}

	/**
	 * Creates a scratch file, runs the timestamp round trip on it and deletes it in the finally
	 * block. Returns false when the write throws or the round trip fails.
	 */
	private static boolean isDocsWritable()
	{
		String n = AppEnvironment.getSystemHome() + "docs/at.txt";
		boolean b = false;

		try {
			FileHelper.writeFile(n, "hoge");
			b = isValidLicense(n);
			AppEnvironment.logDebug("LMI:" + b, 1);
		} catch (FileNotFoundException e){
			e.printStackTrace();
		}finally {
			FileHelper.deleteFile(n);
		}

		return b;
	}
}
