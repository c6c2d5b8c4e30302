/*
 * Paints JavaScript inside HTML-like structured documents for the SSE line-style framework.
 * prepareRegions takes a scanner from a shared pool, finds the script text region under the
 * request and turns the scanner's tokens into style ranges, merging runs of the same token.
 * Event-handler attribute values get their quotes styled apart from the script inside them. Each
 * successful pass also refreshes semantic highlighting, or schedules a UI job that installs it
 * once on the matching editor. release empties the pool and uninstalls the manager.
 */
package com.privavik.eclipse.javascript.tern.web.ui;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.web.ui.style.SSEJavaScriptCodeScanner;
import com.privavik.eclipse.javascript.tern.web.ui.style.WebSemanticHighlightingManager;
import com.privavik.eclipse.javascript.tern.web.ui.style.WebSemanticHighlightingReconciler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.jsdt.internal.ui.JavaScriptPlugin;
import org.eclipse.wst.jsdt.ui.text.IColorManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.provisional.style.AbstractLineStyleProvider;
import org.eclipse.wst.sse.ui.internal.provisional.style.LineStyleProvider;

public class LineStyleProviderForJavaScript extends AbstractLineStyleProvider implements LineStyleProvider {

    /**
     * Pool of scanners shared by concurrent prepareRegions calls: TRUE marks a scanner in use,
     * FALSE marks it idle; every access locks on the map itself.
     */
    private Map<SSEJavaScriptCodeScanner, Boolean> scanners = new HashMap<SSEJavaScriptCodeScanner, Boolean>();

    private IColorManager colorManager = JavaScriptPlugin.getDefault().getJavaTextTools().getColorManager();

    /**
     * Guards semanticHighlightingManager, which both prepareRegions and the UI-thread InitJob read
     * and write.
     */
    private Object semanticHighlighterLock = new Object();

    private WebSemanticHighlightingManager semanticHighlightingManager;

    /**
     * Nulling the manager after uninstalling lets a later prepareRegions call schedule InitJob and
     * install a fresh one.
     */
    public void release() {
        super.release();
        synchronized (scanners) {
            scanners.clear();
        }
        synchronized (semanticHighlighterLock) {
            if (semanticHighlightingManager != null) {
                semanticHighlightingManager.uninstall();
                semanticHighlightingManager = null;
            }
        }
    }

    /**
     * Never consulted here: prepareRegions takes its styles from scanner tokens instead of
     * per-region attributes.
     */
    protected TextAttribute getAttributeFor(ITextRegion region) {
        return null;
    }

    protected IPreferenceStore getColorPreferences() {
        return JavaScriptPlugin.getDefault().getCombinedPreferenceStore();
    }

    protected void loadColors() {
    }

    /**
     * Forwards the change to every pooled scanner, whether idle or busy, so colours stay current
     * in all of them.
     */
    protected void handlePropertyChange(PropertyChangeEvent event) {
        super.handlePropertyChange(event);
        synchronized (scanners) {
            for (SSEJavaScriptCodeScanner scanner : scanners.keySet()) {
                if (scanner.affectsBehavior(event)) {
                    scanner.adaptToPreferenceChange(event);
                }
            }
        }
    }

    /**
     * Returns null when the token carries no TextAttribute, for example an undefined token.
     */
    private TextAttribute getTokenTextAttribute(IToken token) {
        TextAttribute ta = null;
        Object data = token.getData();
        if (data instanceof TextAttribute)
            ta = (TextAttribute) data;

        return ta;
    }

