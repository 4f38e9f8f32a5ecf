package jp.or.solnonia.common.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.TextUtils;

/**
 * Copies every file found under a resource package on the class path into a directory on disk,
 * from either an exploded directory or a jar. A ver.txt in the package lets an up-to-date
 * destination skip the copy.
 */
public class ResourceExtractor
{
    private ClassLoader classLoader;
    private String destDir = null;
    
    /**
     * ResourceExtractor コンストラクタ
     * 
     */
    public ResourceExtractor()
    {
        // This loader only locates the package root. Single files are read through
        // ResourceExtractor.class, so both must see the same resources.
        classLoader = Thread.currentThread().getContextClassLoader();
        AppEnvironment.logDebugAt(classLoader.toString(), 1);
    }
    
    /**
     * パッケージ名を、パス文字列 に変換します。
     * 
     * @param pkgName
     * @return String
     */
    private static String toResourcePath(String pkgName)
    {
        // Every dot becomes a slash, e.g. "res.data" -> "res/data". Dots inside file names would
        // be turned into slashes too, which is why names are passed through encodePeriods before
        // being joined with a ".".
        return pkgName.replace('.', '/');
    }
    
    /**
     * リソースを展開します。
     * 
     * @param pkgName リソースパッケージ名
     * @param destPath 保存先ディレクトリパス
     */
    public final void extract(String pkgName, String destPath)
    {
        String path = toResourcePath(pkgName);
        URL url;
        AppEnvironment.logDebugAt("Target to Extract: "+ path, 1);
        // A missing package gives null here; nothing is extracted and only a debug line is logged.
        url = classLoader.getResource(path);
        if (url != null && destPath != null)
        {
            // destDir is the base package that extractFile strips from every output path. It is
            // kept on the instance and overwritten by each call.
            if (pkgName.endsWith("/")) {
                destDir = FileUtils.toUnixSeparators(pkgName);
            } else {
                destDir = FileUtils.normalizePath(pkgName);
            }
            String protocol = url.getProtocol();
            // Only "file" (exploded classes) and "jar" URLs are handled; any other protocol
            // extracts nothing.
            if (protocol.equals("file")) {
                AppEnvironment.logDebugAt("Package Type: FileSystem.", 1);
                File file = new File(url.getFile());
                extractDirectory(pkgName, file, destPath);
            } else if (protocol.equals("jar")) {
                AppEnvironment.logDebugAt("Package Type: Jar.", 1);
                extractFromJar(pkgName, url, destPath);
            }
        } else {
            AppEnvironment.logDebugAt("Failed to get Resource.", 1);
        }
    }
    
    /**
     * ディレクトリを展開します。
     * 
     * 
     * @param pkgName
     * @param path
     * @param destPath
     * @return boolean
     */
    private boolean extractDirectory(String pkgName, File path, String destPath)
    {
        if (pkgName == null)
        { 
            return false;
        }
        
        //[START] differential update
        try {
            //展開元にver.txtがあるかを確認し、比較対象とする
            //ver.txtがない場合は、S4S　resourceの展開を行う
            String srcVerTxtPath = FileUtils.normalizePath(path.getAbsolutePath())+"ver.txt";
            // The version check runs only when this directory has its own ver.txt. Subdirectories
            // reach this method again and check their own ver.txt.
            if (FileUtils.exists2(srcVerTxtPath)) {
                /*
                 * ver.txtファイルが存在する場合のみdifferential update
                 */
                String pkgNameVerTxt = pkgName+"."+encodePeriods("ver.txt");
                String verTxtRes = FileUtils.readUtf8File(srcVerTxtPath);
                String verTxtDest = buildSavePath(pkgNameVerTxt, destPath, destDir);
                AppEnvironment.logDebugAt(" Comparing resource version... ver.txt-dest: "+verTxtDest+" ,ver.txt-res: "+srcVerTxtPath, 1);
                // When this returns false, the whole directory is skipped, including its
                // subdirectories.
                if (needsUpdate(verTxtRes, FileUtils.readUtf8File(verTxtDest))==false) {
                    /* 
                     * 展開先のバージョンがリソースバージョン以上の場合、
                     * 展開処理をスキップし、retrun true (not failed)
                     */
                    AppEnvironment.logDebugAt(" TWMResource Extractor: ["+pkgName+"] no need to update: target file system is the latest version.", 1);
                    return true;
                }
                AppEnvironment.logDebugAt(" TWMResource Extractor: ["+pkgName+"] detected new verison of content. target file system will be updated.", 1);
            }
        } catch (Exception e) {
            // Any failure while comparing versions falls back to a full extraction instead of
            // aborting.
            AppEnvironment.logDebugAt("*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ", 1);
        }
        //[END] differential update
        //ディレクトリ内のファイル/ディレクトリを内包処理
        for (String file : path.list())
        {
            File f = new File(path, file);
            AppEnvironment.logDebugAt("Current: "+file, 1);
            if (f.isFile())
            {
                //ファイルの場合 展開処理
                String childPkgName = pkgName + "." + encodePeriods(f.getName());
                extractFile(childPkgName, destPath, destDir, false);
            } else if (f.isDirectory()) {
                //フォルダの場合 委譲処理
                String childPkgName = pkgName + "." + encodePeriods(f.getName());
                extractDirectory(childPkgName, f, destPath);
            } else {
                AppEnvironment.logDebugAt("??: "+file+" hidden="+f.isHidden(), 1);
            }
        }
        return true;
    }
    
