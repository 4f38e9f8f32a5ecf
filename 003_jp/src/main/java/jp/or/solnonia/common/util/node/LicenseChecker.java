/*
 * Keeps a license's start and end dates in a TreeEditor, checks the current time against them, and
 * packs each date into two bytes so both fit a four-byte block that toBytes writes and loadDates
 * reads back. The static helpers are separate from that state: collectNodes gathers the Labeled
 * nodes under a root into a set, and getFileUpdateCheck hands out one shared TwmXmlCodec per node
 * ID from a FileWatcher, creating and registering it on first use and incrementing it on every
 * request.
 */
package jp.or.solnonia.common.util.node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.core.key.license.LicenseException;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.ByteUtil;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.view.Labeled;

public class LicenseChecker {

	/**
	 * Stays null until loadDates runs, so getLicense can return null before then.
	 */
	private TreeEditor license = null;

	/*
	 * ユーティリティメソッド
	 */

	/**
	 * 指定ノード以下の Labeled ノードを収得（ノードを渡された場合も対象とする）
	 *
	 * @param rootNode
	 * @return 該当ノードが無い場合は null
	 */
	public static Set collectNodes(final Labeled rootNode) {

		final NodeWalker walker = new NodeWalker();
		final Set collection = new HashSet();

		try{

			walker.walk(rootNode, new NodeCollector(rootNode, collection));

			// An empty result is reported as null rather than as an empty set, and any exception
			// during the walk also yields null, so callers must check for null.
			if (collection.size()==0){

				collection.clear();

				return null;

			}else{

				return collection;
			}

		}catch (final Exception e){

			e.printStackTrace();

			return null;
		}
	}

	/**
	 * 指定IDを持つノードごとに値更新チェックの為のエントリを収得する
	 *
	 * @param targetNode
	 * @param watcher
	 * @param nodeID
	 */
	public static synchronized final TwmXmlCodec getFileUpdateCheck(final Labeled targetNode, final FileWatcher watcher, final String nodeID, final boolean enable) {

		if (targetNode==null || nodeID==null){

			return null;

		}else{

			// 仮想ルートノードかどうかを判断

			final boolean isVirtualRoot;

			// Only a node whose System.UI.VirtualNode/Root property is true gets an entry; every
			// other node gets null.
			if ((isVirtualRoot=targetNode.getBooleanProperty("System.UI.VirtualNode", "Root"))==true){

				return getFileUpdateCheck(nodeID, watcher, enable);

			}else{

				return null;
			}
		}
	}

	/**
	 * 指定IDを持つエントリを収得する（未登録の場合は登録する）
	 *
	 * @param watcher
	 * @param nodeID
	 */
	private static final TwmXmlCodec getFileUpdateCheck(final String nodeID, final FileWatcher watcher, final boolean enable) {

		if (nodeID==null || watcher==null){

			return null;

		}else{

			TwmXmlCodec checker;

			// An existing entry is reused and incremented, so repeated requests for the same ID
			// share one object and raise its count once per call.
			if ((checker=watcher.getEntry(nodeID))!=null){

				checker.increment();
			}else{

				// On first use the entry is given the ID as its prefix, then registered, then
				// incremented, so a new entry starts with the same single increment a reused one
				// gets.
				checker = new TwmXmlCodec();

				checker.setPrefix(nodeID);

				watcher.register(nodeID, checker);

				checker.increment();

				AppEnv.logAtLevel(new StringBuilder("ファイル更新チェッカ登録：[").append(nodeID).append("]").toString(), 1);
			}

			return checker;
		}
	}

	/*
	 * インスタンスメソッド
	 */

	/**
	 * 有効期限をチェックする（現在日時で判定し、引数は参照しない）
	 *
	 * @throws LicenseException
	 */
	public void checkValidPeriod(final CalendarDate date) throws LicenseException {

		// The reference time is taken fresh on each call.
		final CalendarDate now = new CalendarDate();
		final CalendarDate notBeforeDate; // 有効期間初期化指定（XXXX年XX月XX日以降） null=無指定
		final CalendarDate notAfterDate; // 有効期限指定（XXXX年XX月XX日まで） null=無指定

		notBeforeDate = getLicense().getStart();
		notAfterDate = getLicense().getEnd();

		AppEnv.logAtLevel(new StringBuilder("Now: ").append(now.toDateTimeString()).toString(), 1);

		if (notBeforeDate!=null){

			AppEnv.logAtLevel(new StringBuilder("NotBefore: ").append(notBeforeDate.toDateTimeString()).toString(), 1);
		}

		if (notAfterDate!=null){

			AppEnv.logAtLevel(new StringBuilder("NotAfter: ").append(notAfterDate.toDateTimeString()).toString(), 1);
		}

		// 終了日時、開始日時の指定がない場合は有効期限無しとする
		if (notBeforeDate==null && notAfterDate==null){

			// Neither bound set means the license never expires.
			return;
		}

		// 有効期間初期化指定（XXXX年XX月XX日以降） null=無指定
		if (notBeforeDate!=null){

			// The license is rejected while the start date still lies after now.
			if (notBeforeDate.isAfter(now)==true){

				throw new LicenseException(new StringBuilder("License Check: Error: The license is expired.\nNotBeore: ").append(notBeforeDate.toDateTimeString()).append(" > Now:").append(now.toDateTimeString()).toString());
			}
		}

		// 有効期限指定（XXXX年XX月XX日まで） null=無指定
		if (notAfterDate==null){

			// 無指定の場合、無条件な値と見なす

			return;
		}

		// 日付の現在との一致の確認

		if (notAfterDate.isBefore(now)==true){
			// The license is rejected once the end date lies before now.
			throw new LicenseException(new StringBuilder("License Check: Error: The license is expired.\nNotAfter: ").append(notAfterDate.toDateTimeString()).append(" < Now:").append(now.toDateTimeString()).toString());
		}
	}

