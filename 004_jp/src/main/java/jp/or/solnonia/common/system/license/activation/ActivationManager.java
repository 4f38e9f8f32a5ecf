/*
 * Keeps one activation record (license attributes, key id, validity, activation date, a 3-byte
 * device hash and a 3-byte user-ID hash) and moves it between three forms: fields, a 17-byte
 * packed record ending in a checksum, and an 18-byte masked code kept as text under /SupportID in
 * a settings tree file. reset must run first, because it builds the Shell and root node that every
 * other settings call uses. To issue a code, setLicenseInfo and registerUserId fill the fields,
 * activate packs and masks them, and save writes the file. To check one, verify loads the file,
 * unmasks and parses the code, then compares validity, device hash and user hash with the current
 * machine.
 */
package jp.or.solnonia.common.system.license.activation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.or.solnonia.common.exception.CryptoException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.license.LicenseAttributes;
import jp.or.solnonia.common.system.license.LicenseKey;
import jp.or.solnonia.common.system.license.Validity;
import jp.or.solnonia.common.system.license.errors.ActivationDataException;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.system.license.errors.KeyGenerationException;
import jp.or.solnonia.common.system.license.errors.SupportInfoException;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 起動情報オブジェクト管理クラス.<br>
 * 起動情報の作成および読み込みを行う。
 */
public final class ActivationManager {
	/** 起動状態格納ファイル名（および起動サポート情報） */
	private String storeName = null;
	/** データ変更を象徴するフラグ */
	private boolean modified = false;

	/** サポート情報ノード */
	private TWMNode supportInfoNode = null;
	/** 製品情報 */
	private LicenseAttributes productInfo = null;
	/** ライセンス種別 */
	private int licenseType = -1;
	/** 有効期間 */
	private Validity deviceInfo = null;
	/** 起動コード文字列 */
	private String activationCode = null;
	/** 起動データ */
	private byte[] activationData = null;

	/** 起動コード暗号化用マスク */
	private static byte mask = (byte) 0xC3;
	/** 起動日 */
	private CalendarDate deviceKey = null;
	/** 起動デバイスハッシュ */
	private byte[] deviceHash = null;
	/** ユーザIDハッシュ */
	private byte[] userHash = null;

	/** 起動サポート情報ファイル */
	private Shell settings = null;

	/**
	 * マネージャリセット.<br>
	 * オブジェクトをリセットする。<br>
	 * @param activationFile 起動状態格納ファイル
	 */
	public void reset(final String activationFile) {
		// storeName is the path both save and verify use for the settings file.
		this.storeName = activationFile;

		// Clears the derived fields so a reused manager carries no earlier record into activate or
		// verify.
		this.productInfo = null;
		this.licenseType = -1;
		this.activationCode = null;
		this.deviceInfo = null;
		this.deviceKey = null;
		this.deviceHash = null;
		this.userHash = null;
		this.activationData = null;

		// A new root node backs the settings tree, so /UserID and /SupportID from an earlier reset
		// are gone.
		this.supportInfoNode = new DataDirNode("SupportInfo");

		// The Shell is created once and reused on later resets, then bound to the new root.
		if (settings == null) {
			settings = new Shell();
		} else {
			settings.reset();
		}

		settings.setRoot((DataDirNode) this.supportInfoNode);
	}

