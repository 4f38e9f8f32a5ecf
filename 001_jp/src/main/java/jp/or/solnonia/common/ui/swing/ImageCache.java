/*
 * Caches decoded images by normalized path in an insertion-ordered map, which loadImage and clear
 * create when needed. loadImage returns a cached entry when there is one. Otherwise it decodes the
 * file with ImageIO; for dwg files it extracts an embedded PNG or BMP thumbnail, and for oci files
 * it copies the bitmap that follows a four-byte signature. The result is stored, scaled to a
 * height of 200 when flushing is enabled and either side exceeds 200. The private readers rebuild
 * image bytes in memory and hand them to ImageIO through readBitmap. flushAll flushes each cached
 * Image and discards the map.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.TextUtils;

/**
 * 画像パスごとにImageをキャッシュするクラス。
 */
public final class ImageCache {

   /**
    * Created lazily; flushAll sets it back to null, and the next loadImage or clear makes a new
    * one.
    */
   private Map cache = null;
   /**
    * When true, loadImage stores images larger than 200 on either side scaled to a height of 200;
    * when false, images are stored as decoded.
    */
   private boolean flushEnabled = false;

   public final void enableFlush(boolean enable) {
      this.flushEnabled = enable;
   }

   public final void clear() {
      if (this.cache == null) {
         this.cache = new LinkedHashMap();
      } else {
         this.cache.clear();
      }
   }

   /**
    * Returns null for a missing file or a failed decode. A null from ImageIO.read is cached too,
    * so later calls for that path return null from the cache without reading the file again. A
    * path whose decode threw is not cached, so it is tried again next time.
    */
   public final Image loadImage(String imagepath) {

      // Keys are normalized paths, so every lookup goes through the same normalization.
      String path = PathUtil.normalize(imagepath);
      if (this.cache == null) {
         this.cache = new LinkedHashMap();
      }

      if (!this.cache.isEmpty() && this.cache.containsKey(path)) {
         // 既キャッシュ済み
         return (Image) this.cache.get(path);

      } else {
         // 未キャッシュ
         if (PathUtil.exists(path)) {

            Logger.log("load image (" + path + ") newly cached.", 1);

            File file = new File(path);

            BufferedImage image = null;

            try {

               String ext = PathUtil.getExtension(path).toLowerCase();
               switch (ext) {
               case "dwg":
                  image = readDwgThumbnail(path);
                  break;

               case "oci":
                  image = readDwgBitmap(path);
                  break;

               default:
                  image = ImageIO.read(file);
               }

               if (image != null && this.flushEnabled) {

                  // リサイズして格納
                  int h = image.getHeight();
                  int w = image.getWidth();
                  // The height is set to 200 and the width scaled by the same ratio with integer
                  // division: an 800x400 image gives w = 200 * 800 / 400 = 400, so it is stored at
                  // 400x200.
                  if (h > 200 || w > 200) {
                     w = 200 * w / h;
                     this.cache.put(path, DrawingUtils.scaleImage(image, w, 200));
                     // Returns the scaled copy, the same object that later cache hits return.
                     return (Image) this.cache.get(path);

                  } else {
                     // リサイズ不要なら原寸大で格納
                     this.cache.put(path, image);
                  }

               } else {
                  // Without flushing, and for a null result, the value is stored exactly as
                  // decoded.
                  this.cache.put(path, image);
               }

            } catch (Exception e) {
               // Nothing was put for this path, so the next call tries to decode it again.
               image = null;
               Logger.log("Exception: " + path + ": " + e.getLocalizedMessage(), 3);
            }
            return image;

         } else {
            return null;
         }
      }
   }

   public final void flushAll() {

      // Every non-null Image is flushed before the map is dropped; an already empty map is left in
      // place rather than set to null.
      if (this.cache != null && !this.cache.isEmpty()) {

         Set icons = this.cache.entrySet();
         Iterator iter = icons.iterator();
         Map.Entry anIcon = null;
         Image im = null;

         while (iter.hasNext()) {
            anIcon = (Map.Entry) iter.next();

            // 画像取得
            im = (Image) anIcon.getValue();
            if (im != null) {
               im.flush();
            }
         }

         this.cache.clear();
         this.cache = null;
      }
   }

