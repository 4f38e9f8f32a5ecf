/*
 * Holds a license's start and end dates and packs each one into two bytes for a key stream.
 * parseRange decodes four bytes into the range, and encodeRange produces them. checkExpiry
 * compares the range with a freshly built CalendarDate, and the getters format each end. A
 * two-byte pair of zeros stands for an absent date in both directions.
 */
package jp.or.solnonia.common.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.license.exceptions.LicenseExpiredException;
import jp.or.solnonia.common.timeline.CalendarDate;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.ByteUtils;

/**
 * ライセンス期限をLicenseKeyストリームからエンコード・デコードする
 */
public final class LicenseValidity
{
  private DateRange licenseRange = null;
  
  public final void checkExpiry(final CalendarDate tc)
    throws LicenseExpiredException
  {
    CalendarDate nowDt = new CalendarDate();
    CalendarDate dateFrom, dateTo;
    
    // licenseRange must have been set by parseRange first, because it is dereferenced here without
    // a null check.
    dateFrom = licenseRange.getStart();
    dateTo = licenseRange.getEnd();
    
    AppEnvironment.logDebugAt("Now: " + nowDt.toDisplayString(), 1);
    if(dateFrom != null){ AppEnvironment.logDebugAt("NotBefore: " + dateFrom.toDisplayString(), 1);}
    if(dateTo != null){ AppEnvironment.logDebugAt("NotAfter: " + dateTo.toDisplayString(), 1); }
    
    // The checks run in this order: no dates passes, a start later than now fails, a missing end
    // passes, and an end earlier than now fails.
    if(dateFrom == null && dateTo == null)//確認不能
    {
      return;
    }
    else if(dateFrom != null && dateFrom.isAfter(nowDt))//NotBefore前か？
    {
      throw new LicenseExpiredException(
          "License Check: Error: The license is expired."
          + "\nNotBeore: " + dateFrom.toDisplayString() + " > Now:" + nowDt.toDisplayString() );
    }
    else if(dateTo == null)
    {
      return;
    }
    else{
      if(dateTo.isBefore(nowDt) )//NotAfter後か？
      {
        throw new LicenseExpiredException(
            "License Check: Error: The license is expired."
            + "\nNotAfter: " + dateTo.toDisplayString() + " < Now:" + nowDt.toDisplayString() );
      }
    }
  }
  
  public final String getNotBefore()
  {
    CalendarDate cd = null;
    String result = null;
    if(licenseRange == null){return null;}
    
    cd = licenseRange.getStart();
    if(cd == null){return null;}
    
    result = cd.toDateString();
    return result;
  }
  
  public final String getNotAfter()
  {
    CalendarDate cd = null;
    String result = null;
    if(licenseRange == null){return null;}
    
    cd = licenseRange.getEnd();
    if(cd == null){return null;}
    
    result = cd.toDateString();
    return result;
  }
  
  public final void parseRange(final byte[] source)
  {
    if(licenseRange == null){ licenseRange = new DateRange(); }
    
    CalendarDate cd = null;
    
    cd = decodeDate(new byte[]{source[0],source[1]});
    licenseRange.setStart(cd);
    cd = decodeDate(new byte[]{source[2],source[3]});
    licenseRange.setEnd(cd);
  }
  
 	/**
 	 * NotBeforeとNotAfterをそれぞれ2バイトに圧縮して返す
 	 */
  public final byte[] encodeRange()
  {
    // The output is always four bytes: the two encoded dates, or four zeros when no range is set.
    ByteArrayOutputStream og = new ByteArrayOutputStream(9);
    try {
      if(licenseRange == null)
      {
        og.write(new byte[]{0,0,0,0});
      }
      else
      {
        og.write(encodeDate(licenseRange.getStart()));
        og.write(encodeDate(licenseRange.getEnd()));
      }
      og.flush();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return og.toByteArray();
  }
  
  public static byte[] encodeDate(final CalendarDate cd)
  {
    if(cd == null){ return new byte[]{0,0}; }
    
    int y = cd.getYear();
    // Seven bits hold the offset from 2015, so years 2015 through 2142 fit. The month is stored as
    // 1–12, converted from the zero-based getMonth.
    y = y - 2015;
    int m = cd.getMonth() + 1; //0-11
    int d = cd.getDay();
    
    int z = 0;
    // The first byte holds the year offset in bits 7–1 and month bit 3 in bit 0. The second byte
    // holds month bits 2–0 in bits 7–5 and the day in bits 4–0. Example: offset 9, month 3 and day
    // 15 give {0x12, 0x6F}.
    z = z | (y & 0b01111111) << 1;
    z = z | ((m >> 3) & 0b1);
    byte c1 = (byte) z;
    
    z = 0;
    // Shifting left by 29 keeps only the month's low three bits, and the unsigned shift right by
    // 24 lands them in bits 7–5.
    z = z | (m <<29) >>> 24;
    z = z | (d & 0b11111);
    byte c2 = (byte) z;
    
    byte[] result = new byte[]{c1,c2};
    return result;
  }
  
  /**
   * 日付をデコードする
   */
  public static CalendarDate decodeDate(final byte[] arg)
  {

    if( ByteUtils.bytesEqual(arg, new byte[]{0,0}) ){//年月日がすべてゼロなら
      return null; //処理しない
    }
    
    int y = 0;
    y = (((int) arg[0]) & 0b11111110) >> 1;
    y = y & 0b01111111;
    y = y + 2015;
    
    int m = 0;
    m = (((int)(arg[0] & 0b1)) << 3 );
    m = m | (((int) (arg[1]) & 0b11100000) >>> 5);
    m = m & 0b01111;
    m = m & 0b1111;
    
    int d = 0;
    d = ((int) arg[1] & 0b11111);
    d = d & 0b11111;
    
    // The month goes back to zero-based form, so {0x12, 0x6F} decodes to offset 9, month index 2
    // and day 15.
    CalendarDate result = new CalendarDate(y,m-1,d);
    return result;
  }
}