    /**
     * Styles one typed region and returns false after logging any exception. The scanner goes back
     * to the pool in finally, so a failure never leaves it marked busy.
     */
    public boolean prepareRegions(ITypedRegion reqRegion, int lineRequestStart, int lineRequestLength,
        Collection holdResults) {
        SSEJavaScriptCodeScanner scanner = null;
        // Reuse an idle scanner (marked FALSE) or create a new one; TRUE marks it as in use
        synchronized (scanners) {
            for (Map.Entry<SSEJavaScriptCodeScanner, Boolean> entry : scanners.entrySet()) {
                if (entry.getValue() == Boolean.FALSE) {
                    scanner = entry.getKey();
                    entry.setValue(Boolean.TRUE);
                    break;
                }
            }
            if (scanner == null) {
                scanner = new SSEJavaScriptCodeScanner(colorManager, getColorPreferences(), getDocument());
                scanners.put(scanner, Boolean.TRUE);
            }
        }
        try {
            // The requested region may start inside a larger text region, so the full text region
            // is looked up and used as the scanning span.
            IStructuredDocumentRegion scriptSsRegion =
                getDocument().getRegionAtCharacterOffset(reqRegion.getOffset());
            ITextRegion reg = scriptSsRegion.getRegionAtCharacterOffset(reqRegion.getOffset());
            ITypedRegion typedRegion =
                new TypedRegion(scriptSsRegion.getStartOffset() + reg.getStart(), reg.getTextLength(), reqRegion.getType());
            // Only event-handler attribute values use attribute mode, which switches the scanner
            // to its rule set without the CDATA rule.
            boolean attributeMode = "org.eclipse.wst.html.SCRIPT.EVENTHANDLER".equals(typedRegion.getType());
            scanner.setHtmlAttributeMode(attributeMode);
            int lastStart;
            if (attributeMode) {
                char charStart = getDocument().getChar(typedRegion.getOffset());
                char charEnd =
                    getDocument().getChar(typedRegion.getOffset() + typedRegion.getLength() - 1);
                // A value such as "alert(1)" starts and ends with the same quote: the opening
                // quote gets the quotes token and the scan covers the inner length minus 2.
                // Unquoted or mismatched values are scanned whole, and attribute mode is turned
                // off so no closing quote is painted.
                if (charStart == charEnd && (charStart == '\'' || charStart == '"')) {
                    addRange(reqRegion, holdResults, typedRegion.getOffset(), 1,
                        getTokenTextAttribute(scanner.getQuotesToken()));
                    lastStart = typedRegion.getOffset() + 1;
                    scanner.setRange(getDocument(), lastStart, typedRegion.getLength() - 2);
                } else {
                    lastStart = typedRegion.getOffset();
                    scanner.setRange(getDocument(), lastStart, typedRegion.getLength());
                    attributeMode = false;
                }
            } else {
                lastStart = typedRegion.getOffset();
                scanner.setRange(getDocument(), lastStart, typedRegion.getLength());
            }

            int length = 0;
            IToken lastToken = Token.UNDEFINED;
            IToken token = null;

            // Merges runs: whitespace joins the current run, and a run ends only when a different
            // token object arrives. For "var x", "var" plus the space give one 4-character range
            // in the keyword style, then "x" gets its own range after the loop.
            for (;;) {
                token = scanner.nextToken();
                if (token.isEOF())
                    break;
                // A negative length would make the ranges built below meaningless, so it aborts
                // the pass through the catch.
                if (scanner.getTokenLength() < 0) {
                    throw new IndexOutOfBoundsException();
                }
                if (token.isWhitespace()) {
                    length += scanner.getTokenLength();
                } else if (lastToken.isUndefined()) {
                    lastToken = token;
                    length += scanner.getTokenLength();
                } else if (token != lastToken) {
                    addRange(reqRegion, holdResults, lastStart, length, getTokenTextAttribute(lastToken));
                    lastToken = token;
                    lastStart = scanner.getTokenOffset();
                    length = scanner.getTokenLength();
                } else {
                    length += scanner.getTokenLength();
                }
            }
            // Flushes the last run, which the loop never emits because it only emits on a token
            // change.
            if (!lastToken.isUndefined() && length != 0)
                addRange(reqRegion, holdResults, lastStart, length, getTokenTextAttribute(lastToken));
            // Paints the closing quote; this is reached only when the opening quote matched it
            // above.
            if (attributeMode) {
                addRange(reqRegion, holdResults, typedRegion.getOffset() + typedRegion.getLength() - 1, 1, getTokenTextAttribute(scanner.getQuotesToken()));
            }
            // Each successful pass refreshes semantic highlighting. If it isn't installed yet,
            // another InitJob is scheduled; repeated jobs are harmless because each re-checks the
            // manager first.
            synchronized (semanticHighlighterLock) {
                if (semanticHighlightingManager != null) {
                    WebSemanticHighlightingReconciler reconciler = semanticHighlightingManager.getReconciler();
                    if (reconciler != null) {
                        reconciler.refresh();
                    }
                } else {
                    new InitJob().schedule();
                }
            }
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
            return false;
        } finally {
            synchronized (scanners) {
                scanners.put(scanner, Boolean.FALSE);
            }
        }
        return true;
    }

