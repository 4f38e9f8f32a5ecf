/*
 * Copies the resources found under a classpath package into a directory on disk, reading either a
 * plain directory (file: URL) or a jar (jar: URL). extract() resolves the package through the
 * context class loader and stores the prefix to strip from destination paths. It then hands off to
 * extractDirectory() or extractJar(), which walk the package and pass each file to copyFile().
 * Internally a resource is named in package notation, with periods inside file names escaped so
 * toPath() can turn the remaining periods into slashes. A ver.txt beside the resources can stop
 * the copy when the installed copy is not older.
 */
package jp.or.solnonia.common.system.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;

/**
 * Class: ResourceExtractor
 *
 * Description: Jar(or System) Resources Extractory Utility
 */
public class ResourceExtractor {

  /**
   * Context class loader of the constructing thread; it is used only to locate the package root in
   * extract(), while single files are read through ResourceExtractor.class.
   */
  private ClassLoader classloader = null;

  /**
   * Set by each extract() call and read by the copy steps that follow it, so a later extract()
   * replaces it.
   */
  private String pathPrefix = null;

  /**
   * デフォルトコンストラクタ
   */
  public ResourceExtractor() {
    this.classloader = Thread.currentThread().getContextClassLoader();
    // for debug
    String name = this.classloader.toString();
    AppEnvironment.logDebug(name, 1);

  }

  /**
   * 与えられたパッケージパスを正しいJar内の絶対パスに変換する
   * @param packageName String
   * @return String
   */
  private static String toPath(String packageName) {

    // Jar内のパスにフォワードスラッシュを使う
    return packageName.replace('.', '/');
  }

  /**
   * 指定したpackage配下のファイルを指定位置に展開する。 rootPathmane以下の相対パスは維持されるか、もし rootPathNameが、"/" で終わっている場合は、 "/"以下がそのまま
   * outFilePath以下に抽出されるし、そうでなければrootPathName名と同名のディレクトリが outFilePathの下に作成された形で抽出される。
   *
   * @param rootPackageName String 抽出する元のディレクトリ
   * @param outFilePath String 展開先のフォルダ
   */
  public final void extract(String rootPackageName, String outFilePath) {

    AppEnvironment.logDebug("Extracting resource... rootPackageName: " + rootPackageName + ", rotoutFilePath: " + outFilePath,
                            1);

    // Every period becomes a slash, so a package name such as a.b is looked up as the resource
    // path a/b.
    String packagePath = ResourceExtractor.toPath(rootPackageName);

    AppEnvironment.logDebug("Target to Extract: " + packagePath, 1);

    URL url = this.classloader.getResource(packagePath);
    if (url == null) {
      AppEnvironment.logDebug("Can't  get resource: url is null ", 1);
    }

    // When the package cannot be found or no destination is given, the method returns without
    // copying anything.
    if ( (url == null) || (outFilePath == null)) {
      AppEnvironment.logDebug("Failed to get Resource.  (url: " + url + ", rotoutFilePath: " + outFilePath, 1);
      return;
    }

    // This prefix is what copyFile() strips from each resource path before appending the rest to
    // outFilePath.
    if (rootPackageName.endsWith("/")) {
      this.pathPrefix = FileHelper.toForwardSlashes(rootPackageName);
    }
    else {
      this.pathPrefix = FileHelper.normalizePath(rootPackageName);
    }

    String type = url.getProtocol();
    // Only the file: and jar: protocols are handled; for any other protocol the call ends after
    // setting pathPrefix.
    if (type.equals("file")) {
      // extract local filesystem

      AppEnvironment.logDebug("Package Type: FileSystem.", 1);

      try {
        extractDirectory(rootPackageName, new File(url.toURI()), outFilePath);
      }
      catch (URISyntaxException e) {
        // If the URL is not a valid URI, its raw file part is used as the directory path instead.
        extractDirectory(rootPackageName, new File(url.getFile()), outFilePath);
      }
    }
    else if (type.equals("jar")) {
      // extract jar file

      AppEnvironment.logDebug("Package Type: Jar.", 1);
      extractJar(rootPackageName, url, outFilePath);
    }
  }