	/**
	 * ライセンス情報を収得する
	 *
	 * @return
	 */
	public TreeEditor getLicense() {

		return this.license;
	}

	/**
	 * 指定の形式のテキストで指定の日付情報を収得する
	 *
	 * @return
	 */
	public String getNotBeforeText() {

		final CalendarDate date;

		if (this.license==null){

			return null;

		}else if ((date=this.license.getStart())==null){

			return null;

		}else{

			return date.toDateString();
		}
	}

	/**
	 * 指定の形式のテキストで指定の日付情報を収得する
	 *
	 * @return
	 */
	public String getNotAfterText() {

		final CalendarDate date;

		if (this.license==null){

			return null;

		}else if ((date=this.license.getEnd())==null){

			return null;

		}else{

			return date.toDateString();
		}
	}

	/**
	 * ライセンスファイルの情報を内部情報に読み込む
	 *
	 * @param bytes
	 */
	public void loadDates(final byte[] bytes) {

		// The holder is created on first load, and later loads overwrite its dates in place.
		if (this.license==null){

			this.license = new TreeEditor();
		}

		// Needs at least four bytes: bytes 0 and 1 hold the start date and bytes 2 and 3 the end
		// date, and a {0, 0} pair decodes to null, meaning no bound.
		final CalendarDate notBeforeDate = LicenseChecker.decodeDate(new byte[]{ bytes[0], bytes[1] });

		this.license.setStart(notBeforeDate);

		final CalendarDate notAfterDate = LicenseChecker.decodeDate(new byte[]{ bytes[2], bytes[3] });

		this.license.setEnd(notAfterDate);
	}

	/**
	 * ライセンス情報を BYTE 配列に変換する
	 *
	 * @return
	 */
	public byte[] toBytes() {

		final ByteArrayOutputStream output = new ByteArrayOutputStream(9);

		try{

			// With nothing loaded, four zero bytes are written, which loadDates turns back into
			// two null bounds.
			if (this.license==null){

				output.write(new byte[]{ 0, 0, 0, 0 });

			}else{

				output.write(LicenseChecker.encodeDate(this.license.getStart()));

				output.write(LicenseChecker.encodeDate(this.license.getEnd()));
			}

			output.flush();

		}catch (final IOException e){

			e.printStackTrace();
		}

		return output.toByteArray();
	}

	/**
	 * 引数の日付情報を指定の形式にエンコードする
	 *
	 * @param date
	 * @return
	 */
	public static byte[] encodeDate(final CalendarDate date) {

		// { 0, 0 } = 無指定
		final byte[] ret = new byte[]{ 0, 0 };

		if (date==null){

			return ret;
		}

		// The year is stored as an offset from 2015 in 7 bits, so only the years 2015 to 2142
		// round-trip, and the month is stored one-based as getMonth() + 1.
		final int notBeforeYear = date.getYear() - 2015;
		final int notBeforeMonth = (date.getMonth() + 1);
		final int notBeforeDayOfMonth = date.getDayOfMonth();

		// Layout: byte 0 holds the year offset in bits 7 to 1 and the month's high bit in bit 0,
		// and byte 1 holds the month's low three bits in bits 7 to 5 and the day in bits 4 to 0;
		// for example year 2020, month value 3, day 15 gives offset 5, byte 0 = 0x0A, byte 1 = (3
		// << 5) | 15 = 0x6F.
		ret[0] = (byte) (((notBeforeYear & 0x7F) << 1) | ((notBeforeMonth & 0x08) >>> 3));
		ret[1] = (byte) (((notBeforeMonth & 0x07) << 5) | (notBeforeDayOfMonth & 0x1F));

		return ret;
	}

	/**
	 * 引数の日付情報を指定の形式からデコードする
	 *
	 * @param bytes
	 * @return
	 */
	public static CalendarDate decodeDate(final byte[] bytes) {

		if (ByteUtil.isEqual(bytes, new byte[]{ 0, 0 })==true){

			return null;
		}

		// Reverses encodeDate: with 0x0A, 0x6F the year is (0x0A >> 1) + 2015 = 2020, the month is
		// (0 << 3) | (0x6F >>> 5) = 3, the day is 0x6F & 0x1F = 15, and the month is passed back
		// zero-based as 2.
		final int year = ((bytes[0] & 0xFE) >> 1 & 0x7F) + 2015;
		final int month = (((bytes[0] & 0x01) << 3) | ((bytes[1] & 0xE0) >>> 5)) & 0xF;
		final int dayOfMonth = bytes[1] & 0x1F & 0x1F;

		return new CalendarDate(year, month - 1, dayOfMonth);
	}
}
