/*
 * Caches thumbnail images keyed by forward-slash file path and fills the cache asynchronously.
 * getThumbnail returns a cached image at once; on a miss it queues an extension-specific task on a
 * fixed pool of 15 threads. The task records Loading in loadStates, calls one of the static
 * loaders here (DWG, PDF, PPTX, CLIP) or ImageIO, and passes the result to cacheImage, which
 * scales it when thumbnails are enabled. clear() must run before getThumbnail or cacheImage,
 * because it is what creates both maps. evict drops one path so it can be reloaded, and dispose
 * stops the pool.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.ChunkExtractor;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.CharTypes;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * イメージキャッシュ
 *
 */
public final class ImageCache {

	/** イメージリソースをキャッシュするマップ */
	private Map images = null;

	/** サムネイルのロードワーカを並列実行するための管理インスタンス */
    private ExecutorService executor = Executors.newFixedThreadPool(15);

    /** ロードメモとその状態の集計・保存 */
    Map loadStates = null;

    /** サムネイルを生成するか */
    private boolean thumbnailsEnabled = false;

	/**
	 * コンストラクタ
	 */
	public ImageCache() {
		// Both maps stay null here; clear() creates them.
		super();
	}

	/**
	 * サムネイルを生成するか
	 *
	 * @param ok
	 */
	public final void enableThumbnails(boolean ok) {
		// Read by cacheImage on each store; images already cached keep their size when this
		// changes.
		this.thumbnailsEnabled = ok;
	}

	/**
	 * キャッシュのクリア
	 */
	public final void clear() {
		// The first call creates both maps as ConcurrentHashMap, so workers can write states
		// without holding the cache lock; later calls only empty them.
		if (this.images == null) {
			this.images = new ConcurrentHashMap();
			this.loadStates = new ConcurrentHashMap();
		} else {
			this.images.clear();
			this.loadStates.clear();
		}
	}

    /**
     * 指定したパスのイメージキャッシュの除去
     *
     * @param path 除去対象のフルパス
     */
    public final void evict(final String path) {

    	// Keys are normalized the same way as in getThumbnail, so a backslash path still matches.
    	final String forwardSlashPath = FileHelper.toForwardSlashes(path);
    	if (this.images != null) {

    		Object r = this.images.remove(forwardSlashPath);

    		if (r != null) {

    			AppEnvironment.logDebug("REMOVED from image cache: " + path, 1);
    		} else {

    			AppEnvironment.logDebug("FAILED to REMOVE from image cache: " + path, 1);
    		}
    	}
    	if (this.loadStates != null) {

    		// Dropping the state as well lets the next getThumbnail queue a fresh load for this
    		// path.
    		this.loadStates.remove(forwardSlashPath);
    	}
    }

	/**
	 * 指定ファイルパスのイメージリソースを返す。
	 * キャッシュヒットする場合は即座に返し、キャッシュヒットしない場合は
	 * 拡張子別のタスクをExecutorに渡して非同期ロードを開始し、nullを返す。
	 *
	 * @param path 対象ファイルのフルパス
	 * @return キャッシュ済みのイメージまたはnull
	 */
	public final synchronized Image getThumbnail(final String path) {

		final String forwardSlashPath = FileHelper.toForwardSlashes(path);
		if (images.containsKey(forwardSlashPath)) {

			return (Image) this.images.get(forwardSlashPath);
		}

		Image retval = null;

		// A missing file returns null without recording any state, so it is checked again on every
		// call.
		if (!FileHelper.fileExists(forwardSlashPath)) {

			return retval; // 静かに失敗
		}

		// Any recorded state, Failed included, means no new task is queued; only evict or clear
		// resets it.
		LoadState lst = (LoadState) this.loadStates.get(forwardSlashPath);

		try {
			/*
			 * 拡張子別のロードタスクを起動する( ロード中・ロード済みのものは起動しない )
			 */
			switch (FileHelper.getExtension(forwardSlashPath).toLowerCase()) {

			// Extensions are compared in lower case, so .PDF and .pdf are handled alike; anything
			// unmatched goes to ImageIO through ImageFileLoadTask.
			case "clip": {

				if (lst == null) {
			        ClipLoadTask rt = new ClipLoadTask(this, forwardSlashPath);
			        executor.execute(rt);
				}
				break;
			}

			case "pdf": {

				if (lst == null) {
					PdfLoadTask rt = new PdfLoadTask(this, forwardSlashPath);
					executor.execute(rt);
				}
				break;
			}

			case "pptx": {

				if (lst == null) {
					PptxLoadTask rt = new PptxLoadTask(this, forwardSlashPath);
					executor.execute(rt);
				}
				break;
			}

			case "dwg": {

				if (lst == null) {
					DwgLoadTask rt = new DwgLoadTask(this, forwardSlashPath);
					executor.execute(rt);
				}
				break;
			}

			default: {

				if (lst == null) {

			        ImageFileLoadTask rt = new ImageFileLoadTask(this, forwardSlashPath);
			        executor.execute(rt);
				}
			}
			}

		} catch (Exception e) {

			AppEnvironment.logDebug("Exception: " + path +
				": " + e.getLocalizedMessage(), 3);
		} catch (OutOfMemoryError e) {

			// On running out of memory the whole cache and all states are dropped, so every path
			// loads again on its next request.
			this.images.clear();
			this.loadStates.clear();
			retval = null;
			AppEnvironment.logDebug("Out of Memory Exception!: cleared image cache.", 1);

		}

		// ImageCache offers no callback when a task finishes, so callers have to ask again later
		// to get the image.
		return retval;
	}

