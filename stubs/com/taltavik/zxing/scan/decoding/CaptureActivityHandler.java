// Stand-in for the QR scanner's decoding handler (the SDK's scanner glue is not here): zxing core decodes the preview.
package com.taltavik.zxing.scan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.zxing.scan.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the scanner's decoding handler: asks the camera for preview frames and decodes each
 * with zxing core (QR codes unless other formats are given) until one holds a code, which goes to
 * the activity's handleDecode.
 */
public class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        activity.drawViewfinder();
        CameraManager.get().requestPreviewFrame(this, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running || message.what != DECODE) {
            return;
        }
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource((byte[]) message.obj, message.arg1, message.arg2,
                0, 0, message.arg1, message.arg2, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(frame)));
            running = false;
            activity.handleDecode(result, null);
        } catch (NotFoundException e) {
            CameraManager.get().requestPreviewFrame(this, DECODE);
        } finally {
            reader.reset();
        }
    }

    public void quitSynchronously() {
        running = false;
        removeCallbacksAndMessages(null);
    }
}
