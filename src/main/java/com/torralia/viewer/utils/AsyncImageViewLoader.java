package com.torralia.viewer.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads drawables for ImageViews off the UI thread, binding each view to its newest task through
 * the view tag.
 */
public abstract class AsyncImageViewLoader<E> {
    private static final String TAG = "AsyncImageViewLoader";

    /**
     * Runs on a background thread; returning null makes the task show its error resource.
     */
    protected abstract Drawable loadDrawable(E data, int width, int height);

    public class AsyncDrawableTask extends AsyncTask<String, Integer, Drawable> {
        /** A weak reference to the ImageView target */
        private final WeakReference<ImageView> mImageViewReference;

        protected int mWidth = 0;
        protected int mHeight = 0;
        protected int mErrorResID;
        protected String mKey = null;
        protected E mData;

        /**
         * Constructor for AsyncDrawableTask
         * 
         * @param imageView
         *            the image view which the task should be done with.
         * @param data
         *            the data the drawable is loaded from
         */
        public AsyncDrawableTask(ImageView imageView, E data, int loadingID, int width, int height, int erroResID) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mWidth = width;
            mHeight = height;
            mErrorResID = erroResID;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // mKey stays null until the task starts running, so cancelPotentialWork always cancels
            // a task that is still queued.
            mKey = params[0]; // key.
            Drawable d = loadDrawable(mData, mWidth, mHeight);
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null) {
                    // Only bitmap-backed results are cached, and an entry already in the cache is
                    // not overwritten.
                    if (LazyCache.cache().get(mKey) == null) {
                        LazyCache.cache().put(mKey, bitmap);
                    }
                }
            }
            return d;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (isCancelled()) {
                log("Cancelled");
            } else {
                log("mImageViewReference " + mImageViewReference);
                if (mImageViewReference != null) {
                    ImageView imageView = mImageViewReference.get();
                    if (drawable != null) {
                        // The view may have been rebound to a newer task since this one started;
                        // only the bound task may set its drawable.
                        AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
                        // Change bitmap only if this process is still
                        // associated
                        // with it
                        if (imageView != null && this == asyncDrawableTask) {
                            imageView.setImageDrawable(drawable);
                        }
                    } else {
                        // A null drawable shows the error resource.
                        log("Error happen, need to set error drawable.");
                        if (imageView != null) {
                            log("set ErrorResID");
                            imageView.setImageResource(mErrorResID);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Load image into imageView asynchronously.
     * 
     * @param key
     *            cache key of the image
     * @param data
     *            data the drawable is loaded from
     * @param imageView
     *            target image view
     * @param loadingID
     *            resource shown while loading and on error
     * @param width
     * @param height
     */
    public void loadDrawable(String key, E data, ImageView imageView, int loadingID, int width, int height) {
        // A cache hit cancels any pending task and clears the tag, so a late result cannot replace
        // this bitmap.
        Bitmap bitmap = LazyCache.cache().get(key);
        if (bitmap != null) {
            log("Hit cached : " + key + " bitmap :" + bitmap);
            removePotentialWork(key, imageView);
            imageView.setImageBitmap(bitmap);
        } else {
            // No result in LazyCache, need to load it.
            if (cancelPotentialWork(key, imageView)) {
                // loadingID is passed as both the loading and the error resource, so a failed load
                // keeps the placeholder.
                AsyncDrawableTask imageViewWorkerTask = new AsyncDrawableTask(imageView, data, loadingID, width, height, loadingID);
                AsyncDrawableTaskContainer asyncDrawableTaskContainer = new AsyncDrawableTaskContainer(imageViewWorkerTask);
                // The tag must hold this task before execution so that the identity check in
                // onPostExecute matches it.
                imageView.setImageResource(loadingID);
                imageView.setTag(asyncDrawableTaskContainer); // attach current
                                                              // task to imageview
                                                              // for binding.
                AsyncTaskCompat.executeParallel(imageViewWorkerTask, key);
            } else {
                // The same key is already loading into this view, so the view is left untouched.
                log("!cancelPotentialWork");
                // Potential task was running and can be reused!
            }
        }
    }

    /**
     * Cancel a loader task if potential task is already running.
     * 
     * @param key
     *            of current data
     * @param imageView
     *            image view with potential task.
     * @return false if the image view is already loading the requested image,
     *         true otherwise.
     */
    private boolean cancelPotentialWork(String key, ImageView imageView) {
        AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
        if (asyncDrawableTask != null) {
            final String bitmapData = asyncDrawableTask.mKey;
            log("Potential key: " + bitmapData + " current key: " + key);
            // A different key, or a task that has not started yet, is cancelled and replaced.
            if ((bitmapData == null) || (!bitmapData.equals(key))) {
                asyncDrawableTask.cancel(true);
            } else {
                // The same key is already being loaded.
                return false;
            }
        }

        return true;
    }

    /**
     * @param imageView
     * @return null if doesn't find async image loader in this image view.
     */
    private AsyncDrawableTask getAsyncDrawableTask(ImageView imageView) {
        AsyncDrawableTask asyncDrawableTask = null;
        if (imageView != null) {
            final Object tagobj = imageView.getTag();
            // Tags of any other type count as no task.
            if (tagobj != null && tagobj instanceof AsyncDrawableTaskContainer) {
                AsyncDrawableTaskContainer asyncDrawableTaskContainer = (AsyncDrawableTaskContainer) tagobj;
                asyncDrawableTask = asyncDrawableTaskContainer.getAsyncDrawableTask();
            }
        }
        return asyncDrawableTask;
    }

    private void removePotentialWork(String key, ImageView imageView) {
        AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
        if (asyncDrawableTask != null) {
            asyncDrawableTask.cancel(true);
            imageView.setTag(null);
        }
    }

    public void clear() {
        // Empties LazyCache.cache(), the cache loadDrawable reads and fills.
        LazyCache.cache().evictAll();
    }
    
    private void log(String content) {
        Log.d(TAG, content);
    }
}
