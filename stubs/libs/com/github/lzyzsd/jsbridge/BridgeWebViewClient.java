// Stand-in for com.github.lzyzsd:JsBridge (BridgeWebViewClient: injects the page side of the bridge).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},u=0;"
            + "function send(m,cb){if(cb){var id='cb_'+(u++)+'_'+Date.now();c[id]=cb;m.callbackId=id;}" + BridgeWebView.PORT + "._send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(n,f){h[n]=f;},callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},"
            + "send:function(d,cb){send({data:d},cb);},_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=c[m.responseId];if(f){delete c[m.responseId];f(m.responseData);}return;}"
            + "var r=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});};var g=h[m.handlerName];if(g)g(m.data,r);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The library loads its script from a bundled asset and catches its URL scheme in
        // shouldOverrideUrlLoading. This stub injects an inline script and has no such override.
        webView.loadUrl("javascript:" + BRIDGE_JS);
        webView.flushStartupMessages();
    }
}
