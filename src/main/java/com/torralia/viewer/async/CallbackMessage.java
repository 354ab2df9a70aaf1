package com.torralia.viewer.async;

/**
 * @ClassName: CallbackMessage
 * @Description: 回调结果
 */
public interface CallbackMessage<T> {
    /**
     * parame is null when the call threw or returned null.
     */
    void onComplete(int requestid, T parame);
}
