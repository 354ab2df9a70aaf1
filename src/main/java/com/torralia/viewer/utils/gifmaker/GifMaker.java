package com.torralia.viewer.utils.gifmaker;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Writes frames as a looping animated GIF. Colours are mapped to a fixed 256-colour palette
 * (3 bits red, 3 bits green, 2 bits blue); every frame is scaled to the size of the first one.
 */
public class GifMaker {

	private static final int MAX_CODES = 4096;

	private final int mDelay;
	private final ExecutorService mExecutor;

	public interface OnGifMakerListener {
		void onMakeGifSucceed(String savePath);
	}

	/** frameDelayMs: how long each frame shows. The GIF is written on executor. */
	public GifMaker(int frameDelayMs, ExecutorService executor) {
		mDelay = frameDelayMs;
		mExecutor = executor;
	}

	/**
	 * Writes the frames (null entries skipped) to outPath on the executor and returns once that is
	 * done, so a caller's bounded wait for the listener finds it called; the listener hears of
	 * success only. The list is copied first, so the caller may reuse it.
	 */
	public void makeGifInThread(List<Bitmap> frames, final String outPath, final OnGifMakerListener listener) {
		final List<Bitmap> copy = new ArrayList<Bitmap>(frames);
		Future<?> done = mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					if (makeGif(copy, outPath) && listener != null) {
						listener.onMakeGifSucceed(outPath);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			done.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	private boolean makeGif(List<Bitmap> frames, String outPath) throws IOException {
		frames.removeAll(Collections.singleton(null));
		if (frames.isEmpty()) {
			return false;
		}
		int width = frames.get(0).getWidth();
		int height = frames.get(0).getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("GIF89a".getBytes("US-ASCII"));
		le(out, width);
		le(out, height);
		// global colour table of 256 entries, 8 bits per primary
		out.write(0xf7);
		out.write(0);
		out.write(0);
		for (int i = 0; i < 256; i++) {
			out.write((i >> 5) * 255 / 7);
			out.write((i >> 2 & 7) * 255 / 7);
			out.write((i & 3) * 255 / 3);
		}
		// NETSCAPE2.0 application extension: loop forever
		out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
		out.write("NETSCAPE2.0".getBytes("US-ASCII"));
		out.write(new byte[]{3, 1, 0, 0, 0});
		int[] pixels = new int[width * height];
		byte[] indexed = new byte[width * height];
		for (Bitmap frame : frames) {
			if (frame.getWidth() != width || frame.getHeight() != height) {
				frame = Bitmap.createScaledBitmap(frame, width, height, true);
			}
			frame.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				indexed[i] = (byte) ((p >> 16 & 0xe0) | (p >> 11 & 0x1c) | (p >> 6 & 0x03));
			}
			// graphic control extension: delay in hundredths of a second
			out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
			le(out, mDelay / 10);
			out.write(new byte[]{0, 0});
			// image descriptor over the whole screen, no local colour table
			out.write(0x2c);
			le(out, 0);
			le(out, 0);
			le(out, width);
			le(out, height);
			out.write(0);
			out.write(8);
			byte[] data = lzw(indexed);
			for (int i = 0; i < data.length; i += 255) {
				int n = Math.min(255, data.length - i);
				out.write(n);
				out.write(data, i, n);
			}
			out.write(0);
		}
		out.write(0x3b);
		FileOutputStream file = new FileOutputStream(outPath);
		try {
			file.write(out.toByteArray());
		} finally {
			file.close();
		}
		return true;
	}

	/** GIF LZW of 8-bit indices: codes of 9 to 12 bits, low bits first, clear when the table is full. */
	private static byte[] lzw(byte[] indices) {
		final int clear = 256;
		final int end = 257;
		BitWriter bits = new BitWriter();
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int size = 9;
		int next = 258;
		bits.write(clear, size);
		int prefix = indices[0] & 0xff;
		for (int i = 1; i < indices.length; i++) {
			int k = indices[i] & 0xff;
			Integer code = table.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			bits.write(prefix, size);
			// the reader widens its codes one code later than the table grows
			if (next >= 1 << size && size < 12) {
				size++;
			}
			if (next < MAX_CODES) {
				table.put(prefix << 8 | k, next++);
			} else {
				bits.write(clear, size);
				table.clear();
				next = 258;
				size = 9;
			}
			prefix = k;
		}
		bits.write(prefix, size);
		if (next >= 1 << size && size < 12) {
			size++;
		}
		bits.write(end, size);
		return bits.toByteArray();
	}

	private static class BitWriter extends ByteArrayOutputStream {
		private int mBuffer;
		private int mCount;

		void write(int code, int size) {
			mBuffer |= code << mCount;
			mCount += size;
			while (mCount >= 8) {
				write(mBuffer & 0xff);
				mBuffer >>>= 8;
				mCount -= 8;
			}
		}

		@Override
		public synchronized byte[] toByteArray() {
			if (mCount > 0) {
				write(mBuffer & 0xff);
				mCount = 0;
			}
			return super.toByteArray();
		}
	}

	private static void le(ByteArrayOutputStream out, int value) {
		out.write(value & 0xff);
		out.write(value >> 8 & 0xff);
	}
}
