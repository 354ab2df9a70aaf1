/*
 * Runs a Callable on an AsyncTask background thread and passes its result, tagged with the
 * caller's request id, to a CallbackMessage on the UI thread. Each call starts a new task. If the
 * Callable throws, the callback still runs with a null result, and the exception is only logged
 * afterward.
 */
package com.torralia.viewer.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * @ClassName: AsyncUtil
 * @Description: 异步回调
 */
public class AsyncUtil {
    public static <T> void doAsync(
            final int requestid,
            final Context pContext,
            final Callable<T> pCallable,
            final CallbackMessage<T> pCallback) {

        new AsyncTask<Void, Void, T>() {
            private Exception mException;

            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * 执行回调
             */
            protected T doInBackground(Void... params) {
                T result = null;
                // 回调执行
                try {
                    result = pCallable.call(requestid);
                } catch (Exception e) {
                    mException = e;
                }

                return result;
            }

            /**
             * 回调执行结束
             */
            protected void onPostExecute(T result) {
                // The callback runs before the exception check, so callers cannot tell a failed
                // call from one that returned null.
                pCallback.onComplete(requestid, result);
                if (mException != null) {
                    Log.e("Error", mException.toString());
                }
                super.onPostExecute(result);
            }

        }.execute();
    }
}