    /**
     * リソースバージョン比較
     * 
     * 
     * @param srcVer
     * @param destVer
     * @return boolean
     */
    private static boolean needsUpdate(String srcVer, String destVer)
    {
        // Without a source version there is nothing to compare, so the extraction always runs.
        if (srcVer == null) {
            return true;
        }
        boolean doResUpdate = false;
        if (destVer==null) {
            doResUpdate = true;
            AppEnvironment.logDebugAt("can't detect S4S system resource version. )", 1);
        } else {
            float ver = TextUtils.parseFloat(destVer);
            float requiredVer = TextUtils.parseFloat(srcVer);
            if (ver < requiredVer) {
                doResUpdate = true;
                AppEnvironment.logDebugAt("detect elder version resource. (ver="+ver+", requiredVer="+requiredVer+")", 1);
            }
        }
        AppEnvironment.logDebugAt("res-ver="+srcVer+
                " , dest-ver="+destVer, 1);
        if (doResUpdate) {
            AppEnvironment.logDebugAt("updating S4S system resource...", 1);
        } else {
            AppEnvironment.logDebugAt("skip S4S resource update. (latest version "+destVer+" is already installed.)", 1);
        }
        return doResUpdate;
    }
    
    /**
     * JARファイルを展開します。
     * 
     * @param pkgName
     * @param url
     * @param destPath
     * @return boolean
     */
    private boolean extractFromJar(String pkgName, URL url, String destPath)
    {
        JarURLConnection jarUrlConnection = null;
        String path = toResourcePath(pkgName);
        
        try {
            jarUrlConnection = (JarURLConnection) url.openConnection();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return false;
        }
        
        JarFile jFile = null;

        try
        {
            jFile = jarUrlConnection.getJarFile();
            /*
             [START] differential update
             [JARリソース] 対象サブフォルダ内の"ver.txt" JarEntryリソースを取得します
             ver.txtの内容をもとに、destPath上の同名ファイルと比較し、更新の要否を決定する
             フォルダにver.txtがある場合のみdifferential update。
             */
            
            try {
                // Jar entry names always use "/". Only one ver.txt, directly under the package
                // folder, gates the whole jar extraction.
                JarEntry verTxtjarEntry = jFile.getJarEntry(path+"/ver.txt");
                if (verTxtjarEntry!=null) {
                    //[Jar] res : srcVerTxt
                    String verTxtName = verTxtjarEntry.getName();
                    // E.g. "res/data/ver.txt" -> "res/data/ver__TWM_PERIOD__txt"; the decode step
                    // in readVersionFile restores the dot.
                    String verTxtName4fs = encodePeriods(verTxtName);
                    String verTxtRes = readVersionFile(verTxtName4fs);
                    
                    //[fileSystem] dest : destVerTxt
                    String verTxtDest = buildSavePath(verTxtName4fs, destPath, pkgName);
                    AppEnvironment.logDebugAt(" Comparing resource version... ver.txt: "+verTxtDest, 1);
                    if (needsUpdate(verTxtRes, FileUtils.readUtf8File(verTxtDest))==false) {
                        /* 
                         * 展開先のバージョンがリソースバージョン以上の場合、
                         * 展開処理をスキップし、retrun true (not failed)
                         */
                        AppEnvironment.logDebugAt(" TWMResource Extractor: ["+path+"] no need to update: target file system is the latest version.", 1);
                        return true;
                    }
                    AppEnvironment.logDebugAt(" TWMResource Extractor: ["+path+"] detected new verison of content. target file system will be updated.", 1);
                } else {
                    AppEnvironment.logDebugAt(" *** Warning: ver.txt not found ["+path+"]", 1);
                }
            } catch (Exception e) {
                AppEnvironment.logDebugAt("*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ", 1);
            }
            //[END] differential update
            
            Enumeration<JarEntry> enm = jFile.entries();
            while(enm.hasMoreElements())
            {
                JarEntry ent = enm.nextElement();
                String entryName = ent.getName();
                // Directory entries are skipped; extractFile creates the parent folders as needed.
                if(entryName.startsWith(path) && !ent.isDirectory())
                {
                    AppEnvironment.logDebugAt("read jar entry:"+entryName, 1);
                    // Encoding keeps the entry's dots intact through the toResourcePath call in
                    // extractFile.
                    entryName = encodePeriods(entryName);
                    extractFile(entryName, destPath, destDir, false);
                }
            }
            return true;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return false;
        } finally {
            if (jFile != null) {
                try {
                    jFile.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 該当リソースパッケージのファイルを保存先に書き出します。
     * 
     * @param pkgName リソースパッケージ名
     * @param destPath 保存先ディレクトリパス
     * @return boolean
     */
    private static boolean extractFile(String pkgName, String destPath, String srcPath, boolean extractAsTemp)
    {
        // Reverses the encoding, e.g. "res.data.ver__TWM_PERIOD__txt" ->
        // "res/data/ver__TWM_PERIOD__txt" -> "res/data/ver.txt".
        String path = decodePeriods(toResourcePath(pkgName));
        InputStream is = null;
        FileOutputStream fos = null;
        boolean result = false;
        
        // A leading "/" makes getResourceAsStream resolve from the class path root instead of from
        // this class's package.
        if (path.startsWith("/") == false) { path = "/" + path; }
        is = ResourceExtractor.class.getResourceAsStream(path);
        if (is==null) {
            AppEnvironment.logDebugAt("faild getStream() pkgPath="+path, 1);
            return result;
        }
        
        //Normalize base path
        if (destPath.endsWith("/")){
            // Only one trailing "/" is removed. The remaining path supplies the separator, so the
            // base must not end with one.
            destPath = FileUtils.toUnixSeparators(destPath.substring(0, destPath.length()-1));
        }
        
        //展開元の基準パッケージパスを作成
        String destPkgPath = toResourcePath(srcPath);
        
        //解凍用の出力ファイルパスを生成
        String savePath = destPath + decodePeriods(toResourcePath(pkgName).replaceFirst(destPkgPath, ""));
        if (destPkgPath!=null) {
            AppEnvironment.logDebugAt("pkgPath="+pkgName, 1);
            AppEnvironment.logDebugAt("savePath="+savePath, 1);
        } else {
            return result;
        }
        
        try
        {
            String dirPath = FileUtils.getParentPath(savePath);
            if (FileUtils.exists2(dirPath)==false) {
                FileUtils.makeDirs(dirPath);
            }
            // An existing file at savePath is overwritten.
            fos = new FileOutputStream(new File(savePath));
            int size = 0;
            byte[] buff = new byte[2048];
            while((size = is.read(buff, 0, buff.length)) != -1)
            {
                fos.write(buff, 0, size);
            }
            AppEnvironment.logDebugAt("Ok.", 1);
            result = true;
        }catch(FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // The output is flushed and closed before the input stream. An IOException from
            // closing is only printed.
            try{
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) { is.close(); }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * 該当リソースパッケージのファイルの保存先パスを生成します。
     * 
     * @param pkgName リソースパッケージ名
     * @param destPath 保存先ディレクトリパス
     * @return String
     */
    private static String buildSavePath(String pkgName, String destPath, String srcPath)
    {
        //Normalize base path
        if (destPath.endsWith("/")){
            destPath = FileUtils.toUnixSeparators(destPath.substring(0, destPath.length()-1));
        }
        
        //展開元の基準パッケージパスを作成
        String destPkgPath = toResourcePath(srcPath);
        
        //解凍用の出力ファイルパスを生成
        String savePath = destPath + decodePeriods(toResourcePath(pkgName).replaceFirst(destPkgPath, ""));
        if (destPkgPath==null) {
            return null;
        }
        return savePath;
    }
    
    
    /**
     * 指定したversionファイルの中身を読み込み、String形式にて返却します。
     * 
     * @param pkgName resource Name
     * @return String
     */
    private static String readVersionFile(String pkgName)
    {
        String path = decodePeriods(toResourcePath(pkgName));
        String versionStr = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        try
        {
            if (path.startsWith("/") == false) { path = "/" + path; }
            is = ResourceExtractor.class.getResourceAsStream(path);
            if (is==null) {
                AppEnvironment.logDebugAt("faild getStream() pkgPath="+path, 1);
                return versionStr;
            }
            AppEnvironment.logDebugAt("pkgPath="+pkgName, 1);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            boolean firstLine = true;
            while ((line = br.readLine()) != null) {
                if (firstLine) {
                    sb.append(line);
                    firstLine = false;
                } else {
                    sb.append("\n"+line);
                }
            }
            br.close();
            is.close();
            isr.close();
            versionStr = sb.toString();
        } catch(FileNotFoundException e) {
            AppEnvironment.logDebugAt(e.toString(), 1);
        } catch (IOException e) {
            AppEnvironment.logDebugAt(e.toString(), 1);
        }
        return versionStr;
    }
    
    /**
     * パッケージ名の "." を特定の文字列に変換します。
     * 
     * @param str
     * @return
     */
    private static String encodePeriods(String str)
    {
        // The marker must never appear in a real file name, or decodePeriods would turn it into a
        // dot. It must match decodePeriods exactly.
        return str.replace(".", "__TWM_PERIOD__");
    }
    
    /**
     * パッケージ名の特定文字列を、"." に変換します。
     *
     * @param str
     * @return
     */
    private static String decodePeriods(String str)
    {
        return str.replace("__TWM_PERIOD__", ".");
    }
}
