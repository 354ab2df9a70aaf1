// Stand-in for the phone's camera behind the QR scanner (a device, not here): preview frames come from an image file.
package com.taltavik.zxing.scan.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera. While open, its preview shows the image file that the system
 * property camera.image names, read again for each frame; without one the camera sees nothing. A
 * frame goes to the handler that asked for it as a message whose obj is the frame's luminance (one
 * byte a pixel, as the Y plane of a camera preview) and arg1, arg2 its width and height.
 */
public class CameraManager {
    /** The system property naming the image the camera sees. */
    public static final String IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_MS = 200;
    private static CameraManager cameraManager;
    private final Context context;
    private boolean open;
    private boolean light;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public void closeDriver() {
        open = false;
        light = false;
    }

    /** Turns the flash light on or off; 1 when it is on. */
    public int switchLight() {
        light = !light;
        return light ? 1 : 0;
    }

    public boolean isSupportedFlash() {
        return true;
    }

    /** The square in the middle of the screen, 5/8 of its shorter side, where a code is read. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Sends the next preview frame to the handler as message what, one frame time from now. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    return;
                }
                String path = System.getProperty(IMAGE_PROPERTY);
                BufferedImage image = null;
                try {
                    image = path == null ? null : ImageIO.read(new File(path));
                } catch (IOException e) {
                    // the camera sees nothing readable
                }
                if (image == null) {
                    requestPreviewFrame(handler, what);
                    return;
                }
                int width = image.getWidth(), height = image.getHeight();
                byte[] luminance = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = image.getRGB(x, y);
                        luminance[y * width + x] = (byte) (((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
                    }
                }
                handler.obtainMessage(what, width, height, luminance).sendToTarget();
            }
        }, FRAME_MS);
    }
}
