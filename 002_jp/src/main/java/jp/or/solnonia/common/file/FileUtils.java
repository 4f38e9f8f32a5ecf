/*
 * Static helpers that treat paths as plain strings with slash separators, plus thin wrappers over
 * java.io, java.nio and ImageIO for file operations. normalizePath turns backslashes into slashes,
 * adds a trailing separator when the path already contains one and collapses doubled slashes.
 * splitPath, makeDirs, combinePath and getRelativePath build on it to break paths into segments
 * and rebuild them. Name helpers pull the last segment, extension or '#' fragment from a path or
 * URL string, and the predicates recognise absolute, drive-letter and UNC forms. Many methods
 * report trouble as null, false or -1 instead of throwing, while copyFile and writeUtf8File throw
 * IOException types.
 */
package jp.or.solnonia.common.file;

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
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;

/**
 * ファイル処理を補助するユーティリティ・クラス。
 * 当初ディレクトリ,ファイルをまとめて便宜上同義として扱っている。
 * 区切り文字は常にUNIX形式（/）である。
 */
public final class FileUtils {
    /**
     * Matches a whole string that ends in a parenthesised number and captures the digits, so
     * "name(12)" yields group 1 = "12", while "name(12).txt" does not match.
     */
    private static final Pattern Filters = Pattern.compile("^.*\\((\\d+)\\)$");       // 末尾の (数字) を抜き出す正規表現

    /**
     * 直近の親ディレクトリを取得
     * @return	正規化後のカレントディレクトリの親パス
     */
    public static String getParentOfWorkingDir() {
        // The parent of the absolute form of "." is the working directory itself: a working
        // directory /home/app gives /home/app/., whose parent is /home/app, returned as /home/app/
        // after normalizing.
        String workPath = new java.io.File(".").getAbsoluteFile().getParentFile().getAbsolutePath();
        return FileUtils.normalizePath(workPath);
    }

    /**
     * ファイルの存在チェック
     * @param filename 絶対パス
     * @return			存在すればtrue
     */
    public static boolean exists2(String filename) {
        if (filename == null) {
            return false;
        }
        java.io.File file = new java.io.File(filename);
        return file.exists();
    }

