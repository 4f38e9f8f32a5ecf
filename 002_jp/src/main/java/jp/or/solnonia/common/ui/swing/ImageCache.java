/*
 * Loads images from disk and keeps them in an insertion-ordered map keyed by the normalised path,
 * so repeated requests for one path return the stored Image without reading the file again. Files
 * ending in .oci or .dwg have an embedded thumbnail pulled out by scanning the file through a
 * FileChannel and decoding the bytes with ImageIO; other files go straight to ImageIO. With
 * scaling enabled, images taller or wider than 200 pixels are shrunk before they are stored.
 * clear() empties or creates the map, while release() flushes the stored images and drops the map,
 * which loadImage recreates when next called.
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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.util.TextUtils;

/**
 * <p>画像キャッシュクラス。</p>
 *
 */
public final class ImageCache {

    /** 画像キャッシュのマップ。 */
    private Map cache = null;
    /** スケーリング有効ならtrue。 */
    private boolean scalingEnabled = false;

    /**
     * スケーリングを有効/無効にする。キャッシュされた後に有効/無効にした場合の動作は不定。
     * @param b スケーリング有効ならtrue。
     */
    public final void enableScaling(final boolean b) {
        // Read only inside loadImage when a newly loaded image is stored; images already in the
        // map keep the size they were stored with.
        this.scalingEnabled = b;
    }

    /**
     * キャッシュをクリアする。
     */
    public final void clear() {
        // Creates the map when it is null, for example after release(), so clear() also serves as
        // an initialiser.
        if (this.cache == null) {
            this.cache = new LinkedHashMap();
        } else {
            this.cache.clear();
        }
    }

    /**
     * 指定されたパスから画像ファイルをロードする。ファイルが存在しない場合はnullを返す。
     * @param path 画像イメージのパス
     * @return ロード後のImageオブジェクト
     */
    public final Image loadImage(final String path) {
        BufferedImage retimg = null;
        String p = FileUtils.toUnixSeparators(path);
        if (this.cache == null) {
            this.cache = new LinkedHashMap();
        }
        // A key present with a null value counts as cached: a file that could not be decoded is
        // stored as null and later calls return null without reading it again, whereas an
        // exception reaching this method's catch, or a missing file, stores nothing, so the next
        // call tries again.
        if (this.cache.isEmpty() || !this.cache.containsKey(p)) {
            if (FileUtils.exists2(p)) {
                AppEnvironment.logDebugAt("load image (" + p + ") newly cached.", 1);
                File f = new File(p);
                try {
                    // The extension is lower-cased, so .OCI and .Dwg also take the thumbnail
                    // paths.
                    String ext = FileUtils.getExtension(p).toLowerCase();
                    if (ext.equals("oci")) {
                        // OCIファイルの場合
                        retimg = loadOciThumbnail(p);
                    } else if (ext.equals("dwg")) {
                        // DWGファイルの場合
                        retimg = loadDwgThumbnail(p);
                    } else {
                        retimg = ImageIO.read(f);
                    }
                    if (retimg != null && this.scalingEnabled) {
                        int he = retimg.getHeight();
                        int wi = retimg.getWidth();
                        if (he > 200 || wi > 200) {
                            // Integer arithmetic for the width that keeps the aspect ratio at a
                            // height of 200: an 800 x 400 image gives 800 * 200 / 400 = 400, and a
                            // 150 x 300 image gives 100. Images no larger than 200 on both sides
                            // are stored unchanged.
                            int gcd = wi * 200 / he;
                            cache.put(p, IconRegistry.scaleImage(retimg, gcd, 200));
                            // Returns the scaled image from the map; the local retimg still holds
                            // the unscaled one.
                            return (Image) cache.get(p);
                        } else {
                            cache.put(p, retimg);
                        }
                    } else {
                        cache.put(p, retimg);
                    }
                } catch (Exception ex) {
                    AppEnvironment.logDebugAt("Exception: " + p + ": " + ex.getLocalizedMessage(), 3);
                    retimg = null;
                }
            } else {
                retimg = null;
            }
        } else {
            return (Image) cache.get(p);
        }
        return retimg;
    }

