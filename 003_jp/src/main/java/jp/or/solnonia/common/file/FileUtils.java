/*
 * Static helpers that treat paths as plain strings, plus thin wrappers over java.io and java.nio
 * for reading, writing, copying, deleting and timestamping files. The string helpers turn
 * backslashes into forward slashes, and normalizePath also adds a trailing separator and collapses
 * doubled slashes. splitPath builds on normalizePath, and mkdirs, joinPath and relativize work on
 * the token arrays it returns. resolvePath, isAbsolute and toFileUri decide by the path's leading
 * form: a "/", a drive letter with a colon, or a leading double backslash. The three timestamp
 * methods are static synchronized, so they share the class lock.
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
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;

/**
 * @brief ファイル操作に関するメンバーを集配信
 * 
 */
public final class FileUtils {
    /** example: "AFile(100).gif" という形式のファイル名から()内の数字を抽出する。 */
    private static final Pattern index_pattern = Pattern.compile("^.*\\((\\d+)\\)$");

    public static String getCurrentDir() {
        // new File(".") made absolute is the working directory followed by ".", so its parent is
        // the working directory itself; normalizePath then gives it forward slashes and a trailing
        // "/".
        File file = new File(".").getAbsoluteFile().getParentFile();
        String ret = file.getAbsolutePath();
        file = null;
        return normalizePath(ret);
    }

    /**
     * @param filename ファイル名
     * @note 絶対パス、相対パスに対応。
     */
    public static boolean exists(String filename) {
        if (filename == null) {
            return false;
        }
        File file = new File(filename);
        return file.exists();
    }

