/*
 * Checks the index directory's version marker and wipes the directory when it does not match. The
 * marker is a single file named VERSION- followed by a version string. A missing directory or
 * marker, more than one marker, an incompatible version, or a REBUILD file all raise
 * IncompatibleVersionException. checkAndFixVersion handles that by deleting the directory's files
 * and writing a fresh marker for the current version.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.IOUtil;
import com.welrerio.search.util.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class Version {
	public static final String VERSION = "0.27";
	public static final String COMPATIBLE_VERSION = "0.27";
	private static final String VERSION_FILE_PREFIX = "VERSION-";
	
	private static void checkVersion(String searchDir) throws IncompatibleVersionException {
		File indexDir = new File(searchDir);
		if (!indexDir.exists()) {
			throw new IncompatibleVersionException("No version file found");
		}

		File[] files = indexDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().startsWith(VERSION_FILE_PREFIX);
			}
		});
		if (files == null || files.length == 0) {
			throw new IncompatibleVersionException("No version file found");
		}
		// Every marker is deleted before the exception, and the caller then empties the directory
		// as well.
		if (files.length > 1) {
			// If it contains two or more version files, delete all
			// version files and index files
			for (File f : files) {
				IOUtil.delete(f);
			}
			throw new IncompatibleVersionException("Too many version files found");
		}

		File versionFile = files[0];
		String name = versionFile.getName();
		String version = name.substring(VERSION_FILE_PREFIX.length());
		if (!isCompatibleVersion(version)) {
			// remove the version file
			IOUtil.delete(versionFile);
			throw new IncompatibleVersionException(version);
		}
	}

	public static void checkAndFixVersion(String searchDir) {
		try {
			checkRebuildFlag(searchDir);
			checkVersion(searchDir);
		} catch (IncompatibleVersionException e) {
			IOUtil.deleteFilesInDir(searchDir);
			createVersionFile(searchDir);
		}
	}

	private static void checkRebuildFlag(String searchDir) throws IncompatibleVersionException {
		String rebuildFileFlag = IOUtil.concatPath(searchDir, "REBUILD");
		File rebuildFile = new File(rebuildFileFlag);
		if (rebuildFile.exists()) {
			throw new IncompatibleVersionException("REBUILD is required");
		}
	}
	
	/**
	 * Strings compare lexicographically. Since VERSION and COMPATIBLE_VERSION are both "0.27",
	 * only "0.27" passes, and a marker VERSION-0.26 fails the lower bound and causes a wipe.
	 */
	private static boolean isCompatibleVersion(String version) {
		return version.compareTo(Version.VERSION) <= 0 && version.compareTo(Version.COMPATIBLE_VERSION) >= 0;
	}
	
	public static void createVersionFile(String searchDir) {
		File indexDir = new File(searchDir);
		indexDir.mkdirs();
		// Names a marker such as VERSION-0.27 in the directory. A failure to create it is only
		// logged, so the next check finds no marker and wipes again.
		String versionFile = IOUtil.concatPath(searchDir, VERSION_FILE_PREFIX) + Version.VERSION;
		try {
			IOUtil.createFile(versionFile);
		} catch (IOException e) {
		    LoggerFactory.logger.error(Version.class, e);
		}
	}
}