	/**
	 * イメージをキャッシュする。
	 *
	 * @param img イメージ
	 * @param path 対象ファイルフルパス
	 */
	protected final synchronized void cacheImage(
		final BufferedImage img, final String path) {

		// A null image stores nothing and leaves the state as the task set it.
		if (img != null && this.thumbnailsEnabled) {

			int height = img.getHeight();
			int width = img.getWidth();

			final int theight = 200;
			final int twidth = 200;

			// An image taller than 200 gets height 200 and width keeps the ratio, truncated.
			// Example: 800x600 becomes 800*200/600 = 266 by 200. A wide short image gets width 200.
			if (height > theight || width > twidth) {

				if (height > theight) {
					width = width * theight / height;
					height = theight;
				} else {
					height = Math.max(1, height * twidth / width);
					width = twidth;
				}
				// Only the scaled branch records Completed; an image stored unscaled keeps the
				// Loading state, which still blocks another load.
				this.images.put(path, AppIconProvider.scaleImage(img, width, height));

				this.loadStates.put(path, LoadState.Completed);
				AppEnvironment.logDebug("load image (" + path + ") newly cached.", 1);
			} else {
				this.images.put(path, img);
			}
		} else if (img != null) {

			// With thumbnails disabled, the full-size image is kept as read.
			this.images.put(path, img);
		}
	}

	/**
	 * 後始末
	 */
	public final void dispose() {

		if (this.executor != null) {

			// shutdownNow interrupts running loaders and the pool is not recreated. A later
			// getThumbnail miss therefore gets a RejectedExecutionException, which its catch block
			// logs.
			this.executor.shutdownNow();
		}

		if (this.images != null) {

			// images is set to null only when it held entries; loadStates is left as it is.
			if (!this.images.isEmpty()) {
				for (Iterator i = this.images.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					Image img = (Image) entry.getValue();
					// flush releases each image's reconstructable resources before the map is
					// dropped.
					if (img != null) img.flush();
				}
				this.images.clear();
				this.images = null;
			}
		}
	}

	/**
	 * チャネルから指定サイズ分を読み込んで出力ストリームに追記し、イメージとしてデコードする。
	 *
	 * @param inc 読み込み元チャネル( デコード後にクローズする )
	 * @param ostr 出力先ストリーム
	 * @param blen 読み込むバイト数
	 * @return BufferedImage 読み込みエラー時はnull
	 * @throws IOException
	 */
	private static BufferedImage readChannelImage(
		final FileChannel inc, final ByteArrayOutputStream ostr, final long blen)
		throws IOException {

		// Reads from the channel's current position, so the caller must seek first. Bytes are
		// appended after whatever the stream already holds, such as a generated BMP header.
		long ttlread = 0;
		// Only the bytes each read returned are appended; the last read can still run past blen.
		long bbuf = 8192;
		int rc;

		ByteBuffer dbuf = ByteBuffer.allocate((int) bbuf);

		while (ttlread < blen) {

			dbuf.clear();
			rc = inc.read(dbuf);
			// End of file before blen bytes means the section is cut short, and nothing is
			// decoded.
			if (rc == -1) {

				AppEnvironment.logDebug("DWG read error: failed to read image buffer. ", 1);

				return null;
			}

			ostr.write(dbuf.array(), 0, rc);

			ttlread += rc;

			AppEnvironment.logDebug("rc=" + rc + ", ttlread=" + ttlread + " ," +
				"bbuf=" + bbuf, 1);
		}
		dbuf.clear();

		ostr.flush();
		AppEnvironment.logDebug("BMP outputsize=" + ostr.size(), 1);

		ByteArrayInputStream bmpbytes = new ByteArrayInputStream(ostr.toByteArray(),
				0, ostr.size());
		// ImageIO picks the decoder from the bytes and returns null when no reader recognises
		// them.
		BufferedImage retval = ImageIO.read(bmpbytes);
		// Closing an already closed channel returns at once, so the caller's finally block may
		// close it again.
		inc.close();

		return retval;
	}

