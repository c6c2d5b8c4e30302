/*
 * Shared base for running the parser_host.js script inside a JavaScript engine and calling its
 * named functions. Each public operation packs its arguments into an options map and goes through
 * internalExec. On first use, internalExec loads the script and passes it to the subclass's init,
 * then calls the subclass's exec with the method name. When the monitorScriptHostFile debug option
 * is on, the script is read from disk and reloaded whenever its modification time changes. Script
 * failures during a call are logged and yield null; only a failed load surfaces, as
 * HostInitException.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

import tern.utils.IOUtils;

public abstract class AbstractParserHostJSVM implements IParserHostJSVM {

    /**
     * Set only after init completes without throwing, so a failed load is retried on the next
     * call; cleared to force a reload when the monitored file changes.
     */
    boolean initiated;

    /**
     * Read once per instance from the platform debug options, where a missing option parses to
     * false. Turned off for good if the script file cannot be located.
     */
    private boolean monitorScriptFile = Boolean
            .parseBoolean(Platform.getDebugOption("com.privavik.eclipse.javascript.tern/monitorScriptHostFile"));

    /**
     * Modification time of the monitored file at its last load; starting at 0, the first check
     * against an existing file always differs and triggers a load.
     */
    private long timestamp;
    private File file;

    protected abstract void init(String scriptSource) throws Exception;

    protected abstract Object exec(String methodName, ITernFileContext context, Map<String, Object> options)
            throws Exception;

    /**
     * Returns whatever exec produced, or null when exec threw, so a caller cannot tell a script
     * error from a null result.
     */
    private Object internalExec(String methodName, ITernFileContext context, Map<String, Object> options)
            throws HostInitException {
        if (monitorScriptFile) {
            // support for dynamic load of the parser_host.js file for debug
            // purposes
            if (file == null) {
                try {
                    URL fileURL = FileLocator.find(JSPlugin.getDefault().getBundle(),
                            new Path("com/privavik/eclipse/javascript/tern/parser/internal/parser_host.js"), null);
                    // Falls back to the source-tree path when the bundle does not hold the script
                    // at its packaged location.
                    if (fileURL == null) {
                        // for PDE
                        fileURL = FileLocator.find(JSPlugin.getDefault().getBundle(),
                                new Path("src/com/privavik/eclipse/javascript/tern/parser/internal/parser_host.js"),
                                null);
                    }
                    fileURL = FileLocator.toFileURL(fileURL);
                    file = new File(fileURL.getPath());
                } catch (Exception e) {
                    JSPlugin.getDefault().log(e);
                    // Any lookup failure is logged and monitoring is disabled, so later calls load
                    // the bundled resource instead of retrying the lookup.
                    monitorScriptFile = false;
                }
            }
            // Monitor if the parser_host.js file has changed and force a
            // reload/initialization of the JavaScript environment
            if (file != null && timestamp != file.lastModified()) {
                // For example, after the script is edited, lastModified moves from T1 to T2, so
                // the next call stores T2 and clears initiated, and the block below rebuilds the
                // engine from the file.
                timestamp = file.lastModified();
                if (initiated) {
                    System.err.println("Reloading parser host!");
                }
                this.initiated = false;
            }
        }

        InputStream is = null;

        // lazy initialization of the script host
        if (!initiated) {

            try {
                // A non-null file exists only in monitoring mode; otherwise the script is read
                // from the class path next to ParserHostImpl.
                if (file != null) {
                    // file not null, load file from disk.
                    is = new FileInputStream(file);
                } else {
                    is = ParserHostImpl.class.getResourceAsStream("parser_host.js");
                }
                String scriptSource = IOUtils.toString(is, "UTF-8");
                init(scriptSource);
            } catch (Exception e) {
                throw new HostInitException(getClass(), e);
            } finally {
                IOUtils.closeQuietly(is);
            }

            initiated = true;
        }

        // Perform the method associated with the given method name
        try {
            // Exceptions from the script call are logged with method name, file name and message
            // but not rethrown.
            return exec(methodName, context, options);
        } catch (Exception e) {
            JSPlugin.getDefault().log(
                    "Error while performing {0} on file {1}:\n{2}",
                    e,
                    new String[] { methodName, context.getFullFileName(),
                            e.getMessage() });
        }
        return null;
    }

    @Override
    public void debugger() {

    }

    @Override
    public Object validateSyntax(ITernFileContext context, boolean asYouType) throws HostInitException {
        Map<String, Object> cmdOpts = new HashMap<String, Object>();
        // The script receives the asYouType flag under the key as-you-type.
        cmdOpts.put("as-you-type", asYouType);
        return internalExec("validateFile", context, cmdOpts);
    }

    @Override
    public Object computeSemanticHighlights(ITernFileContext context) throws HostInitException {
        return internalExec("semanticHighlight", context, null);
    }

    @Override
    public Object computeFoldingStructure(ITernFileContext context) throws HostInitException {
        return internalExec("codeFolding", context, null);
    }

    @Override
    public Object search(ITernFileContext context, String pattern, int searchFor, boolean caseSensitive, int limitTo)
            throws HostInitException {
        Map<String, Object> cmdOpts = new HashMap<String, Object>();
        cmdOpts.put("pattern", pattern);
        cmdOpts.put("searchFor", searchFor);
        cmdOpts.put("caseSensitive", caseSensitive);
        cmdOpts.put("limitTo", limitTo);
        return internalExec("search", context, cmdOpts);
    }

    @Override
    public Object formatCode(ITernFileContext context, Map<String, Object> formatterOpts) throws HostInitException {
        return internalExec("formatCode", context, formatterOpts);
    }

    @Override
    public Object isBraceClosed(String contents, int relOffset, int length) throws HostInitException {
        // Wraps the raw text in a throwaway context named <unknown> so the brace check can use the
        // same exec path as file-based calls.
        ITernFileContext context = new TernFileContext("<unknown>", contents);
        Map<String, Object> cmdOpts = new HashMap<String, Object>();
        cmdOpts.put("relOffset", relOffset);
        cmdOpts.put("length", length);
        return internalExec("isBraceClosed", context, cmdOpts);
    }
}
