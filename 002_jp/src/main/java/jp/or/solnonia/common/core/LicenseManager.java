/*
 * Keeps a license expiry in the last-modified timestamp of a data file. checkRange encodes an end
 * date to two bytes and stores them as an offset (the 16-bit value times 1000) from a base date.
 * decodeExpiry reads the timestamp back, requires its calendar date to equal the base date, and
 * decodes the low 16 bits of the offset. checkDataWritable runs that round trip on a temporary
 * probe file. getExpiry then reads the data file (renewing it when README.tvm is newer) or, if the
 * probe fails, computes a trial end from the installation's creation time; both results are capped
 * by the license-key date.
 */
package jp.or.solnonia.common.core;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.license.LicenseHelper;
import jp.or.solnonia.common.license.LicenseValidity;
import jp.or.solnonia.common.timeline.CalendarDate;
import jp.or.solnonia.common.util.TextUtils;

/**
 * ライセンスマネージャ。
 *
 */
public final class LicenseManager {

    /**
     * ライセンスキー(日付文字列)。
     */
    private String licenseKey 		= null;
    /**
     * 試用有効期間。
     */
    private int    extendDays 		= 21;
    /**
     * ライセンスキーデータのパス。
     */
    private String dataPath 		= null;
    /**
     * 開始日時
     */
    private CalendarDate startDate 	= new CalendarDate(2017, 9, 16);
    /**
     * 更新日数。
     */
    private int    renewDays 		= 21;

    /**
     * ライセンスキーデータのパスを設定する。
     * @param p ライセンスキーデータのパス
     */
    public final void setDataPath(String p) {
        // Used both for reading the expiry in getExpiry and for writing it in renewLicense.
        dataPath = p;

    }

    /**
     * ライセンスキーを設定する。
     * @param  lk ライセンスキー
     */
    public final void setLicenseKey(String lk) {
        licenseKey = lk;
    }

    /**
     * 次回ライセンス確認までの日数を返す。
     * @param checkedDate
     * @param currentDate
     * @return  日数
     */
    public static int daysToExpire(long checkedDate, long currentDate) {

        // 指定チェック日時までの日数
        int result = (int)((checkedDate - currentDate) / (24 * 60 * 60 * 1000));
        // Integer division truncates toward zero, so 36 hours ahead gives 1 and 36 hours past
        // gives -1. The divisor 86,400,000 fits in an int.
        AppEnvironment.logDebugAt("Days to Expire: last " + result + " days.", 3);

        return result;
    }

    /**
     * ライセンスキーを検査する。
     * @return  true=有効、false=無効
     * @param   path ライセンスチェックに用いるパス
     */
    private synchronized static boolean checkKey(String path) {
        // A missing probe file makes the whole check fail.
        if (path == null) return false;
        if (FileUtils.exists2(path) == false) return false;

        CalendarDate endDateC = new CalendarDate(2030, 7, 26);
        CalendarDate startDateC = new CalendarDate(2016, 11, 8);

        // The fixed end date is written into the probe's timestamp and then read back at the next
        // step; the check passes only if both steps succeed.
        boolean result1 = checkRange(path, startDateC, endDateC);
        if (result1 == false) return false;

        // 検査日を取り出す
        CalendarDate readDate = decodeExpiry(path, startDateC);
        if (readDate == null) return false;
        long readSec = readDate.getTimeSeconds();
        long checkSec = endDateC.getTimeSeconds();

        // エポックを計算
        long readEpoch = readSec & 0xfffffffffffffc00L;
        long checkEpoch = checkSec & 0xfffffffffffffc00L;

        // The mask clears the low 10 bits, so the read and expected values match when they fall in
        // the same 1024-unit block. For example, 5000 and 5100 both mask to 4096.
        if (readEpoch == checkEpoch) return true;

        return false;
    }

