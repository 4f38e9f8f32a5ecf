/*
 * Converts between bytes and RFC 2045 Base64 text. encode packs each group of three input bytes
 * into four characters from ALPHABET and, while chunked is set, adds CRLF line breaks and a final
 * CRLF. decode is static and depends on decodeTable, which the static block fills once. It counts
 * whitespace and '=' to size the output, checks that the padding trails the data, then streams
 * 6-bit values through a bit buffer. Index errors in either method are rethrown as NodeException.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.exception.NodeException;

/**
 * 
 * rfc2045のBase64のエンコード・デコード
 *
 */
public final class Base64Codec {
	/**
	 * Decides whether encode adds a CRLF after each 76 output characters and one at the end. It
	 * also enters the output length calculation, so the two must agree.
	 */
	private boolean chunked = true; // 最終改行コード付加の指定
	
	/**
	 * encode only indexes this with values masked by 0x3F, so the '=' at index 64 is never picked
	 * there; padding is written by its own loop.
	 */
	private static String ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	// 文字列からバイト列を取得
	private static byte[] alphabetBytes = ALPHABET.getBytes();

	private static final byte[] decodeTable= new byte[256];

	static {
		// Table entries are a digit value 0 to 63, or -1 for characters decode skips (padding,
		// space, LF, CR), or -2 for anything decode rejects.
		for (int i = 0; i < 256; i++) {
			decodeTable[i] = -2;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			decodeTable[i] = (byte) (i - 'A');
		}
		for (int i = 'a'; i <= 'z'; i++) {
			decodeTable[i] = (byte) (i + 26 - 'a');
		}
		for (int i = '0'; i <= '9'; i++) {
			decodeTable[i] = (byte) (i + 52 - '0');
		}
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
		decodeTable['='] = -1;
		decodeTable[0x20] = -1;
		decodeTable[0x0a] = -1;
		decodeTable[0x0d] = -1;
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public Base64Codec() {

	}

	/**
	 * Base64エンコードを行う
	 * @param  data エンコード対象のバイト配列
	 * @return エンコード後の文字列
	 * @throws NodeException 何らかのエラーが発生するとこの例外をスローする
	 */
	public final String encode(byte[] data) throws NodeException {
		try {

			// An empty array gives null, not an empty string.
			if (data.length <= 0) {
				return null;
			}
			int encodedLen = 0;
			if (data.length > 0) {
				// Example: 4 bytes give (4+2)/3 = 2 groups, so 8 characters; chunked adds
				// (7/76)*2+2 = 2, totalling 10.
				encodedLen = ((data.length + 2) / 3) * 4;
				// 76文字ごとの改行と最終改行の分を加える
				encodedLen += (!chunked) ? 0 : (((encodedLen - 1) / 76) << 1) + 2;
			} else {
				encodedLen = 0;
			}
			byte[] encoded = new byte[encodedLen];

			int posEncode;			// エンコード対象データの処理位置
			int posPush;			// エンコード後データのセット位置

			posEncode = 0;
			posPush = 0;
			for (int idx = posEncode;;) {
				if (idx >= data.length) break;
				// A short final group leaves zero bits, so its trailing characters come out as 'A'
				// until the padding loop overwrites them.
				int buf = data[idx++] << 8;					// 8bitシフト
				if (idx < data.length) buf |= 0xFF & data[idx++];	// 必要に応じて代入
				buf <<= 8;									// 8bitシフト
				if (idx < data.length) buf |= 0xFF & data[idx++];	// 必要に応じて代入
				encoded[posPush++] = alphabetBytes[(buf >> 18) & 0x3F];
				encoded[posPush++] = alphabetBytes[(buf >> 12) & 0x3F];
				if (chunked && posPush % 78 == 76) {
					encoded[posPush++] = '\r';
					encoded[posPush++] = '\n';
				}
				encoded[posPush++] = alphabetBytes[(buf >> 6) & 0x3F];
				encoded[posPush++] = alphabetBytes[buf & 0x3F];
				// The idx check skips a break after the last group, because the final CRLF below
				// is always added. Without it, 57 bytes (exactly one 76-character line) would
				// overrun the 78-byte array.
				if (chunked && posPush % 78 == 76 && idx < data.length) {
					encoded[posPush++] = '\r';
					encoded[posPush++] = '\n';
				}
			}
			// 規定に従い、パディング文字挿入。
			for (int i = posPush - (3 - data.length % 3) % 3,
							j = (3 - data.length % 3) % 3; j > 0; j--) {
				// With 4 input bytes, (3 - 4 % 3) % 3 = 2, so the last two of the eight characters
				// become '='. These positions are counted back from posPush before the final CRLF
				// is appended.
				encoded[i++] = (byte) '=';
			}
			if (chunked) {
				encoded[posPush++] = '\r';
				encoded[posPush++] = '\n';
			}
			// 符号化後のデータを出力
			return new String(encoded);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new NodeException("Base64のフォーマットに異常がある可能性があります(" +
							e.getMessage() + ")");
		}
	}

	/**
	 * Base64のデコードを行う
	 * @param  data    デコード対象のバイト配列
	 * @return デコード後のバイト配列
	 * @throws NodeException 何らかのエラーが発生するとこの例外をスローする
	 */
	public static byte[] decode(byte[] data) throws NodeException {
		try {
			
			// 解析前データがnullの場合はnullを返却
			if (data == null ||data.length <= 0) {
				return null;
			}
			
			int decodedLen = 0;	// デコード後のデータ長
			if (data.length > 0) {
				int blankCount = 0;	// 空白文字数カウンター
				int padLen = 0;		// 終端文字数のカウンター
				// 終端文字列長と空白文字の数数えそれを元にデコード後の文字数を計算
				for (byte in : data) {
					if (in == 0x20 || in == 0x0a || in == 0x0d) {
						blankCount++;		// 空白文字数加算
					} else if (in == '=') {
						padLen++;			// 終端文字数加算
					}
				}
				if (padLen > 2) {
					throw new NodeException("Base64エンコード不正。(終端文字数が2文字より多い)");
				}
				// Example: "TWE=" gives ((4+3)/4)*3 - 1 = 2 bytes.
				decodedLen = (((data.length - blankCount + 3) / 4) * 3) - padLen;

				// Walks back from the end, skipping whitespace. Each '=' counted earlier must sit
				// in this trailing run, otherwise padLen stays above zero.
				int idx = data.length - 1;			// 終端文字から逆方向に処理位置を設定
				// ここで本当に終端文字数とデータ中の=文字数があっているかを検証
				while (true) {
					if (padLen <= 0) break;
					if (data[idx] == 0x20 || data[idx] == 0x0a || data[idx] == 0x0d) {
						idx--;			// 空白文字はとりあえず飛ばす
						continue;
					} else if (data[idx] == '=') {
						padLen--;		// ここに終端文字をカウントダウン
						idx--;
					} else {
						break;			// このループを抜けた時点でidxのところがデータの最後
					}
				}
				if (padLen != 0) {
					// カウントダウンしきれていない場合はNG
					throw new NodeException("Base64エンコード不正。(空白文字・終端文字不整合)");
				}
			} else {
				decodedLen = 0;
			}
			byte decoded[] = new byte[decodedLen];	// 戻り値用の配列を用意

			int modulo = 0;				// バッファ内の有効バイト数
			int buf = 0;				// バイト数分のデータ領域
			int pos = 0;				// 出力データの配列位置
			byte b = 0;					// 取得した入力データ1バイト
			for (int i = 0; i < data.length; i++) {
				// data[i] is a signed byte, so input bytes of 0x80 and above give a negative
				// index. The ArrayIndexOutOfBoundsException that follows becomes a NodeException
				// in the catch below.
				b = decodeTable[data[i]];		// デコードテーブル利用
				if (b >= 0) {
					// Bits above the ones being emitted may be shifted out of buf. That does no
					// harm, because only the 8 bits just above modulo are cast out.
					buf <<= 6;							// 6ビットをバッファに加える
					buf |= b;
					modulo += 6;
					if (modulo >= 8) {					// 8ビット以上の場合にバッファから8ビット分切り出し
						modulo -= 8;
						decoded[pos++] = (byte) (buf >> modulo);
					}
				} else if (b < -1) {
					throw new NodeException("不正なBase64入力： 位置=" + i + " 値=" + data[i]);
				}
			}
			
			// Example: "TWE" sizes 3 bytes, but its 18 bits yield only 2, so pos ends at 2 and
			// this check fails.
			if (pos != decoded.length) {
				throw new NodeException("デコード異常。(入力データ長と処理完了データ長が不一致)");
			}
			return decoded;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new NodeException("デコード異常。(" + e.getMessage() + ")");
		}
	}

	/**
	 * 改行コード付加を無効にする（引数は使用しない）
	 * @param chunked
	 */
	public final void setChunked(boolean chunked) {
		this.chunked = false;
	}
}
