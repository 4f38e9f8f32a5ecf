/*
 * Copies the resources under a classpath package into a local directory and keeps their relative
 * layout. extract finds the package with the context class loader and, by URL protocol, passes it
 * to extractDirectory for an unpacked folder or to extractJar for a jar. Both compare the source
 * ver.txt with the destination copy and skip copying when the destination is not older. Each file
 * is then copied by extractFile, which opens it through this class's own loader. Paths move
 * between methods in dotted package form, with periods inside file names escaped, and extract must
 * run first because it sets basePath.
 */
package jp.or.solnonia.common.file;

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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.StringUtil;

public class ResourceExtractor {
	/**
	 * Taken from the calling thread when the extractor is built; used only to locate the package
	 * root in extract.
	 */
	private ClassLoader classLoader;
	/**
	 * Overwritten on each call to extract and read by the extraction steps to strip the package
	 * prefix from destination paths; null until extract has run.
	 */
	private String basePath = null;

	public ResourceExtractor() {
		classLoader = Thread.currentThread().getContextClassLoader();
		AppEnv.logAtLevel(classLoader.toString(), 1);
	}

	/**
	 * Converts dotted form to resource form, for example "com.example.res" to "com/example/res";
	 * every period is replaced, which is why file-name periods are escaped before this runs.
	 */
	private static String toPath(String pkgPath) {
		return pkgPath.replace('.', '/');
	}

	/**
	 * @param pkgPath
	 *            Package Path.Ex."com.example.app.resource"
	 * @param savePath
	 *            ex."/data/user/0/com.example.app/files/"
	 */
	public final void extract(String pkgPath, String savePath) {
		String targetPath = toPath(pkgPath);
		AppEnv.logAtLevel("Target to Extract: " + targetPath, 1);

		// A null URL means the context loader cannot see the package; nothing is copied then, and
		// the same early exit happens when savePath is null.
		URL root = classLoader.getResource(targetPath);
		if (root == null || savePath == null) {
			AppEnv.logAtLevel("Failed to get Resource.", 1);
			return;
		}

		// basePath holds the package prefix that extractFile and resolveSavePath remove from each
		// resource path, so destinations are relative to the package root rather than the
		// classpath root.
		if (pkgPath.endsWith("/")) {
			basePath = FileUtils.toSlashes(pkgPath);
		} else {
			basePath = FileUtils.normalizePath(pkgPath);
		}

		// Only "file" and "jar" URLs are handled; any other protocol returns without copying and
		// without logging a failure.
		String protocol = root.getProtocol();
		if (protocol.equals("file")) {
			AppEnv.logAtLevel("Package Type: FileSystem.", 1);
			File dirRoot;
			try {
				// Going through a URI decodes escaped characters such as %20; if the URL is not a
				// valid URI, the raw file part is used instead.
				dirRoot = new File(root.toURI());
			} catch (URISyntaxException e) {
				dirRoot = new File(root.getFile());
			}
			extractDirectory(pkgPath, dirRoot, savePath);
		} else if (protocol.equals("jar")) {
			AppEnv.logAtLevel("Package Type: Jar.", 1);
			extractJar(pkgPath, root, savePath);
		}
	}

