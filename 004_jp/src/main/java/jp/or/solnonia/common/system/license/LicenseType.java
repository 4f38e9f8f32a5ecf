package jp.or.solnonia.common.system.license;

/**
 * ライセンスの種類。属性バイトの bit1-3 に 0-7 の順で格納される。
 */
public enum LicenseType {

    /**
     * Free license (default).
     */
    Free,
    /**
     * License (Pro)
     */
    Pro,
    Art,
    Educational,
    PreInstalled,
    Tester,
    SalesPromotion,
    Reserved1,

}