    /**
     * ディレクトリを再帰的に作成
     * @param path	ディレクトリへの絶対パス
     * @return		成否(true/false)
     */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        // splitPath drops the leading slash and the trailing one added by normalizing, so "/a/b"
        // gives [a, b].
        String[] arPaths = FileUtils.splitPath(path);
        // Starting from an empty string makes the first join produce "/a" for a slash-rooted path.
        // Starting from null makes the first segment stand alone, so "C:/x" builds "C:" and then
        // "C:/x", and a relative path is built under the working directory.
        String mk_path = FileUtils.normalizePath(path).startsWith("/") ? "" : null;
        AppEnvironment.logDebugAt("pathlen=" + arPaths.length, 1);
        // Each prefix is rebuilt with a leading slash only when the path has one, and created only when absent.
        // Existing ancestors are skipped, and the first failed mkdir stops the walk with false.
        for (String pathitem : arPaths) {
            mk_path = (mk_path == null) ? pathitem : mk_path + "/" + pathitem;
            if (FileUtils.exists2(mk_path) == false) {
                AppEnvironment.logDebugAt("Create dir=" + mk_path, 1);
                java.io.File dir = new java.io.File(mk_path);
                // File.mkdir creates only one level, which is why the prefixes are walked from the
                // root down, so each parent exists before its child is made.
                if (dir.mkdir() == false) {
                    AppEnvironment.logDebugAt("ディレクトリ作成に失敗=[" + mk_path + "] in [" + path + "]", 1);
                    return false;
                }
            }
        }
        return true;
    }

    /*--------------------------
     * 以下ワード文字列操作関連
     --------------------------*/

    /**
     * パスに末尾区切り文字を追加（未指定の場合のみ）
     * @param path	正規化対象パス
     * @return		正規化後のパス
     */
    private static String ensureTrailingSeparator(String path) {
        // Null becomes an empty string rather than null, and normalizePath passes that on.
        if (path == null) {
            return "";
        }
        if (path.endsWith("/") || path.endsWith("\\")) {
            // すでに末尾に区切り文字を検出
            return path;
        }
        // 区切り文字コードの位置を検出
        int pos1 = path.lastIndexOf("/", path.length());
        int pos2 = path.lastIndexOf("\\", path.length());

        // Searching from the length covers the whole string, so pos1 and pos2 are the last
        // positions of each separator. A slash wins whenever one appears, so "C:\dir/sub" gets
        // "/". A name with no separator at all, such as "file.txt", is returned without one.
        if (pos1 != -1) {
            // スラッシュ終端と見なす
            path += "/";
        } else if (pos2 != -1) {
            // バックスラッシュ終端と見なす
            path += "\\";
        }
        return path;
    }

    /**
     * ファイルの拡張子を抜き出します
     * @param filepath use relative-path
     * @return 拡張子
     */
    public static String getExtension(String filepath) {
        if (filepath == null) {
            return null;
        }
        // Lowercasing first means "A.TXT" and "a.txt" both give "txt".
        filepath = filepath.toLowerCase();
        int pos1 = filepath.lastIndexOf(".");
        String ext = null;
        if (pos1 >= 0) {
            // Everything after the last dot is taken, so "a.tar.gz" gives "gz".
            ext = filepath.substring(pos1 + 1, filepath.length());
            // "#","?" 以降のアンカー文字列等を除外
            ext = ext.replaceFirst("(#|\\?).*?$", "");
            // 「ピリオドだけ」という場合を除外
            if (filepath.length() == ext.length() + 1) {
                // Reached when the last dot is the first character and nothing was trimmed, so "."
                // and ".bashrc" give null, whereas "x." gives an empty string.
                ext = null;
            }
        }
        return ext;
    }

    /**
     * ファイルの拡張子を除いたパスを取得します。
     * @param filepath filepath relative-path or full-url-path
     * @return path without extension
     */
    public static String removeExtension(String filepath) {
        if (filepath == null) {
            return null;
        }

        int pos = filepath.lastIndexOf('.');
        // A dot before the last slash or backslash belongs to a directory name, so "dir.v1/file"
        // is returned unchanged while "a/b.txt" becomes "a/b".
        if (pos == -1 || pos < Math.max(filepath.lastIndexOf('/'), filepath.lastIndexOf('\\'))) {
            return filepath;
        }

        return filepath.substring(0, pos);
    }

    /**
     * ファイルの名前部分（拡張子を含まずパス情報を含まない）を抜き出します。
     * @param filepath filepath use any Url or AbsolutePath
     * @return filename without ext, without parent-path
     */
    public static String getBaseNameWithoutExtension(String filepath) {
        if (filepath == null) {
            return null;
        }
        // The extension is cut while the full path is still present, so dots in directory names
        // are not touched. getFileName then drops the directories: "/x/y.tar.gz" becomes
        // "/x/y.tar" and then "y.tar".
        String filepathWithoutExt = FileUtils.removeExtension(filepath);

        AppEnvironment.logDebugAt("filepathWithoutExt:", 1);

        return getFileName(filepathWithoutExt);
    }

    /**
     * パスを正規化する
     * すなわち区切り文字をUNIX式（スラッシュ）に変換し末尾区切り文字を補完します
     * @param path	正規化対象パス（UNIX又はWindowsベースの形式を許容）
     * @return		正規化後のパス
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        // The trailing separator is added before backslashes are converted so that a Windows path
        // is recognised: "C:\a\b" becomes "C:\a\b\" and then "C:/a/b/".
        String strPath = ensureTrailingSeparator(path);
        strPath = strPath.replace("\\", "/");
        return strPath.replaceAll("//", "/");
    }

    /**
     * バックスラッシュ区切りをスラッシュ区切りに変換します。
     */
    public static String toUnixSeparators(String path) {
        if (path == null) {
            return "";
        }
        return path.replace("\\", "/");
    }

    /**
     * パスの文字列を配列に分解します。
     * @param path	分割対象のパス
     * @return		文字列を(/)セパレータで分割した配列
     */
    public static String[] splitPath(String path) {
        String nmlPath = normalizePath(path);
        // A slash-rooted path that normalizes to just "/" has no segments and yields null, which
        // combinePath and getRelativePath check on their base path. An empty or null input
        // normalizes to an empty string and splits into one empty segment.
        if (nmlPath.startsWith("/")) {
            // Linux Absolute Path
            if (nmlPath.length() < 2) {
                // invalid root path
                return null;
            }
            // Removing the root slash keeps the first element from being empty: "/a/b/" becomes
            // "a/b/" and splits into [a, b], since String.split drops trailing empty strings.
            nmlPath = nmlPath.substring(1, nmlPath.length());
        } else if (hasDriveLetter(nmlPath) == true) {
            // MS Window Absolute Path
        }

        // Drive-letter paths are split as they are, so "C:/a" gives [C:, a] and the drive stays
        // the first segment.
        return nmlPath.split("/");
    }

    /**
     * ファイルのファイルサイズを取得
     * @param filename
     * @return
     */
    public static long getFileLength(String filename) {
        java.io.File file = new java.io.File(filename);
        // File.length returns 0 for a missing file, so 0 does not tell an empty file from an
        // absent one.
        return file.length();
    }

    /**
     * 文字列末尾の#アンカーを取得（有効なもののみ）
     * @param path(File|URL)
     * @return	アンカーの文字列（取得されなかった場合null）
     */
    public static String getFragment(String path) {
        if (path == null) {
            return null;
        }
        // The last '#' is used and the rest is returned as is, so "a#b#c" gives "c" and "a#" gives
        // an empty string. A path with no '#' gives null.
        int pos = path.lastIndexOf("#");
        if ((pos != -1) && (path.length() > pos)) {
            return path.substring(pos + 1);
        }
        return null;
    }

    /**
     * Strip off appendix like #(0)
     * @param path
     * @return
     */
    public static String stripFragment(String path) {
        if (path == null) {
            return null;
        }
        // Cutting at the last '#' keeps any earlier ones, so "a#b#c" becomes "a#b".
        int pos = path.lastIndexOf("#");
        if (pos != -1) {
            return path.substring(0, pos);
        }
        return path;
    }

    /**
     * パスに含まれるファイル名を抜き出します。
     * @param path
     * @return ファイル名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        path = toUnixSeparators(path);
        // The first '#' or '?' and everything after it are removed, so "a/b.html?x=1#top" becomes
        // "a/b.html".
        String cleaned = path.replaceFirst("(#|\\?).*?$", "");	// "#","?" 以降のアンカー文字列等を除外
        // String.split drops trailing empty strings, so "a/b/" yields "b", and a lone "/" yields
        // no parts and therefore the empty-string result.
        String[] arParts = cleaned.split("/");
        int ln = arParts.length;
        if (ln == 0) {
            return "";
        } else if (ln <= 0) {
            return arParts[-1];
        } else {
            return arParts[ln - 1];
        }
    }

    /**
     * Get last path segment.
     * http://localdomain/path/to/resource.html -> resource.html
     * Result is not URL-Decoded
     * @param path
     * @return
     */
    public static String getLastPathSegment(String path) {
        if (path == null) {
            return "";
        }
        path = FileUtils.toUnixSeparators(path);
        String[] arParts = path.split("/");
        int ln = arParts.length;
        if (ln == 0) {
            return "";
        } else if (ln <= 0) {
            return arParts[-1];
        } else {
            return arParts[ln - 1];
        }
    }

    /**
     * 親ドキュメントを検出
     * @param childPath
     * @return 親ドキュメントのパス（正規化済み）
     */
    public static String getParentPath(String childPath) {
        if (childPath == null) {
            return "";
        }
        childPath = FileUtils.toUnixSeparators(childPath);
        boolean isRootLeading = false;
        if (childPath.startsWith("/")) {
            isRootLeading = true;
        }
        // Every part but the last is rejoined with '/'. "/a/b/c.txt" splits into ["", a, b, c.txt]
        // and rebuilds as "/a/b/". For "/a/b/" the trailing empty part is dropped by split, so the
        // result is "/a/". A bare name gives an empty string.
        String[] parts = childPath.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            sb.append(parts[i]);
            sb.append('/');
        }
        if (isRootLeading) {
            // The leading empty part has already contributed a slash, so this insert gives
            // "//a/b/", which normalizePath collapses back to "/a/b/".
            sb.insert(0, '/');
        }
        return FileUtils.normalizePath(sb.toString());
    }

    /*--------------------
     * 以下 ブール値判定関連
     --------------------*/

    // Raw UNC Path ( \\ ) is detected.
    private static boolean isUncPath(String path) {
        if ((path == null) || path.equals("") || (path.length() < 2)) {
            return false;
        }
        // Only two raw backslashes count. A slash-form "//server" is not a UNC path here, though
        // isAbsolutePath still accepts it because it starts with '/'.
        if (path.startsWith("\\\\")) {
            return true;
        }
        return false;
    }

    /**
     * Windowsドライブ文字の検出（パスの最上位文字がドライブを示す文字か判定）
     * @param path	検証対象パス（Windowsの場合 c:\から始まるようなパス
     * @return		ドライブ文字なければfalse
     */
    private static boolean hasDriveLetter(String path) {
        if ((path == null) || path.equals("") || (path.length() < 2)) {
            return false;
        }
        // Only an ASCII letter followed by ':' at index 1 qualifies, and nothing is required after
        // the colon, so "c:", "Z:\x" and "c:rel" all pass.
        if (path.charAt(1) == ':') {
            char drive = path.charAt(0);
            if ((((drive >= 'a') && (drive <= 'z'))
                    || ((drive >= 'A') && (drive <= 'Z')))) {
                return true;
            }
        }
        return false;
    }

    /**
     * ファイル・コピー
     * @param source
     * @param dest
     * @throws IOException
     */
    public static void copyFile(String source, String dest) throws IOException {

        // try-with-resources closes both channels even if the transfer throws. Opening the output
        // stream creates dest or truncates an existing file.
        try (FileChannel in = new FileInputStream(source).getChannel();
                FileChannel out = new FileOutputStream(dest).getChannel()) {

            // A single transferFrom starting at position 0 asks for the source's size as measured
            // at this moment.
            out.transferFrom(in, 0, in.size());

        }
    }

    /**
     * ファイル削除
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        java.io.File fileItr = new java.io.File(filePath);
        boolean deleted = false;
        try {
            // File.delete returns false for a missing file or a non-empty directory, and a
            // SecurityException is also turned into false.
            deleted = fileItr.delete();     // ファイルを削除
        } catch (SecurityException e) {

        }
        return deleted;
    }

    /**
     * Read First Line from the String File.
     * @param filePath
     * @param encoding
     * @return
     */
    public static String readFirstLine(String filePath, String encoding) {
        FileInputStream srcfile = null;
        try {
            File file = new File(filePath);
            srcfile = new FileInputStream(file);
            InputStreamReader filein = new InputStreamReader(srcfile, encoding);
            BufferedReader fileread = new BufferedReader(filein);
            // readLine returns null for an empty file, so null means either an empty file or a
            // failure that was only logged.
            String str = fileread.readLine();
            fileread.close();
            return str;
        } catch (FileNotFoundException fe) {
            AppEnvironment.logDebugAt(fe.toString(), 1);
            return null;
        } catch (IOException ex) {
            AppEnvironment.logDebugAt(ex.toString(), 1);
            return null;
        } finally {
            // The underlying stream is closed again here so that it is also released on the error
            // paths. Closing an already closed stream has no effect.
            if (srcfile != null) {
                try {
                    srcfile.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * Readfile content as UTF-8 Encoding
     * @param filePath
     * @return
     */
    public static String readUtf8File(String filePath) {
        // Returns null when the file cannot be opened or read.
        return readFileText(filePath, "UTF-8");
    }

    private static String readFileText(String filePath, String encoding) {
        FileInputStream srcfile = null;
        try {
            File file = new File(filePath);
            srcfile = new FileInputStream(file);
            InputStreamReader filein = new InputStreamReader(srcfile, encoding);
            BufferedReader fileread = new BufferedReader(filein);

            StringBuilder builder = new StringBuilder();

            String str;
            boolean firstLine = true;
            // readLine removes line terminators and the lines are rejoined with \n. So "a\r\nb\n"
            // comes back as "a\nb": CRLF becomes LF and the final newline is dropped. An empty
            // file gives an empty string.
            while ((str = fileread.readLine()) != null) {
                if (firstLine) {
                    builder.append(str);
                    firstLine = false;
                } else {
                    builder.append("\n" + str);
                }
            }
            fileread.close();
            return builder.toString();
        } catch (FileNotFoundException fe) {
            AppEnvironment.logDebugAt(fe.toString(), 1);
            // With no finally block, each failure path closes the stream itself before returning
            // null.
            if (srcfile != null) {
                try {
                    srcfile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        } catch (IOException ex) {
            AppEnvironment.logDebugAt(ex.toString(), 1);
            if (srcfile != null) {
                try {
                    srcfile.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Wriet utf-8 content to file.
     * @param filePath
     * @param content
     * @throws FileNotFoundException
     */
    public static void writeUtf8File(String filePath, String content) throws FileNotFoundException {
        byte[] contentInBytes = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run in
            // practice.
            contentInBytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Opening the stream creates or truncates the file. It throws FileNotFoundException
        // itself, before the try below, when the path cannot be opened.
        FileOutputStream writer = new FileOutputStream(new File(filePath));
        try {
            writer.write(contentInBytes);
            writer.flush();

        } catch (IOException ex) {
            ex.printStackTrace();
            // A write failure is rethrown as FileNotFoundException carrying the original
            // IOException as its cause, so callers handle one exception type from this method.
            FileNotFoundException fe = new FileNotFoundException(filePath);
            fe.initCause(ex);
            throw fe;
        } finally {
            try {
                writer.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }

    }

    /**
     * ディレクトリか否かを判定
     * @param filename	ファイル名（フルパスでも相対パスでもよい）
     * @return			指定したファイルがディレクトリならtrue
     */
    public static boolean isDirectory2(String filename) {
        if (filename == null) {
            return false;
        }
        java.io.File file = new java.io.File(filename);
        return file.isDirectory();
    }

    /**
     * 相対・絶対パスに応じたパスを取得します。
     * @param basePath 基準パス
     * @param targetPath 相対又は絶対パス
     * @return 絶対パスを返す。渡されたtargetpathがすでに絶対パスならばそのまま
     */
    public static String resolvePath(String basePath, String targetPath) {
        if ((basePath == null) || (targetPath == null)) {
            return null;
        }
        // A relative base gives null, since the result could not be made absolute.
        if (isAbsolutePath(basePath) == false) {
            return null;
        }
        String absPath;
        // An absolute target is returned as given, not normalized. Only a relative one is joined
        // onto the base, for example "/srv/app/" with "img/a.png".
        if (isAbsolutePath(targetPath)) {
            absPath = targetPath;
        } else {
            absPath = FileUtils.combinePath(basePath, targetPath);
        }

        return absPath;
    }

    /**
     * 相対パスを絶対パスに展開合成します。
     * @param basePath 基準パス（必ず絶対パスでなければならない）
     * @param childPath 相対パス
     * @return 絶対パスたる合成パスが返る。
     */
    public static String combinePath(String basePath, String childPath) {
        if ((basePath == null) || (childPath == null)) {
            return null;
        }
        DebugStack dst = new DebugStack();
        // The base is split into segments. A bare "/" base splits to null and ends the method with
        // null.
        String[] arForm = FileUtils.splitPath(basePath);		// 絶対パス
        if (arForm == null) {
            // invalid basePath
            return null;
        }
        for (int i = 0; i < arForm.length; i++) {
            dst.push(arForm[i]);
        }

        arForm = FileUtils.splitPath(childPath);				// 相対パス
        for (int i = 0; i < arForm.length; i++) {
            String item = arForm[i];
            // ".." pops the last segment and "." is skipped, so "/a/b/" plus "../c" leaves the
            // stack holding a and c.
            if (item.equals("..")) {
                dst.pop();
            } else if (item.equals(".")) {
                continue;
            }
            else {
                dst.push(item);
            }
        }

        // splitPath removed the root, so the leading form is put back below. "//" or a raw
        // backslash pair becomes "//", and a single slash becomes "/". Drive-letter bases need
        // nothing, because "C:" is still the first segment.
        String newPath = dst.describe();
        // 基準パスの先頭区切りを復元
        if (basePath.startsWith("//") || basePath.startsWith("\\\\")) {
            newPath = "//" + newPath;
        } else if (basePath.startsWith("/")) {
            newPath = "/" + newPath;
        }
        return newPath;
    }

    /**
     * パスに含まれるプロトコル名を取得
     * @param path
     * @return	プロトコル、プロトコル名が含まれなければnull
     */
    public static String getProtocol(String path) {
        if (path == null) {
            return null;
        }
        int pos = path.indexOf("://");
        if (pos == -1) {
            return null;
        }
        String protocol = path.substring(0, pos);
        return TextUtils.trimLeadingWhitespace(protocol);
    }

    /**
     * 絶対パスの書式か否かを検出します。
     * @param path
     * @return 絶対パスならtrue
     */
    public static boolean isAbsolutePath(String path) {
        if (path == null) {
            return false;
        }
        path = path.replace("file:///", "");
        if (path.startsWith("/")
                || hasDriveLetter(path)
                || isUncPath(path)) {
            return true;
        }
        return false;
    }

    /**
     * 比較２パス間の相対パスを抜き出します。
     * @param basePath 基準パス（必ず絶対パスでなければならない）
     * @param comparePath 相対パス
     * @return basePathから見た比較パスの相対パスが返る。
     */
    public static String getRelativePath(String basePath, String comparePath) {
        DebugStack dst = new DebugStack();
        // Both paths are split into segments. A bare "/" base returns comparePath unchanged.
        String[] arForm = FileUtils.splitPath(basePath);		// ベース絶対パス
        if (arForm == null) {
            // invalid basePath
            return comparePath;
        }
        String[] arComp = FileUtils.splitPath(comparePath);
        // 別ルートドライブなら変化なし＝絶対パスを返す
        if (hasDriveLetter(arForm[0]) && hasDriveLetter(arComp[0])){	// これも絶対パス（相対はこない意味）
            // When both first segments are drive letters and they differ, no relative path exists,
            // so the compared path is returned with only its separators converted to slashes.
            if (arForm[0].equals(arComp[0]) == false) {
                AppEnvironment.logDebugAt("Base: " + basePath + " and Target: " + comparePath + " have differ Drive Char on each path. ",1);
                AppEnvironment.logDebugAt("So stopped getting relative-path and will return absolute-path.",1);
                return FileUtils.toUnixSeparators(comparePath);
            }
        }

        int matchcount = 0;
        boolean draw = false;
        // Segments are compared pairwise from the start until the first difference. From there on,
        // draw stays true and every remaining compared segment is pushed. Base "/a/b/" and compare
        // "/a/c/d.txt" give [a, b] and [a, c, d.txt]: one match, then c and d.txt are pushed.
        for (int i = 0; i < arComp.length; i++) {
            String curItem = arComp[i];
            String to = null;
            if (i < arForm.length) {
                to = arForm[i];
            }
            if ((draw == false) && (to != null) && curItem.equals(to)) {
                matchcount++;
            } else {
                draw = true;
            }
            if (draw) {
                dst.push(curItem);
            }
        }
        String newPath = dst.describe();

        // The number of "../" steps is the count of unmatched base segments. In the example, 2 - 1
        // gives one "../" ahead of c and d.txt. When the base has more segments than the compared
        // path, this applies even with no match.
        int to = 0;
        if (arForm.length > arComp.length) {
            to = arForm.length - matchcount;
        } else if (matchcount != 0) {
            to = arForm.length - matchcount;
        }
        if (to > 0) {
            String strTo = "";
            for (int i = 0; i < to; i++) {
                strTo += "../";
            }
            newPath = strTo + newPath;
        }

        // With no common first segment and a base no longer than the compared path, the compared
        // path is returned as is, only with slashes.
        if ((to == 0) && (matchcount == 0)) {
            return FileUtils.toUnixSeparators(comparePath);
        }

        return newPath;
    }

    /**
     * URL形式としてのファイルパス表記法に変換
     * @param path
     * @return 接頭辞file://を取得
     */
    public static String toFileUrl(String path) {
        if (isAbsolutePath(path) && (path != null)) {
            if (HtmlFileProcessor.isAbsoluteUrl(path) || path.startsWith("file:///")) {
                // Dont modify uri
                AppEnvironment.logDebugAt("No mod for abs-path",1);
            } else {
                path = "file:///" + path;
                AppEnvironment.logDebugAt("insert resoure type 'file:' for abs-path",1);
            }
        }
        return path;
    }

    /**
     * ファイル作成日を取得。
     * @param path
     * @return 取得できなければ -1
     */
    public synchronized static long getCreationTime(String path) {
        // Like getLastModified and setLastModified2, this method is synchronized on the FileUtils
        // class, so these three run one at a time across threads.
        java.io.File file = new java.io.File(path);
        BasicFileAttributes basicAttrs = null;
        try {
            Path filePath = file.toPath();
            // readAttributes throws for a missing or unreadable file; the stack trace is printed
            // and -1 is returned.
            basicAttrs = Files.readAttributes(filePath, BasicFileAttributes.class);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (basicAttrs != null) {
            FileTime create = basicAttrs.creationTime();
            if (create != null) {
                return create.toMillis();
            }
        }
        return -1;
    }
    
    /**
     * ファイル最終更新日を取得
     * @param filePath
     * @return
     */
    public synchronized static long getLastModified(String filePath) {
        java.io.File file = new java.io.File(filePath);
        // File.lastModified returns 0 when the file does not exist or its time cannot be read.
        return file.lastModified();
    }

    /**
     * Set LastModified 
     * @param filePath
     * @param millis
     * @return
     */
    public synchronized static boolean setLastModified2(String filePath, long millis) {
        java.io.File file = new java.io.File(filePath);
        // File.setLastModified reports failure as false rather than throwing, and a negative time
        // makes it throw IllegalArgumentException.
        return file.setLastModified(millis);
    }

    /**
     * Is Image file.
     * @return 処理対象ならtrue
     */
    public static boolean isImageFile(String path) {
        if(path == null) {
            return false;
        }
        // String.matches needs the whole string to match, so a trailing query such as "a.png?x=1"
        // fails. Only the listed spellings count, so "Photo.Jpg" is not accepted.
        boolean success = path.matches(".*\\.(png|gif|jpg|jpeg|bmp|BMP|PNG|GIF|JPG|JPEG|DWG|dwg/*|OCI|oci)");
        return success;
    }

    /**
     * 画像ファイルから画像ピクセル幅、画像ピクセル高さを取得
     * @param path 画像ファイルのパス
     * @return 画像ピクセル幅、画像ピクセル高さ（読み込めなければnull）
     */
    public static Dimension getImageDimension(String path) {
        Dimension dimention = null;
        try {
            // ImageIO.read returns null when no registered reader handles the file, and a missing
            // file raises IOException. Both leave the result null.
            BufferedImage bimg = ImageIO.read(new java.io.File(path));
            if (bimg != null) {
                dimention = new Dimension(bimg.getWidth(), bimg.getHeight());
            }
        } 
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return dimention;
    }

    /**
     * 拡張子が処理対象フォーマットに対応するか
     * @param extension 拡張子
     * @param supported_mindmanager 対応有りならtrue
     */
    public static boolean isSupportedFormat(String extension, boolean supported_mindmanager) {
        if (extension == null) { return false; }
        boolean	supported;
        // "mm", in any case, is accepted only when the caller passes true. "tvm" and "s4s" are
        // accepted in any case regardless of the flag.
        if (extension.equalsIgnoreCase("tvm") || extension.equalsIgnoreCase("s4s")) {
            supported = true;
        } else if (supported_mindmanager && extension.equalsIgnoreCase("mm")) {
            // MindManager format
            supported = true;
        } else {
            supported = false;	// Not Supported
        }
        return supported;
    }

    /**
     * InValid char is displaced char '_'.
     * @param name
     * @return
     */
    public static String sanitizeFileName(String name) {
        if(name == null) {
            return null;
        }
        // Inside the brackets '|' is literal, so each '/', '|', ':', ',', '.', ';', '*', '?', '<'
        // and '>' becomes '_'. The dot is included, so "report.txt" becomes "report_txt", while
        // backslashes and quotes are kept.
        return name.replaceAll("[/|:|\\||,|.|;|\\*|\\?|\\<|\\>]", "_");
    }

    /**
     * Insert file name extension avoiding double dotting '.'.
     * @param filename
     * @param extension
     * @return
     */
    public static String addExtensionIfMissing(String filename, String extension) {
        if(filename == null) {
            return null;
        }
        // getExtension decides whether anything is added. "a" with "txt" becomes "a.txt". "name."
        // has an empty extension and is left as is. ".bashrc" counts as having none and becomes
        // ".bashrc.txt". The extension is passed without its dot.
        if (FileUtils.getExtension(filename) == null) {
            filename += "." + extension;
        }
        return filename;
    }
}
