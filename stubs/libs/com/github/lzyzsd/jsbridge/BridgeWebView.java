// Stand-in for com.github.lzyzsd:JsBridge (BridgeWebView: handlers called from the page and JS handlers called from Java).
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String PORT = "__lzyzsdBridgePort";
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Messages from the page arrive through this JavaScript interface and are posted to the
        // main thread. The library instead has the page load an iframe URL in its own scheme, then
        // reads the queue back through shouldOverrideUrlLoading.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void _send(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessageFromJs(message);
                    }
                });
            }
        }, PORT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject m = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String id = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callBack);
                m.put("callbackId", id);
            }
            dispatch(m.toString());
        } catch (JSONException ignored) {
        }
    }

    void flushStartupMessages() {
        List<String> pending = startupMessages;
        startupMessages = null;
        if (pending != null) for (String m : pending) dispatch(m);
    }

    private void dispatch(String message) {
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");");
    }

    private void handleMessageFromJs(String message) {
        try {
            JSONObject m = new JSONObject(message);
            String responseId = m.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction f = responseCallbacks.remove(responseId);
                if (f != null) f.onCallBack(m.optString("responseData", null));
                return;
            }
            final String callbackId = m.optString("callbackId", null);
            // The page's send gives no handler name, so its message is looked up under an empty
            // name and dropped. The library passes such a message to a default handler, which this
            // stub lacks.
            BridgeHandler handler = messageHandlers.get(m.optString("handlerName"));
            if (handler == null) return;
            handler.handler(m.optString("data", null), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) return;
                    try {
                        dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data).toString());
                    } catch (JSONException ignored) {
                    }
                }
            });
        } catch (JSONException ignored) {
        }
    }
}
