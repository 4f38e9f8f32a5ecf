/*
 * Unpacks one license attribute byte into a personal flag, a LicenseType, a subscription flag and
 * a 3-bit major version. toBytes packs those fields back into one byte. parse and toBytes use the
 * same bit layout, so a byte that is parsed and then re-encoded comes back unchanged. The raw byte
 * is kept in flags, which toBytes edits field by field.
 */
package jp.or.solnonia.common.system.license;

/**
 * ライセンスキーのBit属性。最初の１バイト
 *
 * 最下位ビットから:
 * bit0:   Personal ライセンス
 * bit1-3: Type of Product
 * bit4:   年間サブスクリプションのライセンスの場合にはtrue。
 * bit5-7: Major Version of Product
 */
public final class LicenseAttributes {

    /*
     * DataMembers: Product
     */
    private boolean personal = true;
    private LicenseType type = LicenseType.Free;
    /** Subscription */
    private boolean subscription = false;
    /** Major Version */
    private int majorVersion = 1;
    /** Raw attribute byte */
    private byte flags = 0x00;

    /*
     * Products
     */
    public final int getMajorVersion() {
        return majorVersion;
    }
    public final boolean isSubscription() {
        return subscription;
    }

    public final LicenseType getType() {
        return type;
    }
    /**
     * @return true for a personal license
     */
    public final boolean isPersonal() {
        return personal;
    }

    /**
    * 1バイトの属性を受け取り代入する。
    */
    public final void parse(byte[] bytes) {
        // Only the first element is read, and any further bytes are ignored. For example, 0x53
        // (0101 0011) gives personal true from bit0, type 1 (Pro) from bits1-3, subscription true
        // from bit4 and major version 2 from bits5-7.
        flags = bytes[0];
        this.personal = ((flags & 0x01) == 0x01);
        int ptxx = flags & 0xff;
        ptxx = ptxx & 0x0e;
        int pt = ptxx >>> 1;
        pt &= 0x07;
        // pt is masked to 0–7 and every value has a case, so the default branch is not reached.
        // The case order matches the order of the LicenseType constants.
        switch (pt) {
        case 0:
            type = LicenseType.Free;
            break;
        case 1:
            type = LicenseType.Pro;
            break;
        case 2:
            type = LicenseType.Art;
            break;
        case 3:
            type = LicenseType.Educational;
            break;
        case 4:
            type = LicenseType.PreInstalled;
            break;
        case 5:
            type = LicenseType.Tester;
            break;
        case 6:
            type = LicenseType.SalesPromotion;
            break;
        case 7:
            type = LicenseType.Reserved1;
            break;
        default:
            type = LicenseType.Free;
            break;
        }
        this.subscription = ( ((flags & 0x10) >> 4) == 0x01 );
        // Masking with the int 0xE0 before shifting drops the sign extension of a negative byte,
        // so the result is always 0–7.
        int v = ((flags & 0xE0) >> 5);
        this.majorVersion = v;
    }

    /**
     * Never fail if the member value is correct.
     * @return the attribute byte
     */
    public final byte[] toBytes() {
        boolean isPersonal = this.personal;
        boolean isSub = this.subscription;
        LicenseType type = this.type;
        int major = this.majorVersion;
        // bit flags.
        int pBit = 0x00;
        if (isPersonal) pBit = 0x01;
        // Each field's bits are cleared and then set, and the four masks together cover all eight
        // bits. The result therefore depends only on the fields and not on the earlier flags
        // value. flags itself is updated as a side effect.
        flags &= 0xFE;
        flags |= pBit;
        pBit = 0;
        int ptxx = -1;
        switch (type) {
        case Free:
            ptxx = 0;
            break;
        case Pro:
            ptxx = 1;
            break;
        case Art:
            ptxx = 2;
            break;
        case Educational:
            ptxx = 3;
            break;
        case PreInstalled:
            ptxx = 4;
            break;
        case Tester:
            ptxx = 5;
            break;
        case SalesPromotion:
            ptxx = 6;
            break;
        case Reserved1:
            ptxx = 7;
            break;
        }
        if (ptxx == -1) ptxx = 0;
        flags &= 0xF1; // set 3 bits
        flags |= (ptxx << 1); // equiv with (ptxx * 2);
        pBit = 0x00;
        if (isSub) {
            pBit = 0x01;
        }
        flags &= 0xEF; // set a bit.
        flags |= (pBit << 4);
        flags &= 0x1F; // set 3bits
        // Only the low 3 bits of the major version are stored, so versions above 7 wrap; for
        // example, 9 is written as 1. Personal, Pro, subscription and version 2 give 0x53 again.
        flags |= ((major & 0x07) << 5);
        byte[] bytes = new byte[] { flags };
        return bytes;
    }
}