   /**
    * Reads one byte at a time from the channel's current position and returns the absolute
    * position of the first byte equal to ch, or -1 at end of file. The starting position is
    * restored before returning, so callers must seek to the returned position themselves.
    */
   private static long findByte(FileChannel chan, byte ch) {

      long findpos = -1;
      long backFpos = -1;

      try {
         backFpos = chan.position();

         boolean detected = false;
         boolean eofDetected = false;
         ByteBuffer rbuf = ByteBuffer.wrap(new byte[1]);

         while (!detected && !eofDetected) {
            rbuf.clear();
            int rc = chan.read(rbuf);
            if (rc == -1) {
               eofDetected = true;
               continue;
            }
            byte tm = rbuf.array()[0];
            if (tm == ch) {
               // Found match
               detected = true;
               // read has already moved past the matching byte, so the match sits one before the
               // current position.
               findpos = chan.position() - 1;
            }
         }

         chan.position(backFpos);

         if (!eofDetected) {
            // Found char.
            return findpos;
         } else {
            // without find
            return -1;
         }

      } catch (IOException e) {
         e.printStackTrace();

         if (backFpos != -1) {
            try {
               chan.position(backFpos);
            } catch (IOException e1) {
               e1.printStackTrace();
            }
         }
      }

      return -1;
   }

   /**
    * Returns the position where the first four bytes of sig appear in a row, or -1 when they do
    * not; sig must hold at least four bytes. On a successful match the channel's position is
    * restored to where the search began.
    */
   private static long findSignature(FileChannel chan, byte[] sig) {

      long pos = -1;
      try {

         long backFpos = chan.position();

         ByteBuffer rbuf = ByteBuffer.wrap(new byte[1]);
         int rc = -1;

         // sig全体をチャネルデータ上で走査
         chan.read(rbuf);
         pos = findByte(chan, sig[0]);

         if (pos == -1) {
            chan.position(backFpos);
            return -1;
         }

         int radix = 0;
         chan.position(pos);
         // out only collects matched bytes for the log lines below.
         StringBuilder out = new StringBuilder((char) sig[0]);

         while (radix < 4) {

            rbuf.clear();
            rc = chan.read(rbuf);
            if (rc == -1) {
               // Fail.
               return -1;
            }

            byte tm = rbuf.array()[0];
            Logger.log("Comp: " + tm + "==" + sig[radix], 1);

            // radix advances on both outcomes; after a mismatch it is reset to 0 below, and a full
            // match leaves the loop with radix at 4.
            if (tm == sig[radix++]) {
               // Found char.
               out.append(tm);
               Logger.log("Comp: matched=" + out.toString(), 1);
               continue;
            }

            // Fail. find for sig[0] again, from the byte after the failed start
            chan.position(pos + 1);
            pos = findByte(chan, sig[0]);

            // 最初のキャラクタが出現しない場合は終了
            if (pos == -1) {
               chan.position(backFpos);
               return -1;
            }
            radix = 0;
            chan.position(pos);
         }

         chan.position(backFpos);
         return (radix == 4) ? pos : -1;

      } catch (IOException e) {
         e.printStackTrace();
      }

      return -1;
   }