  /**
   * 指定されたディレクトリを展開する。
   *
   * @param packageName String
   * @param dir File
   * @param outFilePath String
   * @return boolean
   */
  private boolean extractDirectory(String packageName, File dir,
                                   String outFilePath) {

    if (packageName == null) {
      return false;
    }

    // バージョンチェック(スキップの可能性有り)
    try {
      String sourceVersion = null;
      // The version file is looked for directly in the source directory; at the destination it is
      // located by resolveTargetPath() with the same prefix used for the copied files.
      String tmpPath = FileHelper.normalizePath(dir.getAbsolutePath()) + "ver.txt";
      if (FileHelper.fileExists(tmpPath)) {

        String verName = ResourceExtractor.escapePeriods("ver.txt");

        // ソースのvervion情報
        sourceVersion = FileHelper.readFile(tmpPath);

        // Example: package res gives res.ver__TWM_PERIOD__txt, which resolveTargetPath() turns
        // back into a path ending in ver.txt.
        String targetFile = resolveTargetPath(packageName + "." + verName, outFilePath, this.pathPrefix);

        AppEnvironment.logDebug(" Comparing resource version... ver.txt-dest: " + targetFile + " ,ver.txt-res: " + tmpPath,
                                1);

        // ターゲットのversion情報
        String targetVersion = FileHelper.readFile(targetFile);

        // 更新の必要性を問う
        if (isUpdateNeeded(sourceVersion, targetVersion)) {

          // バージョンアップを検知した場合は更新動作を継続

          AppEnvironment.logDebug(" TWMResource Extractor: [" + packageName + "] detected new verison of content. target file system will be updated.",
                                  1);

        }
        else {
          // バージョンアップの必要性が無いのでインストール処理を終わります
          AppEnvironment.logDebug(" TWMResource Extractor: [" + packageName + "] no need to update: target file system is the latest version.",
                                  1);

          return true; // バージョンが古いか同じなので展開を止める
        }
      }
    }
    catch (Exception e) {
      // Any exception during the version check falls through to a full extraction rather than
      // stopping it.
      AppEnvironment.logDebug("*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ",
                              1);
    }

    // 展開する
    String[] files = dir.list();
    File file;

    // Files are copied and subdirectories recursed into, each named by appending its escaped name
    // to the package name; for example, res plus a.txt gives res.a__TWM_PERIOD__txt. Each
    // recursive call repeats the ver.txt check for its own directory.
    for (int i = 0, c = files.length; i < c; i++) {

      String fileEntry = files[i];

      file = new File(dir, fileEntry);

      AppEnvironment.logDebug("Current: " + fileEntry, 1);

      // ディレクトリは再帰的に展開を続ける
      if (file.isFile()) {
        copyFile(packageName + "." + escapePeriods(file.getName()), outFilePath, this.pathPrefix, false);
      }
      else if (file.isDirectory()) {
        extractDirectory(packageName + "." + escapePeriods(file.getName()), file, outFilePath);
      }
      else {
        AppEnvironment.logDebug("??: " + fileEntry + " hidden=" + file.isHidden(), 1);
      }
    } // end for

    return true;
  }

  /**
   * 更新が必要かどうかを確認する
   *
   * @param srcVer String 配布ファイルに表記のバージョン
   * @param dstVer String
   * @return boolean
   */
  private static boolean isUpdateNeeded(String srcVer, String dstVer) {
    // An update is needed when the source has no version, when the destination has none, or when
    // the destination parses to a smaller float than the source; equal values skip it. Example:
    // source 1.2 and installed 1.1 give 1.1 < 1.2, so the files are copied.
    if (srcVer == null) {
      return true; // alwayse require update if version history not defined.
    }

    boolean required = false;

    if (dstVer == null) {
      required = true;
      AppEnvironment.logDebug("can't detect S4S system resource version. )", 1);
    }
    else {
      // それぞれのバージョンを数値にして比較する

      float ver = CharTypes.parseFloat(dstVer);
      float requiredVer = CharTypes.parseFloat(srcVer);

      if (ver < requiredVer) {
        required = true;
        AppEnvironment.logDebug("detect elder version resource. (ver=" + ver + ", requiredVer=" + requiredVer + ")", 1);
      }
    }

    AppEnvironment.logDebug("res-ver=" + srcVer + " , dest-ver=" + dstVer, 1);

    if (required) {
      AppEnvironment.logDebug("updating S4S system resource...", 1);
    }
    else {
      AppEnvironment.logDebug("skip S4S resource update. (latest version " + dstVer + " is already installed.)", 1);
    }

    return required;
  }

