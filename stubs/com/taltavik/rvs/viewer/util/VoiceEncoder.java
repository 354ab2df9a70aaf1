// Stand-in for the camera SDK's sound encoder (its native library is not here): text as PCM tones.
package com.taltavik.rvs.viewer.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's sound encoder. The text's UTF-8 bytes become 16-bit mono little-endian PCM:
 * a START tone, one tone per half byte (high half first), then an END tone, each 1/SYMBOL_RATE s
 * long. Half byte n sounds at BASE_HZ + n * STEP_HZ, START and END above them. Cameras listening in
 * setup mode decode the same tones.
 */
public class VoiceEncoder {
    public static final int BASE_HZ = 1000, STEP_HZ = 100, START = 16, END = 17, SYMBOL_RATE = 20;
    private static final int AMPLITUDE = 12000;

    /** The first length characters of text as tones at 8 kHz. */
    public static byte[] getEncodeVoiceData(String text, int length) {
        return getEncodeVoiceDataYunen(text, length, 8000);
    }

    /** The first length characters of text as tones at the given sample rate. */
    public static byte[] getEncodeVoiceDataYunen(String text, int length, int sampleRate) {
        byte[] data = text.substring(0, length).getBytes(StandardCharsets.UTF_8);
        int n = sampleRate / SYMBOL_RATE;
        ByteBuffer pcm = ByteBuffer.allocate((data.length * 2 + 2) * n * 2).order(ByteOrder.LITTLE_ENDIAN);
        tone(pcm, START, n, sampleRate);
        for (byte b : data) {
            tone(pcm, (b >> 4) & 0xf, n, sampleRate);
            tone(pcm, b & 0xf, n, sampleRate);
        }
        tone(pcm, END, n, sampleRate);
        return pcm.array();
    }

    private static void tone(ByteBuffer pcm, int symbol, int n, int sampleRate) {
        double w = 2 * Math.PI * (BASE_HZ + symbol * STEP_HZ) / sampleRate;
        for (int i = 0; i < n; i++) {
            pcm.putShort((short) (AMPLITUDE * Math.sin(w * i)));
        }
    }
}