	/**
	 * 指定範囲がチャネル内に収まるかを判定する。
	 *
	 * @param inc 対象チャネル
	 * @param off 開始位置
	 * @param len 長さ
	 * @return 収まる場合true
	 * @throws IOException
	 */
	private static boolean isWithinChannel(
		final FileChannel inc, final long off, final long len) throws IOException {

		long size = inc.size();
		// Rejects negative values and any range past the end of the file, written as len <= size -
		// off so off + len cannot overflow. The last limit keeps a 0x36-byte header plus one extra
		// 8192-byte read within the int size of a byte array.
		return off >= 0 && len >= 0 && off <= size && len <= size - off
			&& len <= Integer.MAX_VALUE - 0x36 - 8192;
	}

	/**
	 * DWGのサムネイルを読み、イメージを返す。
	 * @param path - 対象のフルパス
	 * @return イメージ or null
	 */
	public static final BufferedImage loadDwgThumbnail(final String path) {

		FileChannel inc = null; // read-only

		try {

			/*
			 * DWGファイルを開き、ヘッダーからサムネイルの場所を求める
			 */
			inc = (FileChannel) Files.newByteChannel(Paths.get(path),
				StandardOpenOption.READ);

			/*
			 * @13の値を読み、その値+20がサムネイルページの位置
			 */
			long addr = inc.position();
			// Relative to addr, which is 0 for a freshly opened channel.
			inc.position(addr + 13);

			ByteBuffer inb = ByteBuffer.allocate(4); // 32bits address
			// All multi-byte fields of the file are read little-endian.
			inb.order(ByteOrder.LITTLE_ENDIAN);
			int re = inc.read(inb);
			// Only this first read checks for end of file; later short reads leave zeros in the
			// freshly allocated buffers.
			if (re == -1) return null; // イレギュラ終了

			// getInt is signed here, unlike the offset and size fields below, which are masked to
			// unsigned.
			long off = inb.getInt(0);
			inc.position(addr + off + 20);

			inb.clear();

			/*
			 * サムネイルページのセクション数
			 */
			byte[] buf = { 0, 0, 0, 0 }; // multi-purpose
			int recnm = 0;

			inb = ByteBuffer.allocate(1);
			inc.read(inb);
			recnm = inb.get(0);
			// Masking makes the count unsigned, 0 to 255; a count of 0 or 1 is treated as no
			// thumbnail.
			recnm &= 0xFF;
			if (recnm <= 1) {

				AppEnvironment.logDebug("DWG: no thumb: no content index.", 1);

				return null; // サムネイル無し
			}

			/*
			 * セクション数分繰り返し、最初に見つかったBMPまたはPNGのサムネイルを読み込む。
			 * その他の種別は読み飛ばす。
			 */
			for (int i = 0; i < recnm; i++) {

				/* セクション種別 */
				inb.clear();
				// Each index entry is 9 bytes, read in order from the current position: a type
				// byte, a 4-byte offset and a 4-byte size.
				inb = ByteBuffer.allocate(1);
				inc.read(inb);
				int rectype = inb.get(0);
				rectype &= 0xFF;
				inb.clear();

				/* セクションオフセット */
				inb = ByteBuffer.allocate(4);
				long secstart = inc.position();
				inc.read(inb);
				inb.order(ByteOrder.LITTLE_ENDIAN);
				// The mask turns the signed int into an unsigned value, e.g. bytes FF FF FF FF
				// give 4294967295 instead of -1.
				long secoff = (inb.getInt(0)) & 0x00000000_FFFFFFFFl;

				/* セクションサイズ */
				inb.clear();
				inb = ByteBuffer.allocate(4);
				secstart = inc.position();
				inc.read(inb);
				inb.order(ByteOrder.LITTLE_ENDIAN);
				long secsize = (inb.getInt(0)) & 0x00000000_FFFFFFFFl;
				inb.clear();

				// Type 2 is read as BMP and type 6 as PNG. The first match returns whatever
				// readChannelImage yields, even null, so later entries are not tried.
				switch (rectype) {

				case 2: {
					/*
					 * DIBデータの前にBMPファイルヘッダー(14バイト)を生成して接続する
					 */
					AppEnvironment.logDebug("*** DWG thumb type=BMP", 1);

					// The range check runs before any seek into the section.
					if (!ImageCache.isWithinChannel(inc, secoff, secsize)) {

						AppEnvironment.logDebug("DWG: no thumb: section out of range.", 1);

						return null;
					}

					inb.clear();

					// Offset 14 of a BITMAPINFOHEADER holds biBitCount; the 4-byte skip below
					// passes biCompression to reach biSizeImage at offset 20.
					inc.position(secoff + 14);
					inb = ByteBuffer.allocate(2);
					long now = inc.position();
					inc.read(inb);
					inb.order(ByteOrder.LITTLE_ENDIAN);
					byte bs0 = inb.get(0);
					byte bs1 = inb.get(1);
					int bbcnt = (bs1 << 8) | bs0;
					AppEnvironment.logDebug("biBitCount=" + bbcnt + "@" + now, 1);

					inc.position(inc.position() + 4);
					inb = ByteBuffer.allocate(4);
					now = inc.position();
					inc.read(inb);
					inb.order(ByteOrder.LITTLE_ENDIAN);
					long zps = (inb.getInt(0)) & 0x00000000_FFFFFFFFl;

					/*
					 * カラーテーブルのサイズ( 8ビット以下のみ、それ以外は0 )
					 */
					long colorTblSize = (long) ((bbcnt < 9) ? 4.0 * Math.pow(2, bbcnt) : 0) & 0x00000000_FFFFFFFFl;
					// E.g. biBitCount 8 gives 4*2^8 = 1024 bytes and 24 gives 0. The header
					// written next starts with 0x42 0x4D, the BMP signature "BM".
					ByteArrayOutputStream ostr = new ByteArrayOutputStream();
					buf = new byte[] { 0x42, 0x4D };
					ostr.write(buf);

					/*
					 * ファイルサイズ( btmp全体 )
					 */
					long ttlsize = (colorTblSize + zps + 0x36) & 0x00000000_FFFFFFFFl;
					// 0x36 is 54, the 14-byte file header plus the 40-byte info header; an 8-bit
					// image with biSizeImage 10000 gives 1024 + 10000 + 54 = 11078.
					inb = ByteBuffer.allocate(4); // 32bits address
					inb.order(ByteOrder.LITTLE_ENDIAN);
					inb.putInt((int) ttlsize);
					ostr.write(inb.array());
					AppEnvironment.logDebug("ttlsize(LE)=" + CharTypes.toHexString(inb.array()) +
						", int=" + ttlsize, 1);
					/*
					 * 予約領域
					 */
					buf = new byte[] { 0x00, 0x00, 0x00, 0x00 }; // 2WORDs = 0
					ostr.write(buf);

					// The pixel offset skips both headers and the color table, 1024 + 54 = 1078 in
					// the same example.
					long coltblsize = (colorTblSize + 0x36) & 0x00000000_FFFFFFFFl;
					// NOTE: BITMAP data position(offset)
					inb = ByteBuffer.allocate(4); // 32bits address
					inb.order(ByteOrder.LITTLE_ENDIAN);
					inb.putInt((int) coltblsize);
					ostr.write(inb.array());
					AppEnvironment.logDebug("coltblsize(LE)=" + CharTypes.toHexString(inb.array()) +
						", int=" + coltblsize, 1);

					// Seeking back to the section start appends the DIB header itself after the
					// generated file header, so the stream forms a complete BMP file.
					inc.position(secoff); // セクション先頭へ
					return ImageCache.readChannelImage(inc, ostr, secsize);
				}
				case 6: {

					AppEnvironment.logDebug("*** DWG thumb type=PNG", 1);

					if (!ImageCache.isWithinChannel(inc, secoff, secsize)) {

						AppEnvironment.logDebug("DWG: no thumb: section out of range.", 1);

						return null;
					}

					ByteArrayOutputStream ostr = new ByteArrayOutputStream();

					inc.position(secoff); // セクション先頭へ
					// A PNG section is decoded as stored, with no header added.
					return ImageCache.readChannelImage(inc, ostr, secsize);
				}
				default:
					break; // forループへ
				}
			} // セクション数繰り返し
		} catch (IOException ioe) {

			// I/O failures are printed and end in null via the final return.
			ioe.printStackTrace();
		} finally {

			// This block also runs on each early return, so an opened channel is closed on every
			// exit.
			if (inc !=  null) {
				try {
					inc.close();
					AppEnvironment.logDebug("DWG thumb reader: Succeeded closing DWG: " + path, 1);
				} catch (IOException fe) {
					fe.printStackTrace();
					AppEnvironment.logDebug("DWG thumb reader: Failed closing DWG: " + path, 1);
				}
			}
		}
		return null; // サムネイルなし or 無効なDWGファイル
	}

