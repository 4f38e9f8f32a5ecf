/*
 * Finds the last occurrence of a byte key in a file by scanning it backwards in 4 MB blocks, then
 * copies everything from that occurrence to the end of the file into a new file. The match state
 * carries over from one block to the next, so a key split across a block boundary is still found.
 * The three is-methods report false, and the other fields back only their getters.
 */
package jp.or.solnonia.common.system.file;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.BytesUtil;

public class ChunkExtractor {

    private String label;

    private String value;

    private String source;


    /**
     * ファイル末尾側からキーのバイト列を検索し、
     * 見つかった位置からファイル末尾までを別ファイルに書き出す
     */
    public static long extractChunkByKey(final String srcFilePath, final byte[] key, final String outFilePath) {
	// Stays -1 unless the transfer below runs, so not-found, an empty key (buf.get(-1) throws) and
	// any caught exception all return -1.
	long savedChunkFileSize = -1L;
	FileChannel rdFile = null;
	try {
	    rdFile = FileChannel.open(Paths.get(srcFilePath), StandardOpenOption.READ);

	    final ByteBuffer buf = ByteBuffer.wrap(key);
	    final byte[] dst = new byte[buf.limit()];
	    buf.get(dst);

	    AppEnvironment.logDebug("Search key= " + new String(dst), 1);
	    AppEnvironment.logDebug("Search key= " + BytesUtil.toHex(dst), 1);
	    buf.flip();

	    final ByteBuffer cbuf = ByteBuffer.allocate(1024 * 1024 * 4);
	    long rfpos = 0L;
	    // A 10 MB file is read at offsets 6 MB and 2 MB, then as a 2 MB head block at 0; a file of
	    // 4 MB or less is read whole from 0.
	    if (rdFile.size() > cbuf.limit()) {
		// 最後のブロックだけ読み出し
		rfpos = rdFile.size() - (cbuf.limit());
	    }
	    int sp = buf.limit();
	    int readCount = 0;
	    // キー末尾のバイトから後方へ照合する
	    byte target = buf.get(sp - 1);
	    --sp;

	    boolean completed = false;
	    ForSearch: while (!completed) {

		cbuf.clear();
		if (rfpos < 0) {
		    // A sum of 0 or less means the previous block already started at offset 0, so the
		    // whole file has been scanned.
		    if (rfpos + cbuf.capacity() <= 0) {
			AppEnvironment.logDebug("Not Found: Reached to HOF", 1);
			break ForSearch;
		    }
		    // 先頭の端数ブロックだけ読み出し
		    cbuf.limit((int) (rfpos + cbuf.capacity()));
		    rfpos = 0L;
		}
		AppEnvironment.logDebug("############################ rfpos=" + rfpos, 1);
		rdFile.position(rfpos);
		final int rdNum = rdFile.read(cbuf);
		if (rdNum == -1) {
		    // Read結果が-1の場合、すでにHOFに位置している
		    AppEnvironment.logDebug("Not Found: Reached to HOF", 1);
		    break ForSearch;
		}
		final long blockStart = rfpos;
		rfpos = rfpos - cbuf.capacity();
		int mpos = rdNum - 1;
		AppEnvironment.logDebug("Read (" + (readCount++) + "), " + rdNum + " bytes.", 1);
		// 読み出したブロック(4MB)を後ろから照合
		while (mpos >= 0) {
		    byte memCar = cbuf.get(mpos--);
		    if (memCar == target) {
			// キーの先頭バイトは照合せず、その位置を抽出開始位置とする
			if (sp > 1) {
			    target = buf.get(sp - 1);
			    --sp;
			} else {
			    AppEnvironment.logDebug("Detected chunk.", 1);

			    // 抽出開始位置
			    long pos = blockStart + mpos + (sp == 0 ? 1 : 0);
			    FileChannel wrFile = null;

			    try {
				final Path newFilePath = Paths.get(outFilePath);
				wrFile = FileChannel.open(newFilePath,
					StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
				AppEnvironment.logDebug("Save extracted chunk to File: " + newFilePath.toString(), 1);
				// transferFrom reads from rdFile's current position, so this seek makes the copy
				// start at pos; TRUNCATE_EXISTING leaves only the chunk in the output.
				rdFile.position(pos);

				// そのまま残り全データをファイルに記述
				savedChunkFileSize = wrFile.transferFrom(rdFile, 0, rdFile.size() - pos);

				AppEnvironment.debugLog("pos: " + pos + ", size: " + (rdFile.size() - pos) + ", actual: " + savedChunkFileSize);

			    } catch (final Exception e) {
				e.printStackTrace();
			    } finally {
				if (wrFile != null) {
				    wrFile.close();
				}
				if (rdFile != null) {
				    rdFile.close();
				}
			    }
			    completed = true;
			    break ForSearch;
			}
		    } else if (sp != buf.limit() - 1) {
			// 照合位置を初期化し、現在のバイトを再照合
			sp = buf.limit();
			target = buf.get(sp - 1);
			--sp;
			++mpos;
		    }
		}
	    }
	} catch (final Exception e) {
	    e.printStackTrace();
	} finally {
	    if (rdFile != null) {
		try {
		    rdFile.close();
		} catch (final IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	return savedChunkFileSize;
    }

    /** Confirm-item values kept with this entry (AppState writes them to its confirmItems section). */
    private String title = null;
    private String confirmed = null;
    private String yesChoice = null;
    private String toBeConfirmed = null;
    private String message = null;
    private String memo = null;

    public String getTitle() {
	return this.title;
    }

    public String getConfirmed() {
	return this.confirmed;
    }

    public String getYesChoice() {
	return this.yesChoice;
    }

    public String getToBeConfirmed() {
	return this.toBeConfirmed;
    }

    public String getMessage() {
	return this.message;
    }

    public String getMemo() {
	return this.memo;
    }

    public String getLabel() {
	return this.label;
    }

    public String getValue() {
	return this.value;
    }

    public String getSource() {
	return this.source;
    }

    public boolean isCompressed() {
	return false;
    }

    public boolean isEncrypted() {
	return false;
    }

    public  boolean isSplit() {
	return false;
    }


}