    /**
     * Drops ranges lying wholly outside the request. The comparisons use >, so a range that only
     * touches an edge is kept: with a request at offset 10 and length 5, a range at offset 0 with
     * length 10 is still added.
     */
    private void addRange(ITypedRegion reqRegion, Collection presentation, int offset, int length, TextAttribute attr) {
        if (reqRegion.getOffset() > offset + length)
            return;
        if (offset > reqRegion.getOffset() + reqRegion.getLength())
            return;
        Color bgColor = attr.getBackground();
        StyleRange result =
            new StyleRange(offset, length, attr.getForeground(), bgColor, attr.getStyle());
        // Maps these two style bits onto the StyleRange flags, which the constructor's style
        // argument doesn't cover.
        if ((attr.getStyle() & 0x20000000) != 0)
            result.strikeout = true;
        if ((attr.getStyle() & 0x40000000) != 0)
            result.underline = true;

        presentation.add(result);
    }

    /**
     * Installs semantic highlighting on the UI thread, where the workbench and active editor can
     * be queried.
     */
    private class InitJob extends SafeUIJob {

        public InitJob() {
            super("Install semantic highlithing");
            setSystem(true);
        }

        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
            // Checked under the lock, then released during the UI lookups, and checked again
            // before installing, so two queued jobs can't both install a manager.
            synchronized (semanticHighlighterLock) {
                if (semanticHighlightingManager != null) {
                    return Status.OK_STATUS;
                }
            }

            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage activePage = activeWorkbenchWindow == null ? null : activeWorkbenchWindow.getActivePage();
            IEditorPart activePart = activePage == null ? null : activePage.getActiveEditor();
            ITextEditor editor = activePart == null ? null : (ITextEditor) activePart.getAdapter(ITextEditor.class);
            if (editor instanceof StructuredTextEditor) {
                try {
                    StructuredTextViewer textViewer = ((StructuredTextEditor) editor).getTextViewer();
                    ITextViewer expected = null;
                    // The active editor might not be the one this provider serves, so its viewer
                    // is compared by identity with the viewer reached through fHighlighter or,
                    // failing that, fRecHighlighter; only an identical viewer gets the manager.
                    if (fHighlighter != null) {
                        expected = fHighlighter.getTextViewer();
                    } else if (fRecHighlighter != null) {
                        expected = HacksFactory.getSourceViewer(fRecHighlighter);
                    }
                    if (textViewer == expected) {
                        synchronized (semanticHighlighterLock) {
                            if (semanticHighlightingManager == null) {
                                semanticHighlightingManager = new WebSemanticHighlightingManager();
                                semanticHighlightingManager.install((StructuredTextEditor) editor, (SourceViewer) textViewer, colorManager,
                                    getColorPreferences());
                            }
                        }
                    }
                } catch (Throwable e) {
                    JSPlugin.getDefault().log(e);
                }
            }

            return Status.OK_STATUS;
        }

    }

}
