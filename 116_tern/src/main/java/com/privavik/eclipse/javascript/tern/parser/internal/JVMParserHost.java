/*
 * Runs the parser script in a JDK script engine, looked up by the name JavaScript through
 * javax.script. init evaluates the script in a new engine and keeps its parser_host global. exec
 * invokes the named function on that global through Invocable. The nested helper reads results the
 * same way as the V8 host's helper, expecting Map and List values.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import java.util.List;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import tern.server.protocol.IJSONObjectHelper;

public class JVMParserHost extends AbstractParserHostJSVM {

    private ScriptEngine engine;
    private Invocable invocable;
    private Object inprocessModule;

    @Override
    protected void init(String scriptSource) throws Exception {
        // Each init builds a brand-new engine, so a reload discards all script state from the
        // previous one.
        ScriptEngineManager manager = new ScriptEngineManager();
        engine = manager.getEngineByName("JavaScript");
        invocable = (Invocable) engine;

        // Defines window as the global object before the script runs.
        engine.eval("var window = this");
        engine.eval(scriptSource);
        inprocessModule = engine.get("parser_host");
    }

    @Override
    protected Object exec(String methodName, ITernFileContext context, Map<String, Object> options) throws Exception {
        // Unlike the V8 host, the options argument is always passed, so the script sees a fourth
        // argument even when it is null; the result is returned as the engine produced it, without
        // conversion.
        return invocable.invokeMethod(inprocessModule, methodName, context.getFullFileName(), context.getFile()
                .getContents(), context.getJavaScriptOptions(), options);
    }

    /**
     * Casts every jsonObj to Map, so each level it reads must arrive as a map.
     */
    private static class JVMJSONObjectHelper implements IJSONObjectHelper {

        public static JVMJSONObjectHelper INSTANCE = new JVMJSONObjectHelper();

        @SuppressWarnings("unchecked")
        @Override
        public Iterable<Object> getList(Object jsonObj, String name) {
            Object res = ((Map<?, ?>) jsonObj).get(name);
            if (res instanceof List) {
                return (List<Object>) res;
            }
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
            // A non-numeric field is read as a nested object and its ch entry returned.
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
                // Only the text true, in any letter case, gives true; any other string gives
                // false, not the default.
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
                return Long.parseLong((String) res);
            }
            return null;
        }

    }

    @Override
    public IJSONObjectHelper getJSONObjectHelper() {
        return JVMJSONObjectHelper.INSTANCE;
    }
}
