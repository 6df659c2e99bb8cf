package com.welrovex.jdxksuper.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebView;
import com.welrovex.jdxksuper.jsbridge.impmodule.RecordModule;
import com.welrovex.jdxksuper.jsbridge.impmodule.ServiceModule;
import com.welrovex.jdxksuper.jsbridge.module.JBArray;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.jsbridge.module.JSBridgeMethod;
import com.welrovex.jdxksuper.jsbridge.module.JsModule;
import com.welrovex.jdxksuper.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bridge between a web page and the app's JsModules.
 * <p>
 * injectJs defines, in the page, window.&lt;module&gt;.&lt;method&gt;(...) for every JSBridgeMethod of
 * the modules. A call goes to the app as a prompt whose text is PREFIX followed by
 * {"module":..,"method":..,"args":[..]}, where a function argument is sent as {"__callback":id};
 * the web chrome client passes it to callJsPrompt, which runs the Java method on the main thread.
 * A JBCallback argument later runs the page function through window.JSBridge.invoke(id, args).
 */
public class JsBridge implements JBCallback.Invoker {

    private static final String PREFIX = "jsbridge://";

    private final Map<String, JsModule> modules = new LinkedHashMap<>();
    private final Map<String, Map<String, Method>> methods = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;

    private JsBridge() {
    }

    /**
     * A bridge with the app's modules: "service" (session, sharing, orders, uploads and page
     * actions) and "record" (voice recording and the lesson audio).
     */
    public static JsBridge loadModule() {
        JsBridge bridge = new JsBridge();
        bridge.addModule(new ServiceModule());
        bridge.addModule(new RecordModule());
        return bridge;
    }

    private void addModule(JsModule module) {
        Map<String, Method> moduleMethods = new LinkedHashMap<>();
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(JSBridgeMethod.class)) {
                moduleMethods.put(method.getName(), method);
            }
        }
        modules.put(module.getModuleName(), module);
        methods.put(module.getModuleName(), moduleMethods);
    }

    /**
     * Defines the modules in the page shown by webView; the modules work in its context from now
     * on. Calling it again for the same page does nothing in the page.
     */
    public void injectJs(WebView webView) {
        this.webView = webView;
        for (JsModule module : modules.values()) {
            module.setContext(webView.getContext());
        }
        webView.loadUrl("javascript:" + buildScript());
    }

    private String buildScript() {
        StringBuilder js = new StringBuilder();
        js.append("(function(){if(window.JSBridge){return;}var callbacks={},seq=0;");
        js.append("function call(module,method,args){var list=[];for(var i=0;i<args.length;i++){var a=args[i];");
        js.append("if(typeof a==='function'){var id='cb'+(++seq);callbacks[id]=a;list.push({__callback:id});}");
        js.append("else{list.push(a===undefined?null:a);}}");
        js.append("return prompt('").append(PREFIX).append("'+JSON.stringify({module:module,method:method,args:list}));}");
        js.append("window.JSBridge={call:call,invoke:function(id,args){var f=callbacks[id];if(f){f.apply(null,args);}}};");
        for (Map.Entry<String, Map<String, Method>> entry : methods.entrySet()) {
            String module = entry.getKey();
            js.append("window.").append(module).append("=window.").append(module).append("||{};");
            for (String method : entry.getValue().keySet()) {
                js.append("window.").append(module).append('.').append(method)
                        .append("=function(){return call('").append(module).append("','").append(method)
                        .append("',Array.prototype.slice.call(arguments));};");
            }
        }
        js.append("})();");
        return js.toString();
    }

    /**
     * Handles a prompt of the page. Returns false when the prompt is not a bridge call, so the
     * web chrome client shows it as usual; otherwise the call runs and the prompt is answered.
     */
    public boolean callJsPrompt(String message, JsPromptResult result) {
        if (message == null || !message.startsWith(PREFIX)) {
            return false;
        }
        String answer = "";
        try {
            JSONObject call = new JSONObject(message.substring(PREFIX.length()));
            Object value = invokeModule(call.optString("module"), call.optString("method"), call.optJSONArray("args"));
            if (value != null) {
                answer = String.valueOf(value);
            }
        } catch (JSONException e) {
            Logger.log("JsBridge", "bad call: " + message);
        }
        if (result != null) {
            result.confirm(answer);
        }
        return true;
    }

    private Object invokeModule(String moduleName, String methodName, JSONArray args) {
        JsModule module = modules.get(moduleName);
        Map<String, Method> moduleMethods = methods.get(moduleName);
        Method method = moduleMethods == null ? null : moduleMethods.get(methodName);
        if (module == null || method == null) {
            Logger.log("JsBridge", "no method " + moduleName + "." + methodName);
            return null;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args == null || args.isNull(i) ? null : args.opt(i);
            values[i] = convert(arg, types[i]);
        }
        try {
            return method.invoke(module, values);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        }
        return null;
    }

    /**
     * Turns a JSON argument into the Java parameter's type; a missing argument becomes null, 0 or
     * false.
     */
    private Object convert(Object arg, Class<?> type) {
        if (type == JBCallback.class) {
            if (arg instanceof JSONObject && ((JSONObject) arg).has("__callback")) {
                return new JBCallback(this, ((JSONObject) arg).optString("__callback"));
            }
            return new JBCallback(this, "");
        }
        if (type == JBArray.class) {
            return new JBArray(arg instanceof JSONArray ? (JSONArray) arg : null);
        }
        if (type == String.class) {
            return arg == null ? null : String.valueOf(arg);
        }
        if (type == int.class || type == Integer.class) {
            return (int) toDouble(arg);
        }
        if (type == long.class || type == Long.class) {
            return (long) toDouble(arg);
        }
        if (type == double.class || type == Double.class) {
            return toDouble(arg);
        }
        if (type == float.class || type == Float.class) {
            return (float) toDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (arg instanceof Boolean) {
                return arg;
            }
            return arg != null && ("true".equalsIgnoreCase(String.valueOf(arg)) || toDouble(arg) != 0);
        }
        if (type == JSONObject.class) {
            return arg instanceof JSONObject ? arg : null;
        }
        if (type == JSONArray.class) {
            return arg instanceof JSONArray ? arg : null;
        }
        return arg;
    }

    private double toDouble(Object arg) {
        if (arg instanceof Number) {
            return ((Number) arg).doubleValue();
        }
        if (arg == null) {
            return 0;
        }
        try {
            return Double.parseDouble(String.valueOf(arg));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs the page function callbackId with args, on the main thread.
     */
    @Override
    public void invoke(String callbackId, Object... args) {
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        JSONArray list = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                list.put(arg == null ? JSONObject.NULL : arg);
            }
        }
        final String script = "javascript:window.JSBridge&&window.JSBridge.invoke(" + JSONObject.quote(callbackId) + "," + list + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView target = webView;
                if (target != null) {
                    target.loadUrl(script);
                }
            }
        });
    }

    /**
     * Forgets the page: later callbacks go nowhere.
     */
    public void clean() {
        webView = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops what the modules still run (uploads, recording) and lets go of their context.
     */
    public void release() {
        for (JsModule module : modules.values()) {
            if (module instanceof ServiceModule) {
                ((ServiceModule) module).stopUpload();
            } else if (module instanceof RecordModule) {
                ((RecordModule) module).stopRecord();
            }
            module.setContext(null);
        }
    }
}