	/**
	 * Copies one directory level and recurses into subdirectories, each with its escaped child
	 * name appended to pkgPath. Returns true even when some files fail to copy, and false only for
	 * a null pkgPath.
	 */
	private boolean extractDirectory(String pkgPath, File dirRoot,
			String outputPath) {
		if (pkgPath == null)
			return false;

		try {
			final String VERSION_FILE_NAME = "ver.txt";
			// check the version of local file system and source resource.
			// abort extracting if target file system is already up to date.
			{
				String rootPathSlashes = FileUtils
						.normalizePath(dirRoot.getAbsolutePath());
				// ver.txt is looked for only at this level, so each subdirectory reached by
				// recursion repeats the check with its own ver.txt.
				String verFilePath = rootPathSlashes + VERSION_FILE_NAME;

				if (FileUtils.exists2(verFilePath)) {
					String resVerStr = FileUtils.readFile(verFilePath);
					// Escaping keeps the period in "ver.txt", so resolveSavePath yields
					// ".../ver.txt" rather than ".../ver/txt".
					final String verTxtRelPath = escapePeriods(VERSION_FILE_NAME);
					String verFileOutPath = resolveSavePath(pkgPath + "."
							+ verTxtRelPath, outputPath, basePath);
					AppEnv.logAtLevel(" Comparing resource version... "
							+ VERSION_FILE_NAME + "-dest: " + verFileOutPath
							+ " ," + VERSION_FILE_NAME + "-res: " + verFilePath,
							1);
					String destVerStr = FileUtils.readFile(verFileOutPath);

					if (!isUpdateRequired(resVerStr, destVerStr)) {
						AppEnv.logAtLevel(" TWMResource Extractor: ["
								+ pkgPath
								+ "] no need to update: target file system is the latest version.",
								1);
						// Returning here skips this directory and all of its subdirectories.
						return true;
					}
					AppEnv.logAtLevel(" TWMResource Extractor: ["
							+ pkgPath
							+ "] detected new verison of content. target file system will be updated.",
							1);
				}
			}
		} catch (Exception e) {
			// if an exception occurred while version-check, skip the
			// comparing step and proceed to extract step.
			AppEnv.logAtLevel(
					"*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ",
					1);
		}

		// ver.txt is itself one of the listed files, so after a full copy the destination version
		// matches the source and the next run can skip.
		for (String filename : dirRoot.list()) {
			File file = new File(dirRoot, filename);
			AppEnv.logAtLevel("Current: " + filename, 1);
			if (file.isFile()) {
				// Example: pkgPath "res.img" and file "logo.png" give
				// "res.img.logo__TWM_PERIOD__png", which extractFile turns into the resource path
				// "/res/img/logo.png".
				String escapeStr = escapePeriods(file.getName());
				extractFile(pkgPath + "." + escapeStr, outputPath, basePath,
						false);
			} else if (file.isDirectory())
				extractDirectory(
						pkgPath + "."
								+ escapePeriods(file.getName()),
						file, outputPath);
			else {
				AppEnv.logAtLevel("??: " + filename + " hidden="
						+ file.isHidden(), 1);
			}
		}
		return true;
	}

	/**
	 * Returns true when the source version is missing, when the destination version is missing, or
	 * when the destination number is lower. Example: source "1.5" and destination "1.2" give true;
	 * destination "1.5" or "2.0" gives false.
	 */
	private static boolean isUpdateRequired(String resVerStr, String destVerStr) {
		final float FLOAT_ZERO = (float) (0.0);
		if (resVerStr == null)
			return true;
		boolean isUpdate = false;
		String msg = null;
		float ver = FLOAT_ZERO;
		float requiredVer = FLOAT_ZERO;
		if (destVerStr == null) {
			isUpdate = true;
			msg = "can't detect S4S system resource version. )";
			AppEnv.logAtLevel(msg, 1);
		} else {
			// Versions are compared as float values, not as text, so the destination counts as
			// current whenever its number is equal or higher.
			ver = StringUtil.toFloat(destVerStr);
			requiredVer = StringUtil.toFloat(resVerStr);
			if (ver < requiredVer) {
				isUpdate = true;
				// update
				msg = "detect elder version resource. (ver=" + ver
						+ ", requiredVer=" + requiredVer + ")";
				AppEnv.logAtLevel(msg, 1);
			}
		}

		AppEnv.logAtLevel("res-ver=" + resVerStr + " , dest-ver=" + destVerStr,
				1);
		if (isUpdate) {
			AppEnv.logAtLevel("updating S4S system resource...", 1);
		} else {
			AppEnv.logAtLevel("skip S4S resource update. (latest version "
					+ destVerStr + " is already installed.)", 1);
		}
		return isUpdate;
	}

