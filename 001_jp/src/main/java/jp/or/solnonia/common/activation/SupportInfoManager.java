/*
 * Manages a product's support record. It packs license fields, a device hash and a user-ID hash
 * into an activation block ending in a checksum, masks the first 17 bytes with a random one-byte
 * key, and keeps the Base64 text under /SupportID in a settings tree that is saved to a file keyed
 * by productId. initialize must run first, because it creates the store that the other stateful
 * methods use. The usual path is initialize, loadLicense, registerUser, activate, saveSupportInfo.
 * Later, verify reloads the file, unmasks and parses the block, and compares the stored device and
 * user hashes with freshly computed ones.
 */
package jp.or.solnonia.common.activation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.util.search.DataModelTree;

/**
 * サポート情報を管理するクラス。
 */
public final class SupportInfoManager {

	/** 実行するプロダクトの識別ID */
	private String productId = null;

	/** 内部使用データへのダーティーフラグ */
	private boolean dirty = false;

	/** サポート情報。 */
	private jp.or.solnonia.common.util.search.node.MapNode supportInfo = null;

	/** 使用承諾書データ。 */
	private jp.or.solnonia.common.core.license.Certificate certificate = null;

	/** 使用承諾書の種類の情報。 */
	private int licenseType = -1;

	/** デバイスIDデータ。 */
	private jp.or.solnonia.common.core.license.DeviceId deviceId = null;

	/** プログラムの起動キーのエンコード済み文字列。 */
	private String encodedActivation = null;

	/** プログラムの起動キー。 */
	private byte[] activationData = null;

	/** 起動キーのエンコードに使用する定数。 */
	private static byte xorKey = (byte)0xc3;

	/** 起動キーに含めるデータ。 */
	private jp.or.solnonia.common.fileopen.timeline.CalendarDate keyMaterial = null;

	/** デバイスハッシュ。 */
	private byte[] deviceHash = null;

	private String pendingLabel = null;

	/** ユーザーハッシュ。 */
	private byte[] userHash = null;

	/** 設定ファイルの読み書きに使用するオブジェクト */
	private jp.or.solnonia.common.shell.Shell settingsStore = null;

	/**
	 * サポート情報の管理を初期化する。
	 *
	 * @param productId プロダクトID
	 */
	public final void initialize(final String productId) {
		this.productId = productId;

		// All cached license and hash state is cleared here. This matters most for activationData:
		// unmaskActivation reuses any block already built, so without the reset a re-initialized
		// manager would keep serving the previous activation.
		certificate = null;
		licenseType = -1;
		encodedActivation = null;
		deviceId = null;
		activationData = null;
		keyMaterial = null;
		deviceHash = null;
		userHash = null;

		supportInfo = new DataModelTree("SupportInfo");
		// The store object survives repeated initialize calls; it is reset and re-rooted rather
		// than replaced.
		if (settingsStore == null) {
			settingsStore = new jp.or.solnonia.common.shell.Shell();
		} else {
			settingsStore.reset();
		}

		// The cast always succeeds, because supportInfo was just assigned a DataModelTree.
		settingsStore.setRoot((DataModelTree) supportInfo);
	}

