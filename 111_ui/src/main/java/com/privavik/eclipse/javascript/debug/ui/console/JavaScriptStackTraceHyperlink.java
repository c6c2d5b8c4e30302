/*
 * Hyperlink for a JavaScript stack-trace entry shown in a text console, whose text ends in
 * ":line:column". On activation it reads its own text from the console document, splits off line
 * and column, and resolves the remaining name to a source element: first by matching a loaded
 * script of the launch's JavaScript debug target and running source lookup on it, then by source
 * lookup on the raw name, then as a file on disk. The first element found is opened in an editor
 * from a UIJob, and openSearchResult selects the whole reported line.
 */
package com.privavik.eclipse.javascript.debug.ui.console;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.io.File;

import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.internal.ui.JavaScriptModelPresentation;

@SuppressWarnings("restriction")
public class JavaScriptStackTraceHyperlink implements IHyperlink {
    /**
     * Console that contains this link; both the link text and the launch come from it.
     */
    private TextConsole console;

    public void linkEntered() {
    }

    public void linkExited() {
    }

    public JavaScriptStackTraceHyperlink(TextConsole console) {
        this.console = console;
    }

    /**
     * The launch comes from the process stored on the console; without one no debug target is
     * searched and only the disk fallback can apply.
     */
    public void linkActivated() {
        ILaunch launch = getLaunch();
        final IJavaScriptDebugTarget dt = launch != null ? getDebugTarget(launch)
                : null;
        final Object file;
        try {
            String text = getLinkText();
            int columnColon = text.lastIndexOf(':');
            final int columnNr = Integer.parseInt(text.substring(
                    columnColon + 1, text.length()));
            int lineColon = text.lastIndexOf(':', columnColon - 1);
            final int lineNr = Integer.parseInt(text.substring(lineColon + 1,
                    columnColon));

            String resourceName = text.substring(0, lineColon);
            String rawName = resourceName;
            Object[] files = null;
            if (dt != null) {
                IScript script = null;
                try {
                    // The name is percent-encoded to match the form of a script's sourceURI, and
                    // an encoded "?" is turned back so query strings still compare equal; if
                    // encoding fails the error is logged and the raw name is used.
                    resourceName = URIUtil.encodePath(resourceName).replace(
                            "%3F", "?");
                } catch (Exception e) {
                    JSDebugUI.getDefault().log(e);
                }
                // Only an exact string match with a loaded script's source URI counts.
                for (Object o : dt.allScripts()) {
                    IScript s = (IScript) o;
                    if (s.sourceURI().toString().equals(resourceName)) {
                        script = s;
                        break;
                    }
                }
                if (script != null) {
                    // Source lookup runs on the matched script object; the launch's source locator
                    // has to be an ISourceLookupDirector for this cast.
                    files = ((ISourceLookupDirector) launch.getSourceLocator())
                            .findSourceElements(script);
                }
            }
            if (files == null) {
                if (launch != null) {
                    files = ((ISourceLookupDirector) launch.getSourceLocator())
                            .findSourceElements(rawName);
                }
                // Without a debug target or a matching script, source lookup by name is tried
                // first, then the name is treated as a local file path.
                if (files == null || files.length == 0) {
                    // fall back to looking the file up on disk
                    File f = new File(rawName);
                    // An existing file that the workspace maps to a resource opens as that IFile;
                    // otherwise a plain java.io.File is used.
                    if (f.exists()) {
                        IFile[] wFiles = ResourcesPlugin.getWorkspace()
                                .getRoot().findFilesForLocationURI(f.toURI());
                        if (wFiles != null && wFiles.length > 0
                                && wFiles[0].exists()) {
                            files = new Object[] { wFiles[0] };
                        } else {
                            files = new Object[] { new File(rawName) };
                        }
                    } else {
                        // A name that is neither found by lookup nor on disk leaves nothing to
                        // open.
                        files = null;
                    }
                }
            }
            // Only the first of several found elements is used.
            if (files != null && files.length > 0) {
                file = files[0];
            } else {
                file = null;
            }

            if (file != null) {
                // Editors have to be opened on the UI thread, so the work goes to a UIJob; file,
                // lineNr and columnNr are final so the anonymous job can capture them.
                new UIJob("Open javascript source editor...") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        openSearchResult(file, lineNr - 1, columnNr);
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        } catch (CoreException ex) {
            JSDebugUI.getDefault().log(ex);
        }
    }

    /**
     * Returns the first JavaScript target of the launch, or null when it has none.
     */
    private IJavaScriptDebugTarget getDebugTarget(ILaunch launch) {
        for (IDebugTarget dt : launch.getDebugTargets()) {
            if (dt instanceof IJavaScriptDebugTarget) {
                return (IJavaScriptDebugTarget) dt;
            }
        }
        return null;
    }

    /**
     * Opens the given source in an editor and selects the given line.
     */
    @SuppressWarnings("deprecation")
    protected void openSearchResult(Object source, int lineNumber, int columnNr) {
        // The model presentation maps the source element to an editor input and editor id; without
        // either, nothing opens.
        IDebugModelPresentation presentation = new JavaScriptModelPresentation();
        IEditorInput editorInput = presentation.getEditorInput(source);
        if (editorInput != null) {
            String editorId = presentation.getEditorId(editorInput, source);
            if (editorId == null) {
                return;
            }
            try {
                IEditorPart editorPart = PlatformUIUtil.getActivePage()
                        .openEditor(editorInput, editorId);
                ITextEditor textEditor = null;

                if (editorPart instanceof ITextEditor) {
                    textEditor = (ITextEditor) editorPart;
                } else {
                    // Editors that are not text editors themselves, such as multi-page editors,
                    // may still expose one through an adapter.
                    textEditor = editorPart
                            .getAdapter(ITextEditor.class);
                }
                if (textEditor != null && lineNumber >= 0) {
                    IDocumentProvider provider = textEditor
                            .getDocumentProvider();
                    // The provider is connected before getDocument so it holds a document for this
                    // input, and disconnected afterwards to balance that connect.
                    provider.connect(editorInput);
                    IDocument document = provider.getDocument(editorInput);
                    try {
                        // The whole line is selected, from its offset over its full length.
                        IRegion line = document
                                .getLineInformation(lineNumber);
                        textEditor.selectAndReveal(line.getOffset(),
                                line.getLength());
                    } catch (BadLocationException e) {
                        JSDebugUI.getDefault().log(e);
                    }
                    provider.disconnect(editorInput);
                }
            } catch (CoreException e) {
                JSDebugUI.getDefault().log(e);
            }
        }

    }

    /**
     * The console's process attribute links it to the launch that produced the output; consoles
     * without it yield null.
     */
    private ILaunch getLaunch() {
        IProcess process = (IProcess) getConsole().getAttribute(
                "org.eclipse.debug.ui.ATTR_CONSOLE_PROCESS");
        if (process != null) {
            return process.getLaunch();
        }
        return null;
    }

    public TextConsole getConsole() {
        return console;
    }

    /**
     * The text is read from the region the console registered for this hyperlink; a bad location
     * is rethrown as a CoreException so linkActivated logs it.
     */
    protected String getLinkText() throws CoreException {
        try {
            IDocument document = getConsole().getDocument();
            IRegion region = getConsole().getRegion(this);
            return document.get(region.getOffset(), region.getLength());
        } catch (BadLocationException e) {
            throw new PrivavikCoreException(JSDebugUI.getDefault(), e);
        }
    }
}
