/*
 * Provides an Eclipse console where typed input is sent to the engine as REPL expressions and
 * engine results are written back as output. createPage builds the page, captures its text widget
 * and applies the debug console font and background from preferences. On its first call it also
 * starts a background job that reads the input stream and forwards each chunk read. propertyChange
 * follows later preference changes. print writes a result and uses the command text that the job
 * stores in lastCommand, a field shared by the job thread and print's caller.
 */
package com.privavik.eclipse.code.ui.console;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ReplItem;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.part.IPageBookViewPage;

public class DebugConsole extends IOConsole implements IPropertyChangeListener {
    
    private IOConsoleOutputStream output = newOutputStream();
    private IOConsoleInputStream input = getInputStream();
    /**
     * Set by the read job and cleared by print after a match, so only the first output that starts
     * with the command is trimmed.
     */
    private String lastCommand;
    /**
     * Stays null until a page viewer is created; the document listener checks for this.
     */
    private StyledText styledText;
    private InputReadJob readJob;
    
    public DebugConsole() {
        super("Debug Console", null);
    }
    
    @Override
    public IPageBookViewPage createPage(IConsoleView view) {
        IPageBookViewPage page = new IOConsolePage(this, view) {
            @Override
            protected TextConsoleViewer createViewer(Composite parent) {
                TextConsoleViewer viewer = super.createViewer(parent);
                // The widget is kept so the document listener can move the caret to the end of the
                // text.
                styledText = viewer.getTextWidget();
                return viewer;
            }
        };
        
        setBackground(DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.consoleBackground"));
        setFont(JFaceResources.getFont("org.eclipse.debug.ui.consoleFont"));
        IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
        store.addPropertyChangeListener(this);
        
        // The input job and the document listener are set up once for all pages of this console.
        if (readJob != null) {
            return page;
        }
        
        readJob = new InputReadJob();
        readJob.setSystem(true);
        readJob.schedule();
        
        getDocument().addDocumentListener(new IDocumentListener() {
            @Override
            public void documentChanged(DocumentEvent event) {
                // The length is taken when the change is reported, but the caret moves later on
                // the UI thread, so the widget may be disposed by then.
                final int offset = getDocument().getLength();
                Display.getDefault().asyncExec(() -> {
                    if (styledText != null && !styledText.isDisposed()) {
                        styledText.setCaretOffset(offset);
                    }
                });
            }
            
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
                // do nothing
            }
        });
        
        return page;
    }
    
    @Override
    protected void dispose() {
        super.dispose();
        IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
        store.removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getProperty();
        if (property.equals("org.eclipse.debug.ui.consoleFont")) {
            setFont(JFaceResources.getFont("org.eclipse.debug.ui.consoleFont"));
        } else if (property.equals("org.eclipse.debug.ui.consoleBackground")) {
            setBackground(DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.consoleBackground"));
        }
    }
    
    void print(ReplItem item) {
        try {
            String text = item.getText();
            // Empty text writes nothing, not even a newline, and leaves lastCommand unchanged.
            if (!text.isEmpty()) {
                /* Drop the last entered command from the start of the output. */
                if (lastCommand != null && text.startsWith(lastCommand)) {
                    text = text.substring(lastCommand.length());
                    lastCommand = null;
                }
                // Each result always ends with a newline, so consecutive results appear on
                // separate lines.
                text = text + "\n";
                output.write(text);
            }
        } catch (IOException e) {
            CodeUI.getDefault().log(e);
        }
    }
    
    private class InputReadJob extends Job {

        InputReadJob() {
            super("Process Console Input Job");
        }
        
        @Override
        public boolean belongsTo(Object family) {
            // Callers can find this job by the family DebugConsole.class, for example to cancel or
            // join it through the job manager.
            if (DebugConsole.class == family) {
                return true;
            }
            return false;
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            String encoding = getEncoding();
            try {
                byte[] b = new byte[1024];
                int read = 0;
                // read blocks until input arrives and returns -1 once the stream is closed, which
                // ends the loop.
                while (input != null && read >= 0) {
                	read = input.read(b);
                    if (read > 0) {
                        String command;
                        if (encoding != null) {
                            // Each chunk of up to 1024 bytes counts as one command. It is decoded
                            // with the console's encoding, or with the platform default when none
                            // is set.
                            command = new String(b, 0, read, encoding);
                        } else {
                            command = new String(b, 0, read);
                        }
                        lastCommand = command;
                        EngineService.getEngine().addReplExpression(command);
                    }
                }
            } catch (IOException e) {
                CodeUI.getDefault().log(e);
            }
            // After an IOException is logged, the job still ends with OK status and is not
            // scheduled again.
            return Status.OK_STATUS;
        }
    }
}