   /**
    * Finds the four-byte signature and reads the little-endian unsigned size that follows it. It
    * then skips 22 more bytes and copies that many bytes, behind the BMP_SIG prefix, into memory
    * for ImageIO. For a signature at offset 100 the size is read from 104 to 107 and copying
    * starts at 130. Returns null when the signature or size is missing or decoding fails.
    */
   private static BufferedImage readDwgBitmap(String path) {

      FileChannel ch = null;

      try {

         Path pth = Paths.get(path);
         ch = (FileChannel) Files.newByteChannel(pth);

         // "OTNL"シグネチャを取得
         byte[] osig = new byte[] { 79, 84, 78, 76 };

         // ファイル先頭を走査
         long ppos = findSignature(ch, osig);
         if (ppos == -1) {
            // 不明フォーマット
            return null;
         }
         // Skips the signature itself to reach the size field.
         ppos += 4;
         ch.position(ppos);

         ByteBuffer bbuf4 = ByteBuffer.allocate(4);
         bbuf4.order(ByteOrder.LITTLE_ENDIAN);

         int rc = ch.read(bbuf4);
         if (rc == -1) {
            return null;
         }

         // Masking reads the four bytes as unsigned, so a size with the top bit set becomes a
         // large positive long. readBitmap rejects such a size when it exceeds the rest of the
         // file.
         long ppsize = bbuf4.getInt(0) & 0xffffffffL; // long for unsigned int

         ByteArrayOutputStream bmpb = null;

         bmpb = new ByteArrayOutputStream();
         // ch.position() is already past the size field; 22 further bytes are skipped before the
         // copied data.
         ppos = ch.position() + 4 + 18;
         ch.position(ppos);

         // "BM"
         bmpb.write(BMP_SIG);

         return readBitmap(ch, bmpb, ppsize);

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // readBitmap has usually closed the channel already; closing a FileChannel again has no
         // effect.
         if (ch != null) {
            try {
               ch.close();
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }
      }

      return null;
   }

   /**
    * Appends exactly ppsize bytes from the channel's current position to bmpb in chunks of at most
    * 8 KiB, so a size of 20000 is read as 8192, 8192 and 3616. It then decodes everything in bmpb
    * with ImageIO, which returns null when no reader recognizes the bytes. The channel is closed
    * before an image is returned, so callers must not read from it afterwards.
    */
   private static BufferedImage readBitmap(FileChannel ch, ByteArrayOutputStream bmpb, long ppsize) throws IOException {

      long stgsz = ppsize; // longに拡大
      long ttlrc = 0;
      int rc = -1;

      final int ibmpbufsz = 8 * 1024;
      ByteBuffer bbuf = ByteBuffer.allocate(ibmpbufsz);

      // Rejects a negative size, or one larger than the bytes left in the file, before anything is
      // copied.
      if (stgsz < 0 || stgsz > ch.size() - ch.position()) {
         Logger.log("DWG read error: failed to read image buffer. ", 1);
         return null;
      }

      while (ttlrc < stgsz) {

         // Without clear the buffer stays full after the first read, read then returns 0 and ttlrc
         // never grows, so the loop would not end.
         bbuf.clear(); // ★必須!!
         // The limit stops the last read at ppsize, so no byte beyond the image is copied.
         bbuf.limit((int) Math.min(ibmpbufsz, stgsz - ttlrc));
         rc = ch.read(bbuf);
         if (rc == -1) {
            Logger.log("DWG read error: failed to read image buffer. ", 1);
            return null;
         }

         // After clear the position equals the bytes just read, so only new data is copied.
         bmpb.write(bbuf.array(), 0, bbuf.position());
         ttlrc += rc;

         Logger.log("rc=" + rc + ", ttlread=" + ttlrc + " ,bbuf=" + ibmpbufsz, 1);
      }

      bbuf.clear();
      bmpb.flush();

      Logger.log("BMP outputsize=" + bmpb.size(), 1);
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmpb.toByteArray(), 0, bmpb.size()));

      ch.close();