  /**
   * jarのディレクトリを解凍する
   *
   * @param packageName String
   * @param url URL
   * @param outFilePath String
   * @return boolean
   */
  private boolean extractJar(String packageName, URL url, String outFilePath) {

    boolean result = false;
    JarURLConnection conn;

    try {
      conn = (JarURLConnection)url.openConnection();
      // With caching disabled, getJarFile() returns a JarFile that is not shared with other
      // connections, so closing it in the finally block affects only this call.
      conn.setUseCaches(false);
    }
    catch (IOException e) {
      e.printStackTrace();
      return false; // could not open connection
    }

    JarFile jar = null;
    String strPackage = ResourceExtractor.toPath(packageName);

    try {
      jar = conn.getJarFile();

      // バージョンチェック(スキップの可能性有り)
      try {
        String ver = "ver.txt";

        // The version entry sits directly under the package directory inside the jar, for example
        // res/ver.txt.
        JarEntry verEntry = jar.getJarEntry(strPackage + "/" + ver);

        // バージョンチェックは行うが、もし"ver.txt"が無い場合は続行する。
        if (verEntry != null) {
          String vername = ver;
          // Escaping every period of the entry name lets readResource() and resolveTargetPath()
          // turn it back into res/ver.txt rather than res/ver/txt.
          vername = ResourceExtractor.escapePeriods(verEntry.getName());

          // ソースのvervion情報
          String sourceVersion = ResourceExtractor.readResource(vername);

          // ターゲットのversion情報
          String targetFile = resolveTargetPath(vername, outFilePath, packageName);

          // Unlike in extractDirectory(), targetFile was resolved with packageName rather than
          // pathPrefix as the part to strip.
          AppEnvironment.logDebug(" Comparing resource version... ver.txt: " + targetFile, 1);

          String targetVersion = FileHelper.readFile(targetFile);

          if (isUpdateNeeded(sourceVersion, targetVersion)) {

            // バージョンアップを検知した場合は更新動作を継続

            AppEnvironment.logDebug(" TWMResource Extractor: [" + strPackage + "] detected new verison of content. target file system will be updated.",
                                    1);

          }
          else {
            // バージョンアップの必要性が無いのでインストール処理を終わります
            AppEnvironment.logDebug(" TWMResource Extractor: [" + strPackage
                                    + "] no need to update: target file system is the latest version.",
                                    1);

            return true; // バージョンが古いか同じなので展開を止めます
          }
        }
        else {
          AppEnvironment.logDebug(" *** Warning: ver.txt not found [" + strPackage + "]", 1);
        }
      }
      catch (Exception e) {
        AppEnvironment.logDebug("*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ",
                                1);
      }

      // Every entry of the jar is visited; only non-directory entries under the package are
      // copied.
      final Enumeration entries = jar.entries(); //gives ALL entries in jar

      while (entries.hasMoreElements()) {
        final JarEntry entry = (JarEntry)entries.nextElement();
        final String name = entry.getName();

        // A slash is appended before the prefix test, so package res matches res/a.txt but not
        // resources/a.txt; an empty package matches every entry.
        if (name.startsWith((strPackage.length() == 0 || strPackage.endsWith("/")) ? strPackage : strPackage + "/")) {
          if (entry.isDirectory() == false) {

            AppEnvironment.logDebug("read jar entry:" + name, 1);
            // Jar entry names already use slashes, so escaping every period keeps them intact when
            // copyFile() applies toPath(); res/img/a.png becomes res/img/a__TWM_PERIOD__png.
            String targetResource = ResourceExtractor.escapePeriods(name);
            copyFile(targetResource, outFilePath, this.pathPrefix, false);
          }
        }
      }
      // result becomes true once the enumeration finishes, even if some copyFile() calls returned
      // false.
      result = true;
    }

    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (jar != null) {
          jar.close();

          jar = null;
        }
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }

