package com.torralia.viewer.async;

/**
 * @ClassName: Callable
 * @Description: 回调接口
 */
public interface Callable<T> {
    /**
     * When run through AsyncUtil this runs on a worker thread. Anything thrown turns into a null
     * result.
     */
    T call(int requestid) throws Exception;
}