    /**
     * 指定パスのファイルの最終更新日時を、基点日時に終了日のエンコード値(秒)を加えた日時に設定する。
     * @param path	ライセンスキーファイルのパス
     * @param checkDateC	基点日時
     * @param endDateC	エンコードする終了日
     * @return	true=設定成功、false=失敗
     */
    private synchronized static boolean checkRange(String path, CalendarDate checkDateC, CalendarDate endDateC) {
        // エンコード
        byte[] eb = LicenseValidity.encodeDate(endDateC);

        if (path == null) return false;
        if (FileUtils.exists2(path) == false) return false;

        CalendarDate startTimeC = checkDateC;
        if (startTimeC == null) return false;

        // The two bytes form a big-endian value from 0 to 65535, scaled by 1000. For example,
        // {0x01, 0x02} gives 258 × 1000 = 258000.
        long add1m = (((eb[0] & 0xff) << 8) | (eb[1] & 0xff)) * 1000;

        // 基点秒数
        long startTimeSeconds = CalendarDate.copyOf(startTimeC).getTimeSeconds();

        // 基点日時にエンコード値の秒数を加算する
        long targetDate = startTimeSeconds + add1m;

        // これをファイルの日付に設定する
        boolean o = FileUtils.setLastModified2(path, LicenseHelper.roundToSecond(targetDate, 1000L));
        if (o == false) return false;
        @SuppressWarnings("unused")
        long lastDate = FileUtils.getLastModified(path);

        return true;
    }

    /**
     * 指定パスのファイルからライセンス有効期限を判定する。
     * @param   path  判定に使用するパス
     * @param	identifyDate	ライセンス有効期限判定として用いる識別日
     * @return	ライセンス有効期限
     */
    private synchronized static CalendarDate decodeExpiry(String path, CalendarDate identifyDate) {
        // パスの存在判定
        if (path == null) return null;
        if (FileUtils.exists2(path) == false) return null;

        CalendarDate identifyDateC =  identifyDate;
        if (identifyDateC == null) return null;

        // ファイルの最終更新日時を取得する
        long filedate = FileUtils.getLastModified(path);		// ファイルの日付

        // 秒境界に丸める
        filedate = LicenseHelper.roundToSecond(filedate, 1000L);

        CalendarDate fileDateC = new CalendarDate(filedate);
        CalendarDate startTimeC = CalendarDate.copyOf(fileDateC);

        // ファイルの日付が識別日と一致するか確認する
        int st_year = startTimeC.getYear();
        int st_day = startTimeC.getDay();
        int st_month = startTimeC.getMonth();
        int id_year = identifyDateC.getYear();
        int id_day = identifyDateC.getDay();
        int id_month = identifyDateC.getMonth();

        // The timestamp's year, month and day must equal the base date; otherwise the file is
        // rejected with null.
        boolean sameDate = st_year == id_year && st_day == id_day && st_month == id_month;

        if (sameDate == false) {

            AppEnvironment.logDebugAt("Bad Identifier.", 1);
            return null;
        }

        long filesec = filedate;

        // 判定日を取得
        CalendarDate initialTimeC = CalendarDate.copyOf(fileDateC);
        long startSec = initialTimeC.getTimeSeconds();

        // The offset is the rounded timestamp minus the value getTimeSeconds gives for a copy of
        // the same date, converted back by dividing by 1000.
        long remainDa = filesec - startSec;

        remainDa = remainDa / 1000L;

        remainDa = remainDa & 0xffff;	// 16bit max. 65535 (sec.) なのでOK

        byte[] eb = new byte[2];

        // These lines split the offset into the same big-endian byte pair that checkRange built,
        // so LicenseValidity can decode it.
        eb[0] = (byte)((remainDa & 0xff00) >>> 8);
        eb[1] = (byte)(remainDa & 0xff);

        CalendarDate result = LicenseValidity.decodeDate(eb);

        return result;
    }

