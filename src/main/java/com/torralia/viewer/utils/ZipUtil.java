package com.torralia.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Packs the files of a folder (the app's logs) into a password-protected ZIP next to the folder,
 * e.g. ".../Viewer_com.x.viewer/" into ".../Viewer_com.x.viewer.zip", and hands it to a mail app.
 * Entries are deflated and encrypted with the traditional PKWARE ZIP encryption.
 */
public class ZipUtil {

	/** A ZIP with no entries: only the end of the central directory. */
	private static final byte[] EMPTY_ZIP = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private final Context mContext;
	private final File mDir;
	private final File mZipFile;

	private ZipUtil(Context context, String dir) {
		mContext = context;
		mDir = new File(dir);
		mZipFile = new File(mDir.getParentFile(), mDir.getName() + ".zip");
	}

	public static ZipUtil getInstance(Context context, String dir) {
		return new ZipUtil(context, dir);
	}

	/** Writes the ZIP, replacing an older one. A folder that cannot be read gives an empty ZIP. */
	public void zip(String password) {
		mZipFile.delete();
		try {
			File[] children = mDir.listFiles();
			if (children == null || children.length == 0) {
				try (FileOutputStream out = new FileOutputStream(mZipFile)) {
					out.write(EMPTY_ZIP);
				}
				return;
			}
			ZipParameters parameters = new ZipParameters();
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			parameters.setIncludeRootFolder(false);
			new ZipFile(mZipFile, password.toCharArray()).addFolder(mDir, parameters);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Opens the mail apps with the ZIP attached; appFlavor names the app in the subject. */
	public void startEmail(String appFlavor) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_SUBJECT, appFlavor + " log");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mZipFile));
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}
}
