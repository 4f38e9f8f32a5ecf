package jp.or.solnonia.common.util;

import java.util.Arrays;

import jp.or.solnonia.common.exception.CodecException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * バイト関係のロジックをまとめたクラス
 *
 */
public final class ByteUtils {
	/**
	 * The codec is created lazily and shared without synchronization. base64Encode turns chunking
	 * off on it, so its output has no CRLF.
	 */
	private static Base64Codec codec = null;

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) return null;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// %02x formats a negative byte as unsigned, so -1 becomes "ff".
			sb.append(String.format("%02x", bytes[i]));
		}

		return sb.toString();
	}
	
	public static String base64Encode(byte[] bytes) {
		if (bytes == null) return null;
		if (codec == null) {
			codec = new Base64Codec();
		}
		codec.setChunked(false);
		try {
			return codec.encode(bytes);
		} catch (CodecException e) {
			// Encoding errors give null, and so does an empty array.
			return null;
		}
	}
	
	/**
	 * 2つのバイト配列を1つのバイト配列に結合する
	 * @param first
	 * @param second
	 * @return
	 */
	public static byte[] concat(byte[] first, byte[] second) {
		byte[] buff = null;

		if (first == null && second == null) {
			return null;
		}
		
		if (first == null || second == null) {
			// With one side null, the other array itself is returned, not a copy.
			if (first == null) {
				return second;
			}
			if (second == null) {
				return first;
			}
		} else {
			buff = new byte[first.length + second.length];
		}
		System.arraycopy(first, 0, buff, 0, first.length); 
		System.arraycopy(second, 0, buff, first.length, second.length);
		
		return buff;
	}
	
	/**
	 * 指定バイトの2進数での表現を8桁での文字列で返す
	 * @param data
	 * @return
	 */
	public static String toBinary(byte data) {
		// Masking with 0xFF keeps negative bytes to 8 digits: -1 gives "11111111" rather than 32
		// ones.
		String ret = Integer.toBinaryString(data & 0xFF);
		if (ret.length() < 8) {
			ret = String.format("%8s", ret).replaceAll(" ", "0");
		}
		return ret;
	}
	
	/**
	 * 2つのバイト配列を比較する
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static boolean bytesEqual(byte[] b1, byte[] b2) {
		// Two null arrays also compare as unequal.
		if (b1 == null || b2 == null) return false;
		return Arrays.equals(b1, b2);
	}
	
	/** バイト配列の指定した位置の変数を入れ替える
	 * @param target 対象のバイト配列
	 * @param i 1つ目の位置
	 * @param j 2つ目の位置
	 * @return
	 */
	public static byte[] swapBytes(byte[] target, int i, int j) {
		
		// 入れ替え対象のバイト配列がnullの時はそのまま処理を抜ける
		if (target == null) {
			return null;
		}
		
		// パラメータが不正な場合はそのまま処理を抜ける
		if (i < 0 || j < 0 || i == j) {
			return target;
		}
		
		// 補正後のiとjを算出
		i = i % target.length;
		j = j % target.length;
		// 両方とも同じ要素を指す場合は入れ替える必要が無いので処理を抜ける
		if (i == j) return target;
		// 入れ替え用の配列 (入力ターゲットは書き換えない)
		byte[] ret = new byte[target.length];
		System.arraycopy(target, 0, ret, 0, target.length);

		byte tmp = ret[i];	// 入れ替え用のバッファをとる
		ret[i] = ret[j];
		ret[j] = tmp;
		
		return ret;
	}
	
	/**
	 * 指定したバイトをビット回転する。
	 * ただし、回転数は8で割った余りを用いる
	 * @param target 対象のbyte値
	 * @param shiftBit ビットシフト数
	 *  - 正数の場合は左まわり
	 *  - 負数の場合は右まわり
	 * @return
	 */
	public static byte rotateByte(byte target, int shiftBit) {
		// Java's % keeps the sign, so -9 becomes -1, a right rotation by one. Rotating 0x81 left
		// by 1 gives 0x03.
		int shiftMod = shiftBit % 8;
		if (shiftMod == 0) return target;
		
		int t = target & 0xff;
		int shift = Math.abs(shiftMod);
		if (shiftMod > 0) {
			return (byte)((t << shift) |
					(t >>> ((8) - shift)));
		} else {
			return (byte)((t >>> shift) |
					(t << ((8) - shift)));
		}
	}



	/**
	 * 16進数の文字列配列をバイト配列に変換する
	 * @param    text 16進数を表す文字列
	 * @return        バイト配列
	 */
	public static byte[] hexToBytes(String text) {
		return hexToBytes(text, null);
	}
	
	/**
	 * 16進数を表す文字列をバイト配列に変換する
	 * @param    text 16進数を表す文字列
	 * @param    charsetName 文字コード（未使用）
	 * @return        バイト配列
	 */
	private static byte[] hexToBytes(String text, String charsetName) {

		if (text == null) {
			return null;
		}

		try {
			// Odd length or a non-hex character raises DecoderException, which gives null.
			return Hex.decodeHex(text.toLowerCase().toCharArray());
		} catch (DecoderException e) {
			return null;
		}
	}
	
	/**
	 * Base64の文字列をバイト列に変換する
	 * @param    text Base64エンコードされた文字列
	 * @return        デコード後のバイト列
	 */
	public static byte[] base64Decode(String text) {
		return base64Decode(text, null);
	}
	
	/**
	 * Base64の文字列をデコードする
	 * @param    text Base64エンコードされた文字列
	 * @param    charsetName 文字コード（未使用）
	 * @return        デコード後のバイト列
	 */
	private static byte[] base64Decode(String text, String charsetName) {
		if (text == null) {
			return null;
		}
		if (codec == null) {
			codec = new Base64Codec();
		}
		try {
			// getBytes uses the platform default charset; an empty string gives null.
			return (text.getBytes().length > 0)
					? Base64Codec.decode(text.getBytes())
					: null;
		} catch (CodecException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 指定した配列を指定した区切り文字で区切った文字列を返す
	 * @param bytes
	 * @param window
	 * @param separator
	 * @param upperCase
	 * @return
	 */
	public static String hexWithSeparator(byte[] bytes, int window, String separator, boolean upperCase) {
		if (bytes == null) return null;
		String hex = bytesToHex(bytes);
		return TextUtils.insertSeparatorEvery(hex, window, separator, upperCase);
	}

	
}
