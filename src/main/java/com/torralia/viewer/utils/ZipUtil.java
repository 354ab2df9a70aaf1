package com.torralia.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Packs the files of a folder (the app's logs) into a password-protected ZIP next to the folder,
 * e.g. ".../Viewer_com.x.viewer/" into ".../Viewer_com.x.viewer.zip", and hands it to a mail app.
 * Entries are deflated and encrypted with the traditional PKWARE ZIP encryption.
 */
public class ZipUtil {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private final Context mContext;
	private final File mDir;
	private final File mZipFile;
	private int mKey0, mKey1, mKey2;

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
		List<File> files = new ArrayList<File>();
		listFiles(mDir, files);
		String base = mDir.getAbsolutePath() + File.separator;
		ByteArrayOutputStream central = new ByteArrayOutputStream();
		try {
			OutputStream out = new FileOutputStream(mZipFile);
			long offset = 0;
			for (File file : files) {
				byte[] data = readFile(file);
				CRC32 crc = new CRC32();
				crc.update(data);
				byte[] body = encrypt(deflate(data), password, (int) crc.getValue());
				byte[] name = file.getAbsolutePath().substring(base.length()).getBytes("UTF-8");
				int[] dosTime = dosTime(file.lastModified());
				// flags: bit 0 encrypted, bit 11 UTF-8 names; method 8 deflate
				byte[] local = header(0x04034b50, false, name.length, dosTime, (int) crc.getValue(),
						body.length, data.length, 0);
				out.write(local);
				out.write(name);
				out.write(body);
				central.write(header(0x02014b50, true, name.length, dosTime, (int) crc.getValue(),
						body.length, data.length, offset));
				central.write(name);
				offset += local.length + name.length + body.length;
			}
			out.write(central.toByteArray());
			ByteArrayOutputStream end = new ByteArrayOutputStream();
			le(end, 0x06054b50, 4);
			le(end, 0, 4);
			le(end, files.size(), 2);
			le(end, files.size(), 2);
			le(end, central.size(), 4);
			le(end, offset, 4);
			le(end, 0, 2);
			out.write(end.toByteArray());
			out.close();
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

	private static void listFiles(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					listFiles(child, files);
				} else {
					files.add(child);
				}
			}
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	/** The 12-byte encryption header (its last byte checks the password) followed by the data. */
	private byte[] encrypt(byte[] data, String password, int crc) throws IOException {
		mKey0 = 0x12345678;
		mKey1 = 0x23456789;
		mKey2 = 0x34567890;
		for (byte b : password.getBytes("UTF-8")) {
			updateKeys(b & 0xff);
		}
		byte[] out = new byte[12 + data.length];
		new SecureRandom().nextBytes(out);
		out[11] = (byte) (crc >>> 24);
		System.arraycopy(data, 0, out, 12, data.length);
		for (int i = 0; i < out.length; i++) {
			int plain = out[i] & 0xff;
			int temp = (mKey2 | 2) & 0xffff;
			out[i] = (byte) (plain ^ ((temp * (temp ^ 1)) >>> 8));
			updateKeys(plain);
		}
		return out;
	}

	private void updateKeys(int b) {
		mKey0 = crc32(mKey0, b);
		mKey1 = (mKey1 + (mKey0 & 0xff)) * 134775813 + 1;
		mKey2 = crc32(mKey2, mKey1 >>> 24);
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	/** {time, date} in MS-DOS form. */
	private static int[] dosTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new int[]{c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2,
				(c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH)};
	}

	/** A local file header, or with central true a central directory header, without the name. */
	private static byte[] header(int signature, boolean central, int nameLength, int[] dosTime, int crc,
			long compressedSize, long size, long offset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, signature, 4);
		if (central) {
			le(out, 20, 2);
		}
		le(out, 20, 2);
		le(out, 0x0801, 2);
		le(out, 8, 2);
		le(out, dosTime[0], 2);
		le(out, dosTime[1], 2);
		le(out, crc, 4);
		le(out, compressedSize, 4);
		le(out, size, 4);
		le(out, nameLength, 2);
		le(out, 0, 2);
		if (central) {
			le(out, 0, 2);
			le(out, 0, 2);
			le(out, 0, 2);
			le(out, 0, 4);
			le(out, offset, 4);
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, long value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((int) (value >>> (8 * i)));
		}
	}
}