	/**
	 * Unlike the directory case, the jar listing is flat, so a single ver.txt at the package root
	 * governs the whole package, and every file below it at any depth is copied by prefix match.
	 * Returns false when opening the connection or reading the jar throws IOException.
	 */
	private boolean extractJar(String pkgPath, URL root, String savePath) {
		JarURLConnection con;
		try {
			con = (JarURLConnection) root.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		boolean isOk = true;
		JarFile jar = null;
		try {
			jar = con.getJarFile();
			// The finally block closes the JarFile however this try exits, including the early
			// return when the destination is up to date.
			String targetPath = toPath(pkgPath);
			// check the version of local file system and source resource.
			// skip extracting if target file system is already up to date.

			try {
				// Jar entry names use "/" and have no leading slash, for example
				// "com/example/res/ver.txt".
				JarEntry verJarEntry = jar.getJarEntry(targetPath
						+ "/ver.txt");
				if (verJarEntry != null) {
					String verFilePath = verJarEntry.getName();
					String escapeStr = escapePeriods(verFilePath);
					String resVerStr = readResourceText(escapeStr);
					// Here the dotted pkgPath is the prefix to strip, while extractFile below uses
					// the basePath field.
					String verOutPath = resolveSavePath(escapeStr, savePath,
							pkgPath);
					AppEnv.logAtLevel(" Comparing resource version... "
							+ "ver.txt" + ": " + verOutPath, 1);
					String destVerStr = FileUtils.readFile(verOutPath);

					if (!isUpdateRequired(resVerStr, destVerStr)) {
						AppEnv.logAtLevel(" TWMResource Extractor: ["
								+ targetPath
								+ "] no need to update: target file system is the latest version.",
								1);
						return true;
					}
					AppEnv.logAtLevel(" TWMResource Extractor: ["
							+ targetPath
							+ "] detected new verison of content. target file system will be updated.",
							1);
				} else {
					AppEnv.logAtLevel(" *** Warning: ver.txt not found ["
							+ targetPath + "]", 1);

				}
			} catch (Exception e) {
				// if an exception occurred while version-check, skip the
				// comparing step and proceed to extract step.
				AppEnv.logAtLevel(
						"*** Cought the Exception while comparing source and target version. Skip version-check and will Continue to extracting... ",
						1);
			}

			Enumeration<JarEntry> ee = jar.entries();
			while (ee.hasMoreElements()) {
				JarEntry e = (JarEntry) ee.nextElement();
				String name = e.getName();
				// The trailing "/" keeps a sibling such as "res2" from matching "res". Directory
				// entries are skipped because extractFile creates parent folders when needed.
				if (name.startsWith(targetPath.endsWith("/") ? targetPath
						: targetPath + "/") && !e.isDirectory()) {
					AppEnv.logAtLevel("read jar entry:" + name, 1);
					String escapeStr = escapePeriods(name);
					// Entry names are already slash paths, so escaping their periods lets them
					// pass through toPath unchanged.
					extractFile(escapeStr, savePath, basePath, false);
				}
			}
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} finally {
			if (jar != null)
				try {
					jar.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return isOk;
	}

	/**
	 * Copies one resource to its destination file, creating parent directories as needed, and
	 * returns whether the whole copy finished. pkgPath arrives in escaped form.
	 */
	private static boolean extractFile(String pkgPath, String savePath,
			String basePath, boolean doTextPreprocessing) {

		// The leading "/" makes getResourceAsStream resolve from the classpath root instead of
		// relative to this class's package.
		String targetPath = unescapePeriods(toPath(pkgPath));
		if (!targetPath.startsWith("/")) {
			targetPath = "/" + targetPath;
		}
		InputStream isRead = ResourceExtractor.class
				.getResourceAsStream(targetPath);
		if (isRead == null) {
			AppEnv.logAtLevel("faild getStream() pkgPath=" + targetPath, 1);
			return false;
		}

		boolean isOk = false;
		FileOutputStream fosWrite = null;
		// The trailing slash is dropped; a single "/" is put back before the remaining resource
		// path when it does not already start with one.
		if (savePath.endsWith("/")) {
			savePath = savePath.substring(0, savePath.length() - 1);
			savePath = FileUtils.toSlashes(savePath);
		}
		String basePathStr = toPath(basePath);
		// replaceFirst treats basePathStr as a regular expression and removes only the first
		// match. Example: "res/img/logo__TWM_PERIOD__png" with base "res" becomes
		// "/img/logo__TWM_PERIOD__png"; after unescaping and joining with "/data/out/", the file
		// is written to "/data/out/img/logo.png".
		String pkgPathWithoutPrefix = toPath(pkgPath).replaceFirst(basePathStr,
				"");
		String pkgPathEscaped = unescapePeriods(pkgPathWithoutPrefix);
		savePath = savePath + (pkgPathEscaped.startsWith("/") ? "" : "/")
				+ pkgPathEscaped;
		String savePathForDisplay = savePath;

		if (basePathStr == null)
			return false;
		AppEnv.logAtLevel("pkgPath=" + pkgPath, 1);
		AppEnv.logAtLevel("savePath=" + savePathForDisplay, 1);

		try {
			String parentDir = FileUtils.getParentDirectory(savePath);
			if (!FileUtils.exists2(parentDir)) {
				FileUtils.mkdirs(parentDir);
			}
			// An existing file at the destination is overwritten.
			fosWrite = new FileOutputStream(new File(savePath));

			int read;
			byte[] buffer = new byte[2048];
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			while ((read = isRead.read(buffer, 0, 2048)) != -1) {
				fosWrite.write(buffer, 0, read);
			}
			AppEnv.logAtLevel("Ok.", 1);

			isOk = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here on success and on failure; an IOException while closing
			// is only printed and leaves the returned isOk unchanged.
			try {
				if (fosWrite != null) {
					fosWrite.flush();
					fosWrite.close();
				}
				if (isRead != null) {
					isRead.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isOk;
	}

	/**
	 * Builds the destination path the same way extractFile does, without copying, so the version
	 * check can read the destination ver.txt.
	 */
	private static String resolveSavePath(String pkgPath, String savePath,
			String basePath) {
		if (savePath.endsWith("/")) {
			savePath = savePath.substring(0, savePath.length() - 1);
			savePath = FileUtils.toSlashes(savePath);
		}
		String basePathStr = toPath(basePath);
		String pkgPathWithoutPrefix = toPath(pkgPath).replaceFirst(basePathStr,
				"");
		String pkgPathEscaped = unescapePeriods(pkgPathWithoutPrefix);
		savePath = savePath + (pkgPathEscaped.startsWith("/") ? "" : "/")
				+ pkgPathEscaped;

		if (basePathStr == null)
			return null;

		return savePath;
	}

	/**
	 * Reads a resource as UTF-8, joins lines with "\n" and drops the final terminator, so
	 * "1.5\r\n" comes back as "1.5". Returns null when the resource is missing or reading fails.
	 */
	private static String readResourceText(String pkgPath) {
		String targetPath = unescapePeriods(toPath(pkgPath));
		if (!targetPath.startsWith("/")) {
			targetPath = "/" + targetPath;
		}
		InputStream isRead = ResourceExtractor.class
				.getResourceAsStream(targetPath);
		if (isRead == null) {
			AppEnv.logAtLevel("faild getStream() pkgPath=" + targetPath, 1);
			return null;
		}

		AppEnv.logAtLevel("pkgPath=" + pkgPath, 1);

		try {
			InputStreamReader isr = new InputStreamReader(isRead, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();
			String line;
			boolean isFirst = true;
			while ((line = br.readLine()) != null) {
				if (isFirst) {
					isFirst = false;
					sb.append(line);
				} else {
					sb.append("\n" + line);
				}
			}

			br.close();
			isRead.close();
			isr.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			AppEnv.logAtLevel(e.toString(), 1);
		} catch (IOException e) {
			AppEnv.logAtLevel(e.toString(), 1);
		}

		return null;
	}

	/**
	 * Stands in for a period inside a file name while the name is in dotted package form; any name
	 * already containing this text comes back with periods in its place.
	 */
	private static final String __TWM_PERIOD__ = "__TWM_PERIOD__";

	private static String escapePeriods(String str) {
		return str.replace(".", __TWM_PERIOD__);
	}

	/**
	 * Runs after toPath, so only escaped periods reappear as periods.
	 */
	private static String unescapePeriods(String str) {
		return str.replace(__TWM_PERIOD__, ".");
	}
}