    return result;
  }

  /**
   * 与えられたパッケージパスにあるリソースを、outFilePath以下の対応するパスへ書き出す。
   *
   * @param pkgPath パッケージ表記のパス
   * @param outFilePath String
   * @param pathPrefix 保存先のパスから取り除く接頭辞
   * @param overwrite 未使用
   * @return boolean
   */
  private static boolean copyFile(String pkgPath, String outFilePath,
                                  String pathPrefix, boolean overwrite) {

    // パッケージ表記をリソースパスに変換する
    String resourcePath = ResourceExtractor.unescapePeriods(ResourceExtractor.toPath(pkgPath));
    // A leading slash makes Class.getResourceAsStream() resolve from the classpath root instead of
    // relative to this class's package.
    if (!resourcePath.startsWith("/")) {
      resourcePath = "/" + resourcePath;
    }

    final InputStream stream = ResourceExtractor.class.getResourceAsStream(resourcePath);

    if (stream == null) {
      AppEnvironment.logDebug("faild getStream() pkgPath=" + resourcePath, 1);
      return false;
    }

    // Open output file

    FileOutputStream out = null;
    boolean result = false; // false = faild

    // outFilePath以下に resourcePathでパッケージ表記されているパスと同じパスを作る

    // フォワードスラッシュで終端
    if (outFilePath.endsWith("/")) {
      // One trailing slash is removed so that the join below adds exactly one separator.
      String str = outFilePath;
      outFilePath = FileHelper.toForwardSlashes(str.substring(0, str.length() - 1));
    }

    // pkgPathからパスを引く
    String prefix = ResourceExtractor.toPath(pathPrefix);

    // 格納先を決定
    String restPath = ResourceExtractor.unescapePeriods(ResourceExtractor.toPath(pkgPath).replaceFirst(prefix, ""));
    // restPath is the resource path with the first match of prefix removed, and replaceFirst reads
    // prefix as a regular expression. Example: prefix res and pkgPath res.img.a__TWM_PERIOD__png
    // give res/img/a__TWM_PERIOD__png, then /img/a.png, so the file goes to outFilePath/img/a.png.
    String savePathStr = outFilePath + (restPath.startsWith("/") ? "" : "/") + restPath;

    if (prefix == null) {
      // 問題がある
      return false;
    }


    AppEnvironment.logDebug("pkgPath=" + pkgPath, 1);
    AppEnvironment.logDebug("savePath=" + savePathStr, 1);

    try {
      // まず保存先のパスを探す
      final String saveDirPath = FileHelper.getParentPath(savePathStr);
      // Missing parent directories are created before the output file is opened.
      if (FileHelper.fileExists(saveDirPath) == false) {
        // ディレクトリ構造が新規である

        FileHelper.createDirectories(saveDirPath);

      }
      // An existing file at this path is truncated and rewritten.
      out = new FileOutputStream(new File(savePathStr));

      // ファイルを書き出す (バイナリ)
      byte buffer[] = new byte[2048];
      int len;
      // Copies in 2048-byte chunks until read() returns -1; result becomes true only after the
      // whole stream is written.
      while ( (len = stream.read(buffer, 0, buffer.length)) != -1) {
        out.write(buffer, 0, len);
      }
      AppEnvironment.logDebug("Ok.", 1);

      result = true; // success
    }
    catch (FileNotFoundException ef) {
      ef.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      // Both streams are closed whether or not the copy succeeded.
      try {
        if (out != null) {
          out.flush();
          out.close();
          out = null;
        }
        if (stream != null) {
          stream.close();
        }
      }
      catch (IOException exx) {
        exx.printStackTrace();
      }

    }
    return result;
  }

  /**
   * Computes the same destination path as copyFile() without writing anything; the extract methods
   * use it to find the installed ver.txt.
   */
  private static String resolveTargetPath(String pathAtJar, String outFilePath, String pathPrefix) {
    // フォワードスラッシュで終端
    if (outFilePath.endsWith("/")) {
      String str = outFilePath;
      outFilePath = FileHelper.toForwardSlashes(str.substring(0, str.length() - 1));
    }

    // pkgPathからパスを引く
    String prefix = ResourceExtractor.toPath(pathPrefix);

    // 格納先を決定
    String restPath = ResourceExtractor.unescapePeriods(ResourceExtractor.toPath(pathAtJar).replaceFirst(prefix, ""));
    String targetPath = outFilePath + (restPath.startsWith("/") ? "" : "/") + restPath;

    if (prefix == null) {
      return null;
    }
    return targetPath;
  }

  /**
   * リソースを文字列として取り出す
   *
   *
   * @param pkgPath String
   * @return String
   */
  private static String readResource(String pkgPath) {

    String resourcePath = ResourceExtractor.unescapePeriods(ResourceExtractor.toPath(pkgPath));
    if (!resourcePath.startsWith("/")) {
      resourcePath = "/" + resourcePath;
    }

    final InputStream istream = ResourceExtractor.class.getResourceAsStream(resourcePath);
    if (istream == null) {
      AppEnvironment.logDebug("faild getStream() pkgPath=" + resourcePath, 1);
      return null;

    }

    AppEnvironment.logDebug("pkgPath=" + pkgPath, 1);

    try {
      InputStreamReader isr = new InputStreamReader(istream, "UTF-8");
      BufferedReader br = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      String line;

      boolean first = true;

      // 行を改行でつなぐ
      while ( (line = br.readLine()) != null) {
        if (first) {
          sb.append(line);
          first = false;
        }
        else {
          sb.append("\n" + line);
        }
      }

      br.close();
      istream.close();
      isr.close();

      return sb.toString();
    }
    catch (FileNotFoundException fnf) {
      AppEnvironment.logDebug(fnf.toString(), 1);
    }
    catch (IOException ie) {
      AppEnvironment.logDebug(ie.toString(), 1);
    }

    return null;
  }

  /**
   * リソース名に含まれるドットを退避用の文字列に置き換える
   *
   * @param str String
   * @return String
   */
  private static String escapePeriods(String str) {
    // Protects periods in file names from toPath(), which turns every period into a slash; for
    // example, ver.txt becomes ver__TWM_PERIOD__txt.
    return str.replace(".", "__TWM_PERIOD__");
  }

  /**
   * エスケープされたリソースパスを本来の形に戻す
   *
   *
   * @param str String
   * @return String
   */
  private static String unescapePeriods(String str) {
    // Applied after toPath(), restoring ver__TWM_PERIOD__txt to ver.txt.
    return str.replace("__TWM_PERIOD__", ".");
  }
}
