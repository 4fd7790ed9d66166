package com.belbetra.ols.tools;

import com.belbetra.file.CldFile;

import java.io.File;

public class FileManger {

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(String path) {
		CldFile.delete(path);
	}

	/** Copies a file, replacing the target. */
	public static void copyFile(String fromPath, String toPath) {
		CldFile.copy(fromPath, toPath, true);
	}

	/** Deletes what a folder holds and keeps the folder. */
	public static void deleteSubFile(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			CldFile.delete(f.getAbsolutePath());
		}
	}
}