    /**
     * 有効期限を返す。
     * @return	有効期限
     */
    public final CalendarDate getExpiry () {

        // データファイルの最終更新日時から有効期限を取り出す。
        // ※ この日付よりライセンスキーの日付が前の場合、ライセンスキーの日付を返すので注意
        // docs/README.tvm ファイルがあり、その日付が有効期限より後ならば、
        // 自動的に renewLicense() を行う

        if (checkDataWritable()) {
            CalendarDate k = TextUtils.toDateValue(licenseKey);

            // Without an existing data file, the method falls through to return the key date
            // alone.
            if (dataPath != null && FileUtils.exists2(dataPath)) {
                // データファイルの最終更新日時からライセンス有効期限を取り出す
                CalendarDate ld = decodeExpiry(dataPath, startDate);

                if (ld != null) {
                    // README.tvm がld以降に更新されたか確認する
                    String readme = AppEnvironment.getSystemHome() + "docs/README.tvm";
                    if (FileUtils.exists2(readme)) {
                        long lm = FileUtils.getLastModified(readme);
                        CalendarDate lmC = new CalendarDate(lm);

                        // Renewal happens only when README.tvm is newer than the decoded expiry
                        // and renewLicense succeeds; the expiry is then re-read from the rewritten
                        // timestamp.
                        if (lmC.isAfter(ld) && renewLicense()) {
                            ld = decodeExpiry(dataPath, startDate);
                        }
                    }
                }

                // キーの日付が前の場合は、キーの日付を返すようにする
                if (k != null && ld != null && ld.isAfter(k))	ld = k;

                AppEnvironment.logDebugAt("LMIL:" + (ld != null), 1);

                return ld;
            }

            return k;
        }

        AppEnvironment.logDebugAt("LMIL: D", 1);
        CalendarDate extendedDate = null;
        String sysHome = AppEnvironment.getSystemHome();
        // Trial branch: used only when the probe round trip failed.
        if (FileUtils.exists2(sysHome)) {
            // 作成日が取得できなければ最終更新日時を基準にする
            String atfpath = FileUtils.getParentPath(sysHome);
            // A value of -1 means no creation time is available, so the last-modified time of the
            // same parent path is used instead.
            long creation = FileUtils.getCreationTime(atfpath);
            if (creation == -1) {
                AppEnvironment.logDebugAt("cme", 1);
                creation = FileUtils.getLastModified(atfpath);
            }
            Date creationDate = new Date(creation);

            Calendar c = Calendar.getInstance();
            c.setTime(creationDate);		// ファイルの作成日時から起算
            // For example, with extendDays = 21, a creation time on day D gives a trial end on day
            // D + 21 at the same clock time.
            c.add(Calendar.DAY_OF_YEAR, extendDays);
            Date endTime = c.getTime();

            if (endTime != null) {
                extendedDate = new CalendarDate(endTime);
            }
        }

        // キーの日付が試用期限より後の場合は、試用期限を返すようにする
        CalendarDate ld = TextUtils.toDateValue(licenseKey);
        // If the license key does not parse to a date, null is returned even when a trial end is
        // known.
        if (extendedDate != null && ld != null && ld.isAfter(extendedDate))	ld = extendedDate;
        return ld;
    }


    /**
     * データファイルのライセンスキーをリセットする。
     * @return	true=成功、false=失敗
     */
    public final boolean renewLicense() {
        // Renewal is refused unless the probe round trip works, so the data file is never
        // rewritten where the encoding cannot be read back.
        boolean w = checkDataWritable();
        if (w == false) {
            return false;
        }

        CalendarDate now = new CalendarDate();
        long ntime = now.getTime();
        // renewDays 日分足す
        long timePlus = ntime + (24 * 60 * 60 * 1000 * renewDays);
        timePlus += 10000L;	// さらに１０秒足す
        CalendarDate now2 = new CalendarDate(timePlus);

        // This encodes now plus the renewal period into dataPath's timestamp relative to
        // startDate, which is the same base date that getExpiry decodes with. A null dataPath
        // makes it return false.
        boolean r = checkRange(dataPath, startDate, now2);

        AppEnvironment.logDebugAt("LMIS:" + r, 1);
        return r;
    }

    /**
     * システムホームに検査用ファイルを書き込み、ライセンスキーの検査ができるか判定する。
     * @return	true=検査成功、false=失敗
     */
    private static boolean checkDataWritable() {
        // The probe's content does not matter; only its timestamp is written and read.
        String checkTF = AppEnvironment.getSystemHome() + "docs/at.txt";
        try {
            FileUtils.writeUtf8File(checkTF, "hoge");
            boolean w = checkKey(checkTF);
            AppEnvironment.logDebugAt("LMI:" + w, 1);
            return w;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } finally {
            // The probe is deleted whether the check passed, failed or threw.
            FileUtils.deleteFile(checkTF);
        }
        return false;
    }
}
