/*
 * Stand-in for SafeWebViewBridge's InjectedChromeClient (cn.pedant.SafeWebViewBridge), which no
 * Maven registry serves in the form this app calls: only the members the app uses, written from
 * the app's calls.
 */
package cn.pedant.SafeWebViewBridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A WebChromeClient that reports page progress and lets the page call Java through prompt().
 * With an injected name and class, each public static method of the class whose first parameter
 * is a WebView becomes window.&lt;name&gt;.&lt;method&gt;(args...) in the page; the call goes
 * through prompt() as JSON {method, args} and the method's return value comes back as the prompt's
 * answer. Without them, every prompt message is handed to the JsPromptCallback.
 */
public class InjectedChromeClient extends WebChromeClient {
    private static final String TAG = "InjectedChromeClient";

    public interface LoadingProgressCallback {
        void onLoadingProgress(int newProgress);
    }

    public interface JsPromptCallback {
        void onJsPrompt(String message);
    }

    private String mInjectedName;
    private Class<?> mInjectedCls;
    private boolean mInjected;
    private LoadingProgressCallback mLoadingProgressCallback;
    private JsPromptCallback mJsPromptCallback;

    public InjectedChromeClient() {
    }

    public InjectedChromeClient(String injectedName, Class<?> injectedCls) {
        mInjectedName = injectedName;
        mInjectedCls = injectedCls;
    }

    public void setLoadingProgressCallback(LoadingProgressCallback callback) {
        mLoadingProgressCallback = callback;
    }

    public void setJsPromptCallback(JsPromptCallback callback) {
        mJsPromptCallback = callback;
    }

    /** The object is injected once the new page has started (past 25%), again for each page. */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mInjectedName != null) {
            if (newProgress <= 25) {
                mInjected = false;
            } else if (!mInjected) {
                view.loadUrl(injectScript());
                mInjected = true;
            }
        }
        if (mLoadingProgressCallback != null) {
            mLoadingProgressCallback.onLoadingProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mInjectedName != null) {
            result.confirm(call(view, message));
            return true;
        }
        if (mJsPromptCallback != null) {
            mJsPromptCallback.onJsPrompt(message);
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private String injectScript() {
        StringBuilder js = new StringBuilder("javascript:(function(){var o={};");
        for (Method m : mInjectedCls.getMethods()) {
            if (isCallable(m)) {
                js.append("o.").append(m.getName()).append("=function(){return prompt(JSON.stringify({method:'")
                        .append(m.getName()).append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        return js.append("window.").append(mInjectedName).append("=o;})()").toString();
    }

    private static boolean isCallable(Method m) {
        Class<?>[] types = m.getParameterTypes();
        return Modifier.isStatic(m.getModifiers()) && types.length > 0 && types[0] == WebView.class;
    }

    /** Runs the static method named in the message with the page's arguments; "" on no result. */
    private String call(WebView view, String message) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method m : mInjectedCls.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (!m.getName().equals(name) || !isCallable(m) || types.length != count + 1) {
                    continue;
                }
                Object[] values = new Object[types.length];
                values[0] = view;
                for (int i = 0; i < count; i++) {
                    Class<?> t = types[i + 1];
                    if (args.isNull(i)) {
                        values[i + 1] = null;
                    } else if (t == int.class) {
                        values[i + 1] = args.getInt(i);
                    } else if (t == long.class) {
                        values[i + 1] = args.getLong(i);
                    } else if (t == double.class) {
                        values[i + 1] = args.getDouble(i);
                    } else if (t == boolean.class) {
                        values[i + 1] = args.getBoolean(i);
                    } else {
                        values[i + 1] = args.get(i).toString();
                    }
                }
                Object ret = m.invoke(null, values);
                return ret == null ? "" : ret.toString();
            }
            Log.w(TAG, "no method " + name + " with " + count + " arguments");
        } catch (Exception e) {
            Log.e(TAG, "call failed: " + message, e);
        }
        return "";
    }
}