      return image;
   }

   private static final byte[] BMP_SIG = new byte[] { 66, 77 };

   /**
    * Parses DWG thumbnail (BMP or PNG) into image.
    *
    * @param path
    *           translated path of DWG file
    */
   private static BufferedImage readDwgThumbnail(String path) {

      // Reads a little-endian int at offset 13 and jumps to 20 plus that value, where a one-byte
      // count precedes entries. Each entry holds a type byte, a 4-byte start and a 4-byte size.
      // The method returns the first PNG or BMP entry decoded, or null when there is none.
      FileChannel ch = null;

      try {
         Path pth = Paths.get(path);
         ch = (FileChannel) Files.newByteChannel(pth, StandardOpenOption.READ);

         // go ahead pointer to offset
         long pp = ch.position();
         // pp is 0 on a freshly opened channel, so these offsets count from the start of the file.
         ch.position(pp + 13);

         ByteBuffer rbuf = ByteBuffer.allocate(4);
         rbuf.order(ByteOrder.LITTLE_ENDIAN);

         int rc = ch.read(rbuf);
         if (rc == -1) {
            return null;
         }

         // 符号付き4バイト整数
         int locsizlong = rbuf.getInt(0);

         // 20バイトＤＷＧファイルペッダ分のオフセットを追加
         pp += (20L + locsizlong);
         ch.position(pp);

         rbuf.clear();
         rbuf = ByteBuffer.allocate(1);
         rc = ch.read(rbuf);

         // 画像数
         int imgcnt = rbuf.get(0) & 0xff;

         // 画像数を確認
         if (imgcnt <= 1) {
            Logger.log("DWG: no thumb: no content index.", 1);
            return null;
         }

         int imblen = 0;

         // Each pass reads one 9-byte entry; entries of other types do no seeking, so the next
         // pass reads the following entry.
         while (imblen < imgcnt) {

            imblen++;

            rbuf.clear();
            ByteBuffer imType = ByteBuffer.allocate(1);
            rc = ch.read(imType);

            // 画像タイプ
            int imtype = imType.get(0) & 0xff;
            imType.clear();

            /** unsigned */
            ByteBuffer tmpbuf4 = ByteBuffer.allocate(4);
            pp = ch.position();
            rc = ch.read(tmpbuf4);
            tmpbuf4.order(ByteOrder.LITTLE_ENDIAN);
            /** unsigned int */
            long picStartPos = (long) tmpbuf4.getInt(0) & 0xffffffffL;
            tmpbuf4.clear();

            // read each thumb pic size.
            tmpbuf4 = ByteBuffer.allocate(4);
            pp = ch.position();
            rc = ch.read(tmpbuf4);
            tmpbuf4.order(ByteOrder.LITTLE_ENDIAN);
            /** unsigned int */
            long picSize = (long) tmpbuf4.getInt(0) & 0xffffffffL;
            tmpbuf4.clear();

            // 2: BMP, 6: PNG
            switch (imtype) {
            case 6: { // Png

               Logger.log("*** DWG thumb type=PNG", 1);

               ByteArrayOutputStream pbuf = new ByteArrayOutputStream();
               // PNG data is copied unchanged from its start offset, because a PNG stream carries
               // its own header for ImageIO.
               ch.position(picStartPos);
               BufferedImage pbim = readBitmap(ch, pbuf, picSize);
               return pbim;
            }

            case 2: { // Bmp

               Logger.log("*** DWG thumb type=BMP", 1);

               ByteArrayOutputStream bmpb = new ByteArrayOutputStream();
               // biBitCount
               rbuf.clear();
               // Offset 14 of the stored bitmap header is read as the bit count; after it and four
               // skipped bytes, the image data size is read from offset 20.
               ch.position(picStartPos + 14);
               ByteBuffer rfmt = ByteBuffer.allocate(2);
               pp = ch.position();
               rc = ch.read(rfmt);
               rfmt.order(ByteOrder.LITTLE_ENDIAN);
               int biBitCount = (int) rfmt.get(1) << 8 | rfmt.get(0);

               Logger.log("biBitCount=" + biBitCount + "@" + pp, 1);

               // skip pass bytes
               ch.position(ch.position() + 4);

               ByteBuffer bmptLESiz = ByteBuffer.allocate(4);
               pp = ch.position();
               rc = ch.read(bmptLESiz);
               bmptLESiz.order(ByteOrder.LITTLE_ENDIAN);
               // 画像データサイズ
               long ds = (long) bmptLESiz.getInt(0) & 0xffffffffL;

               // カラーテーブルサイズ
               long delta54BlkSize = (long) (biBitCount < 9 ? (4 * Math.pow(2, biBitCount)) : 0) & 0xffffffffL;

               // BM:
               bmpb.write(BMP_SIG);

               // 内容全体
               final long bmpttlsize = (delta54BlkSize + ds + 54) & 0xffffffffL;

               ByteBuffer fszLE = ByteBuffer.allocate(4);
               fszLE.order(ByteOrder.LITTLE_ENDIAN);
               fszLE.putInt((int) bmpttlsize);
               bmpb.write(fszLE.array());

               Logger.log("ttlsize(LE)=" + TextUtils.bytesToHex(fszLE.array()) + ", int=" + bmpttlsize, 1);

               // then 4 reserved bytes
               bmpb.write(new byte[] { 0, 0, 0, 0 });

               // ピクセルデータ開始オフセット
               final long biofs = 54 + delta54BlkSize;

               ByteBuffer coblkSiz = ByteBuffer.allocate(4);
               coblkSiz.order(ByteOrder.LITTLE_ENDIAN);
               coblkSiz.putInt((int) biofs);
               bmpb.write(coblkSiz.array());

               Logger.log("coltblsize(LE)=" + TextUtils.bytesToHex(coblkSiz.array()) + ", int=" + biofs, 1);

               // seek to picStartPos
               ch.position(picStartPos);

               BufferedImage pbmp = readBitmap(ch, bmpb, picSize);
               return pbmp;

            }

            default: {
               // 他の形式は読み飛ばす
            }
            }

         }

      } catch (IOException e) {

         e.printStackTrace();

      } finally {

         if (ch != null) {

            try {
               ch.close();
               Logger.log("DWG thumb reader: Succeeded closing DWG: " + path, 1);
            } catch (IOException ex) {
               ex.printStackTrace();
               Logger.log("DWG thumb reader: Failed closing DWG: " + path, 1);
            }
         }
      }

      return null;
   }
}
