/*
 * Runs the parser script in a native V8 runtime through J2V8. init builds a fresh runtime, exposes
 * print and println to scripts, runs the script and keeps its parser_host object. exec then calls
 * functions on that object, converting its arguments into V8 values and the result back into Java
 * lists and maps. Every V8 handle created for a call is released before exec returns, and a reload
 * releases the old runtime first. An optional debug server, enabled through platform debug
 * options, is attached to each new runtime.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.parser.debug.V8DebugServer;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

import tern.server.protocol.IJSONObjectHelper;

public class J2V8ParserHost extends AbstractParserHostJSVM {

    private V8 runtime;
    /**
     * Handle to the script's parser_host global, on which every exec call invokes functions; it
     * belongs to runtime and is released before it.
     */
    private V8Object acornParserModule;

    private V8DebugServer server;

    @Override
    protected void init(String scriptSource) {
        // Debug configuration runs only before the very first runtime is created; later inits tear
        // down the previous runtime and debug server instead.
        if (runtime == null) {
            V8DebugServer.configureV8ForDebugging();
        } else {
            dispose();
        }
        runtime = V8.createV8Runtime();
        setupDebugServer();

        // Register print and println methods in V8
        runtime.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                // Arguments are converted to Java values and printed back to back with no
                // separator; println does the same and then adds a line break.
                for (Object o : V8ObjectUtils.toList(parameters)) {
                    System.out.print(Stringify.object(o));
                }
            }
        }, "print");
        runtime.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                for (Object o : V8ObjectUtils.toList(parameters)) {
                    System.out.print(Stringify.object(o));
                }
                System.out.println();
            }
        }, "println");

        // Runs before the script so the script can refer to the global object as window.
        runtime.executeScript("var window = this");
        // The workspace URI names the script in error locations and the debugger; the last
        // argument is the starting line offset.
        runtime.executeScript(scriptSource,
                "workspace:/com.privavik.eclipse.javascript.tern/src/com/privavik/eclipse/javascript/tern/parser/internal/parser_host.js", 0);
        acornParserModule = runtime.getObject("parser_host");
    }

    private void setupDebugServer() {
        if (Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.javascript.tern/debugJ2V8"))) {
            // Kept when the port option is absent or not a valid integer, since parseInt then
            // throws and the empty catch leaves this default.
            int port = 12345;
            try {
                port = Integer.parseInt(Platform.getDebugOption("com.privavik.eclipse.javascript.tern/debugJ2V8/port"));
            } catch (Exception ex) {
            }
            boolean waitForConnection = Boolean
                    .parseBoolean(Platform.getDebugOption("com.privavik.eclipse.javascript.tern/debugJ2V8/waitForDebuggerConnection"));
            // Errors raised inside the debug server go to the plugin log.
            server = new V8DebugServer(runtime, port, waitForConnection) {
                @Override
                protected void logError(Throwable e) {
                    JSPlugin.getDefault().log(e);
                }
            };
            if (Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.javascript.tern/debugJ2V8/traceProtocol"))) {
                server.setTraceCommunication(true);
            }
            server.start();
        }
    }

    private void dispose() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (runtime != null) {
            // The module handle is released before the runtime it lives in.
            if (acornParserModule != null) {
                acornParserModule.release();
                acornParserModule = null;
            }
            // An IllegalStateException from releasing the runtime is logged so that init can still
            // go on to create a new runtime.
            try {
                runtime.release();
            } catch (IllegalStateException ex) {
                JSPlugin.getDefault().log(ex);
            }
        }
    }

    @Override
    public void debugger() {
        if (server != null) {
            try {
                // Lets the debug server handle requests; an interruption is swallowed and the
                // method simply returns.
                server.processRequests(0);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected Object exec(String methodName, ITernFileContext context, Map<String, Object> options) throws Exception {
        // Arguments go in this order: file name, file contents, the context's JavaScript options,
        // and the call options only when non-null, so the script sees three or four arguments.
        V8Array params = new V8Array(runtime);
        V8Object optsObj = V8ObjectUtils.toV8Object(runtime, context.getJavaScriptOptions());
        V8Object optsObj2 = null;
        try {
            params.push(context.getFullFileName());
            params.push(context.getFile().getContents());
            params.push(optsObj);
            if (options != null) {
                optsObj2 = V8ObjectUtils.toV8Object(runtime, options);
                params.push(optsObj2);
            }
            Object result = acornParserModule.executeFunction(methodName, params);
            try {
                // The array check comes first because V8Array is itself a V8Object. For example, a
                // script returning [1, 2] yields a Java List, while {a: 1} yields a Map.
                if (result instanceof V8Array) {
                    return V8ObjectUtils.toList((V8Array) result);
                }
                if (result instanceof V8Object) {
                    return V8ObjectUtils.toMap((V8Object) result);
                } else if (result instanceof Number || result instanceof String) {
                    // Numbers and strings pass through unchanged; any other value, such as a
                    // boolean, becomes null.
                    return result;
                }
                return null;
            } finally {
                // Only the V8 result handle is released here; the converted List or Map is plain
                // Java data and stays usable.
                if (result instanceof Releasable) {
                    ((Releasable) result).release();
                }
            }
        } finally {
            params.release();
            optsObj.release();
            if (optsObj2 != null) {
                optsObj2.release();
            }
        }
    }

    /**
     * Reads values out of the Java maps and lists produced by exec, accepting more than one shape
     * for the same field.
     */
    private static class J2V8JSONObjectHelper implements IJSONObjectHelper {

        public static J2V8JSONObjectHelper INSTANCE = new J2V8JSONObjectHelper();

        @SuppressWarnings("unchecked")
        @Override
        public Iterable<Object> getList(Object jsonObj, String name) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof List) {
                return (List<Object>) res;
            }
            // An object-valued field is treated as a list of its values, in the map's iteration
            // order.
            if (res instanceof Map) {
                return ((Map<?, Object>) res).values();
            }
            return null;
        }

        public Object getObject(Object jsonObj, String name) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof Map) {
                return res;
            }
            return null;
        }

        @Override
        public Long getCh(Object jsonObj, String name) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof Number) {
                return ((Number) res).longValue();
            }
            // When the field is not a number it is read as an object and its ch entry is used,
            // e.g. {line: 3, ch: 7} gives 7.
            return getLong(res, "ch");
        }

        @Override
        public String getText(Object jsonObj, String property) {
            return (String) ((Map<?, ?>) jsonObj).get(property);
        }

        public boolean isString(Object value) {
            return value instanceof String;
        }

        public String getText(Object arg) {
            return arg == null ? null : arg.toString();
        }

        @Override
        public boolean getBoolean(Object jsonObj, String name, boolean defaultValue) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof Boolean) {
                return (Boolean) res;
            }
            if (res instanceof String) {
                // Boolean.valueOf yields true only for the text true in any letter case; any other
                // string gives false rather than the default.
                return Boolean.valueOf((String) res);
            }
            return defaultValue;
        }

        @Override
        public Long getLong(Object jsonObj, String name) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof Number) {
                return ((Number) res).longValue();
            }
            if (res instanceof String) {
                // A numeric string such as 42 becomes 42; a non-numeric string throws
                // NumberFormatException.
                return Long.parseLong((String) res);
            }
            return null;
        }
    }

    @Override
    public IJSONObjectHelper getJSONObjectHelper() {
        return J2V8JSONObjectHelper.INSTANCE;
    }

}