	/**
	 * データを保存する.
	 * @return 保存成功の場合、trueを返す。
	 */
	public boolean save() {
		// Writes only when something changed and reset has run; otherwise it returns true without
		// touching the file, so "nothing to save" counts as success.
		if (this.modified && this.supportInfoNode != null) {
			try {
				// The path is looked up with findDirectory before its value is set, the same order
				// registerUserId uses.
				settings.findDirectory("/SupportID");
				settings.setValue("/SupportID", activationCode);

				this.settings.setModified(true);
				this.settings.saveToFile(storeName);
				
				// Cleared only after a successful write, so after a failed save modified stays
				// true and a later save tries again.
				this.modified = false;
				return true;
			} catch (Exception e) {
				// An error occurred in the save process.
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the 3-byte hash in memory and the plain ID at /UserID; on a null ID or a hashing
	 * failure it returns false, userHash becomes null and settings are left as they were.
	 */
	public boolean registerUserId(final String userID) {
		// ユーザIDハッシュ
		userHash = hashUserId(userID, 3);
		if (userHash == null) {
			return false;
		}

		// ユーザID（その他情報）
		String parName = "/UserID";
		settings.findDirectory(parName);
		settings.setValue(parName, userID);

		modified = true;
		return true;
	}

	public byte[] getUserHash() {
		return this.userHash;
	}

	/**
	 * ユーザIDのハッシュを計算する.
	 * @param _userId ユーザID
	 * @param _hashSize ハッシュ桁数
	 * @return ハッシュ
	 */
	private static byte[] hashUserId(final String _userId, final int _hashSize) {
		if (_userId == null) {
			return null;
		}

		// The hash is the last _hashSize bytes of the SHA-256 digest of the UTF-8 bytes; with size
		// 3 and a 32-byte digest it copies bytes 29 to 31.
		byte[] res = new byte[_hashSize];

		// SHA-256ハッシュ
		TWMWindowsSystemEnv winSysEnv = new TWMWindowsSystemEnv();
		winSysEnv.setDigestAlgorithm("SHA-256");
		try {
			byte[] digest = winSysEnv.computeDigest(_userId.getBytes("UTF-8"));
			System.arraycopy(digest, digest.length-_hashSize, res, 0, _hashSize);
		} catch (CryptoException e) {
			e.printStackTrace();
			// A failure gives null, which verify treats as "no local hash to compare".
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return res;
	}

	public String getUserId() {
		// Null when no ID was registered or loaded; activate and verify both rely on that null.
		String res = settings.getText("/UserID");
		return res;
	}

	/**
	 * 起動情報を取得する.<br>
	 * 各種コンポーネントの暗号化および暗号情報から起動コードを取得する。
	 * @return 起動コード
	 * @throws KeyGenerationException 暗号鍵生成例外
	 * @throws ActivationDataException 起動データ例外
	 * @throws BadLicenseFormatException 不正ライセンス形式例外
	 * @throws UserIdMissingException ユーザID欠落例外
	 */
	public byte[] activate()
			throws KeyGenerationException, ActivationDataException, BadLicenseFormatException, UserIdMissingException {

		// activate needs setLicenseInfo first; reset leaves licenseType at -1 and the other two
		// null, which all fail here.
		if     (   licenseType == -1 
				|| productInfo == null
				|| deviceInfo == null)
		{
			// Bad license info format.
			throw new BadLicenseFormatException("Failed Activation: bad license-info format.");
		}

		// ユーザID
		String uId = getUserId();

		// ユーザIDが未登録ならエラー
		if (uId == null) {
			// It is not possible to generate an activation code because it has not been registered.
			throw new UserIdMissingException("Failed Activation: no user ID info registered.");
 		}

		// 起動日
		deviceKey = new CalendarDate();
		// 起動デバイスハッシュ
		deviceHash = getDeviceHash();

		// 起動コード生成
		byte[] res = generateActivationCode();

		// Marks the record for save because generateActivationCode has replaced activationCode.
		modified = true;

		return res;
	}

	/**
	 * 起動情報を検証する.<br>
	 * 起動情報のバージョンおよびデバイスを認証する。
	 * @throws BadPayloadException 不正ペイロード例外
	 * @throws SupportInfoException サポート情報例外
	 * @throws InvalidActivationInfoException 起動情報例外
	 * @throws DeviceChangedException デバイス情報変更例外
	 * @throws RegistrationFailedException 認証失敗例外
	 * @throws SupportStoreMissingException 起動情報格納ファイル欠落例外
	 * @throws UserIdHashMismatchException ユーザID不整合例外
	 * @throws UserIdMissingException ユーザID欠落例外
	 */
	public void verify()
			throws BadPayloadException, SupportInfoException, InvalidActivationInfoException,
				DeviceChangedException, RegistrationFailedException, SupportStoreMissingException,
				UserIdHashMismatchException, UserIdMissingException
	{
		// The LV1 to LV4 debug markers show how far verify got before a failure.
		AppEnvironment.logDebug("LV1", 1);
		// The store must exist; loading replaces the tree contents and clears modified.
		if (FileHelper.fileExists(storeName)) {
			// ファイル発見
			try {
				settings.loadFromFile(storeName);
				this.modified = false;		// 未編集
			} catch (Exception e) {
				// Failed to read settings file.
				e.printStackTrace();
				throw new RegistrationFailedException(e.getMessage());
			}
		} else {
			// ファイル未存在
			throw new SupportStoreMissingException("Support info store does not exist.");
		}

		// サポートID
		String strID = settings.getText("/SupportID");

		AppEnvironment.logDebug("LV2", 1);
		// A missing support ID is reported with the same exception type as an unreadable file.
		if (strID == null) {
			throw new RegistrationFailedException("No support ID.");
		}
		
		AppEnvironment.logDebug("LV3", 1);
		// 起動コード文字列をバイト列に変換
		byte[] activation = BytesUtil.parseEncoded(strID);

		AppEnvironment.logDebug("LV4", 1);
		// 起動コードをデコードして各種属性値を取得
		decodeActivationCode(activation);
		
		// 有効期間チェック
		deviceInfo.checkAt((CalendarDate) null);
		// デバイス一致
		byte[] now_device = this.getDeviceHash();
		// deviceHash comes from the decoded code; if it were null, deviceEqual stays false and
		// verification fails.
		boolean deviceEqual = false;
		if (deviceHash != null) {
			deviceEqual = BytesUtil.equalsBytes(now_device, deviceHash);
		}
		
		if (!deviceEqual) {
			// デバイスが同一ではない場合にも失敗とする。
			// License Check: Error: Detected the change of the device.
			throw new DeviceChangedException("License Check: Error: Detected the change of the device.");
		}

		// ユーザIDが未登録ならエラー
		String uId = getUserId();
		// Checked after the device test, so a device change is reported before a missing user ID.
		if (uId == null) {
			throw new UserIdMissingException("User ID not registered.");
 		}
		
		// 現在のユーザIDのハッシュを計算して、起動コード内のユーザIDハッシュと一致するかチェック
		byte[] nowMachineHash = hashUserId(getUserId(), 3);
		
		// 整合性チェック（どちらかのハッシュが無い場合は比較しない）
		boolean userEqual;

		// Hashes are compared only when both exist. After decodeActivationCode userHash is always
		// set, so here only a failure hashing the local ID skips the comparison.
		if(userHash == null && nowMachineHash == null) {
			// same
			userEqual = true;
		} else if(userHash == null) {
			userEqual = true;
		} else if(nowMachineHash == null) {
			userEqual = true;
		} else {
			userEqual = BytesUtil.equalsBytes(nowMachineHash, userHash);
		}
		
		if (!userEqual) {
			// ユーザIDが一致しない場合は失敗とする。
			// The hash of locally registered user ID does not matched with the hash in the current support info.
			throw new UserIdHashMismatchException("The hash of locally registered user ID does not matched with the hash in the current support info.");
		}
	}

	/**
	 * サポート情報を取得する.<br>
	 * サポート用の起動コードを取得する。
	 * @return サポート情報
	 */
	public String getActivationCode() {
		
		// Set by generateActivationCode or decodeActivationCode; null after reset.
		return this.activationCode;
	}
	
	public String getDeviceHashString() {
		// Hex text of the device hash from the last activate or verify.
		return BytesUtil.formatHexWithLabel(this.deviceHash, 0, "", true);
	}

	/**
	 * デバイスハッシュを取得する.<br>
	 * デバイスIDの最後3 bytesを取得する。
	 * @return デバイス
	 */
	private static byte[] getDeviceHash() {
		// The device hash is the last 3 bytes of the SHA-256 digest of the MAC address; if the
		// digest fails it returns three zero bytes, not null, so comparisons still run.
		byte[] res = new byte[3];

		byte[] devHash = hashDeviceId();
		if (devHash == null) {
			return new byte[] { 0, 0, 0 };
		}
		System.arraycopy(devHash, devHash.length-3, res, 0, 3);

		return res;
	}

	/**
	 * デバイスIDのハッシュを取得する.<br>
	 * @return デバイスIDのハッシュ
	 */
	private static byte[] hashDeviceId() {
		byte[] res = null;
		TWMWindowsSystemEnv winSysEnv = new TWMWindowsSystemEnv();
		winSysEnv.setDigestAlgorithm("SHA-256");
		try {
			res = winSysEnv.computeDigest(AppEnvironment.getMacAddress());
		} catch (CryptoException e) {
			e.printStackTrace();
			return null;
		}
		return res;
	}

	/**
	 * 有効期間を取得する.<br>
	 * @return 有効期間
	 */
	public Validity getDeviceInfo() {

		return this.deviceInfo;
	}

	public CalendarDate getDeviceKey() {
		return this.deviceKey;
	}

	/**
	 * 各種コンポーネントを設定する.
	 * @param licenseInfo ライセンス情報
	 */
	public void setLicenseInfo(final LicenseKey licenseInfo) {

		// Copies the three parts activate checks for; licenseInfo must not be null.
		this.productInfo = licenseInfo.getAttributes();
		this.licenseType = licenseInfo.getKeyId();
		this.deviceInfo = licenseInfo.getValidity();
	}


	public LicenseAttributes getProductInfo() {
		return this.productInfo;
	}

	public int getLicenseType() {
		return this.licenseType;
	}

	/**
	 * 起動データを取得する.<br>
	 * 16 byteデータ、1 byteチェックサム、計17 byteデータを生成する。
	 * @return 起動データ
	 * @throws ActivationDataException 起動データ例外
	 */
	private byte[] createActivationData() throws ActivationDataException {
		// 登録ライセンスの各種シリアライズ
		byte[] attBytes = this.productInfo.toBytes();		// 1 byte
		byte[] keyBytes = LicenseKey.encodeKeyId(this.licenseType);		// 3 byte

		byte[] dInfoBytes = Validity.encodeDate(this.deviceKey);	// 2 byte

		if (this.deviceHash == null) {
			this.deviceHash = new byte[] { 0, 0 };
		}

		// 起動データ
		ByteArrayOutputStream activate = new ByteArrayOutputStream(10);
		// The record is laid out so parseActivationData can read it back at fixed offsets: byte 0
		// attributes, 1-3 key id, 4-7 validity, 8-9 activation date, 10-12 device hash, 13-15 user
		// hash, 16 checksum.
		try {
			activate.write(attBytes);
			activate.write(keyBytes);
			// A null validity writes four zero bytes, so the later fields keep their offsets.
			if (this.deviceInfo == null) {
				activate.write(new byte[] { 0, 0, 0, 0 });
			} else {
				activate.write(this.deviceInfo.toBytes());
			}
			activate.write(dInfoBytes);
			activate.write(this.deviceHash);

			// 以下、ユーザID関係
			if (userHash == null) {
				// Reached when registerUserId has not succeeded since reset or its hashing failed.
				throw new ActivationDataException("Failed Activation: No user information for identification. ");
			}
			activate.write(userHash);	// 3 byte

			activate.flush();

			// チェックサム
			byte sum = LicenseKey.checksum(activate.toByteArray());
			// The checksum covers every byte written so far and is appended as the last byte.
			activate.write(sum);

			activate.flush();
			// Cached in activationData, which generateActivationCode reuses.
			this.activationData = activate.toByteArray();
		} catch (IOException e) {
			// createActivationData failed.
			e.printStackTrace();
			throw new ActivationDataException("Failed Activation: An error occurred in the data creation. ");
		} catch (CryptoException e) {
			// createActivationData failed.
			e.printStackTrace();
			throw new ActivationDataException("Failed Activation: An error occurred in the data checking. ");
		}

		return this.activationData;
	}

	/**
	 * 起動データをデコードする.<br>
	 * 16 byteデータと1 byte のチェックサムを持つ17 byteのデータをデコードする。
	 * @param data 起動データ
	 * @throws InvalidActivationInfoException 起動情報例外
	 */
	private void parseActivationData(final byte[] data) throws InvalidActivationInfoException {
		// 各種制約属性値取得
		LicenseAttributes licAtts = new LicenseAttributes();
		licAtts.parse(new byte[] { data[0] });
		this.productInfo = licAtts;
		// ライセンス種別
		this.licenseType = LicenseKey.decodeKeyId(new byte[] { data[1],data[2],data[3] });
		// 有効期間
		Validity dInfo = new Validity();
		dInfo.parse(new byte[] { data[4],data[5],data[6],data[7] });
		this.deviceInfo = dInfo;
		// 起動日解析
		this.deviceKey = null;
		this.deviceKey = Validity.decodeDate(new byte[] { data[8],data[9] });
		// デバイス（ハッシュ）
		this.deviceHash = new byte[] { data[10], data[11], data[12] };
		// ユーザID
		this.userHash = new byte[] { data[13], data[14], data[15] };
		// チェックデータ
		byte[] activateData = new byte[16];
		// The checksum is recomputed over bytes 0 to 15 and compared with byte 16, matching
		// createActivationData.
		System.arraycopy(data, 0, activateData, 0, 16);
		byte sum;
		try {
			sum = LicenseKey.checksum(activateData);
		} catch (CryptoException e) {
			// parseActivationData failed.
			e.printStackTrace();
			// License Check: Error: Cryptographic error.
			throw new InvalidActivationInfoException("License Check: Error: Cryptographic error.");
		}
		// The fields above are already assigned, so on a mismatch they hold the rejected values.
		if (sum != data[16]) {
			// License Check: Error: Incorrect activation information.
			throw new InvalidActivationInfoException("License Check: Error: Incorrect activation information.");
		}
	}

	/**
	 * 起動コードを取得する.
	 * @return 起動コード
	 * @throws KeyGenerationException 暗号鍵生成例外
	 * @throws ActivationDataException 起動データ例外
	 */
	private byte[] generateActivationCode() throws KeyGenerationException, ActivationDataException {
		// Existing packed data is reused. A later activate call re-masks the same record with a
		// fresh salt and does not pick up the new deviceKey; reset clears the cache.
		if (this.activationData == null) {
			activationData = createActivationData();
		}
		// At least 17 bytes are needed because exactly 17 are encoded.
		if (this.activationData == null || this.activationData.length < 17) {
			// size is invalid.
			throw new KeyGenerationException("bili");
		}
		// 1 byteのアプローズ（対抗）キー生成
		byte[] salt = TWMWindowsSystemEnv.randomBytes(1);
		if (salt.length <= 0) {
			throw new KeyGenerationException("ns");
		}
		// アプローズキー末尾の2bitを0にする
		byte approuseKey = (byte)(salt[0] & 0xFC);

		// マスキングキー生成
		byte mscKey = BytesUtil.rotateBits(approuseKey, mask);
		// 17 byteの起動用キー生成
		byte[] activationKey = null;
		// The digest of the one-byte salt supplies per-code key bytes; decodeActivationCode
		// recovers the salt from output byte 0 by rotating it by -mask, then hashes it the same
		// way.
		TWMWindowsSystemEnv winSysEnv = new TWMWindowsSystemEnv();
		try {
			winSysEnv.setDigestAlgorithm("SHA-256");
			activationKey = winSysEnv.computeDigest(new byte[] { approuseKey });
		} catch (CryptoException e) {
			// createActivationInfo failed.
			throw new KeyGenerationException("lefk");
		}

		// SHA-256 gives 32 bytes, and the last 17 (bytes 15 to 31) are taken as the rotation key.
		if (activationKey == null || activationKey.length < 20) {
			// length is too small.
			throw new KeyGenerationException("lefk2");
		}

		// SHA-256 の末尾17 byteを取得
		byte[] activateKey = new byte[17];

		System.arraycopy(activationKey, activationKey.length-17, activateKey, 0, 17);

		// 17 byte の起動データを取得
		byte[] activeOri = new byte[17];
		System.arraycopy(this.activationData, 0, activeOri, 0, 17);

		// 17 byteマスクの生成
		byte[] inv_al = new byte[17];
		// Every mask byte has the same value, ~mscKey.
		for (int i = 0; i < 17; i++) {
			inv_al[i] = (byte) ~mscKey;
		}

		// 0..15の順に各バイトと次のバイトの排他的論理和
		for (int i = 0; i < 16; i++) {
			// Each byte is XORed with its not-yet-changed successor, and byte 16 is left alone.
			// For example, 0x01 followed by 0x03 makes byte 0 become 0x02. The ascending order
			// matters for decoding in reverse.
			activeOri[i] ^= activeOri[i + 1];
		}

		// 最後だけマスク
		activeOri[16] ^= inv_al[16];

		// Together with the step above, byte 16 is XORed with the same value twice, which cancels
		// out.
		for (int i = 0; i < 17; i++) {
			activeOri[i] ^= inv_al[i];	// XOR
		}

		// rot... 
		for (int i = 0; i < 17; i++) {
			// Each byte is rotated by its matching key byte; decodeActivationCode rotates by the
			// negated key.
			byte key = activateKey[i];
			byte trg = activeOri[i];
			activeOri[i] = BytesUtil.rotateBits(trg, key);
		}

		// output... 
		byte[] res = new byte[18];
		// The output is 18 bytes, mscKey followed by the 17 masked bytes; activationCode keeps its
		// text form for save to store at /SupportID.
		System.arraycopy(new byte[] { mscKey }, 0, res, 0, 1);
		System.arraycopy(activeOri, 0, res, 1, 17);

		this.activationCode = BytesUtil.encodeBytes(res);

		return res;
	}

	/**
	 * 起動コードをデコードする.
	 * @param input 起動コード
	 * @throws BadPayloadException 不正ペイロード例外
	 * @throws InvalidActivationInfoException 起動情報例外
	 */
	private void decodeActivationCode(final byte[] input) throws BadPayloadException, InvalidActivationInfoException {
		// 入力起動コードから、マスクキーおよび起動文字列を取得
		if (input == null || input.length < 18) {
			// size is invalid.
			throw new BadPayloadException("bli");
		}
		// Byte 0 carries the masked salt; rotating it by -mask gives the value whose digest
		// supplies the key.
		byte mscKey = input[0];		// 1 byte
		byte compKey = (byte)BytesUtil.rotateBits(mscKey, -mask);	// 1 byte
		byte[] activation = new byte[17];
		System.arraycopy(input, 1, activation, 0, 17);	// 17 bytes

		// 17 byteのハッシュキーを取得
		byte[] activateKey = null;
		TWMWindowsSystemEnv winSysEnv = new TWMWindowsSystemEnv();
		try {
			winSysEnv.setDigestAlgorithm("SHA-256");
			activateKey = winSysEnv.computeDigest(new byte[] { compKey });
		} catch (CryptoException e) {
			// decodeActivationInfo failed.
			throw new BadPayloadException("lefk");
		}

		// As in generateActivationCode, the last 17 digest bytes act as the rotation key.
		if (activateKey == null || activateKey.length < 20) {
			// length is too small.
			throw new BadPayloadException("lefk2");
		}

		// SHA-256 のハッシュ末尾17 byteを取得
		byte[] activeKey = new byte[17];
		System.arraycopy(activateKey, activateKey.length-17, activeKey, 0, 17);

		// 17 byteの起動コード
		byte[] activeOri = new byte[17];
		System.arraycopy(activation, 0, activeOri, 0, 17);

		// rot... 
		for (int i = 0; i < 17; i++) {
			byte key = activeKey[i];
			byte trg = activeOri[i];
			activeOri[i] = BytesUtil.rotateBits(trg, -key);
		}

		activation = activeOri;

		byte[] inv_al = new byte[17];
		// 17 byte マスクの生成
		for (int i = 0; i < 17; i++) {
			inv_al[i] = (byte) ~mscKey;
		}

		for (int i = 0; i < 17; i++) {
			activation[i] ^= inv_al[i];	// XOR
		}

		// 最後だけマスク
		activation[16] ^= inv_al[16];
		// 文字列を16..0の順で元に戻す
		for (int i=16;i>0;i--) {
			// Runs in descending order so each step uses a successor that is already restored:
			// byte 15 is XORed with the unchanged byte 16, then byte 14 with the restored byte 15.
			activation[i-1] ^= activation[i];
		}

		// Throws on a checksum mismatch, before activationCode is replaced with the input.
		this.parseActivationData(activation);

		// （起動コード、としてそのまま入力パラメータを取っておく）
		this.activationCode = BytesUtil.encodeBytes(input);
	}

}
