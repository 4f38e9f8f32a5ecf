/*
 * Packs and unpacks a single license flag byte. Bit 0 is the personal flag, bits 1–3 are the
 * license type index, bit 4 is the subscription flag, and bits 5–7 are the purchased major
 * version. parseFlags fills the fields from the first byte of an array, and encodeFlags writes the
 * fields back into one byte. rawFlags holds the last byte that was parsed or produced.
 */
package jp.or.solnonia.common.license;

public final class LicenseFlags
{
  private boolean personal = true;
  private LicenseType licenseType = LicenseType.Free;
  private boolean subscription = false;
  private int majorVersion = 1;
  private byte rawFlags = (byte) 0x0;
  
  //Getters
  public final int getMajorVersion() { return majorVersion; }
  public final boolean getSubscription() { return subscription; }
  public final LicenseType getLicenseType() { return licenseType; }
  public final boolean getPersonal() { return personal; }
  
  public final void parseFlags(final byte[] fgar)
  {
    // Only the first element is read, and an empty array throws ArrayIndexOutOfBoundsException.
    // Example: 0x33 gives personal true, type index 1 (Pro), subscription true and major version
    // 1.
    byte flag = fgar[0];
    boolean let = false;
    int typeIdx = 0;
    
    this.rawFlags = flag;
    
    let = (flag & 0b0001) == 0b0001;
    this.personal = let;
    
    typeIdx = (int) (flag & 0b1110);
    typeIdx = typeIdx >>> 1;
    typeIdx = typeIdx & 0b0111;
    switch(typeIdx)
    {
      case 0: this.licenseType = LicenseType.Free; break;
      case 1: this.licenseType = LicenseType.Pro; break;
      case 2: this.licenseType = LicenseType.Art; break;
      case 3: this.licenseType = LicenseType.Educational; break;
      case 4: this.licenseType = LicenseType.PreInstalled; break;
      case 5: this.licenseType = LicenseType.Tester; break;
      case 6: this.licenseType = LicenseType.SalesPromotion; break;
      case 7: this.licenseType = LicenseType.Reserved1; break;
      default: this.licenseType = LicenseType.Free; break;
    }
    
    int subs = 0;
    subs = (int) (flag & 0b010000);
    subs = subs >>> 4;
    this.subscription = subs == 1;
    
    // The byte is sign-extended to int here, but masking before the shift still keeps the result
    // in 0–7.
    int majVer = (int) (flag & 0b11100000);
    majVer = majVer >>> 5;
    this.majorVersion = majVer;
  }
  
  public final byte[] encodeFlags()
  {
    byte flag = (byte) 0b00000000;
    flag = this.rawFlags;
    
    int personalKey = this.personal ? 1 : 0;
    flag = (byte) ( (flag & 0b11111110) | personalKey);
    
    int keyTypeIntVal = 0;
    switch(this.licenseType)
    {
      case Free: keyTypeIntVal = 0; break;
      case Pro: keyTypeIntVal = 1; break;
      case Art: keyTypeIntVal = 2; break;
      case Educational: keyTypeIntVal = 3; break;
      case PreInstalled: keyTypeIntVal = 4; break;
      case Tester: keyTypeIntVal = 5; break;
      case SalesPromotion: keyTypeIntVal = 6; break;
      case Reserved1: keyTypeIntVal = 7; break;
      default: keyTypeIntVal = 0; break;
    }
    
    flag = (byte) ( (flag & 0b11110001) | (keyTypeIntVal << 1));
    
    int svBit = subscription ? 1 : 0;
    flag = (byte) ( (flag & 0b11101111) | (svBit << 4));
    
    // Only the low three bits of majorVersion survive, so version 8 would encode as 0.
    flag = (byte) ( (flag & 0b00011111) | (this.majorVersion & 0b111) << 5);
    this.rawFlags = flag;
    
    return new byte[]{flag};
  }
}
