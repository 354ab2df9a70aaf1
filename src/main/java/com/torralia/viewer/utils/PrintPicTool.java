/*
 * Saves bitmaps to the root of external storage on a background thread. extract wraps the bitmap
 * and an id in a BmObj, starts a HandlerThread with its ExtractHandler when none is running, and
 * sends a message. The handler builds a file name from the id and the current time, then writes
 * the file. destoryHandlerThread quits the thread, and the next extract starts a new one. A single
 * instance holds the application context.
 */
package com.torralia.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class PrintPicTool {
    private static PrintPicTool searcherExtractor;
    private final String TAG = "PrintPicTool";
    private final Context mContext;
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;

    public static class BmObj {
        Bitmap bm;
        String cid;

        BmObj(Bitmap b,String c){
            bm = b;
            cid = c;
        }
    }

    private PrintPicTool(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in.
        mContext = context.getApplicationContext();
    }

    public synchronized static PrintPicTool getInstance(Context context) {
        if (searcherExtractor == null) {
            searcherExtractor = new PrintPicTool(context);
        }
        return searcherExtractor;
    }

    public void extract(Bitmap bm,String cid) {
        // A thread that has quit is no longer alive, so a new thread and handler replace it here.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }
        Message msg =  mExtractHandler.obtainMessage(MessageType.MSG_COMMAND_START);
        // The bitmap is passed by reference, not copied, so it is written in whatever state it has
        // when the handler runs.
        msg.obj = new BmObj(bm,cid);
        mExtractHandler.sendMessage(msg);
    }

    /** 销毁handler　线程 */
    public void destoryHandlerThread() {
        if (null != mHandlerThread && mHandlerThread.isAlive()) {
            // Looper.quit drops messages still queued, so bitmaps not yet written are discarded.
            mHandlerThread.quit();
        }
    }

    /**
     * 保存照片到sdcard
     */
    private void storeImageToSDCARD(Bitmap colorImage, String ImageName, String path) {
        File file = new File(path);
        Log.i("MartinDragview", "file path:" + path);
        if (!file.exists()) {
            // mkdir creates only the last path element.
            file.mkdir();
        }
        File imagefile = new File(file, ImageName + ".jpg");
        // If a file of that name already exists, it is left as is and nothing is written.
        if (!imagefile.exists()) {
            FileOutputStream fos = null;
            try {
                imagefile.createNewFile();
                fos = new FileOutputStream(imagefile);
                // Encoded as PNG; the PNG encoder ignores the quality value 100.
                colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                Log.i(TAG, "pic is ok");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "pic is error");
            } finally {
                // Closed in finally so the stream is released even when compress or flush throws;
                // errors are only logged.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class MessageType {
        public static final int MSG_COMMAND_START = 1;
    }

    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageType.MSG_COMMAND_START:
                    BmObj obj = (BmObj) msg.obj;
                    Bitmap bm = obj.bm;
                    String str = obj.cid;
                    File path = Environment.getExternalStorageDirectory();
                    Log.i(TAG, "handleMessage");
                    // For example, id cam1 at time 123456 ms gives the file cam1--123456.jpg.
                    storeImageToSDCARD(bm, str +"--"+ System.currentTimeMillis(), path.getAbsolutePath());
                    break;
                default:
                    break;
            }
        }
    }
}
