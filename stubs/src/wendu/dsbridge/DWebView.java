// Stand-in for DSBridge for Android (wendu.dsbridge; served only by JitPack, not here): a WebView
// that keeps the JavaScript objects the app adds to it and lets the page call their
// @JavascriptInterface methods, each taking the page's one argument (carried as JSON, so a whole
// number arrives as an Integer), and carries the app's callHandler calls to the page. The page
// calls through window.dsBridge.call(method, argumentJson), which answers [result] as JSON; its
// handlers are the functions in window.dsHandlers. Each callHandler call is also recorded, so a
// host where no JavaScript runs (Robolectric) can call as the page would (callFromPage) and show
// what the page was sent.
package wendu.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {
    /** The objects added, by namespace ("" for none): the page calls "namespace.method". */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    /** Each callHandler call the app made, in order. */
    public final List<HandlerCall> handlerCalls = new ArrayList<>();
    private int handlerCallsTaken;

    public DWebView(Context context) {
        super(context);
        super.addJavascriptInterface(this, "dsBridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** The page's way in: calls the method and answers its result as the JSON array [result]. */
    @JavascriptInterface
    public String call(String method, String argumentJson) {
        return new JSONArray().put(JSONObject.wrap(callFromPage(method, argumentJson))).toString();
    }

    /**
     * Calls a method of the added objects as the page does: the method ("namespace.name" or
     * "name") is an @JavascriptInterface method taking one Object, and argumentJson is the page's
     * argument as JSON (null or empty for none). Returns the method's result.
     */
    public Object callFromPage(String method, String argumentJson) {
        int dot = method.lastIndexOf('.');
        Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        try {
            // Only a public method taking exactly one Object is found. An asynchronous API
            // declared with a second CompletionHandler parameter, which DSBridge can call, cannot
            // be reached from the page through this stub.
            Method found = target == null ? null : target.getClass().getMethod(method.substring(dot + 1), Object.class);
            if (found == null || !found.isAnnotationPresent(JavascriptInterface.class)) {
                throw new NoSuchMethodException();
            }
            Object argument = argumentJson == null || argumentJson.isEmpty() ? null : new JSONTokener(argumentJson).nextValue();
            return found.invoke(target, argument == JSONObject.NULL ? null : argument);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("the page can call no method " + method);
        } catch (JSONException e) {
            throw new IllegalArgumentException("the argument is no JSON: " + argumentJson);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }

    /** Calls the page's handler dsHandlers[method] with the arguments; its result goes to handler. */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        HandlerCall call = new HandlerCall(method, args);
        handlerCalls.add(call);
        String script = "(function(){var h=window.dsHandlers&&window.dsHandlers[" + JSONObject.quote(method)
                + "];return h?{data:h.apply(null," + call.argumentsJson + ")}:null;})()";
        evaluateJavascript(script, value -> {
            if (handler != null) {
                try {
                    Object answer = value == null ? null : new JSONTokener(value).nextValue();
                    Object data = answer instanceof JSONObject ? ((JSONObject) answer).opt("data") : null;
                    handler.onValue(data == JSONObject.NULL ? null : (T) data);
                } catch (JSONException e) {
                    handler.onValue(null);
                }
            }
        });
    }

    /** The callHandler calls made since the last time this was called. */
    public List<HandlerCall> takeHandlerCalls() {
        List<HandlerCall> taken = new ArrayList<>(handlerCalls.subList(handlerCallsTaken, handlerCalls.size()));
        handlerCallsTaken = handlerCalls.size();
        return taken;
    }

    /** One callHandler call: the handler's name and its arguments, e.g. payCallback [12,0,"处理中"]. */
    public static class HandlerCall {
        public final String method;
        public final Object[] args;
        final String argumentsJson;

        HandlerCall(String method, Object[] args) {
            this.method = method;
            this.args = args;
            JSONArray json = new JSONArray();
            for (Object arg : args) {
                json.put(JSONObject.wrap(arg));
            }
            argumentsJson = json.toString();
        }

        @Override
        public String toString() {
            return method + " " + argumentsJson;
        }
    }
}
