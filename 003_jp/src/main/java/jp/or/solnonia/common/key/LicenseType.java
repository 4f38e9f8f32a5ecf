package jp.or.solnonia.common.key;

/**
 * ライセンス種別
 *
 */
public enum LicenseType {
	
	/** 無償版 */
	Free,
	
	/** 通常・プロライセンス */
	Pro,
	
	/** アートライセンス */
	Art,
	
	/** 教育機関向けライセンス */
	Educational,
	
	/** プリインストール向けライセンス */
	PreInstalled,
	
	/** テスター向けライセンス */
	Tester,
	
	/** 販売促進向けライセンス */
	SalesPromotion,
	
	/** 予備 */
	Reserved1};