	/**
	 * サポート情報を保存する。
	 * 管理しているサポート情報に変更があったときのみ保存を行う。
	 * 変更がないときには保存は実際には行われない。
	 *
	 * @return サポート情報の保存に成功した場合はtrue
	 */
	public final boolean saveSupportInfo() {
		// True is also returned when nothing changed or initialize never ran, so a true result
		// does not mean a file was written.
		if (!dirty || supportInfo == null) {
			return true;
		}
		try {
			settingsStore.tryResolveDir("/SupportID");
			// encodedActivation is whatever the last activate or verify produced, and may still be
			// null if neither has run.
			settingsStore.setValue("/SupportID", encodedActivation);

			settingsStore.setModified(true);
			settingsStore.saveToFile(productId);

			// dirty is cleared only after saveToFile returns; on an exception it stays true, so a
			// later call tries the write again.
			dirty = false;
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * ユーザID登録と、そのハッシュ値の保持を行う。
	 *
	 * @param userId ユーザーID
	 * @return 処理の成功した場合はtrueを返す
	 */
	public final boolean registerUser(final String userId) {
		// The length 3 matches the three user-hash bytes that parseActivationData reads at offsets
		// 13 to 15.
		userHash = hashUserId(userId, 3);
		// A null result (null userId or a hashing failure) leaves the store and the dirty flag
		// untouched.
		if (userHash == null) {
			return false;
		}
		settingsStore.tryResolveDir("/UserID");
		// Only the plain ID goes into the settings tree; the hash lives in memory and inside the
		// activation block.
		settingsStore.setValue("/UserID", userId);
		dirty = true;
		return true;
	}

	/**
	 * ユーザーハッシュを取得する。
	 *
	 * @return ユーザーハッシュ（ユーザーIDの登録を行っていない場合はnull）
	 */
	public final byte[] getUserHash() {
		return userHash;
	}

	/**
	 * ユーザーIDからハッシュ値を生成する
	 *
	 * @param userId ユーザーID
	 * @param length ハッシュ値の長さをbyte単位で指定
	 *
	 * @return ユーザーIDから生成したハッシュ値
	 */
	private static byte[] hashUserId(final String userId, final int length) {
		if (userId == null) {
			return null;
		}
		final byte[] userHash = new byte[length];

		jp.or.solnonia.common.license.LicenseUtil licenseUtil = new jp.or.solnonia.common.license.LicenseUtil();
		licenseUtil.setDigestAlgorithm("SHA-256");
		licenseUtil.setValid(false);
		byte[] hash = null;
		try {
			hash = licenseUtil.hashData(userId.getBytes("UTF-8"));
		} catch (final jp.or.solnonia.common.error.CryptoException e) {
			e.printStackTrace();
			return null;
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// Keeps the last length bytes of the digest. For a 32-byte SHA-256 digest and length 3,
		// that copies indices 29, 30 and 31.
		System.arraycopy(hash, hash.length - length, userHash, 0, length);
		return userHash;
	}

	/**
	 * ユーザーIDを取得して返す。
	 *
	 * @return 登録されているユーザーID
	 */
	public final String getUserId() {
		// Null until registerUser has run or a loaded file supplied a /UserID node.
		final String value = settingsStore.getNodeValue("/UserID");
		return value;
	}

	/**
	 * プログラムの起動キーを計算する。
	 *
	 * @return プログラムの起動キー
	 *
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationStateException 不正な起動状態である場合
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationDataException プログラムの起動キーの生成に失敗した場合
	 * @throws LicenseFormatException 使用承諾書に不備がある場合
	 * @throws UserIdException ユーザID情報の登録を行っていない場合
	 */
	public final byte[] activate()
			throws jp.or.solnonia.common.core.license.exception.ActivationStateException,
			jp.or.solnonia.common.core.license.exception.ActivationDataException,
			LicenseFormatException, UserIdException {
		// -1 is the unset marker written by initialize, so loadLicense must have supplied all
		// three values before this call.
		if (licenseType == -1 || certificate == null || deviceId == null) {
			throw new LicenseFormatException("Failed Activation: bad license-info format.");
		}
		// Only the stored ID is checked here. buildActivationData separately throws if userHash is
		// null.
		if (getUserId() == null) {
			throw new UserIdException("Failed Activation: no user ID info registered.");
		}
		// 起動キーに含めるデータを生成
		keyMaterial = new jp.or.solnonia.common.fileopen.timeline.CalendarDate();

		// 端末をハッシュする。
		deviceHash = computeDeviceHash();

		// 起動キーを作成して返す。
		final byte[] result = unmaskActivation();
		// dirty is set so that saveSupportInfo will write the new encodedActivation.
		dirty = true;
		return result;
	}

	/**
	 * サポート情報を検査する。
	 *
	 * @throws SupportDataException サポート情報のデータが正しくない場合
	 * @throws SupportInfoException
	 * @throws ActivationVerifyException プログラムの起動キーが正しくない場合
	 * @throws DeviceChangeException デバイスの構成が変更されている場合
	 * @throws SupportIdException 事前に設定ファイルを読み込むのに失敗した場合や、サポートIDを取得に失敗した場合
	 * @throws StoreMissingException 設定ファイルが存在しなかった場合
	 * @throws UserHashMismatchException 登録されたユーザIDのハッシュ値が一致しない場合
	 * @throws UserIdException ユーザIDが登録されていない、もしくは取得に失敗した場合
	 */
	public final void verify()
			throws jp.or.solnonia.common.core.license.exception.SupportDataException,
			jp.or.solnonia.common.core.license.exception.SupportInfoException,
			jp.or.solnonia.common.core.license.exception.ActivationVerifyException,
			DeviceChangeException, SupportIdException, StoreMissingException,
			UserHashMismatchException, UserIdException {

		// productId serves both as the path checked here and as the file that loadFromFile reads.
		if (!PathUtil.exists(productId)){
			throw new StoreMissingException("Support info store does not exist.");
		}

		try {
			settingsStore.loadFromFile(productId);
			// The in-memory tree now matches the file, so no save is pending.
			dirty = false;
		} catch (final Exception e) {
			e.printStackTrace();
			throw new SupportIdException(e.getMessage());
		}

		final String supportIDInfo = settingsStore.getNodeValue("/SupportID");
		if (supportIDInfo == null) {
			throw new SupportIdException("No support ID.");
		}

		byte[] supportIdBytes = jp.or.solnonia.common.util.ByteUtils.base64Decode(supportIDInfo);

		// サポートIDを検証。
		verifyActivationData(supportIdBytes);

		// デバイスIDを検査する。
		deviceId.setDate(null);
		// The stored three-byte device hash must equal one computed now on this machine. A null
		// stored hash is treated as a device change.
		final byte[] curDeviceHash = computeDeviceHash();
		if (!(deviceHash != null ? jp.or.solnonia.common.util.ByteUtils
				.bytesEqual(curDeviceHash, deviceHash) : false)) {
			throw new DeviceChangeException("License Check: Error: "
					+ "Detected the change of the device.");
		}

		final String userIdStr = getUserId();
		if (userIdStr == null) {
			throw new UserIdException("User ID not registered.");
		}
		final byte[] tmpHash = hashUserId(getUserId(), 3);
		// When either hash is null the method returns quietly, so a mismatch is thrown only when
		// both exist and differ.
		if ((userHash == null && tmpHash == null) ) {
			return;
		}
		if ((userHash == null) || (tmpHash == null)) { // 片方が null の時は比較しない
			return;
		}
		if ( jp.or.solnonia.common.util.ByteUtils.bytesEqual(tmpHash, userHash) ) {
			return;
		}
		// 一致しない場合は不一致の例外を投げる
		throw new UserHashMismatchException("The hash of locally registered "
				+ "user ID does not matched with the hash in the current support info.");
	}

	/**
	 * サポートデータをエンコードした結果を取得する。
	 *
	 * @return サポートデータをエンコードした結果
	 */
	public final String getEncodedActivation() {
		return encodedActivation;
	}

	/**
	 * PC固有のデータを16進数で取得する。
	 *
	 * @return 　PC固有のデータを16進数化した文字列
	 */
	public final String getDeviceHashText() {
		// deviceHash is set only by activate or verify (through parsing).
		return jp.or.solnonia.common.util.ByteUtils.hexWithSeparator(deviceHash, 0, "", true);
	}

	/**
	 * デバイスのハッシュを取得して返す。
	 *
	 * @return デバイスのハッシュ
	 */
	private static byte[] computeDeviceHash() {
		// Takes the last three bytes of the SHA-256 machine hash; a hashing failure yields three
		// zero bytes instead.
		final byte[] hash16 = new byte[3];
		final byte[] hash = computeMachineHash();
		if (hash == null) {
			return new byte[] { 0, 0, 0 };
		}
		System.arraycopy(hash, hash.length - 3, hash16, 0, 3);
		return hash16;
	}

	/**
	 * マシンのハッシュを取得して返す。
	 *
	 * @return マシンのハッシュ
	 */
	private static byte[] computeMachineHash() {
		final jp.or.solnonia.common.license.LicenseUtil licenseUtil = new jp.or.solnonia.common.license.LicenseUtil();
		licenseUtil.setDigestAlgorithm("SHA-256");
		licenseUtil.setValid(false);
		try {
			return licenseUtil.hashData(Logger.getMachineData());
		} catch (final jp.or.solnonia.common.error.CryptoException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * デバイスIDを取得して返す。
	 *
	 * @return デバイスID
	 */
	public final jp.or.solnonia.common.core.license.DeviceId getDeviceId() {
		return deviceId;
	}

	/**
	 * 起動キーに含めるデータを取得して返す。
	 *
	 * @return 起動キーに含めるデータ
	 */
	public final jp.or.solnonia.common.fileopen.timeline.CalendarDate getKeyMaterial() {
		return keyMaterial;
	}

	/**
	 * 指定のライセンス情報を読み込む。
	 *
	 * @param la ライセンス情報
	 */
	public final void loadLicense(
			final jp.or.solnonia.common.core.license.LicenseInfo la) {
		// la must not be null. The three values fill exactly the fields that activate checks
		// first.
		certificate = la.getCertificate();
		licenseType = la.getLicenseType();
		deviceId = la.getDeviceId();
	}

	/**
	 * 使用承諾書を取得する。
	 *
	 * @return 使用承諾書
	 */
	public final jp.or.solnonia.common.core.license.Certificate getCertificate() {
		return certificate;
	}

	/**
	 * ライセンスの種類を取得する。
	 *
	 * @return ライセンスの種類
	 */
	public final int getLicenseType() {
		return licenseType;
	}
	/**
	 * プログラムの起動キーのデータを構築する。
	 *
	 * @return プログラムの起動キーのデータ
	 *
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationDataException プログラムの起動キーデータの構築に失敗した場合
	 */
	private byte[] buildActivationData()
			throws jp.or.solnonia.common.core.license.exception.ActivationDataException {
		// プログラムの起動キーデータを作成する。
		byte[] certificateBytes = certificate.getBytes();
		final byte[] licenseTypeBytes = jp.or.solnonia.common.core.license.LicenseInfo
				.encodeLicenseType(licenseType);

		final byte[] keyMaterialBytes = jp.or.solnonia.common.core.license.DeviceId.encodeDate(keyMaterial);

		// A null device hash is replaced with two zero bytes.
		if (deviceHash == null) {
			deviceHash = new byte[] { 0, 0 };
		}

		final ByteArrayOutputStream bout = new ByteArrayOutputStream(10);
		try {
			bout.write(certificateBytes);
			bout.write(licenseTypeBytes);
			// Four zero bytes stand in for a missing device ID, keeping the offsets of the later
			// fields fixed.
			if (deviceId == null) {
				bout.write(new byte[] { 0, 0, 0, 0 });
			} else {
				bout.write(deviceId.getBytes());
			}
			bout.write(keyMaterialBytes);
			bout.write(deviceHash);

			if (userHash == null) {
				throw new jp.or.solnonia.common.core.license.exception.ActivationDataException(
						"Failed Activation: No user information for identification. ");
			} else {
				bout.write(userHash);
			}
			bout.flush();
			// The checksum covers every byte written so far and is appended as the final byte;
			// parseActivationData recomputes it over all bytes but the last.
			final byte tail = jp.or.solnonia.common.core.license.LicenseInfo
					.computeChecksum(bout.toByteArray());
			bout.write(tail);
			bout.flush();
			// The block is cached so that later unmaskActivation calls reuse it instead of
			// rebuilding it.
			activationData = bout.toByteArray();
		} catch (final IOException e) {
			e.printStackTrace();
			throw new jp.or.solnonia.common.core.license.exception.ActivationDataException(
					"Failed Activation: An error occurred in the data creation. ");
		} catch (final jp.or.solnonia.common.error.CryptoException e) {
			e.printStackTrace();
			throw new jp.or.solnonia.common.core.license.exception.ActivationDataException(
					"Failed Activation: An error occurred in the data checking. ");
		}

		return activationData;
	}

	/**
	 * プログラムの起動キーのデータを解読する。
	 *
	 * @param ad 起動キーのエンコードデータ
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationVerifyException プログラムの起動キーが正しくない場合
	 */
	private void parseActivationData(final byte[] ad)
			throws jp.or.solnonia.common.core.license.exception.ActivationVerifyException {
		// Layout read here: byte 0 certificate, 1-3 license type, 4-7 device ID, 8-9 key material,
		// 10-12 device hash, 13-15 user hash, last byte checksum. verifyActivationData always
		// passes 17 bytes.
		final jp.or.solnonia.common.core.license.Certificate cert = new jp.or.solnonia.common.core.license.Certificate();
		cert.setBytes(new byte[] { ad[0] });
		// The fields are assigned before the checksum test, so they still hold the parsed values
		// when the test fails.
		certificate = cert;
		licenseType = jp.or.solnonia.common.core.license.LicenseInfo
				.decodeLicenseType(new byte[] { ad[1], ad[2], ad[3] });
		final jp.or.solnonia.common.core.license.DeviceId dId = new jp.or.solnonia.common.core.license.DeviceId();
		dId.setBytes(new byte[] { ad[4], ad[5], ad[6], ad[7] });
		deviceId = dId;
		keyMaterial = null;

		keyMaterial = jp.or.solnonia.common.core.license.DeviceId.decodeDate(new byte[] { ad[8], ad[9] });
		deviceHash = new byte[] { ad[10], ad[11], ad[12] };

		userHash = new byte[] { ad[13], ad[14], ad[15] };

		final byte[] raw = new byte[ad.length - 1];
		System.arraycopy(ad, 0, raw, 0, raw.length);
		byte xz;
		try {
			xz = jp.or.solnonia.common.core.license.LicenseInfo.computeChecksum(raw);
		} catch (final jp.or.solnonia.common.error.CryptoException e) {
			e.printStackTrace();
			throw new jp.or.solnonia.common.core.license.exception.ActivationVerifyException(
					"License Check: Error: Cryptographic error.");
		}
		if (xz != ad[ad.length - 1]) {
			throw new jp.or.solnonia.common.core.license.exception.ActivationVerifyException(
					"License Check: Error: Incorrect activation information.");
		}
	}

	/**
	 * プログラムの起動キーのデータをエンコードする。
	 *
	 * @return エンコードした起動キーデータ
	 *
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationStateException
	 * @throws jp.or.solnonia.common.core.license.exception.ActivationDataException
	 */
	private byte[] unmaskActivation()
			throws jp.or.solnonia.common.core.license.exception.ActivationStateException,
			jp.or.solnonia.common.core.license.exception.ActivationDataException {

		byte[] buffer = activationData;
		if (buffer == null) {
			buffer = buildActivationData();
		}
		// Fewer than 17 bytes cannot fill the masked block; only the first 17 bytes are used.
		if (buffer == null || buffer.length < 17) {
			throw new jp.or.solnonia.common.core.license.exception.ActivationStateException("bili");
		}

		final byte[] zz = jp.or.solnonia.common.license.LicenseUtil.randomBytes(1);
		if (zz.length <= 0) {
			throw new jp.or.solnonia.common.core.license.exception.ActivationStateException("ns");
		}
		// The low two bits of the random byte are cleared; for example, 0x37 & 0xfc gives 0x34.
		final byte xt = (byte) (zz[0] & 0xfc);
		// at is stored as output byte 0. verifyActivationData rotates it back by -xorKey to
		// recover xt and rebuild the same digest.
		final byte at = jp.or.solnonia.common.util.ByteUtils.rotateByte(xt, xorKey);

		final jp.or.solnonia.common.license.LicenseUtil licenseUtil = new jp.or.solnonia.common.license.LicenseUtil();
		byte[] yt = null;
		try {
			licenseUtil.setDigestAlgorithm("SHA-256");
			yt = licenseUtil.hashData(new byte[] { xt });
		} catch (jp.or.solnonia.common.error.CryptoException e) {
			throw new jp.or.solnonia.common.core.license.exception.ActivationStateException("lefk");
		}
		if (yt == null || yt.length < 20) {
			throw new jp.or.solnonia.common.core.license.exception.ActivationStateException("lefk2");
		}

		final byte[] xd = new byte[17];
		// Takes the last 17 digest bytes; for a 32-byte digest that is indices 15 through 31.
		System.arraycopy(yt, yt.length - xd.length, xd, 0, xd.length);

		// 計算を行う。
		final byte[] result = new byte[17];
		System.arraycopy(buffer, 0, result, 0, result.length);
		final byte xn = (byte) (~at);
		// Runs front to back, so each byte is XORed with its successor's original value;
		// verifyActivationData undoes this back to front.
		for (int rw = 0; rw < 16; rw++) {
			result[rw] ^= result[rw + 1];
		}
		// Byte 16 gets xn here and again in the next loop, so it ends unchanged by xn, while bytes
		// 0-15 carry one xn each.
		result[16] ^= xn;
		for (int rw = 0; rw < result.length; rw++) {
			result[rw] ^= xn;
		}
		// Each byte is rotated by its matching digest byte; verifyActivationData rotates by the
		// negated amount.
		for (int rw = 0; rw < result.length; rw++) {
			result[rw] = (byte) jp.or.solnonia.common.util.ByteUtils
					.rotateByte(result[rw], xd[rw]);
		}

		// Output is 18 bytes: the mask byte, followed by the 17 masked bytes.
		final byte[] rb = new byte[result.length + 1];
		System.arraycopy(new byte[] { at }, 0, rb, 0, 1);
		System.arraycopy(result, 0, rb, 1, result.length);

		// エンコード文字列を作成する。
		encodedActivation = jp.or.solnonia.common.util.ByteUtils
				.base64Encode(rb);

		return rb;
	}

	/**
	 * プログラムの起動キーを検査する。
	 *
	 * @param rb 起動キーのエンコードデータ
	 * @throws SupportDataException プログラムの起動キーが正しくない場合
	 * @throws ActivationVerifyException プログラムの起動キーが正しくない場合
	 */
	private void verifyActivationData(final byte[] rb)
			throws jp.or.solnonia.common.core.license.exception.SupportDataException,
			jp.or.solnonia.common.core.license.exception.ActivationVerifyException {

		// At least 18 bytes are needed (mask byte plus 17 masked bytes); any extra bytes are not
		// decoded.
		if (rb == null || rb.length < 18) {
			throw new jp.or.solnonia.common.core.license.exception.SupportDataException("bli");
		}

		// テンポラリーキーを取り出す。
		final byte xt2 = rb[0];
		// Reverses the rotation applied in unmaskActivation, giving the xt value that was hashed
		// there.
		final byte at = (byte) jp.or.solnonia.common.util.ByteUtils
				.rotateByte(xt2, -xorKey);

		final byte[] arb = new byte[17];
		System.arraycopy(rb, 1, arb, 0, arb.length);

		final jp.or.solnonia.common.license.LicenseUtil license = new jp.or.solnonia.common.license.LicenseUtil();
		byte[] ch = null;
		try {
			license.setDigestAlgorithm("SHA-256");
			ch = license.hashData(new byte[] { at });
		} catch (jp.or.solnonia.common.error.CryptoException e) {
			throw new jp.or.solnonia.common.core.license.exception.SupportDataException("lefk");
		}
		if (ch == null || ch.length < 20) {
			throw new jp.or.solnonia.common.core.license.exception.SupportDataException("lefk2");
		}

		final byte[] checksum = new byte[arb.length];
		System.arraycopy(ch, ch.length - checksum.length, checksum, 0, checksum.length);

		final byte[] ad = new byte[17];
		System.arraycopy(arb, 0, ad, 0, ad.length);
		// The steps are the exact inverse of unmaskActivation, in reverse order: un-rotate, remove
		// xn, then undo the neighbour XOR chain.
		for (int xy = 0; xy < ad.length; xy++) {
			ad[xy] = jp.or.solnonia.common.util.ByteUtils.rotateByte(ad[xy],
					-checksum[xy]);
		}
		final byte xn = (byte) ~xt2;
		for (int xy = 0; xy < ad.length; xy++) {
			ad[xy] ^= xn;
		}

		// Together with the loop above, this leaves byte 16 with xn applied twice, matching how
		// unmaskActivation treated it.
		ad[16] = (byte) (ad[16] ^ xn);
		// Runs back to front, because ad[xy] must already be restored before it is used to restore
		// ad[xy - 1].
		for (int xy = ad.length - 1; xy > 0; xy--) {
			ad[xy - 1] = (byte) (ad[xy - 1] ^ ad[xy]);
		}

		// プログラムの起動キーデータを解読する。
		parseActivationData(ad);
		// The whole input is re-encoded, so encodedActivation matches the stored string when that
		// string decoded to exactly 18 bytes.
		encodedActivation = jp.or.solnonia.common.util.ByteUtils.base64Encode(rb);
	}
}
