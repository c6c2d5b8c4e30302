/*
 * Wraps JavaScript debug stack frames and scripts behind one provider interface, and keeps one
 * cached provider per debug object. Callers go through create. It returns the cached provider
 * while its weak reference still holds, and otherwise builds a new one for the supported types.
 * Both provider kinds share the content hash that the base class computes lazily.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.debugtarget;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptStackFrame;
import org.eclipse.wst.jsdt.debug.core.model.IScript;

public class ScriptSourceProvidersFactory {
     
    
    /**
     * Weak keys and weakly held providers let an entry be dropped once neither its debug object nor
     * its provider is reachable elsewhere.
     */
    private static WeakHashMap<Object, WeakReference<IScriptSourceProvider>> providers = new WeakHashMap<Object, WeakReference<IScriptSourceProvider>>();
     
    private abstract static class BaseScriptSourceProvider implements IScriptSourceProvider {
        
        private String contentUUID;

        /**
         * Hashed from the full source text on the first call and reused afterwards, so equal
         * source texts yield the same id.
         */
        public String getContentUUID() {
            if (contentUUID == null) {
                 contentUUID = DigestUtils.sha256Hex(getScriptSource());  
            }
            return contentUUID;
        }
         
    }
     
    private static class ScriptSourceProvider extends BaseScriptSourceProvider {
         
        private IScript script;
         
        public ScriptSourceProvider(IScript script) {
            this.script = script;
        }
         
        public String getScriptSource() {
            return script.source();
        }

        public String getScriptName() {
            // When the URI has no last segment, the whole URI string is used as the name instead.
            String segment = URIUtil.lastSegment(script.sourceURI());
            if (segment == null) {
                return script.sourceURI().toString();
            }
            return segment;
        }

        public String getScriptPath() {
            return script.sourceURI().toString();
        }

    }
     
    private static class StackFrameSourceProvider extends BaseScriptSourceProvider {
        private IJavaScriptStackFrame frame;

        public StackFrameSourceProvider(IJavaScriptStackFrame frame) {
            this.frame = frame;
        }

        public String getScriptSource() {
            return frame.getSource();
        }

        public String getScriptName() {
            return frame.getSourceName();
        }

        public String getScriptPath() {
            return frame.getSourcePath();
        }

    }
     
    public static IScriptSourceProvider create(Object o) {
        // Each provider holds its debug object strongly, so the map value is held weakly. A strong
        // value would keep its own key reachable, and the entry would never be dropped.
        WeakReference<IScriptSourceProvider> ref = providers.get(o);
        IScriptSourceProvider provider = ref == null ? null : ref.get();
        if (provider != null) {
            return provider;
        }
        if (o instanceof IJavaScriptStackFrame)
            provider = new StackFrameSourceProvider((IJavaScriptStackFrame)o);
        // This test runs after the stack-frame test, so an object that is both gets a script
        // provider.
        if (o instanceof IScript)
            provider = new ScriptSourceProvider((IScript)o);
        // Objects of any other type, and null, yield null and are not cached.
        if (provider != null)
            providers.put(o, new WeakReference<IScriptSourceProvider>(provider));
        return provider;
    }

}
