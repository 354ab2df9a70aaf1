/*
 * Implements every ITimeoutCallback method as a no-op, so a subclass can override only the
 * callbacks it needs.
 */
package com.torralia.viewer.utils.TimeTask;

public  class ReqTask implements ITimeoutCallback{

    @Override
    public void req() {}

    @Override
    public void timeout() {

    }

    @Override
    public void success(Object data) {

    }

    @Override
    public void success(byte[] bt) {

    }

    @Override
    public void success(String str) {

    }

    @Override
    public void success() {

    }
}