	/**
	 * PDFのサムネイルを生成してイメージを返す。
	 * @param path - 対象のフルパス
	 * @return イメージ or null
	 */
	public static final BufferedImage loadPdfThumbnail(final String path) {

		PDDocument document = null;
        java.util.List pages = null;

        try {
            // Once loaded, the document is closed before each return, including after an
            // IOException.
            document = PDDocument.loadNonSeq(new File(path), null);

            if (document == null) return null;

            pages = document.getDocumentCatalog().getAllPages();
            if (pages != null && pages.size() > 0) {

            	PDPage page = (PDPage)pages.get(0);
            	// Only the first page is rendered, as RGB at 150 dpi; a document without pages
            	// falls through to null.
            	BufferedImage bi =
            		page.convertToImage(BufferedImage.TYPE_INT_RGB, 150);

            	if (document != null) {
            		document.close();
            	}
            	return bi;
            }
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (document != null) {
                try {
                    document.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
        return null;
	}

	/**
	 * PPTXのサムネイルを生成してイメージを返す。
	 * @param path - 対象のフルパス
	 * @return イメージ or null
	 */
	public static final BufferedImage loadPptxThumbnail(final String path) {

		try {
			XMLSlideShow ppt = new XMLSlideShow(
				new FileInputStream(path));
			Dimension pgsize = ppt.getPageSize();

			java.util.List slides = ppt.getSlides();
			BufferedImage img = null;
			if (pgsize != null && slides != null && slides.size() > 0) {

				// The image is the show's page size in pixels. The white fill keeps slides without
				// their own background from showing the black of a new RGB image.
				img = new BufferedImage(pgsize.width, pgsize.height,
								BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = img.createGraphics();
				g2.setPaint(Color.white);
				g2.fill(new Rectangle2D.Float(0, 0, pgsize.width, pgsize.height));
				((XSLFSlide) slides.get(0)).draw(g2);
				ppt.close();

				return img;
			}
			ppt.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			// Any other exception, e.g. from rendering, also ends in null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The text that begins every SQLite 3 database file; its UTF-8 bytes are the key used to
	 * locate the embedded database.
	 */
	private static String SQLITE_HEADER = "SQLite format 3";
	private static long headerWindow = 2097152;

	/**
	 * CLIPファイルに埋め込まれたSQLiteデータベースを一時ファイルへ取り出し、
	 * プレビュー画像を読み込んで返す。
	 * @param path - 対象のフルパス
	 * @return イメージ or null
	 */
	public static final BufferedImage loadClipThumbnail(final String path) {

		Connection conn = null;
		Statement stmt = null;
		InputStream bef = null;
		BufferedImage bi = null;
		String tempPath = null;
		try {

			// The temp file lives in the application's temp dir and is deleted in finally on every
			// exit, including the early null return.
			tempPath = Files.createTempFile(Paths.get(AppEnvironment.getTempDir()),
				"s4s", ".tmp").toString();

			long flen = FileHelper.getFileSize(path);

			// Length minus the 2097152-byte window, clamped at 0: a 5 MiB file gives 3 MiB, a 1
			// MiB file gives 0.
			long skip = flen - headerWindow;
			skip = skip >= 0 ? skip :  0;

			byte[] bkey = ImageCache.SQLITE_HEADER.getBytes("UTF-8");
			long be = ChunkExtractor.extractChunkByKey(path, bkey,
				tempPath);
			// A negative result from the extractor is treated as failure and returns null.
			if (be < 0) return null;

			// The JDBC connection opens the extracted copy, so the original file is only read.
			conn = DriverManager.getConnection("jdbc:sqlite:" + tempPath);

			stmt = conn.createStatement();
			// The preview is taken as one blob from CanvasPreview.ImageData and decoded by
			// whichever ImageIO reader matches it.
			String sql = "SELECT ImageData FROM CanvasPreview";
			ResultSet res = stmt.executeQuery(sql);
			bef = res.getBinaryStream(1);

			bi = ImageIO.read(bef);

			AppEnvironment.logDebug("IMG data size = (" + bi.getWidth() + ", " + bi.getHeight() + ")", 1);

		} catch (Exception e) {
			// Any failure is printed, and the method returns bi, which stays null unless decoding
			// finished.
			e.printStackTrace();
		} finally {

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}

			if (tempPath != null) FileHelper.deleteFile(tempPath);
		}

		return bi;
	}

}
