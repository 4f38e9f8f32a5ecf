/*
 * Static helpers for byte arrays: hex and Base64 text conversion, concatenation, byte swapping,
 * bit rotation and binary display. Conversions return null instead of throwing when the input is
 * null or cannot be decoded. The Base64 helpers share one lazily created codec held in a static
 * field.
 */
package jp.or.solnonia.common.util;

import java.util.Arrays;

import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;

import org.apache.commons.codec.binary.Hex;

public final class BytesUtil {
	
	private static Base64Codec cipher = null;
	
	public static String toHex(byte[] value) {
		if (value == null) {
			return null;
		}
		StringBuffer builder = new StringBuffer();
		
		for (int i = 0; i < value.length; i++) {
			// Formatting a byte with %02x prints its unsigned value, so {10, -1} gives 0aff.
			builder.append(String.format("%02x", value[i]));
		}
		return builder.toString();
	}
	
	public static String encodeBytes(byte[] value) {
		if (value == null) {
			return null;
		}
		if (cipher == null) {
			cipher = new Base64Codec();
		}
		cipher.setChunked(false);
		try {
			return cipher.encode(value);
		} catch (NodeException e) {
			return null;
		}
	}
	
	public static byte[] concat(byte[] value1, byte[] value2) {
		byte[] ret = null;

		if (value1 == null && value2 == null) {
			return null;
		} else if (value1 == null || value2 == null) {
			if (value1 == null) {
				return value2; 
			}
			if (value2 == null) {
				return value1;
			}
		} else {
			ret = new byte[value1.length + value2.length];
		}
		
		System.arraycopy(value1, 0, ret, 0, value1.length);
		System.arraycopy(value2, 0, ret, value1.length ,value2.length);
		
		return ret;
	}
	
	public static String toBinary8(byte value) {
		// Masking with 255 gives the unsigned value, and padding fills it to 8 digits: 5 gives
		// 00000101 and -1 gives 11111111.
		String temp = Integer.toBinaryString(value & 255);
		
		if (temp.length() < 8) {
			temp = String.format("%8s", temp).replaceAll(" ", "0");
		}
		return temp;
	}
	
	public static boolean equalsBytes(byte[] a, byte[] b) {
		// Two null arrays also compare unequal.
		if (a == null || b == null) {
			return false;
		}
		
		return Arrays.equals(a, b);
	}
	
	public static byte[] swapBytes(byte[] data, int src, int dest) {
		if (data == null) {
			return null;
		} else if (src < 0 || dest < 0) {
			return data;
		} else if (src == dest) {
			return data;
		}
		
		// Indices wrap by the array length: with length 4, src 1 and dest 6 swap positions 1 and 2
		// in a new copy. The input array itself is returned whenever no swap happens.
		int s = (int) src % data.length;
		int d = (int) dest % data.length;
		
		if (s == d) {
			return data;
		}
		
		byte[] result = new byte[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		
		byte tmp = result[s];
		result[s] = result[d];
		result[d] = tmp;
		
		return result;
	}
	
	public static byte rotateBits(byte input, int offset) {
		// Java's remainder keeps the sign, so positive offsets rotate left, negative ones rotate
		// right, and -9 acts as -1.
		offset = offset % 8;
		
		if (offset == 0) {
			return input;
		}
		
		byte output = (byte) 0x00;
		
		int mask = 0xff;
		
		int o = (int) (input & mask);
		int s = Math.abs(offset);
		
		int w = 8 - s;
		
		// Rotating 0x81 left by 1: 0x81 << 1 is 0x102, 0x81 >>> 7 is 0x01, and the byte cast of
		// 0x103 keeps 0x03.
		if (offset > 0) {
			int px = (int) o << s;
			int py = (int) o >>> w;
			int r = (px | py);
			
			output = (byte) r;
		} else {
			// Rotating 0x81 right by 1: 0x40 | 0x4080, and the byte cast keeps 0xC0.
			int px = (int) o >>> s;
			int py = (int) o << w;
			int r = (px | py);
			
			output = (byte) r;
		}
		
		return output;
	}
	
	public static byte[] fromHex(String value) {
		return fromHexStripped(value, null);
	}
	
	private static byte[] fromHexStripped(String value, String pat) {
		if (value == null) {
			return null;
		}
		
		String temp = null;
		
		if (pat == null) {
			temp = value;
		} else {
			temp = value.replaceAll(pat, "");
		}
		
		try {
			// The text is lowercased before decoding; an odd length or a non-hex character lands
			// in the catch and yields null.
			temp = temp.toLowerCase();
			return Hex.decodeHex(temp.toCharArray());
		} catch (Exception e) {
			return null;
		}
	}
	
	public static byte[] parseEncoded(String value) {
		return parseEncodedStripped(value, null);
	}
	
	private static byte[] parseEncodedStripped(String value, String patr) {
		if (value == null) {
			return null;
		}
		String temp = null;
		
		if (patr == null) {
			temp = value;
		} else {
			temp = value.replaceAll(patr, "");
		}
		AppEnvironment.logDebug("TBT1", 1);
		
		if (cipher == null) {
			cipher = new Base64Codec();
		}
		try {
			// Empty input yields null rather than an empty array, and getBytes uses the platform
			// default charset.
			return temp.getBytes().length > 0 ? Base64Codec.decode(temp.getBytes()) : null;
		} catch (NodeException err2) {
			err2.printStackTrace();
		}
		
		return null;
	}
	
	public static String formatHexWithLabel(byte[] bytes, int align, String label, boolean isHorizontal) {
		if (bytes == null) {
			return null;
		}
		
		String temp = toHex(bytes);
		String res = CharTypes.format(temp, align, label, isHorizontal);
		
		return res;
	}
}
