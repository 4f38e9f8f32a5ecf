/*
 * Groups unrelated helpers, and only the digest part uses instance state: an instance holds a byte
 * array and an algorithm name and hashes the array with MessageDigest on request. The static
 * layout helpers read and write position and size fields of a LayoutItem and pick the axis from
 * the controller's twmEditMode; most work along y (offsetY, originY, totalHeight) in edit mode and
 * along x otherwise. The other statics edit JTextPane documents, attach a shared,
 * reference-counted TwmXmlCodec from the context's FileWatcher to a DocumentWindow, truncate
 * millisecond times, produce SecureRandom bytes and render a LicenseRecord as text.
 */
package jp.or.solnonia.common.key;

import java.awt.Color;
import java.awt.Rectangle;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.core.key.data.LicenseRecord;
import jp.or.solnonia.common.error.DigestException;
import jp.or.solnonia.common.ui.component.ConfigSource;
import jp.or.solnonia.common.ui.editor.EditorController;
import jp.or.solnonia.common.ui.editor.EditorState;
import jp.or.solnonia.common.ui.layout.LayoutItem;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.util.ByteUtil;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.LicenseChecker;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public class LicenseUtils {

	/**
	 * digest algorithm
	 */
	private String digestAlgorithm = "SHA-256";
	/**
	 * Enable to compute digest
	 */
	private boolean digestEnabled = true;
	/**
	 * Target Data
	 */
	private byte[] data = null;
	/**
	 * ready
	 */
	private boolean ready = true;

	public LicenseUtils () {
	}

	public LicenseUtils (byte[] data) {
		this.data = data;
	}

	public void setData (byte[] data) {
		this.data = data;
	}

	public void disableDigest (boolean b) {
		digestEnabled = !b;
	}

	public void setAlgorithm (String algorithm) {
		this.digestAlgorithm = algorithm;
	}

	/**
	 * Returns null before the algorithm is looked up when no data is set. An unknown algorithm
	 * name shows up here, not in setAlgorithm, as a DigestException carrying the lookup message.
	 */
	public byte[] computeDigest () throws DigestException {
		try {
			if (data == null) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
			return md.digest(data);
		}
		catch (NoSuchAlgorithmException e) {
			throw new DigestException(e.getMessage());
		}
	}

	/**
	 * Replaces the stored array before hashing, so a later computeDigest hashes this same input.
	 */
	public byte[] hashData (byte[] data) throws DigestException {
		setData(data);
		return computeDigest();
	}

	/**
	 * コンポーネントを配置する
	 */
	public static void placeComponent (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		p_paramObj.compWidth = p_item.getContentSize().width;
		p_paramObj.compHeight = p_item.getContentSize().height;

		// In edit mode, x is shifted by half the margin and y is centred in the block: a block
		// height of 40 and a content height of 20 give subYPos 10. The other branch swaps the
		// axes. In both branches, the offset on the shifted axis is then overwritten with the
		// placed extent plus half the margin.
		if (v_twmEditMode) {
			//x方向はmargin/2ずらし、y方向は中央に寄せる
			int subYPos = (p_item.getBlockSize().height - p_paramObj.compHeight) / 2;
			Rectangle refBound = new Rectangle(p_paramObj.originX + (int) (p_paramObj.margin / 2), p_paramObj.originY + subYPos, p_paramObj.compWidth, p_paramObj.compHeight);
			p_item.place(refBound);
			p_paramObj.offsetX = p_item.getPlacedBounds().width + (int) (p_paramObj.margin / 2); //現在位置を更新
		}
		else {
			//y方向はmargin/2ずらし、x方向は中央に寄せる
			int subXPos = (p_item.getBlockSize().width - p_paramObj.compWidth) / 2;

			Rectangle refBound = new Rectangle(p_paramObj.originX + subXPos, p_paramObj.originY + (int) (p_paramObj.margin / 2), p_paramObj.compWidth, p_paramObj.compHeight);
			p_item.place(refBound);
			p_paramObj.offsetY = p_item.getPlacedBounds().height + (int) (p_paramObj.margin / 2); //現在位置を更新
		}
	}

	/**
	 * 子供の座標を計算する
	 */
	public static void applyOffset (LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		if (v_twmEditMode) {
			// Adds half the spacing to the offset on the stacking axis, truncated to int: offset
			// 10 and spacing 5 give 12.
			p_paramObj.offsetY = (int) (p_paramObj.offsetY + p_paramObj.spacing / 2);
		}
		else {
			p_paramObj.offsetX = (int) (p_paramObj.offsetX + p_paramObj.spacing / 2);
		}
	}

	/**
	 * コンポーネントのサイズを計測する
	 */
	public static void measurePanel (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		float refCompWidth = 0.0f;
		float refCompHeight = 0.0f;
		refCompWidth = p_paramObj.compWidth = p_item.getContentSize().width;
		refCompHeight = p_paramObj.compHeight = p_item.getContentSize().height;

		// Edit mode adds the spacing to the height and twice the margin to the width. The other
		// mode adds the margin to the height and twice the spacing to the width. For example,
		// content of 100x20 with margin 4 and spacing 6 gives 108x26 in edit mode. The totals are
		// truncated to int box sizes before resizeBlock, which gets offset 0.
		if (v_twmEditMode) {
			p_paramObj.totalHeight = refCompHeight + p_paramObj.spacing;
			p_paramObj.totalWidth = refCompWidth + (2 * p_paramObj.margin);
		}
		else {
			p_paramObj.totalHeight = refCompHeight + p_paramObj.margin;
			p_paramObj.totalWidth = refCompWidth + (2 * p_paramObj.spacing);
		}

		p_paramObj.boxWidth = (int) p_paramObj.totalWidth;
		p_paramObj.boxHeight = (int) p_paramObj.totalHeight;

		p_item.resizeBlock(p_paramObj.boxWidth, p_paramObj.boxHeight, 0);
	}

	/**
	 * コンポーネントの座標を計算する
	 */
	public static void advanceOffset (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		// Moves the offset by the item's own advance rather than by its block size.
		if (v_twmEditMode) {
			p_paramObj.offsetY = p_paramObj.offsetY + p_item.getAdvance();
		}
		else {
			p_paramObj.offsetX = p_paramObj.offsetX + p_item.getAdvance();
		}
	}

	/**
	 * コンポーネントを配置する
	 */
	public static void placeItem (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj, int p_depth) {

		p_paramObj.compWidth = p_item.getContentSize().width;
		p_paramObj.compHeight = p_item.getContentSize().height;

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		//コンポーネントを配置していく
		EditorState v_editState = v_mainCtlObj.getState(p_depth + 1, false);

		// The padding comes from the editor state one depth below p_depth, and both branches take
		// half its vertical value: edit mode adds it to x and the other mode adds it to y. Each
		// item sits at baseX+offsetX, originY+offsetY. The offset on the stacking axis then grows
		// by the block size plus the spacing, so repeated calls lay items out in a line.
		if (v_twmEditMode) {
			//x方向をpaddingの半分ずらす
			int subYPos = (int) (v_editState.padding.vertical / 2);
			Rectangle refBound = new Rectangle(p_paramObj.baseX + p_paramObj.offsetX + subYPos, p_paramObj.originY + p_paramObj.offsetY, p_paramObj.compWidth, p_paramObj.compHeight);
			p_item.place(refBound);
			p_paramObj.offsetY = (int) (p_paramObj.offsetY + (p_item.getBlockSize().height + p_paramObj.spacing)); //現在位置を更新
		}
		else {
			//y方向をpaddingの半分ずらす
			int subXPos = (int) (v_editState.padding.vertical / 2);


			Rectangle refBound = new Rectangle(p_paramObj.baseX + p_paramObj.offsetX, p_paramObj.originY + p_paramObj.offsetY + subXPos, p_paramObj.compWidth, p_paramObj.compHeight);
			p_item.place(refBound);
			p_paramObj.offsetX = (int) (p_paramObj.offsetX + (p_item.getBlockSize().width + p_paramObj.spacing)); //現在位置を更新
		}
	}

	/**
	 * コンポーネントのサイズを計測する
	 */
	public static void extendBounds (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		// Ignores twmEditMode: the width always accumulates the block width plus spacing, and the
		// height keeps the tallest block seen.
		p_paramObj.totalWidth += p_item.getBlockSize().width + p_paramObj.spacing;

		if (p_paramObj.totalHeight < p_item.getBlockSize().height) {
			p_paramObj.totalHeight = p_item.getBlockSize().height;
		}
	}

	/**
	 * 子供の座標を計算する
	 */
	public static void advanceRowOrigin (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		// Shifts the origin itself past the item's block plus spacing; advanceColumnOrigin applies
		// the same step to the offset instead.
		if (v_twmEditMode) {
			p_paramObj.originY = (int) (p_paramObj.originY + (p_item.getBlockSize().height + p_paramObj.spacing));
		}
		else {
			p_paramObj.originX = (int) (p_paramObj.originX + (p_item.getBlockSize().width + p_paramObj.spacing));
		}
	}

	/**
	 * 子供の座標を計算する
	 */
	public static void advanceColumnOrigin (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		if (v_twmEditMode) {
			p_paramObj.offsetY = (int) (p_paramObj.offsetY + (p_item.getBlockSize().height + p_paramObj.spacing));
		}
		else {
			p_paramObj.offsetX = (int) (p_paramObj.offsetX + (p_item.getBlockSize().width + p_paramObj.spacing));
		}
	}

	/**
	 * コンポーネントのサイズを計測する
	 */
	public static void updateExtents (ConfigSource p_item, LayoutItem p_paramObj, LayoutParams p_mainObj) {

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		// Sums block sizes plus spacing along the stacking axis and keeps the largest extent
		// across it. For example, in edit mode with spacing 5, starting from 0x0, blocks of 50x10
		// and then 30x20 give heights of 15 and then 40, with width 50.
		if (v_twmEditMode) {
			p_paramObj.totalHeight += p_item.getBlockSize().height + p_paramObj.spacing;

			float refWidth = p_item.getBlockSize().width;
			if (p_paramObj.totalWidth < refWidth) {
				p_paramObj.totalWidth = refWidth;
			}
		}
		else {
			p_paramObj.totalWidth += p_item.getBlockSize().width + p_paramObj.spacing;

			float refHeight = p_item.getBlockSize().height;
			if (p_paramObj.totalHeight < refHeight) {
				p_paramObj.totalHeight = refHeight;
			}
		}
	}

	/**
	 * コンポーネントのサイズを計測する
	 */
	public static void layoutCell (ConfigSource p_item, LayoutItem p_paramObj, EditorState p_editState, LayoutParams p_mainObj) {

		int refCompWidth = p_item.getPlacedBounds().width;
		int refCompHeight = p_item.getPlacedBounds().height;

		EditorController v_mainCtlObj = p_mainObj.getController();
		boolean v_twmEditMode = v_mainCtlObj.twmEditMode;

		// Reads the bounds set by an earlier place call. When the placed height exceeds the
		// running total, the total becomes that height plus the vertical padding, and half the
		// difference becomes resizeBlock's offset: height 30, padding 10 and total 20 give offset
		// 10 and total 40.
		if (v_twmEditMode) {
			int offset = 0;
			if (refCompHeight > p_paramObj.totalHeight) {
				offset = (int) ((refCompHeight + p_editState.padding.vertical - p_paramObj.totalHeight) / 2.0f);
				p_paramObj.totalHeight = refCompHeight + p_editState.padding.vertical;
			}

			p_paramObj.totalWidth += refCompWidth + p_paramObj.spacing;

			p_item.resizeBlock((int) p_paramObj.totalWidth, (int) p_paramObj.totalHeight, offset);
		}
		else {
			// Mirrors the edit-mode case on the horizontal axis, but the height grows by the
			// margin rather than by a placed size.
			int offset = 0;

			if (refCompWidth > p_paramObj.totalWidth) {
				offset = (int) ((refCompWidth + p_editState.padding.horizontal - p_paramObj.totalWidth) / 2.0f);
				p_paramObj.totalWidth = refCompWidth + p_editState.padding.horizontal;
			}

			p_paramObj.totalHeight = p_paramObj.totalHeight + p_paramObj.margin;

			p_item.resizeBlock((int) p_paramObj.totalWidth, (int) p_paramObj.totalHeight, offset);
		}
	}

	/**
	 * JTextPaneの内容を置換する
	 */
	public static void replaceText (JTextPane p_item, int p_offset, int p_length, String p_text) {

		Document doc = p_item.getDocument();
		try {
			// The new text takes the removed range's place at the same offset. A range outside the
			// document makes remove throw; the exception is printed and nothing is changed.
			doc.remove(p_offset, p_length);
			doc.insertString(p_offset, p_text, null);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * JTextPaneの内容をハイライト表示する
	 */
	public static void setTextHighlight (JTextPane p_item, int p_offset, int p_length, boolean flag) {

		Document doc = p_item.getDocument();
		try {

			// The same text goes back at the same offset, so the document length and later offsets
			// are unchanged. Only the attributes differ: white bold text on blue when flag is set,
			// and null otherwise.
			String text = doc.getText(p_offset, p_length);
			doc.remove(p_offset, p_length);

			AttributeSet attrs = null;
			SimpleAttributeSet sa = null;
			if (flag) {
				sa = new SimpleAttributeSet();
				StyleConstants.setForeground(sa, Color.WHITE);
				StyleConstants.setBackground(sa, Color.BLUE);
				StyleConstants.setBold(sa, true);
				attrs = sa;
			}
			doc.insertString(p_offset, text, attrs);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイル参照リンクを登録する
	 * 
	 * @param p_docWnd ドキュメントウィンドウ参照
	 * @param p_editState エディタ状態
	 */
	public static synchronized void registerFileLink (DocumentWindow p_docWnd, EditorState p_editState) {

		//対象ノードを特定
		Labeled refNode = (Labeled) p_docWnd.getNode();
		// Because the method is synchronized on the class, calls to it run one at a time. It
		// returns without change when the window has no node.
		if (refNode == null) {
			return;
		}

		// Only a TWM node whose window has file watching enabled and whose System.Link/FileLink
		// property is set gets a checker.
		if (refNode.isTwmNode()) {
			//TWMノード

			//DocumentWindowにファイル更新チェッカを追加する
			if (p_docWnd.isFileWatchEnabled()) {
				String twmNodeLink = ((TwmDataDirNode) refNode).getTextProperty("System.Link", "FileLink");
				if (twmNodeLink != null) {
					TwmXmlCodec cmpObj;
					//既存のTwmXmlCodecがある場合は、以下のチェックを行う
					if ((cmpObj = p_docWnd.getFileChecker()) != null) {
						// The current checker is kept only if its lock is acquired and its prefix
						// equals the link. If the lock is busy or the link differs, the code falls
						// through and registers a checker.
						if (cmpObj.tryAcquire()) {
							//登録済みのファイルリンクが無変更か確認する
							if (twmNodeLink.equals(cmpObj.getPrefix())) {
								//一致するので終了
								cmpObj.release();
								return;
							}
							else {
								//別のファイルにリンクされた
								cmpObj.release();
							}
						}
					}

					//新規のリンク情報をドキュメントウィンドウに登録する
					LayoutParams v_mainObj = (LayoutParams) p_editState.layoutParams;
					FileWatcher v_refFileWatcher = v_mainObj.context.getFileWatcher();

					//Watcherテーブルから、該当するエントリを検索する

					TwmXmlCodec refXmlCodec = v_refFileWatcher.getEntry(twmNodeLink);
					// Windows on the same link share one codec from the watcher table, and each
					// window that takes it increments its count. A missing entry is created with
					// the link as its prefix, registered and logged.
					if (refXmlCodec != null) {
						//既存エントリを使う
						p_docWnd.setFileChecker(refXmlCodec);
						refXmlCodec.increment();
					}
					else {
						//新規のTwmXmlCodecを登録する
						TwmXmlCodec refXmlCodecAdd = new TwmXmlCodec();
						refXmlCodecAdd.setPrefix(twmNodeLink);
						//WatcherにTwmXmlCodecを追加登録する
						v_refFileWatcher.register(twmNodeLink, refXmlCodecAdd);
						//TwmXmlCodecの参照カウントを+1する
						refXmlCodecAdd.increment();

						AppEnv.logAtLevel ("ファイル更新チェッカ登録：["+twmNodeLink+"]",1);
						//DocumentWindowにTwmXmlCodecを登録する
						p_docWnd.setFileChecker(refXmlCodecAdd);
					}
				}
			}
		}
	}

	/**
	 * truncate to second.
	 * 
	 */
	public static long truncateToSecond (long num, long timezoneOffset) {
		final long MSEC_PER_SEC = 1000;
		// Drops the milliseconds below a whole second: 1234567 becomes 1234000.
		long retval = num - (num % MSEC_PER_SEC);
		return retval;
	}

	/** shared random source, created on first use */
	private static SecureRandom random;

	/**
	 * return random byte from securerandom
	 * 
	 * generate within specified byte length if you want to set.
	 * 
	 * @param size output size.
	 * @return random byte
	 */
	public static byte[] randomBytes (int size) {
		// The generator is created on the first call and reused. A size of 0 returns an empty
		// array, and a negative size throws NegativeArraySizeException.
		if (random == null) {
			random = new SecureRandom();
		}

		byte[] retval = new byte[size];
		random.nextBytes(retval);
		return retval;
	}

	public static String formatLicense(LicenseRecord license, boolean doNotShowDigest) {
		// Builds "Label: value" lines, with a blank line between the ID, flag, validity and
		// support groups.
		if (license == null) {
			return null;
		}
		
		int id = license.getLicenseId();
		LicenseFlags flags = license.getFlags();
		LicenseChecker period = license.getValidity();
		
		StringBuilder buf = new StringBuilder();
		buf.append("License ID: " + id);
		buf.append("\n\n");
		buf.append("Type: " + flags.getType().toString());
		buf.append("\n");
		buf.append("Type-MajorVersionPurchased: " + flags.getMajorVersion());
		buf.append("\n");
		buf.append("Type-Subscription: " + flags.getSubscription());
		buf.append("\n");
		buf.append("Type-Personal: " + flags.getPersonal());
		buf.append("\n\n");
		buf.append("Validity-NotBefore: " + period.getNotBeforeText());
		buf.append("\n");
		buf.append("Validity-NotAfter: " + period.getNotAfterText());
		buf.append("\n\n");
		buf.append("Support ID: " + license.getSupportId());
		buf.append("\n");
		buf.append("Support-ActivationDate: " + license.getActivationDate().getText());
		buf.append("\n");
		// When doNotShowDigest is set, both hash lines are omitted. When they are shown, the user
		// ID hash goes through ByteUtil.toText, while the device ID hash is appended as it is, and
		// the text ends without a final newline.
		if (!doNotShowDigest) {
			buf.append("Support-DeviceIDHash: " + license.getDeviceIdHash());
			buf.append("\n");
			buf.append("Support-UserIDHash: " + ByteUtil.toText(license.getUserIdHash()));
		}
		return buf.toString();
	}
}
