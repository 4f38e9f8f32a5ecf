/*
 * Loads images from file paths and keeps them in an insertion-ordered map keyed by the path after
 * FileUtils.toSlashes, so repeat requests skip the disk. For files ending in dwg or oci, the
 * static readers locate an embedded bitmap or PNG, copy its bytes, prepend a BMP header where
 * needed, and hand the result to ImageIO through decodeBmp. Other files go straight to ImageIO.
 * With resize on, images over 200 on either side are stored scaled to a height of 200. dispose
 * flushes and drops the map, and the next clear or loadImage creates a new one.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.util.StringUtil;

/**
 * キャッシュを保持し、イメージ名称からイメージを取得します。
 * イメージはキャッシュ済みであれば、再読み込みせず参照します。
 */
public final class ImageCache {

	/**
	 * キャッシュ
	 */
	private Map cache = null;

	/**
	 * リサイズ必要性。
	 * イメージの画像縦サイズが大きい場合にサイズ調整を行う場合は true。
	 * からスの場合、デフォルト値は false
	 *
	 */
	private boolean resize = false;


	/**
	 * リサイズの必要性
	 * @param enable 画像縦サイズの調整を行う場合は true
	 */
	public final void setResize(final boolean enable) {
		// Only affects images loaded afterwards; entries already cached keep the size they were
		// stored with.
		this.resize = enable;
	}


	/**
	 * キャッシュをクリアします。
	 */
	public final void clear() {
		// Unlike dispose, this leaves an empty map in place and does not flush the images.
		if (cache == null) {
			cache = new LinkedHashMap();
		} else {
			cache.clear();
		}
	}

	/**
	 * イメージリストから目的のイメージを読み出します。
	 *
	 * @param img_path イメージパス
	 * @return キャッシュ済みまたは再読み込みしたイメージ (失敗時は <tt>null</tt>)
	 */
	public final Image loadImage(final String img_path) {

		final String path = FileUtils.toSlashes(img_path);

		// Created lazily, which also covers a cache that dispose has set to null.
		if (cache == null) {
			cache = new LinkedHashMap();
		}

		/*
		 *  キャッシュ済みの場合は、パスにかかわらず、キャッシュ参照
		 */
		if (!cache.isEmpty() && cache.containsKey(path)) {
			return (Image) cache.get(path);
		}
		// A missing file returns null without a cache entry, so it is checked again on the next
		// call.
		if (!FileUtils.exists2(path)) {
			return null;
		}

		AppEnv.logAtLevel("load image (" + path + ") newly cached.", 1);
		File img_file = new File(path);

		BufferedImage img = null;

		try {
			// The extension match is case-insensitive, so "A.DWG" and "a.dwg" both use the DWG
			// reader.
			final String ext = FileUtils.getExtension(path).toLowerCase();

			if ("dwg".equals(ext)) {
				img = readDwgThumbnail(path);
			} else if ("oci".equals(ext)) {
				img = readOciImage(path);
			} else {
				img = ImageIO.read(img_file);
			}

			if (img != null && resize) {
				int height = img.getHeight();
				int width  = img.getWidth();
				// If either side exceeds 200, the height becomes 200 and the width keeps the
				// aspect ratio. An image 400 wide by 300 high gives 400 * 200 / 300 = 266, so it
				// is scaled to 266 by 200. Only the scaled copy is cached and returned.
				if (height > 200 || width > 200) {
					width = (width  * 200) / height;
					final Image new_img = WindowStyle.scaleImage(img, width, 200);
					cache.put(path, new_img);
					return new_img;
				} else {
					cache.put(path, img);
				}
			} else {
				cache.put(path, img);
			}

		} catch (Exception ex) {
			// Exceptions are logged at level 3 and produce null without a cache entry, so the file
			// is read again next time.
			AppEnv.logAtLevel("Exception: " + path + ": "
					            + ex.getLocalizedMessage(),
					3);
			img = null;
		}

		return img;
	}


