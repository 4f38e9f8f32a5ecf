/*
 * Decodes a raw license key of at least ten bytes into a key type, a 24-bit key id and a date
 * holder, then verifies a check byte. parseKey hashes the first byte with a fixed mask to get a
 * shuffle pattern and per-byte offsets. It then undoes, in order, the offsets, the shuffles, an
 * XOR with the inverted first byte and a chained XOR over the nine body bytes. Decoded byte 0
 * gives the flags, bytes 1 to 3 the id via fromKeyIdBytes, bytes 4 to 7 the dates, and byte 8 must
 * equal computeCheckByte of bytes 0 to 7.
 */
package jp.or.solnonia.common.key;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.key.exception.KeyCheckException;
import jp.or.solnonia.common.core.key.exception.KeyDecodeException;
import jp.or.solnonia.common.exception.DigestException;
import jp.or.solnonia.common.util.ByteUtil;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.LicenseChecker;

/*
 *@@forComment
 *@@categDesc ライセンスキーコンポーネント
 */
public final class LicenseKey
{
	//＜バイトカウント＞
	//種別フラグ=1byte
	//LキーID=3byte
	//開始日=2byte
	//終了日=2byte
	//ハッシュ値=1byte
	//
	//合計=9バイト
	private LicenseFlags keyType = null;
	/**
	 * Stays -1, with the other fields null, until parseKey reaches its decoding step.
	 */
	private int keyId = -1;
	private LicenseChecker keyData = null;
	private byte[] rawKey = null;

	//＜マスキング＞
	private static byte mask = (byte)0xa5;

	public final LicenseFlags getKeyType ()
	{
		return keyType;
	}
	public final int getKeyId ()
	{
		return keyId;
	}
	/**
	 * Packs the low 24 bits big-endian: 0x012345 gives {0x01,0x23,0x45}, and higher bits are
	 * dropped, so 0x1000001 gives {0x00,0x00,0x01}.
	 */
	public static byte[] toKeyIdBytes (int iId)
	{
		byte[] bb = new byte[3];
		bb[0] = (byte)((iId>>>16) & 0xff);	//unsigned
		bb[1] = (byte)((iId>>>8) & 0xff);
		bb[2] = (byte)(iId & 0xff);
		AppEnv.logAtLevel("LKeyID(Hex) = "+StringUtil.toHex(bb), 1);
		return bb;
	}
	/**
	 * Inverse of toKeyIdBytes: reads the first three bytes as an unsigned big-endian value from 0
	 * to 16777215; the array must have at least three elements.
	 */
	public static int fromKeyIdBytes (byte[] b)
	{
		int iKeyId = ( (((int)b[0] & 0xff)<<16) | (((int)b[1] & 0xff)<<8) | ((int)b[2] & 0xff) ) & 0x00ffffff;
		return iKeyId;
	}
	public final LicenseChecker getKeyData ()
	{
		return keyData;
	}

