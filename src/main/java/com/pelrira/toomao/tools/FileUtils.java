/*
 * Resolves folders for image files. The constructor picks one root folder, and each getter returns
 * the absolute path of a named folder under that root, creating it first if it is missing.
 */
package com.pelrira.toomao.tools;

import java.io.File;

import com.pelrira.toomao.MyApplication;

/**
 * Folders for the app's own image files, under the app's external files folder (its private
 * files folder when no external storage is mounted). Each getter creates its folder.
 */
public class FileUtils {

	private File root;

	public FileUtils() {
		MyApplication app = MyApplication.getApplicationInstance();
		root = app.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is not available, so the internal
		// files folder is used instead.
		if (root == null) {
			root = app.getFilesDir();
		}
	}

	/** Folder for camera shots and cropped pictures. */
	public String getCameraImgDir() {
		return makeDir("camera");
	}

	/** Folder for cached shop logos (used for the QR code's centre). */
	public String getShopHeaderImgDir() {
		return makeDir("shopheader");
	}

	private String makeDir(String name) {
		File dir = new File(root, name);
		// mkdirs also creates missing parents, so the root itself need not exist yet.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
