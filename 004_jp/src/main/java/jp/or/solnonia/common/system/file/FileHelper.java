/*
 * Static helpers that treat paths as strings: they convert separators to "/", split paths into
 * segments, join and relativize them, and pull out file names, extensions and fragments. Thin
 * wrappers read, write, copy and delete files and read file times and image sizes. normalizePath
 * is the shared first step: it converts backslashes, collapses repeated slashes and adds a
 * trailing separator. splitPath builds on it, and joinPaths, getRelativePath and createDirectories
 * work on the segment arrays it returns. The three synchronized file-time methods share the class
 * lock.
 */
package jp.or.solnonia.common.system.file;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;

/**
 * File-helper
 */
public final class FileHelper {

    /**
     * Matches a whole string ending in a parenthesised number and captures the digits, e.g.
     * "report(3)" captures "3".
     */
    private static final Pattern TRAILING_NUMBER = Pattern
            .compile("^.*\\((\\d+)\\)$");

    /**
     * カレントディレクトリの親ディレクトリのパスを正規化して返す。
     *
     * @return カレントディレクトリの親のパス
     */
    public static String getParentDirectory() {
	// getParentFile of the absolute "." path drops only the "." element, so with working directory
	// /work/app the result is /work/app, which normalizePath turns into "/work/app/".
	final File f = new File(".").getAbsoluteFile();
	final String res;
	{
	    res = f.getParentFile().getAbsolutePath();
	}
  	final String absFt = normalizePath(res);
	return absFt;
    }

    /**
     * ファイルの存在を確認
     *
     * @param ft
     * @return ファイルが存在する場合はtrue,存在しない場合はfalse
     */
    public static final boolean fileExists(final String ft) {
	if (ft == null) {
	    return false;
	}
	final File f = new File(ft);
	return f.exists();
    }

