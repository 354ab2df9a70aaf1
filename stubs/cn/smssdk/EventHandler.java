// Stand-in for SMSSDK's EventHandler: receives the results of SMSSDK calls.
package cn.smssdk;

public class EventHandler {
    /** Called when the handler is registered. */
    public void onRegister() {
    }

    /** event 2 = code requested; result -1 (done) with data true, or 0 (failed) with a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