    /**
     * キャッシュ内の画像用メモリを解放する。
     */
    public final void release() {
        // Only a map that holds entries is flushed and dropped; an empty map stays in place, while
        // a non-empty one becomes null until loadImage or clear recreates it.
        if (this.cache != null && !this.cache.isEmpty()) {
                Set s = this.cache.entrySet();
            for (Iterator its= s.iterator(); its.hasNext();) {
                Map.Entry me = (Map.Entry) its.next();
                Object obj = me.getValue();
                // Null entries come from files that could not be decoded and have nothing to
                // flush.
                if (obj != null) {
                    ((Image) obj).flush();
                }
            }
            this.cache.clear();
            this.cache = null;
        }
    }

    /**
     * バイトを読み込んでいく。ファイルが終端に到達したら-1を、指定バイトが読み込まれたらその位置を
     * 返す。
     * @param fc FileChannelオブジェクト
     * @param b 読み込み対象のバイト
     * @return as is
     */
    private static long findByte(FileChannel fc, byte b) {
        // Scans one byte at a time from the current position and returns the absolute offset of
        // the first byte equal to b, or -1; the channel is put back at its starting position
        // before returning, also after a read error, so callers must seek to the result
        // themselves. Example: starting at 10 with b first at 12 returns 12 and leaves the
        // position at 10.
        boolean found = false;
        boolean eof = false;
        long pos = 0L;
        long initPos = -1;
        try {
            initPos = fc.position();
            ByteBuffer buf = ByteBuffer.allocate(1);
            byte bb;
            while (found == false && eof == false) {
                buf.clear();
                int rc = fc.read(buf);
                if (rc != -1) {
                    bb = buf.array()[0];
                    if (bb == b) {
                        // position() is already past the byte just read, hence the minus one.
                        pos = fc.position() - 1;
                        found = true;
                    }
                } else {
                    eof = true;
                }
            }
            // 実際のファイル内の Position までもどす。
            fc.position(initPos);
            if (eof == false && found) {
                return pos;
            } else {
                return -1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Reached only after an IOException; restores the start position when it had been read and
        // reports not found.
        try {
            if (initPos != -1) {
                fc.position(initPos);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * OCI ファイルから指定された名前付きのグループがある場合、その格納位置バイトオフセットを返す。
     * @param fc FileChannelオブジェクト
     * @param name グループ名
     * @return 名前付きのグループがある場合その位置、ない場合-1
     */
    private static long findSignature(FileChannel fc, byte [] name) {
        // Looks for the four bytes of name and returns the offset where they start, or -1; after a
        // match, or when the first byte never occurs, the channel is restored to where it was.
        // Only name[0] to name[3] are compared, so name needs at least four bytes.
        try {
            long currPos = fc.position();
            ByteBuffer buf = ByteBuffer.allocate(1);
            // This read moves the search start one byte forward, so a signature that begins
            // exactly at the current position is not found.
            fc.read(buf);
            long signatureStartPos = findByte(fc, name[0]);
            if (signatureStartPos == -1) {
                fc.position(currPos);
                return -1;
            }
            fc.position(signatureStartPos);

            byte [] rName;
            int foundCount = 0;
            StringBuilder matchName = new StringBuilder(name[0]);
            // Each pass reads the next byte and compares it with name[foundCount]; the first pass
            // re-reads the byte findByte located, so it always matches.
            while (foundCount < 4) {
                buf.clear();
                int rc = fc.read(buf);
                if (rc != -1) {
                    rName = buf.array();
                    AppEnvironment.logDebugAt("Comp: " + rName[0] + "==" + name[foundCount], 1);
                    if (rName[0] == name[foundCount]) {
                        foundCount++;
                        matchName.append(rName[0]);
                        AppEnvironment.logDebugAt("Comp: matched=" + matchName.toString(), 1);
                    } else {
                        // On a mismatch the search for name[0] resumes after the first byte of the
                        // failed attempt, and matching starts again from the first byte.
                        fc.position(signatureStartPos + 1);
                        signatureStartPos = findByte(fc, name[0]);
                        if (signatureStartPos == -1) {
                            fc.position(currPos);
                            return -1;
                        }
                        foundCount = 0;
                        matchName = new StringBuilder();
                        fc.position(signatureStartPos);
                    }
                } else {
                    // Reaching the end of file during a partial match returns -1 without restoring
                    // the position.
                    return -1;
                }
            }
            fc.position(currPos);
            if (foundCount == 4) {
                return signatureStartPos;
            } else {
                return -1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * OCI ファイルから埋め込まれたビットマップのグループを探しだして、
     * bitmap データを画像として取り込む。
     * @param fpath ファイルパス
     * @return 画像
     */
    private static BufferedImage loadOciThumbnail(final String fpath) {
        // Finds the OTNL group, searching from the second byte of the file, reads the
        // little-endian unsigned 32-bit size that follows the signature, skips a fixed block after
        // it and hands that many bytes, prefixed with 'BM', to readBitmap. Any failure prints the
        // trace and returns null, and the channel is closed in finally.
        FileChannel fc = null;
        try {
            Path path = Paths.get(fpath);
            fc = (FileChannel) Files.newByteChannel(path);
            long tmpSignPos = findSignature(fc, new byte[] {'O', 'T', 'N', 'L'});
            long bmpSizePos = 0L;
            if (tmpSignPos == -1) {
                return null;
            }
            bmpSizePos = tmpSignPos + 4;
            fc.position(bmpSizePos);

            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int rc = fc.read(buf);
            if (rc == -1) { // EOF or read error. 
                return null;
            }
            // Masking with 0xffffffffL keeps a size with the top bit set positive, e.g. bytes FF
            // FF FF FF become 4294967295 instead of -1, which readBitmap then rejects as larger
            // than the file.
            long bmpsize = ((long)buf.getInt(0)) & 0xffffffffL;
            long skipsize = 18L;
            long curPos = fc.position();
            // After the 4-byte read the position is the signature offset + 8, and (bmpSizePos -
            // tmpSignPos) is always 4, so the jump lands at signature offset + 30; a signature at
            // 100 puts the data at 130.
            fc.position(curPos + (bmpSizePos - tmpSignPos) + skipsize);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Bitmap magic chareactors "BM"
            baos.write(new byte[] { 'B', 'M' });

            return readBitmap(fc, baos, bmpsize);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * FileChannel から指定サイズ分のデータを OutputStream へ読み込み、画像として読み込む。
     * @param fc 読み込み対象 FileChannel
     * @param baos 読み込み先 OutputStream
     * @param bmpsize 画像データのサイズ
     * @return 読み込んだ画像
     * @throws IOException I/O例外
     */
    private static BufferedImage readBitmap(final FileChannel fc,
        final ByteArrayOutputStream baos, final long bmpsize) throws IOException {
        // Copies bmpsize bytes from the current position into baos, after anything the caller
        // already wrote there, and decodes the whole buffer with ImageIO. A size that is negative
        // or larger than the bytes left in the file returns null before any read; position 130 in
        // a 1000-byte file allows at most 870.
        long ttlreadcounter = 0L;
        long inputsize = bmpsize;
        if (inputsize < 0L || inputsize > fc.size() - fc.position()) {
            AppEnvironment.logDebugAt("Image read error: image size exceeds file size. size=" + inputsize, 1);
            return null;
        }
        int rc;
        int bbuf = 8192;
        ByteBuffer buf = ByteBuffer.allocate(bbuf);
        // Reads whole 8192-byte buffers, so the last read can take in more than bmpsize bytes when
        // the file goes on; every byte read is passed to ImageIO.
        while (ttlreadcounter < inputsize) {
            buf.clear();
            rc = fc.read(buf);
            if (rc != -1) { // EOF or read error.
                baos.write(buf.array(), 0, rc);
                ttlreadcounter += rc;
                AppEnvironment.logDebugAt("rc=" + rc + ", ttlread=" + ttlreadcounter + " ,bbuf=" + bbuf, 1);
            } else {
                AppEnvironment.logDebugAt("DWG read error: failed to read image buffer. ", 1);
                return null;
            }
        }
        buf.clear(); // バッファをリセットする
        baos.flush();
        AppEnvironment.logDebugAt("BMP outputsize=" + baos.size(), 1);
        BufferedImage outimg = ImageIO.read(
            new ByteArrayInputStream(baos.toByteArray(), 0, baos.size()));
        // Closes the caller's channel once decoding is done; both callers close it again in
        // finally, which has no effect on a channel that is already closed.
        fc.close();
        return outimg;
    }
    /**
     * DWG ファイルのサムネイル画像を取得する。
     * @param fpath ファイルパス。
     * @return サムネイル画像・無い場合null
     */
    private static BufferedImage loadDwgThumbnail(final String fpath) {
        // Follows a chain of offsets: a little-endian int read 13 bytes into the file locates the
        // thumbnail area, whose byte at that int + 20 gives the entry count; each entry is one
        // type byte followed by a little-endian unsigned 32-bit data offset and size. The first
        // entry of type 0x02 or 0x06 is decoded through readBitmap and returned; other types are
        // skipped, and null is returned when none matches or on error.
        FileChannel fc = null;
        try {
            Path path = Paths.get(fpath);
            fc = (FileChannel) Files.newByteChannel(path, StandardOpenOption.READ);
            long currPos = fc.position();
            long seekoffset = 13L; //ヘッダ位置
            fc.position(currPos + seekoffset);

            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int rc = fc.read(buf);
            if (rc == -1) { // EOF or read error. 
                return null;
            }

            // Thumbnail will be in the following position.
            int thmloc = buf.getInt(0);
            // Example: thmloc 0x1000 puts the count byte at offset 4096 + 20 = 4116.
            fc.position(currPos + (thmloc + 20L)); // 先頭から20バイト先
            buf.clear();
            buf = ByteBuffer.allocate(1); // 1バイト画像Index Sizeを読み込む。
            rc = fc.read(buf);
            int idxcount = buf.get(0) & 0xFF;
            // A count of 0 or 1 is treated as having no thumbnail; only counts of 2 or more reach
            // the entry loop.
            if (idxcount <= 1) {
                AppEnvironment.logDebugAt("DWG: no thumb: no content index.", 1);
                return null;
            }
            int imgTypeInt = 0;
            for (int i = 0; i < idxcount; i++) {
                buf.clear();
                buf = ByteBuffer.allocate(1);
                rc = fc.read(buf);
                imgTypeInt = buf.get(0) & 0xFF; // 0x02: bmp 0x06: png
                buf.clear();
                buf = ByteBuffer.allocate(4);
                long nouse = fc.position();
                rc = fc.read(buf);
                // Setting the byte order after the read still works, because getInt uses the order
                // in force when it is called.
                buf.order(ByteOrder.LITTLE_ENDIAN);
                long imgDatPos = buf.getInt(0) & 0xFFFFFFFFL;
                buf.clear();
                buf = ByteBuffer.allocate(4);
                nouse = fc.position();
                rc = fc.read(buf);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                long imgSize = buf.getInt(0) & 0xFFFFFFFFL;
                buf.clear();

                BufferedImage readimage = null;
                // Unmatched types leave the position just after the 9-byte entry, so the next pass
                // reads the following entry.
                switch (imgTypeInt) {
                    case 0x02:
                        AppEnvironment.logDebugAt("*** DWG thumb type=BMP", 1);
                        // extract biBitCount from bitmap information
                        buf.clear();
                        // imgDatPos+14位置までseek.
                        fc.position(imgDatPos + 14);
                        buf = ByteBuffer.allocate(2);
                        nouse = fc.position();
                        rc = fc.read(buf);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        // biBitCount is a 2byte little endian int([14], [15])
                        int biBitCount = (((int)buf.get(1)) << 8) | (int)buf.get(0);
                        AppEnvironment.logDebugAt("biBitCount=" + biBitCount + "@" + nouse, 1);
                        // Skips 4 bytes so the next read starts at imgDatPos + 20.
                        nouse = fc.position(); fc.position(nouse + 4);

                        // extract bi size image from bitmap information header.
                        buf.clear();
                        buf = ByteBuffer.allocate(4);
                        nouse = fc.position();
                        rc = fc.read(buf);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        long bisz = buf.getInt(0) & 0xFFFFFFFFL;
                        // アライメントは考慮しない
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        long colpal = 0;
                        // Depths up to 8 bits carry a palette of 4 bytes per colour: 8 bits gives
                        // 4 * 256 = 1024 and 4 bits gives 64, while deeper images get none.
                        if (biBitCount < 9) {
                            colpal = (long)(4 * Math.pow(2, biBitCount)); // color pallet size.
                        }
                        long picPos = colpal;
                        colpal &= 0xFFFFFFFFL;
                        // Bitmap magic charactors "BM" will be filed.
                        byte [] bmpBuf = {
                            (byte)(0x42 & 0xFF), (byte)(0x4d & 0xFF), // 'BM'
                        };
                        baos.write(bmpBuf);
                        // TTL file size
                        long tmpLong = picPos + bisz + 54; // 54: ファイルヘッダと情報ヘッダの長さ
                        long inttmpLong = tmpLong & 0xFFFFFFFFL;
                        buf.clear();
                        buf = ByteBuffer.allocate(4);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        buf.putInt((int)inttmpLong);
                        baos.write(buf.array());
                        AppEnvironment.logDebugAt("ttlsize(LE)=" + TextUtils.toHex(buf.array()) + ", int=" + inttmpLong, 1);
                        buf.clear();
                        // two 16bit reserved info
                        byte [] rsrvbuf = {
                            (byte)(0 & 0xFF), (byte)(0 & 0xFF), (byte)(0 & 0xFF), (byte)(0 & 0xFF),
                        };
                        baos.write(rsrvbuf);
                        // ピクセルデータまでのオフセット
                        tmpLong = 54 + colpal;
                        inttmpLong = tmpLong & 0xFFFFFFFFL;
                        buf.clear();
                        buf = ByteBuffer.allocate(4);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        buf.putInt((int)inttmpLong);
                        baos.write(buf.array());
                        AppEnvironment.logDebugAt("coltblsize(LE)=" + TextUtils.toHex(buf.array()) + ", int=" + inttmpLong, 1);
                        // The 14 bytes written to baos so far form the file header; the embedded
                        // block is then appended unchanged from imgDatPos.
                        fc.position(imgDatPos);
                        readimage = readBitmap(fc, baos, imgSize);
                        return readimage;

                    case 0x06:
                        AppEnvironment.logDebugAt("*** DWG thumb type=PNG", 1);
                        // PNG data is passed through as stored, with no header added.
                        baos = new ByteArrayOutputStream();
                        fc.position(imgDatPos);
                        readimage = readBitmap(fc, baos, imgSize);
                        return readimage;

                    default:
                        break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                    AppEnvironment.logDebugAt("DWG thumb reader: Succeeded closing DWG: " + fpath, 1);
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                    AppEnvironment.logDebugAt("DWG thumb reader: Failed closing DWG: " + fpath, 1);
                }
            }
        }
        return null;
    }
}