	//------------------------------------------------
	/*
	 *@@forComment
	 * 解析用のチェック値を作成
	 */
	public static byte computeCheckByte (byte RandomHashBuf[])
	throws DigestException
	{
		LicenseUtils lu = new LicenseUtils(RandomHashBuf);	//初期ハッシュ値の設定
		lu.setAlgorithm("SHA-256");	
		// The check value returned is the last byte of the digest array computed here with SHA-256
		// selected.
		byte hash[] = lu.computeDigest();

		//解析チェック用
		byte check = (byte)hash[hash.length-1];
		return check;
	}
	//------------------------------------------------
	/*
	 *@@forComment
	 * 結果を詰め込む
	 */
	public final void parseKey (byte rawKey[])
	throws KeyDecodeException, KeyCheckException
	{
		// Only the dummy byte and the nine body bytes after it are read; any bytes beyond index 9
		// are ignored.
		if (rawKey == null || rawKey.length < (1+9))
		{
			throw new KeyDecodeException("bli"); 
		}
		//ダミーバイト
		byte dmybyte = rawKey[0];
		//ダミーバイト変換
		byte bldbyte = (byte) ByteUtil.offset((byte)(mask ^ dmybyte), -mask);
		//キー本体（9バイト）
		byte rhb[] = new byte[9];
		System.arraycopy(rawKey, 1, rhb, 0, 9);

		// ランダムバッファ取得
		LicenseUtils lu = new LicenseUtils();
		byte RandomHashBuf[] = null;
		try{
			// The shuffle pattern and offsets are derived solely from the dummy byte and the fixed
			// mask, so the same first byte always yields the same decoding steps.
			RandomHashBuf = lu.hashData(new byte[]{bldbyte,mask});
		}catch(DigestException dg){
			throw new KeyDecodeException("lefk");
		}

		//-----------------------------------
		//２．ランダムハッシュバッファ取得
		if (RandomHashBuf == null || RandomHashBuf.length < 10) {
			throw new KeyDecodeException("lefk2");
		}
		
		//先頭10byteは、シャッフルパターン
		byte[] ShuffleNums = new byte[10];
		System.arraycopy(RandomHashBuf, 0, ShuffleNums, 0, 10);
		//余りランダムハッシュ取得
		byte[] RemainsHashBuf = new byte[10];
		System.arraycopy(RandomHashBuf, 10, RemainsHashBuf, 0, 10);

		byte[] C9bytes = new byte[9];
		System.arraycopy(rhb, 0, C9bytes, 0, 9);
		//余りランダムハッシュ分を戻す
		for (int i=0; i<9; i++)
		{
			// Each body byte is shifted back by the offset byte taken from positions 10 to 18 of
			// the hash buffer.
			byte decoded = ByteUtil.offset(C9bytes[i], -RemainsHashBuf[i]);
			C9bytes[i] = decoded;
		}

		//シャッフルを後ろから戻す（上位4ビットと下位4ビットを使用）
		int pos = 9;
		// Shuffles are undone from position 8 down to 0, each using the high and low nibble of
		// that pattern byte as its two arguments; a pattern byte 0x3A passes 3 and 10.
		while (pos > 0)
		{
			pos--;
			C9bytes = ByteUtil.shuffle(C9bytes, (ShuffleNums[pos]>>4) & 0x0f, ShuffleNums[pos] & 0x0f);
		}

		// ダミーバイトの反転値でXOR
		byte dlen = (byte)9;
		// Every body byte is XORed with the inverted dummy byte; byte 8 is XORed once more just
		// after the loop, so it ends with its value from before this step.
		byte r = (byte)~dmybyte;
		for (byte ss=0; ss<dlen; ss++)
		{
			C9bytes[ss] ^= r; 
		}
		C9bytes[8] ^= r;

		//後ろの隣接バイトとのXORを戻す
		int xpos = 8;
		// Runs from index 7 down to 0 so each byte is XORed with its right neighbour after that
		// neighbour has been restored; running forward would use unrestored values.
		while (xpos > 0)
		{
			xpos--;
			C9bytes[xpos] ^= C9bytes[xpos+1];
		}

		if (C9bytes != null && C9bytes.length >= 9)
		{
			LicenseKey lk = this;
			if (C9bytes == null || C9bytes.length < 9)
				throw new KeyCheckException("ecnole");
			// The fields are assigned before the check byte is compared, so a key that then fails
			// the check still leaves keyType, keyId and keyData replaced.
			LicenseFlags flags = new LicenseFlags();
			flags.decode(new byte[]{C9bytes[0]});
			lk.keyType = flags;

			int keyId = LicenseKey.fromKeyIdBytes( new byte[]{C9bytes[1],C9bytes[2],C9bytes[3]} );
			lk.keyId = keyId;

			LicenseChecker lkeyfile = new LicenseChecker();
			lkeyfile.loadDates( new byte[]{C9bytes[4],C9bytes[5],C9bytes[6],C9bytes[7]} );
			lk.keyData = lkeyfile;

			//ハッシュ最後の１バイトを除いて確認
			byte sample_buf[] = new byte[8];
			System.arraycopy(C9bytes, 0, sample_buf, 0, 8);
			byte lHashByte = 0;
			try
			{
				lHashByte = LicenseKey.computeCheckByte(sample_buf);
			}catch (DigestException de)
			{
				de.printStackTrace();
				throw new KeyCheckException("cd");
			}
			//小テスト
			if (lHashByte != C9bytes[8])
			{
				//不一致
				throw new KeyCheckException("hbd");
			}
		}
		else
		{
			throw new KeyDecodeException("ef");
		}
	}

}