    /**
     * ディレクトリを作成する
     *
     * @param inFt
     * @return ディレクトリ作成結果。成功の場合はtrue、失敗した場合はfalse。
     */
    public static boolean createDirectories(final String inFt) {
	if (inFt == null) {
	    return false;
	}
	// Rebuilds the path one level at a time, with a leading "/" only when the path has one,
	// creating each missing level. It stops and returns false at the first level that mkdir
	// cannot create.
	final String[] pathArray = splitPath(inFt);
	String incPath = normalizePath(inFt).startsWith("/") ? "" : null;
	AppEnvironment.logDebug("pathlen=" + pathArray.length, 1);
	// For "/a/b" the segments are a and b, giving "/a" and then "/a/b". For "a/b", incPath starts
	// null and gives "a" and then "a/b". A level that already exists, even as a plain file, is
	// skipped.
	for (final String element : pathArray) {
	    // ファイルの存在をチェック
	    incPath = (incPath == null) ? element : (incPath + "/" + element);
	    if (!fileExists(incPath)) {
		AppEnvironment.logDebug("Create dir=" + incPath, 1);
		final File file = new File(incPath);
		final boolean fResult = file.mkdir();
		if (!fResult) {
		    AppEnvironment.logDebug("ディレクトリ作成に失敗=[" + incPath
			    + "] in [" + inFt + "]", 1);
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * パスの最後にセパレータを追加した結果を返す。追加するセパレータはパス中に含まれるもの（スラッシュ優先）。
     *
     * @param infilePath
     *            入力フルパス
     * @return 最後にセパレータを追加した結果を返す。nullの場合は空文字列を返す。
     */
    private static String addTrailingSeparator(final String infilePath) {
	// NPEガード
	if (infilePath == null) {
	    return "";
	}
	// いずれかのセパレータで終端しているか?
	if (infilePath.endsWith("/") || infilePath.endsWith("\\")) {
	    return infilePath;
	}
	// The added separator follows what the path already uses, and "/" wins when both appear, so
	// "C:\dir" gives "C:\dir\". A path with no separator, such as "name", comes back unchanged.
	if (infilePath.lastIndexOf("/", infilePath.length()) != -1) {
	    // スラッシュを追加
	    return infilePath + "/";
	} else if (infilePath.lastIndexOf("\\", infilePath.length()) != -1) {
	    // \を追加
	    return infilePath + "\\";
	}
	return infilePath;
    }

    /**
     * ファイル拡張子を取り出す。ただし?#以降は除去
     *
     * @param filepath
     *            フルパスのファイル名
     * @return 拡張子、拡張子がない場合はnullを返す。
     */
    public static String getExtension(final String filepath) {
	// NPEガード
	if (filepath == null) {
	    return null;
	}
	// The path is lowercased first, so "Dir/File.TXT#p1" gives "txt" once the fragment is cut.
	final String fileN = filepath.toLowerCase();

	final int idx = fileN.lastIndexOf(".");
	String ext = null;
	if (idx >= 0) {
	    ext = fileN.substring(idx + 1, fileN.length());
	    // #以降を除去
	    ext = ext.replaceFirst("(#|\\?).*?$", "");
	    // ディレクトリ名中のドットは拡張子とみなさない
	    if (ext.contains("/") || ext.contains("\\")) {
		return null;
	    }
	    if (fileN.length() == ext.length() + 1) {
		// 先頭のドット以外に何もない場合は拡張子なし
		ext = null;
	    }
	    // A name ending in a dot, such as "file.", returns an empty string rather than null,
	    // because only a dot in first position maps to null.
	    return ext;
	}
	return ext;
    }

    /**
     * 拡張子を取り除く
     *
     * @param filePath
     * @return 拡張子を取り除いたパス文字列
     */
    public static String removeExtension(final String filePath) {
	// NPEガード
	if (filePath == null) {
	    return null;
	}
	final int idx = filePath.lastIndexOf('.');
	// A dot to the left of the last / or \ belongs to a directory, so "a.b/c" comes back
	// unchanged. A leading dot still counts, so ".bashrc" becomes an empty string.
	if (idx == -1 || idx < Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
	    // 拡張子なし
	    return filePath;
	}
	return filePath.substring(0, idx);
    }

    /**
     * 拡張子を除いたファイルパスからファイル名を取得
     *
     * @param filePath
     * @return ファイル名 or null
     */
    public static String getFileNameWithoutExtension(final String filePath) {
	// NPEガード
	if (filePath == null) {
	    return null;
	}
	// "/x/report.pdf" becomes "/x/report" and then "report"; getFileName also drops any "?" or "#"
	// part.
	final String filepathWithoutExt = removeExtension(filePath);
	AppEnvironment.logDebug("filepathWithoutExt:", 1);
	return getFileName(filepathWithoutExt);
    }

    /**
     * パス末にセパレータがない場合はセパレータ追加を施す。またバックスラッシュをスラッシュに変換し、
     * 連続するスラッシュを1つにまとめる。
     *
     * @param ft
     *            ファイル名
     * @return 正規化パス結果
     */
    public static String normalizePath(final String ft) {
	if (ft == null) {
	    return "";
	}
	// The trailing separator is added before backslashes are converted, so "C:\dir" becomes
	// "C:/dir/", while "" stays "" because no separator is present.
	String res = addTrailingSeparator(ft);
	res = res.replace("\\", "/");
	// Each run of slashes becomes one slash, so "a///b" ends up as "a/b". A
	// leading "//" of a network path is reduced to "/".
	res = res.replaceAll("/{2,}", "/");

	return res;
    }

    /**
     * バックスラッシュをスラッシュに置換する
     *
     * @param ft
     *            入力パス
     * @return 変換結果、nullの場合は空文字列
     */
    public static String toForwardSlashes(final String ft) {
	if (ft == null) {
	    return "";
	}
	return ft.replace("\\", "/");
    }

    /**
     * バックスラッシュを"_eSS_"に置換
     *
     * @param ft
     *            入力文
     * @return 変換結果
     */
    public static String escapeBackslashes(final String ft) {
	// Null is not guarded here and throws NullPointerException.
	return ft.replaceAll("\\\\", "_eSS_");
    }

    /**
     * "_eSS_"をバックスラッシュに戻す
     *
     * @param ft
     *            入力文
     * @return 変換結果
     */
    public static String unescapeBackslashes(final String ft) {
	// Reverses escapeBackslashes; text that already held "_eSS_" also turns into a backslash here.
	return ft.replaceAll("_eSS_", "\\\\");
    }

    /**
     * ローカル環境のパス階層を分割して配列に詰めて返す
     *
     * @param fullft
     *            OS依存のフルパス
     * @return パスを分割した配列、失敗した場合はnullを返す。
     */
    public static String[] splitPath(final String fullft) {
	// normalizePath guarantees a trailing "/", so split leaves no empty last element: "/a/b"
	// becomes "/a/b/", then "a/b/", then [a, b]. Callers restore the dropped leading "/"
	// themselves. "" gives a one-element array holding "".
	final String normalizedPath = normalizePath(fullft);
	if (normalizedPath.startsWith("/")) {
	    if (normalizedPath.length() < 2) {
		return null;
	    }
	    final String res = normalizedPath.substring(1,
		    normalizedPath.length());
	    return res.split("/");
	} else if (isWindowsDrivePath(normalizedPath)) { // ドライブ指定のある場合
	    return normalizedPath.split("/");
	}
	return normalizedPath.split("/");
    }

    /**
     * ローカル環境のファイルサイズ値（byte値）を取得
     *
     * @param fullFt
     *            フルファイルパス
     * @return byte値
     */
    public static long getFileSize(final String fullFt) {
	// File.length reports 0 for a missing file, the same as for an empty one; a null path throws
	// NullPointerException.
	File file = null;
	file = new File(fullFt);
	return file.length();
    }

    /**
     * 最後の#以降のフラグメントを取得
     *
     * @param filepathString
     *            入力フルパスアドレス
     * @return フラグメント、ない場合はnullを返す。
     */
    public static String getFragment(final String filepathString) {
	// NPEガード
	if (filepathString == null) {
	    return null;
	}
	// Uses the last "#", so "a#b#c" gives "c" and "a#" gives an empty string.
	final int idx = filepathString.lastIndexOf("#");
	String fl = "";
	if (idx != -1) {
	    if (filepathString.length() > idx) {
		fl = filepathString.substring(idx + 1);
		return fl;
	    }
	}
	return null;
    }

    public static String stripFragment(final String filepathString) {
	if (filepathString == null) {
	    return null;
	}
	// Cuts at the same last "#" that getFragment uses, so for input containing "#", stripFragment
	// + "#" + getFragment rebuilds it.
	final int idx = filepathString.lastIndexOf("#");
	String res = "";
	if (idx != -1) {
	    res = filepathString.substring(0, idx);
	    return res;
	}
	return filepathString;
    }

    /**
     * パスからファイル名を取得<br>
     * ただし"?"や"#"より前の部分
     *
     * @param fullFt
     *            入力フルパス
     * @return ファイル名、nullの場合は空文字列
     */
    public static String getFileName(final String fullFt) {
	// NPEガード
	if (fullFt == null) {
	    return "";
	}
	final String hostPath = toForwardSlashes(fullFt);

	// "?"以降を除外
	String trimmedUrl = null;
	{
	    final String regex = "(#|\\?).*?$";
	    // Cuts from the first "#" or "?" to the end, so "/a/b.htm?x=1#top" gives "b.htm". split
	    // drops trailing empty strings, so "/a/b/" gives "b", and "/" gives an empty array and
	    // therefore "".
	    trimmedUrl = hostPath.replaceFirst(regex, "");
	}

	final String[] elms = trimmedUrl.split("/");
	final int lastIdx = elms.length;
	if (lastIdx == 0) {
	    // 分割した結果配列なし
	    return "";
	} else if (lastIdx > 0) {
	    // 配列の最後を返す
	    return elms[lastIdx - 1];
	}
	return elms[-1];
    }

    /**
     * パスの最後の要素を取得する。getFileNameと違い"?"や"#"以降の除去は行わない。
     *
     * @param fullFt
     *            入力フルパス
     * @return パスから取り出したラスト値
     */
    public static String getLastPathLocation(final String fullFt) {
	// NPEガード
	if (fullFt == null) {
	    return "";
	}
	final String hostPath = toForwardSlashes(fullFt);

	// Splits the same way as getFileName without the query cut, so "/a/b.htm?x=1" gives
	// "b.htm?x=1".
	final String[] elms = hostPath.split("/");
	final int lastIdx = elms.length;
	if (lastIdx == 0) {
	    // 分割した結果配列なし
	    return "";
	} else if (lastIdx > 0) {
	    // 配列の最後を返す
	    return elms[lastIdx - 1];
	}
	return elms[-1];
    }

    /**
     * 引数より１階層上位のパスを取得し返す
     *
     * @param fullFileString
     *            入力フルパス
     * @return 親のパス
     */
    public static String getParentPath(final String fullFileString) {
	// NPEガード
	if (fullFileString == null) {
	    return "";
	}
	final String hostPath = toForwardSlashes(fullFileString);

	boolean rootFlag = false;
	if (hostPath.startsWith("/")) {
	    // ルートフラグ設定
	    rootFlag = true;
	}
	// All elements except the last are rejoined with "/". "/a/b/c" splits into ["", a, b, c] and
	// rebuilds as "/a/b/"; the inserted root slash makes "//a/b/", which normalizePath collapses.
	// A trailing slash adds no element, so "/a/b/" gives "/a/".
	final String[] arrayRes = hostPath.split("/");
	final StringBuilder resParentPath = new StringBuilder();
	for (int i = 0; i < arrayRes.length; i++) {

	    if (i < arrayRes.length - 1) {
		resParentPath.append(arrayRes[i]);
		// セパレータ付加
		resParentPath.append('/');
	    }
	}

	if (rootFlag) {
	    // 先頭スラ追加
	    resParentPath.insert(0, '/');
	}

	return normalizePath(resParentPath.toString());
    }

    private static boolean isUncPath(final String ft) {
	// UNCパス対応
	if (ft == null || ft.equals("") || ft.length() < 2) {
	    return false;
	}
	// Only two leading backslashes count here; isNetworkPath also accepts the "//" form.
	if (ft.startsWith("\\\\")) {
	    return true;
	}
	return false;
    }

    /**
     * ドライブ指定フルパスのチェック <br>
     *
     * @param ft
     *            入力パス
     * @return ドライブチェック結果
     */
    private static boolean isWindowsDrivePath(final String ft) {
	if (ft == null || ft.equals("") || ft.length() < 2) {
	    return false;
	}
	// :がインデックス１にあること
	if (ft.charAt(1) == ':') {
	    final char c1 = ft.charAt(0);
	    // ドライブ文字はASCIIの英字のみ
	    if ((c1 >= 'a' && c1 <= 'z') || (c1 >= 'A' && c1 <= 'Z')) {
		return true;
	    }
	    return false;
	}
	return false;
    }

    /**
     * ファイル単体コピー作業を行う
     *
     * @param from
     *            ファイルコピー元
     * @param to
     *            ファイルコピー先
     * @throws IOException
     *             ファイルコピーに失敗した際に発生
     *
     */
    public static void copyFile(final String from, final String to)
	    throws IOException {
	// FileOutputStream creates or truncates the destination. try-with-resources closes both
	// channels, and an open or transfer failure propagates as IOException.
	try (FileChannel srcChannel = new FileInputStream(from).getChannel();
		FileChannel dstChannel = new FileOutputStream(to).getChannel()) {
	    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	}
    }

    /**
     * ファイルを削除する
     *
     * @param ft
     * @return 削除に成功した場合はtrue、失敗した場合はfalse
     *
     */
    public static boolean deleteFile(final String ft) {
	final File file = new File(ft);
	boolean blRes = false;
	// メソッドによるファイル削除
	try {
	    // A SecurityException is swallowed, so a denied delete reports false, just like a missing
	    // file.
	    blRes = file.delete();
	} catch (final SecurityException se) {
	}
	return blRes;
    }

    /**
     * ファイルの1行目を読み取り
     *
     * @param fullFt
     *            全フルパス
     * @param charset
     *            文字コード
     * @return 1行目の読み込み結果、失敗した場合はnull
     */
    public static String readFirstLine(final String fullFt, final String charset) {
	File file;
	FileInputStream fis = null;
	BufferedReader reader = null;
	{
	    try {
		file = new File(fullFt);
		fis = new FileInputStream(file);
		final InputStreamReader in_reader = new InputStreamReader(fis,
			charset);
		reader = new BufferedReader(in_reader);
		// An empty file gives null, the same value as a missing file, a read error or an
		// unsupported charset name.
		final String resString = reader.readLine();
		reader.close();
		return resString;
	    } catch (final FileNotFoundException e) {
		AppEnvironment.logDebug(e.toString(), 1);
		return null;
	    } catch (final IOException e) {
		AppEnvironment.logDebug(e.toString(), 1);
		return null;
	    } finally {
		if (fis != null) {
		    try {
			fis.close();
		    } catch (final IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    public static String readFile(final String fullFt) {
	return readFileWithEncoding(fullFt, "UTF-8");
    }

    /**
     * 入力全パスの内容をファイルから読み取る
     *
     * @param fullFt
     *            読み出し全パス
     * @return ファイル読み込み結果
     */
    private static String readFileWithEncoding(final String fullFt,
	    final String encoding) {
	File file;
	FileInputStream fis = null;
	BufferedReader reader = null;
	try {
	    file = new File(fullFt);
	    fis = new FileInputStream(file);
	    final InputStreamReader in_reader = new InputStreamReader(fis,
		    encoding);
	    reader = new BufferedReader(in_reader);
	    String resString;
	    final StringBuilder resultString = new StringBuilder();
	    boolean isFirstLine = true;
	    // Lines are joined with "\n" and nothing follows the last one, so "a\r\nb\r\n" comes back
	    // as "a\nb" and an empty file as "".
	    while ((resString = reader.readLine()) != null) {
		if (isFirstLine) {
		    resultString.append(resString);
		    isFirstLine = false;
		} else {
		    resultString.append("\n" + resString);
		}
	    }
	    reader.close();
	    return resultString.toString();
	} catch (final FileNotFoundException e) {
	    // A missing file or any read failure returns null after the stream is closed.
	    AppEnvironment.logDebug(e.toString(), 1);
	    if (fis != null) {
		try {
		    fis.close();
		} catch (final IOException e1) {
		    e1.printStackTrace();
		}
	    }
	    return null;
	} catch (final IOException e) {
	    AppEnvironment.logDebug(e.toString(), 1);
	    if (fis != null) {
		try {
		    fis.close();
		} catch (final IOException e1) {
		    e1.printStackTrace();
		}
	    }
	    return null;
	}
    }

    /**
     * ファイル書き込み（UTF-8）
     *
     * @param fullFt
     *            書き込みフルパス
     * @param text
     *            書き込みテキスト
     * @throws FileNotFoundException
     */
    public static void writeFile(final String fullFt, final String text)
	    throws FileNotFoundException {
	byte[] buf = null;
	try {
	    // UTF-8 is always available, so this catch does not run for that name; a null text throws
	    // NullPointerException before the file is opened.
	    buf = text.getBytes("UTF-8");
	} catch (final UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
	// ファイルに書き出し
	final FileOutputStream fos = new FileOutputStream(new File(fullFt));
	try {
	    fos.write(buf);
	    fos.flush();
	} catch (final IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		fos.close();
	    } catch (final IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * ディレクトリかどうかを調べる
     *
     * @param fullFt
     *            調査用のフルパス
     * @return ディレクトリの場合はtrue
     */
    public static boolean isDirectory(final String fullFt) {
	if (fullFt == null) {
	    return false;
	}
	final File file = new File(fullFt);
	return file.isDirectory();
    }

    /**
     * ベースファイルパスとターゲットファイルパスから、ターゲットの絶対パスを設定
     *
     * @param basePathString
     * @param targetPathString
     * @return 補完パス
     */
    public static String resolvePath(final String basePathString,
	    final String targetPathString) {
	if (basePathString == null || targetPathString == null) {
	    return null;
	}
	// ベースパスは絶対パス（/始まり、ドライブ名、UNC）であること
	if (!isAbsolutePath(basePathString)) {
	    return null;
	}
	// ターゲットパスが絶対パスの場合はそのままターゲットパスを使う
	if (isAbsolutePath(targetPathString)) {
	    return targetPathString;
	}
	return joinPaths(basePathString, targetPathString);
    }

    /**
     * ベースパスにターゲットパスを連結する。"."は無視し、".."は1階層戻る。
     *
     * @param basePathString
     * @param targetPathString
     * @return 連結結果
     */
    public static String joinPaths(final String basePathString,
	    final String targetPathString) {
	if (basePathString == null || targetPathString == null) {
	    return null;
	}
	// Each base segment is pushed; then, for each target segment, ".." pops one, "." is skipped
	// and anything else is pushed. splitPath drops the leading "/" and the UNC slashes, so they
	// are added back after toPath.
	final ObjectStack stack = new ObjectStack();
	// ベースパスをスタックに追加
	{
	    final String[] basePathToken = splitPath(basePathString);
	    if (basePathToken == null) {
		return null;
	    }
	    for (int i = 0; i < basePathToken.length; i++) {
		stack.push(basePathToken[i]);
	    }
	}
	// ターゲットパスを処理しながらスタックに追加（または取り出し）
	{
	    final String[] targetPathToken = splitPath(targetPathString);
	    for (int i = 0; i < targetPathToken.length; i++) {
		final String token = targetPathToken[i];
		// ".."だったらスタックから取り出すだけ
		if (token.equals("..")) {
		    stack.pop();
		} else if (token.equals(".")) {
		    // "."だったら何もしない
		} else {
		    // それ以外の場合はスタックに追加
		    stack.push(token);
		}
	    }
	}
	String res = stack.toPath();
	// Checked before the single-"/" case because "//host" also starts with "/".
	if (basePathString.startsWith("//")
		|| basePathString.startsWith("\\\\")) { // UNC対応
	    res = "//" + res;
	} else if (basePathString.startsWith("/")) {
	    res = "/" + res;
	}

	return res;
    }

    /**
     * 指定したURLからスキーム名を取得
     *
     * @param urlStr
     *            入力URL
     * @return スキーム、取得失敗時はnull
     */
    public static String getUrlScheme(final String urlStr) {
	if (urlStr == null) {
	    return null;
	}
	// check the position of part ://
	final int position = urlStr.indexOf("://");
	if (position == -1) {
	    return null;
	}

	final String scheme = urlStr.substring(0, position);
	return CharTypes.normalize(scheme);
    }

    /**
     * フルパスかどうかを調べるためのメソッド
     *
     * @param ft
     *            入力パス文字列
     * @return 絶対パス判定結果
     */
    public static boolean isAbsolutePath(final String ft) {
	if (ft == null) {
	    return false;
	}
	// "file:///"を"/"に置換して判定
	final String decodePath = ft.replace("file:///", "/");
	if (decodePath.startsWith("/") || isWindowsDrivePath(decodePath)
		|| isUncPath(decodePath)) {
	    return true;
	}
	return false;
    }

    /**
     * ベースファイルパスとターゲットファイルパスの相対パスを取得
     *
     * @param basePathString
     *            基準となるリソースパス 例：/hoge/fuga/piyo.htm
     * @param targetPathString
     *            ターゲットとなるリソースパス 例：/hoge/fuga/piyo.htm#hogefuga
     * @return 相対パスの文字列
     */
    public static String getRelativePath(String basePathString,
	    String targetPathString) {
	final ObjectStack stack = new ObjectStack();

	// 双方が同じホストのネットワークパスかどうか
	boolean doubleNetworkPath;
	String baseNetworkPath = null;
	String targetNetworkPath = null;
	{

	    final String uncCriteria = "//";

	    // Both paths must be network paths with the same host. Otherwise a network target is returned
	    // as an absolute path further down.
	    doubleNetworkPath = (isNetworkPath(basePathString) && isNetworkPath(targetPathString));
	    if (doubleNetworkPath) {
		// ホスト部分を抽出
		baseNetworkPath = (uncCriteria + getNetworkHost(basePathString));
		targetNetworkPath = (uncCriteria + getNetworkHost(targetPathString));
		if (!baseNetworkPath.equals(targetNetworkPath)) {
		    // ホストが異なる場合
		    doubleNetworkPath = false;
		}
	    }
	}

	// 同じホストの場合は一旦ホスト部分を置換用の文字列に置き換える
	if (isNetworkPath(basePathString)) {
	    if (baseNetworkPath != null && doubleNetworkPath) {
		// Replaces the "//host" prefix with a placeholder segment so the host is compared as an
		// ordinary path token. The host is put back once the relative path is built.
		basePathString = basePathString.replace(baseNetworkPath,
			"/_TWNTDPB_/");
	    }
	}

	if (isNetworkPath(targetPathString)) {
	    if (targetNetworkPath != null && doubleNetworkPath) {
		targetPathString = targetPathString.replace(targetNetworkPath,
			"/_TWNTDPT_/");
	    }
	}
	final String[] baseArray = splitPath(basePathString);
	if (baseArray == null) {
	    return targetPathString;
	}
	final String[] targetArray = splitPath(targetPathString);
	if (targetArray == null) {
	    return targetPathString;
	}
	// Paths on different drives, e.g. "C:" and "D:", cannot be related, so the target is returned
	// with forward slashes. The comparison is case-sensitive, so "c:" and "C:" also differ.
	if (isWindowsDrivePath(baseArray[0])
		&& isWindowsDrivePath(targetArray[0])) {
	    final String fromDrv = baseArray[0];
	    final String toDrv = targetArray[0];
	    if (!fromDrv.equals(toDrv)) {
		// ドライブが異なるため相対パスにできない
		AppEnvironment.logDebug(
			"Base: " + basePathString + " and Target: "
				+ targetPathString + " have differ Drive Char "
				+ "on each path. ", 1);
		AppEnvironment
			.logDebug("So stopped getting relative-path and will "
				+ "return absolute-path.", 1);
		return toForwardSlashes(targetPathString);
	    }
	}

	if (targetPathString != null
		&& !doubleNetworkPath
		&& isNetworkPath(targetPathString)) {
	    AppEnvironment.logDebug("Target path starts with \"\\\\\". "
		    + "So stopped getting relative-path and will return absolute-path. ("
		    + targetPathString + ")", 1);
	    return toForwardSlashes(targetPathString);
	}
	boolean divergence = false;
	int commonCount = 0;
	// commonCount counts the leading segments equal in both paths, and every target segment from
	// the first difference on is pushed. Base "/a/b/c.htm" with target "/a/d/e.htm" gives
	// commonCount 1 and pushes d and e.htm.
	for (int i = 0; i < targetArray.length; i++) {
	    final String targetToken = targetArray[i];

	    final String baseToken = (i < baseArray.length) ? baseArray[i]
		    : null;
	    if (!divergence && baseToken != null
		    && targetToken.equals(baseToken)) {
		commonCount++;
	    } else {
		// 一度分岐したら以降はすべて追加
		divergence = true;
	    }

	    if (divergence) {
		stack.push(targetToken);
	    }
	}

	// 何個ディレクトリを出れば良いか？
	int generateDotDotNum = 0;
	String resUriString = stack.toPath();
	// Each base segment after the common prefix, including a trailing file name, adds one "../".
	// The example above gets 3 - 1 = 2, so "../../" goes before the pushed path.
	if (baseArray.length > targetArray.length) {
	    generateDotDotNum = baseArray.length - commonCount;
	} else if (commonCount != 0) {
	    generateDotDotNum = baseArray.length - commonCount;
	}
	if (generateDotDotNum > 0) {

	    String dotDotPrefix = ""; // 接頭文字列
	    for (int i = 0; i < generateDotDotNum; i++) {
		// ".." + セパレータを作成
		dotDotPrefix += "../";
	    }
	    resUriString = dotDotPrefix + resUriString;
	}

	// Puts the "//host" prefixes back where the placeholder segments were inserted.
	if (baseNetworkPath != null) {
	    resUriString = resUriString.replace("/_TWNTDPB_/",
		    baseNetworkPath);
	}
	if (targetNetworkPath != null) {
	    resUriString = resUriString.replace("/_TWNTDPT_/",
		    targetNetworkPath);
	}
	// Nothing is shared and no "../" was made, e.g. base "/x/y" with target "/p/q/r", so the
	// target comes back as an absolute path.
	if (generateDotDotNum == 0 && commonCount == 0) {
	    // 共通部分がない場合はターゲットパスをそのまま返す
	    return toForwardSlashes(targetPathString);
	}
	return resUriString;
    }

    /**
     * 絶対パスにスキームがない場合は"file:///"を付与する
     *
     * @param inputString
     *            パス入力値
     * @return 補正結果
     */
    public static String toFileUri(final String inputString) {
	String inputStringSync = inputString;
	if (isAbsolutePath(inputString) && inputString != null) {
	    // 絶対パスの場合
	    String fileScheme = "file:///";
	    if (getUrlScheme(inputString) != null
		    || inputString.startsWith(fileScheme)) {
		// スキーム有りのため追加不要
		AppEnvironment.logDebug("No mod for abs-path", 1);
	    } else {
		// ファイルスキーム追加
		inputStringSync = (inputString.startsWith("/") ? "file://" : fileScheme) + inputString;
		AppEnvironment.logDebug(
			"insert resoure type 'file:' for abs-path", 1);
	    }
	}
	return inputStringSync;

    }

    /**
     * 作成日時の取得
     *
     * @param ft
     *            フルパス
     * @return 作成日時値、取得できない場合は-1
     */
    public synchronized static long getCreationTime(final String ft) {
	// Gives the creation time in epoch milliseconds, or -1 when the attributes cannot be read, as
	// for a missing file.
	final File file = new File(ft);
	BasicFileAttributes attrs = null;
	try {
	    attrs = Files.readAttributes(file.toPath(),
		    BasicFileAttributes.class);
	} catch (final IOException e) {
	    e.printStackTrace();
	}
	long createTime = -1L;
	if (attrs != null) {// file attributes are fetched.(ファイル属性情報の取得に成功した場合)
	    final FileTime time = attrs.creationTime();
	    if (time != null) {// creation time attribute is fetched.(作成日時の取得に成功した場合)
		createTime = time.toMillis();
	    }
	}
	return createTime;
    }

    /**
     * ファイルの最終更新日を取得
     *
     * @param fullFt
     *            入力パス文字列
     * @return 更新日時値
     */
    public synchronized static long getLastModified(final String fullFt) {
	final File file = new File(fullFt);
	// File.lastModified gives epoch milliseconds, or 0 when the file does not exist.
	final long lastModifiedTime = file.lastModified();
	return lastModifiedTime;

    }

    /**
     * Takes epoch milliseconds and returns false when the time cannot be set; a negative time
     * throws IllegalArgumentException.
     */
    public synchronized static boolean setLastModified2(final String fullFt,
	    final long time) {
	final File file = new File(fullFt);
	final boolean res = file.setLastModified(time);
	return res;
    }

    /**
     * 画像形式をチェック
     *
     * @param ft
     *            引数の形式をチェックする文字列
     * @return 画像形式の場合trueを返す、それ以外の場合はfalse
     */
    public static boolean isImageFile(final String ft) {
	if (ft == null) {
	    return false;
	}
	// matches needs the whole string to fit, and the list holds only all-lower and all-upper
	// spellings, so "a.PNG" matches but "a.Png" does not.
	final String regex = ".*\\.(png|gif|jpg|jpeg|bmp|BMP|PNG|GIF|JPG|JPEG|DWG|dwg|CLIP|clip|PSD|psd)";

	return ft.matches(regex);
    }

    /**
     * プレビュー可能な形式かどうかをチェック
     *
     * @param ft
     *            入力ファイルフルパス
     * @return プレビュー可能な形式の場合true
     */
    public static boolean isPreviewableFile(final String ft) {
	// AppEnvironment.isEnabled() must also be true, or every path is rejected. The list adds pdf
	// and pptx to the image formats.
	if (ft == null || !AppEnvironment.isEnabled()) {
	    return false;
	}
	final String regex = ".*\\.(png|gif|jpg|jpeg|bmp|BMP|PNG|GIF|JPG|JPEG|DWG|dwg|CLIP|clip|PSD|psd|pdf|PDF|pptx|PPTX)";

	return ft.matches(regex);

    }

    /**
     * 基本的な画像形式であるか?
     *
     * @param ft
     * @return 基本的な画像形式の場合true
     */
    public static boolean isBasicImageFile(final String ft) {
	if (ft == null) {
	    return false;
	}
	// Uses the same case rules as isImageFile, limited to png, gif, jpg, jpeg and bmp.
	final String regex = ".*\\.(png|gif|jpg|jpeg|bmp|BMP|PNG|GIF|JPG|JPEG)";

	return ft.matches(regex);
    }

    /**
     * 画像ファイルの幅・高さを取得する
     *
     * @param ft
     *            画像ファイルへのパス
     * @return 画像の幅・高さ
     */
    public static Dimension getImageDimension(final String ft) {
	Dimension d = null;
	try {
	    // ImageIO.read returns null when no installed reader recognises the file, and a missing
	    // file raises IOException; both cases give null.
	    final BufferedImage img = ImageIO.read(new File(ft));
	    if (img == null) {
		return null;
	    }
	    d = new Dimension(img.getWidth(), img.getHeight());
	} catch (final IOException e) {
	    e.printStackTrace();
	}
	return d;
    }

    /**
     * サポート対象のファイル形式かどうかを判断
     *
     * @param ext
     *            拡張子
     * @param isAcceptableMm
     *            mmを対象に含めるか
     * @return サポート対象の場合true
     */
    public static boolean isSupportedFileType(final String ext,
	    final boolean isAcceptableMm) {
	// ext is an extension without its dot, compared ignoring case: "TVM" and "s4s" pass, and "mm"
	// passes only when isAcceptableMm is true.
	if (ext == null) {
	    return false;
	}

	// if flg true and file ext is mm
	else if (isAcceptableMm && ext.equalsIgnoreCase("mm")) {
	    return true;
	}
	return (ext.equalsIgnoreCase("tvm") || ext.equalsIgnoreCase("s4s"));
    }

    /**
     * ファイル名に使えない文字を"_"に置換する
     *
     * @param filename
     * @return 置換結果
     */
    public static String sanitizeFileName(final String filename) {
	if (filename == null) {
	    return null;
	}
	// Each of / | : , . ; * ? < > becomes "_", dots included, so "a.b:c" becomes "a_b_c".
	return filename.replaceAll(
		"[/|:|\\||,|.|;|\\*|\\?|\\<|\\>]", "_");
    }

    /**
     * 拡張子がない場合は引数transTextを拡張子として付与
     *
     * @param fullFt
     * @param transText
     * @return 結果のパス
     */
    public static String appendExtensionIfMissing(String fullFt,
	    final String transText) {
	if (fullFt == null) {
	    return fullFt;
	}
	// getExtension decides what counts as an extension, so "report" with "txt" becomes
	// "report.txt". "file." has an empty, non-null extension and is left alone.
	String ext = getExtension(fullFt);
	if (ext == null) {
	    fullFt = fullFt + "." + transText;
	}
	return fullFt;
    }

    /**
     * ネットワークパス("\\"または"//"始まり)かどうかを判定
     *
     * @param ft
     * @return ネットワークパスの場合true
     */
    private static boolean isNetworkPath(final String ft) {
	// Both "\\host" and "//host" count here, unlike isUncPath.
	if (ft == null) {
	    return false;
	} else if (ft.startsWith("\\\\") || ft.startsWith("//")) {
	    return true;
	}
	return false;
    }

    /**
     * ネットワークパスのホスト部分を取得
     *
     * @param ft
     * @return ホスト部分、取得できない場合はnull
     */
    private static String getNetworkHost(final String ft) {
	if (ft == null) {
	    return null;
	}
	final String baseFt = toForwardSlashes(ft);
	if (isNetworkPath(baseFt)) {
	    // After conversion to "/", "//host/share/x" splits into ["", "", host, share, x], so index
	    // 2 is the host. "//" alone splits into an empty array and gives null. Each element is
	    // also printed to standard output.
	    final String[] fileArray = baseFt.split("/");
	    for (final String element : fileArray) {
		System.out.println(element);
	    }
	    if ((fileArray.length > 2) && (fileArray[2] != null)) {
		return fileArray[2];
	    }
	}
	return null;
    }
}