	/**
	 * キャッシュを破棄します。
	 */
	public final void dispose() {

		// Each non-null image is flushed to release its resources before the map is dropped; an
		// empty map is left as it is.
		if  (cache != null && !cache.isEmpty()) {
			for (final Iterator i = cache.entrySet().iterator(); i.hasNext();) {

				final Map.Entry  entry = (Map.Entry) i.next();
				final Image      image = (Image)     entry.getValue();

				if (image != null) {
					image.flush();
				}
			}
			cache.clear();
			cache = null;
		}
	}


	/**
	 * 次に出現する指定バイトの開始位置を参照します。
	 * 呼出前の読み込み位置は、呼出後も保持されます。
	 *
	 * @param fc    ファイルチャネル
	 * @param bkey  検索値
	 * @return fcにおける、読み込み位置(通常ポインタ位置) (エラー時は <tt>-1</tt>)
	 */
	private static long findByte(
			final FileChannel  fc,
			final byte         bkey) {

		// -1 is both the error result and the signal to the catch block that the start position
		// was never read.
		long pos = -1;

		try {
			pos = fc.position();

			final ByteBuffer bbuf = ByteBuffer.allocate(1);

			boolean isNotfound = true;
			boolean isEof      = false;
			long    bytepos    = 0;

			// Reads one byte per call until a match or end of file. Starting at position 10 with
			// the key at 15, reading byte 15 leaves the position at 16, so 15 is recorded.
			while (isNotfound && !isEof) {
				bbuf.clear();
				final int rc = fc.read(bbuf);
				if (rc == -1) {
					isEof = true;
				} else {
					final byte bval = bbuf.array()[0];
					if (bval == bkey) {
						bytepos = fc.position() - 1;
						isNotfound = false;
					}
				}
			}
			// The channel goes back to where it was, so callers must seek to the returned offset
			// themselves.
			fc.position(pos);
			return (isEof) ? -1 : bytepos;

		} catch (final IOException ex) {
			ex.printStackTrace();
			try {
				if (pos != -1) {
					fc.position(pos);
				}
			} catch (final IOException ex2) {
				ex2.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * バイト配列に一致する最初の位置を参照します。
	 * 呼出前後の読み込み位置は、変更されません。
	 *
	 * @param fc    ファイルチャネル
	 * @param bsign 検索するサイン (4バイト)
	 * @return fcにおける、読み込み位置(通常ポインタ位置) (エラー時は <tt>-1</tt>)
	 */
	private static long findSignature(
			final FileChannel  fc,
			final byte[]       bsign) {

		try {
			final long pos = fc.position();

			final ByteBuffer bbuf = ByteBuffer.allocate(1);
			int rc = fc.read(bbuf);
			fc.position(pos);

			int  patt = 0;
			// The search begins at the first occurrence of the first signature byte; only four
			// bytes of bsign are ever compared.
			long offs = findByte(fc, bsign[patt]);

			if (offs == -1) {
				fc.position(pos);
				return -1;
			}

			fc.position(offs);

			final StringBuilder matched = new StringBuilder(bsign[patt]);

			while (patt < 4) {
				bbuf.clear();
				rc = fc.read(bbuf);
				if (rc == -1) {
					return -1;
				} else {
					final byte bval = bbuf.array()[0];
					AppEnv.logAtLevel("Comp: "
							+ bval + "==" + bsign[patt],
							1);
					// patt advances on every comparison and is reset to 0 on a mismatch, so only
					// four consecutive matches end the loop with patt at 4.
					if (bval == bsign[patt++]) {
						matched.append(bval);
						AppEnv.logAtLevel("Comp: matched="
								+ matched.toString(),
								1);
						// Matched at least one byte.
					} else {
						// On a mismatch the search restarts one byte after the last candidate
						// start, so that start is not found again. For signature ABCD in data
						// "ABXABCD", A and B match at 0, X fails, the rescan from 1 finds A at 3,
						// and 3 is returned.
						fc.position(offs + 1);
						offs = findByte(fc, bsign[0]);
						if (offs == -1) {
							fc.position(pos);
							return -1;
						}
						fc.position(offs);
						patt = 0;
					}
				}
			}
			// As in findByte, the original position is restored and only the match offset is
			// returned.
			fc.position(pos);
			return (patt == 4) ? offs : -1;

		} catch (final IOException ex) {
			ex.printStackTrace();
		}
		return -1;
	}


	/**
	 * OCIイメージを読み込みます。
	 *
	 * @param path OCIファイルパス
	 * @return ビットマップイメージ領域 ( 失敗時は <tt>null</tt> )
	 */
	private static BufferedImage readOciImage(
			final String path) {

		// Try-with-resources closes the channel on every path, including the early null returns.
		try (final FileChannel fc = (FileChannel) Files.newByteChannel(
					Paths.get(path)
					)) {
			// These four bytes are searched for as the signature; a file without them yields null.
			final byte[] OCI_MAGIC_NUM = {
					(byte) 'O',
					(byte) 'T',
					(byte) 'N',
					(byte) 'L',
			};

			final long offs = findSignature(fc, OCI_MAGIC_NUM);

			if (offs == -1) {
				return null;

			} else {

				// サイン 4 バイトをスキップ
				final long OCI_THUMB_OFFS = 4;
				final long OCI_NEXTSKIP   = 18;

				// The size field follows the signature directly. With the signature at offset 100,
				// the size is read from bytes 104 to 107, and the copied data starts at 108 + 4 +
				// 18 = 130.
				fc.position(offs + OCI_THUMB_OFFS);
				final ByteBuffer  bbuf = ByteBuffer.allocate(4);
				bbuf.order(ByteOrder.LITTLE_ENDIAN);
				final int rc = fc.read(bbuf);

				if (rc == -1) {
					return null;
				}
				// The mask reads the field as unsigned, so 0xFFFFFFFF becomes 4294967295 rather
				// than -1, and decodeBmp rejects it unless that many bytes remain.
				final long thumb_size = ((long) bbuf.getInt(0)) & 0xFFFFFFFFL;

				// 4 + NEXTSKIP バイトスキップ
				final long bmp_offs = fc.position() + 4 + OCI_NEXTSKIP;
				fc.position(bmp_offs);

				// "BM" ヘッダ付与
				final byte[] BMP_HEADER = {
						'B', 'M'
				};
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Only the two "BM" bytes are added; everything after them is copied from the
				// file.
				baos.write(BMP_HEADER);

				return decodeBmp(fc, baos, thumb_size);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * BMPをデコードします。
	 *
	 * @param fc   読み込み元ファイルチャネル
	 * @param baos 読み込んだデータの出力先
	 * @param obs  読み込むバイト数
	 * @return BMPイメージ (エラー時は <tt>null</tt>)
	 */
	private static BufferedImage decodeBmp(
			final FileChannel           fc,
			final ByteArrayOutputStream baos,
			final long                  obs) throws IOException {

		final long ttlread = obs;
		long currread = 0;

		// obs is rejected, with a log entry and a null result, when it is negative, larger than
		// the bytes left after the current position, or large enough to push the buffer past
		// Integer.MAX_VALUE bytes.
		final long remain = fc.size() - fc.position();
		if (ttlread < 0 || ttlread > remain
				|| ttlread > (long) Integer.MAX_VALUE - baos.size()) {
			AppEnv.logAtLevel("DWG read error: image size exceeds file size. ",
					1);
			return null;
		}

		final int bbufsize = 8192;
		final ByteBuffer bbuf = ByteBuffer.allocate(bbufsize);

		// Copies in 8192-byte chunks and limits the last chunk to the bytes still owed: obs 20000
		// reads 8192, 8192, then 3616. A read may return fewer bytes, and currread counts only
		// what actually arrived.
		while (currread < ttlread) {

			bbuf.clear();
			final long rest = ttlread - currread;
			if (rest < bbufsize) {
				bbuf.limit((int) rest);
			}
			final int rc = fc.read(bbuf);
			if (rc == -1) {
				AppEnv.logAtLevel("DWG read error: failed to read image buffer. ",
						1);
				return null;
			} else {
				baos.write(bbuf.array(), 0, rc);
				currread += rc;
				AppEnv.logAtLevel("rc=" + rc + ", ttlread=" + currread + " ,bbuf=" + bbufsize,
						1);
			}
		}
		bbuf.clear();

		baos.flush();
		AppEnv.logAtLevel("BMP outputsize=" + baos.size(),
				1);

		final InputStream sbmp = new ByteArrayInputStream(baos.toByteArray(), 0, baos.size());
		// ImageIO chooses the decoder from the content, so this serves both BMP data with a built
		// header and raw PNG data. It returns null if no reader recognises the bytes.
		final BufferedImage img = ImageIO.read(sbmp);

		// The channel is closed here, so the caller must not read from it after this returns.
		fc.close();
		return img;

	}


	/**
	 * DWGサムネイルを読み込みます。
	 *
	 * @param path DWGファイルパス
	 * @return ビットマップイメージ領域 ( 失敗時は <tt>null</tt> )
	 */
	private static BufferedImage readDwgThumbnail(
			final String path) {

		FileChannel fc = null;

		try {
			fc = (FileChannel) Files.newByteChannel(
					Paths.get(path),
					StandardOpenOption.READ);
			final long pos = fc.position();

			// スキップ
			final long OSF_MAGIC_NUM_SIZE = 13;
			// The 4-byte little-endian value after the first 13 bytes, plus 20, gives the offset
			// from the file start of the thumbnail directory read below.
			fc.position(pos + OSF_MAGIC_NUM_SIZE);

			final ByteBuffer bbuf = ByteBuffer.allocate(4);
			bbuf.order(ByteOrder.LITTLE_ENDIAN);
			final int rc = fc.read(bbuf);

			if (rc == -1) {
				return null;
			}
			final int overall = bbuf.getInt(0);
			final long THUMB_OFFS = 20;
			final long offsAcc = overall + THUMB_OFFS;

			fc.position(pos + offsAcc);

			bbuf.clear();

			final ByteBuffer nbuf = ByteBuffer.allocate(1);

			fc.read(nbuf);
			// The first directory byte is an entry count; a count of 0 or 1 is treated as no
			// thumbnail, and the method returns null.
			final int cix = nbuf.get(0) & 0xff;

			if (cix <= 1) {
				AppEnv.logAtLevel("DWG: no thumb: no content index.",
						1);
			} else {

				// Each entry is one type byte followed by a little-endian unsigned offset and
				// size, nine bytes in all. Entries of other types are skipped and the next entry
				// is read.
				for (int ix = 0; ix < cix; ix++) {

					nbuf.clear();

					// サムネイルイメージのタイプ
					final ByteBuffer tbuf = ByteBuffer.allocate(1);
					fc.read(tbuf);
					final int type = tbuf.get(0) & 0xff;
					tbuf.clear();

					// 次のブロックイメージの先頭オフセット
					ByteBuffer obuf = ByteBuffer.allocate(4);
					long      offs  = fc.position();
					fc.read(obuf);
					obuf.order(ByteOrder.LITTLE_ENDIAN);
					final long thumbOffs = (long) obuf.getInt(0) & 0xffffffffL;
					obuf.clear();

					// 次のブロックイメージのサイズ
					obuf = ByteBuffer.allocate(4);
					offs = fc.position();
					fc.read(obuf);
					obuf.order(ByteOrder.LITTLE_ENDIAN);
					final long thumbSize = (long) obuf.getInt(0) & 0xffffffffL;
					obuf.clear();


					// Type 2 is handled as BMP and type 6 as PNG, and the first entry of either
					// type ends the method.
					switch (type) {
					case 2:
						// BMP
						AppEnv.logAtLevel("*** DWG thumb type=BMP",
								1);
						obuf.clear();

						// The two bytes at thumbOffs + 14 are read as the bit count, then four
						// bytes are skipped to reach the data size field.
						final long BM_BITPP_OFFS = 14;
						final long pickbm        = thumbOffs + BM_BITPP_OFFS;

						fc.position(pickbm);
						final ByteBuffer bmbuf = ByteBuffer.allocate(2);
						offs = fc.position();
						fc.read(bmbuf);
						bmbuf.order(ByteOrder.LITTLE_ENDIAN);

						byte hi  = bmbuf.get(1);
						byte low = bmbuf.get(0);

						// ビットカラー数
						final int biBitCount = (hi << 8) | (low);
						AppEnv.logAtLevel("biBitCount=" + biBitCount + "@" + offs,
								1);

						// biCompression を飛ばす
						fc.position(fc.position() + 4);

						final ByteBuffer cbuf = ByteBuffer.allocate(4);
						offs = fc.position();
						fc.read(cbuf);
						cbuf.order(ByteOrder.LITTLE_ENDIAN);

						// ビットマップデータサイズ
						final long bfSizeDIBhd = (long) cbuf.getInt(0) & 0xffffffffL;
						// カラーテーブルデータサイズ
						final double pow = Math.pow(2.0, biBitCount);
						// A color table is counted only for 8 bits or fewer, at four bytes per
						// color: 8 bits gives 4 * 256 = 1024 bytes, and 24 bits gives 0.
						final long colTblSize =
								(long) ((biBitCount < 9) ? 4 * pow : 0) & 0xffffffffL;

						final String BM_TAG = "BM";
						final ByteArrayOutputStream bmpOs = new ByteArrayOutputStream();
						// Builds a 14-byte BMP file header: "BM", the total size (table + data +
						// 14 + 40), four zero bytes, and the pixel data offset. An 8-bit image
						// with 5000 data bytes gives a size of 1024 + 5000 + 54 = 6078 and an
						// offset of 54 + 1024 = 1078.
						bmpOs.write(BM_TAG.getBytes());
						final long ttlsize = colTblSize + bfSizeDIBhd + 0x0E + 0x28;	// 0x36
						final long ttlsize2 = ttlsize & 0xFFFFFFFFL;
						final ByteBuffer nbbuf = ByteBuffer.allocate(4);
						nbbuf.order(ByteOrder.LITTLE_ENDIAN);
						nbbuf.putInt((int) ttlsize2);
						bmpOs.write(nbbuf.array());
						AppEnv.logAtLevel("ttlsize(LE)="
								+ StringUtil.toHexString(nbbuf.array())
								+ ", int=" + ttlsize2,
								1);
						bmpOs.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
						final long coltbsize  = 0x36 + colTblSize;
						final long coltblsize2 = coltbsize & 0xFFFFFFFFL;
						final ByteBuffer ctbbuf = ByteBuffer.allocate(4);
						ctbbuf.order(ByteOrder.LITTLE_ENDIAN);
						ctbbuf.putInt((int) coltblsize2);	// coltblsize
						bmpOs.write(ctbbuf.array());
						AppEnv.logAtLevel("coltblsize(LE)="
								+ StringUtil.toHexString(ctbbuf.array())
								+ ", int=" + coltblsize2,
								1);

						// The entry's bytes, starting at thumbOffs, are then appended after the
						// built header.
						fc.position(pos + thumbOffs);

						return decodeBmp(fc, bmpOs, thumbSize);

					case 6:
						// PNG
						AppEnv.logAtLevel("*** DWG thumb type=PNG",
								1);
						final ByteArrayOutputStream pngos = new ByteArrayOutputStream();

						// PNG data carries its own header, so it is copied with nothing prepended.
						fc.position(pos + thumbOffs);
						final BufferedImage img = decodeBmp(fc, pngos, thumbSize);
						return img;

					default:
						break;
					}

				} // loop content index

			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closed here on every path; decodeBmp may already have closed the channel, and
			// closing it again does nothing.
			if (fc != null) {
				try {
					fc.close();
					AppEnv.logAtLevel("DWG thumb reader: Succeeded closing DWG: "
							+ path,
							1);
				} catch (IOException ex) {
					ex.printStackTrace();
					AppEnv.logAtLevel("DWG thumb reader: Failed closing DWG: "
							+ path,
							1);
				}
			}
		}

		return null;
	}

   // end.
}
