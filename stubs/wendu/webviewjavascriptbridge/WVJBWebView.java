package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WebViewJavascriptBridge library's WVJBWebView (not served by Maven Central).
 * Written from the app's calls: a WebView whose registerHandler / callHandler pass JSON messages
 * between the page and native handlers. The page side is a small script this view injects when a
 * page finishes: window.WebViewJavascriptBridge.callHandler(name, data, callback) and
 * .registerHandler(name, fn). Messages are JSON objects {handlerName, data, callbackId} and
 * {responseId, responseData}; the page sends them through the "WVJBInterface" JavaScript
 * interface, native sends them with evaluateJavascript. A message that is not a JSON object is
 * logged and dropped.
 */
public class WVJBWebView extends WebView {
    private static final String TAG = "WVJBWebView";
    private static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(m){WVJBInterface.onMessage(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){if(typeof d=='function'){f=d;d=null;}var m={handlerName:k,data:d};"
            + "if(f){m.callbackId='js_'+(++n);c[m.callbackId]=f;}s(m);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];"
            + "if(f)f(m.responseData);return;}var g=h[m.handlerName];if(g)g(m.data,function(r){"
            + "if(m.callbackId)s({responseId:m.callbackId,responseData:r});});}};"
            + "WVJBInterface.onBridgeReady();})();";

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WVJBInterface");
        super.setWebViewClient(new BridgeClient(new WebViewClient()));
    }

    /**
     * The handler gets the message's data as the page sent it: a JSONObject, JSONArray, String,
     * number, Boolean or null. A handler typed for JSONObject data takes only objects (or null); other data
     * is dropped for it.
     */
    public void registerHandler(String handlerName, WVJBHandler<? super JSONObject, Object> handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback<?> responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
            if (responseCallback != null) {
                String callbackId = "native_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.w(TAG, "callHandler " + handlerName + ": " + e.getMessage());
            return;
        }
        send(message);
    }

    /** Called by the page's bridge script with one JSON message. */
    @JavascriptInterface
    public void onMessage(final String json) {
        mainHandler.post(() -> dispatch(json));
    }

    /** Called by the page's bridge script once it is installed; queued native calls go out. */
    @JavascriptInterface
    public void onBridgeReady() {
        mainHandler.post(() -> {
            List<String> queued = startupMessages;
            startupMessages = null;
            if (queued != null) {
                for (String message : queued) {
                    evaluateJavascript(toPage(message), null);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "dropped a malformed bridge message: " + json);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onResult(value(message.opt("responseData")));
            }
            return;
        }
        String handlerName = message.optString("handlerName", null);
        WVJBHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for bridge message: " + handlerName);
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        Object data = value(message.opt("data"));
        try {
            call(handler, data, callbackId);
        } catch (ClassCastException e) {
            // A handler typed for JSONObject data casts other data on entry: it is dropped for that handler.
            if (data == null || data instanceof JSONObject || !String.valueOf(e.getMessage()).contains(data.getClass().getName())) {
                throw e;
            }
            Log.w(TAG, "dropped non-object data for " + handlerName + ": " + json);
        }
    }

    @SuppressWarnings("unchecked")
    private void call(WVJBHandler handler, Object data, final String callbackId) {
        handler.handler(data, result -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", result == null ? JSONObject.NULL : JSONObject.wrap(result));
            } catch (JSONException e) {
                Log.w(TAG, "response to " + callbackId + ": " + e.getMessage());
                return;
            }
            send(response);
        });
    }

    private static Object value(Object json) {
        return json == JSONObject.NULL ? null : json;
    }

    private static String toPage(String message) {
        return "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
    }

    private void send(JSONObject message) {
        final String text = message.toString();
        Runnable run = () -> {
            if (startupMessages != null) {
                startupMessages.add(text);
            } else {
                evaluateJavascript(toPage(text), null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    @Override
    public void loadUrl(String url) {
        startupMessages = new ArrayList<>();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        startupMessages = new ArrayList<>();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new BridgeClient(client));
    }

    /** Hands every call to the app's client and injects the page script when a page finishes. */
    private final class BridgeClient extends WebViewClient {
        private final WebViewClient client;

        BridgeClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            evaluateJavascript(PAGE_SCRIPT, null);
            client.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            client.onPageCommitVisible(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            client.onReceivedHttpError(view, request, response);
        }
    }
}