    /**
     * ディレクトリ作成
     * 
     * @param strDir ディレクトリ名
     * @return true 正常 :false 異常
     */
    public static boolean mkdirs(String strDir) {
        if (strDir == null) {
            return false;
        }
        // １つずつmakedir を実行する。
        String[] token = splitPath(strDir);

        StringBuilder buildPath = new StringBuilder();
        buildPath.append("");
        AppEnv.logAtLevel("pathlen=" + token.length, 1);
        // Each level is joined in turn, with a leading "/" only when the path starts at the root,
        // and created only if it is missing, so existing levels are skipped. The first failing
        // mkdir returns false and leaves the levels already made in place.
        for (String path_element : token) {
            // For "/x/y" the built paths are "/x" then "/x/y"; for "C:\a\b" they are "C:", "C:/a"
            // and "C:/a/b", so the drive-only level is checked first.
            if (buildPath.length() > 0 || toSlashes(strDir).startsWith("/")) {
                buildPath.append("/");
            }
            buildPath.append(path_element);
            String path = buildPath.toString();
            if (exists(path) == false) {
                AppEnv.logAtLevel("Create dir=" + path, 1);
                File dir = new File(path);
                boolean ret = dir.mkdir();
                if (ret == false) {
                    AppEnv.logAtLevel("ディレクトリ作成に失敗=[" + path + "] in [" + strDir + "]", 1);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @brief 末尾にパスセパレータ(もし必要なら)を付加し、返す。
     * @attention null 引数の場合は ""を返す。
     * @param path 対象パス
     * @return パス文字列
     */
    private static String addTrailingSeparator(String path) {
        // nullの場合の戻り値をそろえる。
        if (path == null) {
            // Null maps to "" so that normalizePath can chain replace calls on the result without
            // its own null check.
            return "";
        }
        // 既にパスセパレータが末尾にあるなら、何もせずに抜ける。
        if (path.endsWith("/") || path.endsWith("\\")) {
            return path;
            // パス中に / が含まれるなら、/を追加
        } else if (path.lastIndexOf("/", path.length()) != -1) {
            return path + "/";
            // パス中に \ が含まれるなら、同じパス区切りを追加
        } else if (path.lastIndexOf("\\", path.length()) != -1) {
            return path + "\\";
        }
        // 上記以外の場合は、何もせずに返す。
        return path;
    }


    /***
     * ファイル拡張子を取り出す
     * 
     * @param str 対象ファイルパス
     * @return 変換した文字列 (*大文字の場合に小文字化*)
     */
    public static String getExtension(String str) {
        if (str == null) {
            return null;
        }
        String ret = null;
        // Lowercasing happens before the search, so every extension returned is lower case, e.g.
        // "Img.PNG" gives "png".
        str = str.toLowerCase();
        int last_index = str.lastIndexOf(".");
        if (last_index >= 0) {
            ret = str.substring(last_index + 1, str.length());
            // フラグメント(#)やクエリ(?)以降を除去する
            ret = ret.replaceFirst("(#|\\?).*?$", "");
            // ディレクトリ名中のドットは拡張子とみなさない
            if (ret.contains("/") || ret.contains("\\")) {
                return null;
            }
            // 文字列全体が "." + 拡張子のみの場合は拡張子とみなさない
            if (str.length() == ret.length() + 1) {
                return null;
            }
        }
        return ret;
    }


    /**
     * ファイルパスから、拡張子を除いたパス名を返す。
     * 
     * @param filename 対象ファイル名
     * @return 拡張子を除いたファイル名
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        String ret;
        int last_index = filename.lastIndexOf('.');
        // A dot before the last separator of either kind belongs to a directory, so "a.d/file" is
        // returned whole while "a/b.txt" gives "a/b"; ".bashrc" becomes "".
        if (last_index == -1 || last_index < Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'))) {
            ret = filename;
        } else {
            ret = filename.substring(0, last_index);
        }
        return ret;
    }

    /**
     * @brief ファイル名まで(親ディレクトリ除く)から拡張子を省き、返す
     * @param filepath ファイルパス
     * @return 拡張子を除いたファイル名
     */
    public static String getPathWithoutExtension(String filepath) {
        if (filepath == null) {
            return null;
        }
        // Example: "dir/name.txt" becomes "dir/name" here and then "name" after getFileName, which
        // also cuts any "#" or "?" part.
        String ret = removeExtension(filepath);
        AppEnv.logAtLevel("filepathWithoutExt:", 1);
        ret = getFileName(ret);
        return ret;
    }

    /**
     * 指定したパス文字列を正規化する。
     * 
     * @param path 対象パス文字列
     * @return 正規化したパス文字列
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        // \を/に変更
        String resultpath = addTrailingSeparator(path).replace("\\", "/");
        // 連続する // を / に置換する。
        resultpath = resultpath.replaceAll("//", "/");
        return resultpath;
    }

    public static String toSlashes(String inputPath) {
        if (inputPath == null) {
            return "";
        }
        return inputPath.replace("\\", "/");
    }

    /**
     * パス文字列を分解し、1次元配列に格納して返す
     * 
     * @param path パス文字列
     * @return 分解した文字列の配列
     */
    public static String[] splitPath(String path) {
        String inpath = normalizePath(path);
        // normalizePath adds a trailing "/" whenever the path has a separator, and String.split
        // drops trailing empty strings, so "/a/b" gives "a", "b" and "a/b/" gives the same two
        // tokens.
        if (inpath.startsWith("/")) {
            // Root alone ("/" or "\") has nothing left to split, so null is returned; joinPath and
            // relativize test for this on their base path.
            if (inpath.length() < 2) {
                return null;
            }
            inpath = inpath.substring(1, inpath.length());
            return inpath.split("/");
        } else if (isDriveAbsolute(inpath)) {
            return inpath.split("/");
        }
        // An empty string stays empty and splits into one empty token.
        return inpath.split("/");
    }

    /***
     * 対象ファイルのファイルサイズを取得する
     * 
     * @param filepath 対象パス
     * @return ファイルサイズ
     */
    public static long fileSize(String filepath) {
        File file = new File(filepath);
        // File.length returns 0 for a missing file, so 0 does not by itself mean an empty file.
        return file.length();
    }

    /**
     * @param filepath フルファイルパス
     * @return フラグメント文字列 抽出結果
     */
    public static String getFragment(String filepath) {
        if (filepath == null) {
            return null;
        }
        String ret = null;
        int sharp_index = filepath.lastIndexOf("#");
        // The last "#" is used: "x.html#top" gives "top", "x#" gives "", and a path with no "#"
        // gives null.
        if (sharp_index != -1 && filepath.length() > sharp_index) {
            ret = filepath.substring(sharp_index + 1);
        }
        return ret;
    }

    /**
     * @param filepath フルファイルパス
     * @return フラグメントを剥がした文字列
     */
    public static String stripFragment(String filepath) {
        if (filepath == null) {
            return null;
        }
        String ret = filepath;
        int sharp_index = filepath.lastIndexOf("#");
        // Cuts at the last "#", so "a#b#c" keeps "a#b".
        if (sharp_index != -1) {
            ret = filepath.substring(0, sharp_index);
        }
        return ret;
    }

    /**
     * パス文字列からファイル名を計算する。
     * 
     * @param str 対象パス文字列
     * @return 抽出後のファイル名
     */
    public static String getFileName(String str) {
        // nullの場合は、空文字列を返す。
        if (str == null) {
            return "";
        }
        str = toSlashes(str);
        // The query or fragment is cut from the first "#" or "?", so "a/b.html?x=1#y" gives
        // "b.html".
        String filepath = str.replaceFirst("(#|\\?).*?$", "");
        // split drops trailing empty strings, so "a/b/" gives "b", and "/" splits to an empty
        // array and gives "".
        String[] filepath_array = filepath.split("/");
        int arraylen = filepath_array.length;
        if (arraylen == 0) {
            return "";
        } else if (arraylen <= 0) {
            return filepath_array[arraylen - 1];
        }
        String ret = filepath_array[arraylen - 1];
        return ret;
    }

    public static String getLastSegment(String path) {
        if (path == null) {
            return "";
        }
        // Unlike getFileName, nothing after "#" or "?" is removed, so "a/b?x=1" gives "b?x=1".
        String nPath = toSlashes(path);
        String[] segment = nPath.split("/");
        int arraylen = segment.length;
        if (arraylen == 0) {
            return "";
        } else if (arraylen <= 0) {
            return segment[arraylen - 1];
        }
        String ret = segment[arraylen - 1];
        return ret;
    }

    /**
     * 親ディレクトリを抽出して返す (末尾にSLASH付き)
     * 
     * @param str 親を探したい指定パス
     * @return 親ディレクトリ
     */
    public static String getParentDirectory(String str) {
        if (str == null) {
            return "";
        }
        str = toSlashes(str);
        boolean isLeadingSep = false;
        if (str.startsWith("/")) {
            isLeadingSep = true;
        }

        // The last segment is dropped: "/a/b/c.txt" splits to "", "a", "b", "c.txt" and builds
        // "/a/b/". A trailing slash is ignored by split, so "a/b/" gives "a/", and a bare "a"
        // gives "".
        String[] filepath_array = str.split("/");

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < filepath_array.length - 1; i++) {
            builder.append(filepath_array[i]);
            builder.append('/');
        }
        if (isLeadingSep) {
            // The leading empty token has already produced one "/", so this insert makes "//a/b/",
            // which normalizePath collapses back to "/a/b/".
            builder.insert(0, '/');
        }

        return normalizePath(builder.toString());
    }

    /**
     * @param path 調べたいパス
     * @return true:そのパスは UNC
     * @note null指定された場合は false
     */
    private static boolean isUncPath(String path) {
        if (path == null || path.equals("") || path.length() < 2) {
            return false;
        }

        // Only two backslashes count; a forward-slash "//host" is not treated as UNC here, though
        // isAbsolute still accepts it through its leading "/".
        if (path.startsWith("\\\\")) {
            return true;
        }
        return false;
    }

    /**
     * @param path 確認したいパス
     * @return true : ドライブ指定
     * @note ドライブ文字 + : で始まるパスは、絶対パス指定とする
     */
    private static boolean isDriveAbsolute(String path) {
        if (path == null || path.equals("") || path.length() < 2) {
            return false;
        }
        // コロンが無いなら、認めない
        if (path.charAt(1) != ':') {
            return false;
        }
        // ドライブ指定が正しく行われているかチェック
        char drivechar = path.charAt(0);
        if (drivechar >= 'a' && drivechar <= 'z' || drivechar >= 'A' && drivechar <= 'Z') {
            return true;
        }
        return false;
    }

    /**
     * @brief ファイルコピーを実行する
     * @param strSrc コピー元ファイル名
     * @param strDst コピー先ファイル名
     * @throws IOException ファイル操作例外
     */
    public static void copyFile(String strSrc, String strDst) throws IOException {
        FileChannel sc = new FileInputStream(strSrc).getChannel();
        try {
            // The nested finally blocks close the source channel even when opening the destination
            // fails; FileOutputStream creates or truncates the destination.
            FileChannel dc = new FileOutputStream(strDst).getChannel();
            try {
                // Requests sc.size() bytes, starting at position 0 of the destination, read from
                // the source channel's current position.
                dc.transferFrom(sc, 0, sc.size());
            } finally {
                dc.close();
            }
        } finally {
            sc.close();
        }
    }

    /**
     * @brief File の削除を実行し、返す
     * @param filepath ファイルパス
     * @return 削除ステータス(true:成功)
     */
    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        boolean ret = false;
        try {
            // File.delete also returns false for a missing file or a non-empty directory, so false
            // does not tell these cases apart.
            ret = file.delete();
        } catch (SecurityException e) {
            // 念のため、例外はキャッチし初期値の false を返す。
        }
        return ret;
    }

    /**
     * @param filepath ファイルパス
     * @return ファイル内容(1行目)の文字列
     */
    public static String readFirstLine(String filepath, String encode) {
        // ret stays null for an empty file and for any open or read failure, which is only logged.
        // An unknown charset name raises UnsupportedEncodingException, which is an IOException,
        // and is handled the same way.
        String ret = null;
        FileInputStream fis = null;
        try {
            File file = new File(filepath);
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, encode);
            BufferedReader reader = new BufferedReader(isr);
            String line = reader.readLine();
            ret = line;
            reader.close();
        } catch (FileNotFoundException e) {
            AppEnv.logAtLevel(e.toString(), 1);
        } catch (IOException e) {
            AppEnv.logAtLevel(e.toString(), 1);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * @param filepath ファイルパス
     * @return ファイル内容の文字列
     * @todo エンコード動作を確認した方が良いかもしれない
     */
    public static String readFile(String filepath) {
        return readFileContent(filepath, "UTF-8");
    }

    /**
     * @param filepath ファイルパス
     * @return ファイル内容の文字列
     */
    private static String readFileContent(String filepath, String encode) {
        String ret = null;
        FileInputStream fis = null;
        try {
            File file = new File(filepath);
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, encode);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            String line;
            // Lines are rejoined with "\n" and nothing follows the last one, so "a\r\nb\n" reads
            // back as "a\nb" and an empty file as "".
            while ((line = reader.readLine()) != null) {
                if (first == true) {
                    builder.append(line);
                    first = false;
                } else {
                    builder.append("\n" + line);
                }
            }
            reader.close();
            ret = builder.toString();
        } catch (FileNotFoundException e) {
            AppEnv.logAtLevel(e.toString(), 1);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // There is no finally block, so each catch closes the stream itself before returning
            // null.
            return null;
        } catch (IOException e) {
            AppEnv.logAtLevel(e.toString(), 1);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        return ret;
    }

    /**
     * @param filepath ファイルパス
     * @param data 書き込み用データ
     * @throws FileNotFoundException 書き込み開始が例外に出くわす場合
     */
    public static void writeFile(String filepath, String data) throws FileNotFoundException {
        byte[] byteData = null;
        try {
            // UTF-8 is a charset every JVM must support, so this catch is not reached in practice;
            // the bytes carry no byte order mark.
            byteData = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        File file = new File(filepath);
        FileOutputStream fos;
        // Opening the stream creates or truncates the file. A FileNotFoundException here, e.g. for
        // a missing parent directory, reaches the caller, while later write or close failures are
        // only printed.
        fos = new FileOutputStream(file);
        try {
            fos.write(byteData);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 指定した文字列のパスがディレクトリか否か
     * 
     * @param filepath ディレクトリ名
     * @return true ディレクトリ
     */
    public static boolean isDirectory(String filepath) {
        if (filepath == null) {
            return false;
        }
        File file = new File(filepath);
        return file.isDirectory();
    }

    /**
     * 対象ディレクトリから対象パスを計算する
     * 
     * @param parentDir 対象ディレクトリ
     * @param target 対象パス
     * @return 計算後パス (ディレクトリ遷移処理後のパス文字列)
     */
    public static String resolvePath(String parentDir, String target) {
        if (parentDir == null || target == null) {
            return null;
        }
        // A relative base cannot anchor a result, so null is returned; an absolute target ignores
        // the base, e.g. ("/a", "C:/b") gives "C:/b".
        if (isAbsolute(parentDir) == false) {
            return null;
        }
        String resultPath = null;
        if (FileUtils.isAbsolute(target)) {
            resultPath = target;
        } else {
            resultPath = joinPath(parentDir, target);
        }
        return resultPath;
    }

    /**
     * 相対パスを対象パスディレクトリとマージして計算する。
     * 
     * @param parentDir 親ディレクトリ
     * @param relativePath 相対パス
     * @return 統合後パス
     * @todo バグが残っている可能性がある。
     */
    public static String joinPath(String parentDir, String relativePath) {
        if (parentDir == null || relativePath == null) {
            return null;
        }

        // parentdirをトークンに分解し、stackに格納する
        ObjectStack stack = new ObjectStack();
        String[] src_token = null;
        // Both inputs go through splitPath, so either separator works and any leading root is
        // stripped before tokens are pushed.
        src_token = FileUtils.splitPath(parentDir);
        if (src_token == null) {
            return null;
        }
        for (int i = 0; i < src_token.length; i++) {
            stack.push(src_token[i]);
        }

        // 相対パスは split した後、分岐に入る
        String[] dst_token = FileUtils.splitPath(relativePath);
        for (int loop = 0; loop < dst_token.length; loop++) {
            String path_element = dst_token[loop];
            // Example: base "/home/u" with "../x/./a.txt": "home" and "u" are pushed, ".." pops
            // "u", "." is skipped, then "x" and "a.txt" are pushed.
            if (path_element.equals("..")) {
                stack.pop();
            } else if (path_element.equals(".")) {
                continue;
            } else {
                stack.push(path_element);
            }
        }
        // The text of the result comes from ObjectStack.getPath; only the root prefix below is
        // added here.
        String resultPath = stack.getPath();

        // srcパスの始点を踏襲
        boolean UnixPath = parentDir.startsWith("//") || parentDir.startsWith("\\\\");
        // The root form is read from the original parentDir because splitPath has already stripped
        // it. A leading "//" or "\\" gives "//", a single "/" gives "/", and a drive path carries
        // its drive as the first token, so it needs no prefix.
        boolean UnixAbs = parentDir.startsWith("/");

        // 返り値は始点を踏襲する
        // 絶対パスは // で始まるか / で始まる
        if (UnixPath) {
            // UNCの場合とそうでない場合
            resultPath = "//" + resultPath;
        } else if (UnixAbs) {
            resultPath = "/" + resultPath;
        }

        return resultPath;
    }

    /**
     * 対象文字列 ex. http:// なら http を抜き出して返す ex. /home/userX/AFile.gif なら、nullを返す
     * 
     * @param path 対象パス文字列
     * @return スキーム文字列
     */
    public static String getScheme(String path) {
        if (path == null) {
            return null;
        }
        int index = path.indexOf("://");
        if (index == -1) {
            return null;
        }

        String protocol = path.substring(0, index);
        String ret = StringUtil.normalize(protocol);
        return ret;
    }

    /**
     * 対象パスが絶対か否か
     * 
     * @param path 対象パス
     * @return true 絶対
     */
    public static boolean isAbsolute(String path) {
        if (path == null) {
            return false;
        }
        path = path.replace("file:///", "");
        boolean check1 = path.startsWith("/");
        boolean check2 = isDriveAbsolute(path);
        boolean check3 = isUncPath(path);
        if (check1 || check2 || check3) {
            return true;
        }
        return false;
    }

    /**
     * ベースディレクトリから対象ファイルへの相対パスを取得する
     * 
     * @param basedir ベースディレクトリ
     * @param targetfile 対象パス
     * @return 相対パス (ドライブが異なる場合などは対象パスをそのまま返す)
     */
    public static String relativize(String basedir, String targetfile) {
        ObjectStack stack = new ObjectStack();
        String[] base_token = FileUtils.splitPath(basedir);
        // A root-only base splits to null, and the target is then returned unchanged.
        if (base_token == null) {
            return targetfile;
        }
        String[] target_token = FileUtils.splitPath(targetfile);
        boolean isBasedirDrive = isDriveAbsolute(base_token[0]);
        boolean isTargetDrive = isDriveAbsolute(target_token[0]);
        // Example: "C:/x/y" and "D:/x" differ in their first token, so "D:/x" is returned with
        // forward slashes.
        if (isBasedirDrive && isTargetDrive && base_token[0].equals(target_token[0]) == false) {
            // ドライブ指定付きパスの場合で、ドライブ指定までが異なる場合は、リンク解決できない
            AppEnv.logAtLevel("Base: " + basedir + " and Target: " + targetfile + " have differ Drive Char on each path. ", 1);
            AppEnv.logAtLevel("So stopped getting relative-path and will return absolute-path.", 1);
            return toSlashes(targetfile);
        }
        String base_str;
        String target_str;
        int match_token_stack = 0;
        boolean diffAppeared = false;
        // Tokens are compared position by position. Once one differs, that token and every later
        // target token are pushed, even if later ones match again.
        for (int i = 0; i < target_token.length; i++) {
            target_str = target_token[i];
            base_str = null;
            if (i < base_token.length) {
                base_str = base_token[i];
            }
            // トークンの進行で、異なるようになったら基準発見とする
            if (diffAppeared == false && (base_str != null) && target_str.equals(base_str)) {
                // 一致は 0から始まり、マッチインデックスまでは 同じトークンが存在
                match_token_stack++;
            } else {
                // 異なる場合は、最小限構成パスの検索が始まる。
                diffAppeared = true;
            }
            if (diffAppeared == true) {
                // 差異が出るまでは、stackに含めない
                stack.push(target_str);
            }
        }
        String ultimatepath = stack.getPath();
        int stack_parentdir = 0;
        // Example: base "/a/b/c", target "/a/b/d/e.txt": two tokens match, "d" and "e.txt" are
        // pushed, and 3 - 2 = 1 puts one "../" before the stacked path. When the base is not
        // longer than the target and nothing matched, no "../" is added.
        if (base_token.length > target_token.length) {
            stack_parentdir = base_token.length - match_token_stack;
        } else if (match_token_stack != 0) {
            stack_parentdir = base_token.length - match_token_stack;
        }

        if (stack_parentdir > 0) {
            String ex4rel = "";
            for (int j = 0; j < stack_parentdir; j++) {
                ex4rel += "../";
            }
            ultimatepath = ex4rel + ultimatepath;
        }
        // 一致するトークンが無い場合は、対象パスをそのまま返す
        if (stack_parentdir == 0 && match_token_stack == 0) {
            ultimatepath = toSlashes(targetfile);
        }
        return ultimatepath;
    }

    public static String toFileUri(String absolutefilepath) {
        // Only absolute paths are changed; relative or null input is returned as passed, and
        // isAbsolute(null) is already false.
        if (isAbsolute(absolutefilepath) && absolutefilepath != null) {
            if (HtmlLinkConverter.isValidUrl(absolutefilepath) || absolutefilepath.startsWith("file:///")) {
                // ここはそのまま通る
                AppEnv.logAtLevel("No mod for abs-path", 1);
            } else {
                absolutefilepath = "file:///" + absolutefilepath;
                AppEnv.logAtLevel("insert resoure type 'file:' for abs-path", 1);
            }
        }
        return absolutefilepath;
    }


    /***
     * ファイル作成時間を返す
     * 
     * @param pathname ファイルパス
     * @return ファイルの作成時刻
     */
    synchronized public static long getCreationTime(String pathname) {
        // static synchronized, so this and the other two timestamp methods share the FileUtils
        // class lock. An IOException for a missing or unreadable file is printed and -1 returned.
        File file = new File(pathname);
        BasicFileAttributes attr = null;
        try {
            attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (attr != null) {
            FileTime ret = attr.creationTime();
            if (ret != null) {
                return ret.toMillis();
            }
        }
        return -1;
    }

    /**
     * @param pathname ファイルパス
     * @return 最終更新時刻(unix時間)
     */
    synchronized public static long getLastModified(String pathname) {
        File file = new File(pathname);
        // File.lastModified returns 0 for a missing file or on error; FileWatcher compares this
        // value with its stored check time.
        return file.lastModified();
    }

    /**
     * @brief ファイルの最終更新時間の変更をする
     * @param pathname ファイルパス
     * @param newLastestTime 新しい更新時間
     */
    synchronized public static boolean setLastModified(String pathname, long newLastestTime) {
        File file = new File(pathname);
        // Returns false when the time could not be set; File.setLastModified throws
        // IllegalArgumentException for a negative time.
        boolean flag = file.setLastModified(newLastestTime);
        return flag;
    }

    /***
     * (緩い)ファイルが画像か否かを調べる
     * 
     * @param guess 対象ファイル名
     * @return true 画像の恐れあり
     */
    public static boolean isImageFile(String guess) {
        if (guess == null) {
            return false;
        }
        // matches needs the whole name to fit, and only all-lower or all-upper extensions are
        // listed, so "a.Png" and "a.png?x=1" both give false.
        String pattern = ".*\\.(png|gif|jpg|jpeg|bmp|BMP|PNG|GIF|JPG|JPEG|DWG|dwg|OCI|oci)";
        boolean ret = guess.matches(pattern);
        return ret;
    }

    /** 画像ファイルの幅と高さを取得する */
    public static Dimension getImageSize(String path) {
        Dimension ret = null;
        try {
            // ImageIO.read returns null when no installed reader knows the format and throws an
            // IOException for a missing file; both cases leave null.
            BufferedImage bimg = ImageIO.read(new File(path));
            if (bimg != null) {
                ret = new Dimension(bimg.getWidth(), bimg.getHeight());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 対象ツールに対応しているか否か
     * 
     * @param targetname 対象ファイル拡張子
     * @param m_mindmanager mm読み込みか否か
     * @return true 対応可能
     */
    public static boolean isTargetType(String targetname, boolean m_mindmanager) {
        if (targetname == null) {
            return false;
        }
        // "tvm" and "s4s" are accepted in any case regardless of the flag; "mm" is accepted only
        // when the flag is true.
        if (targetname.equalsIgnoreCase("tvm") == true || targetname.equalsIgnoreCase("s4s") == true) {
            return true;
        }
        if (m_mindmanager == true && targetname.equalsIgnoreCase("mm") == true) {
            return true;
        }
        return false;
    }


    /**
     * ファイル名に使えない記号などを '_' に置換する
     * 
     * @param filelabel ファイルパス
     * @return 変換後のファイルパス
     */
    public static String sanitizeFileName(String filelabel) {
        char subs = '_';
        if (filelabel == null) {
            return null;
        }
        // Inside the class the "|" entries are literal, so the replaced set is / | : , . ; * ? < >
        // and the backslash is not among them. Dots go too, so "memo.txt" becomes "memo_txt".
        String ret = filelabel.replaceAll("[/|:|\\||,|.|;|\\*|\\?|\\<|\\>]", "" + subs);
        return ret;
    }

    /**
     * ファイル拡張子が付加されていない場合に、拡張子の追加 を行う
     * 
     * @param filepath ファイルパス
     * @param ext 付け足したいファイル拡張子
     * @return 処理後のファイルパス
     */
    public static String addExtension(String filepath, String ext) {
        if (filepath == null) {
            return filepath;
        }
        // getExtension gives null for a name with no dot, a dotfile or a dot only in a directory,
        // so "dir.d/name" gains ".ext"; "name." has the empty extension and is left unchanged.
        String current_ext = FileUtils.getExtension(filepath);
        if (current_ext == null) {
            filepath = filepath + "." + ext;
        }
        return filepath;
    }

}
