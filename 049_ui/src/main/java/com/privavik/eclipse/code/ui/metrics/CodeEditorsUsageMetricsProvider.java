/*
 * Measures how long CodeEditor parts stay active and adds the seconds to a client-side record for
 * each language. A workbench listener, built once on the first startMonitoring call, sends window
 * and part activation events here. Activation stores the current time as temporary data on the
 * active record, and deactivation turns the elapsed time into seconds, capped at four hours, and
 * increments the record. onDataStore splits a running period so each store includes the time so
 * far, and stopMonitoring for the client collector closes any open period and disposes the
 * listener.
 */
package com.privavik.eclipse.code.ui.metrics;

import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class CodeEditorsUsageMetricsProvider implements IMetricsProvider {

    /**
     * {0} takes the lowercased language name, e.g. "java" gives
     * codemix/editors/codemix/java/editorTime.
     */
    private static final String EDITOR_CODEMIX_PATH_PATTERN = "codemix/editors/codemix/{0}/editorTime"; // client only
    /**
     * 4 * 60 * 60 = 14400 seconds.
     */
    private static final int MAX_TIME = 4 * 60 * 60; // in seconds; a single activation period is capped at 4 hours

    private AllInOneWorkbenchListener listener;
    /**
     * Set only for the CLIENT target; while null, partActivated does no timing.
     */
    private IMetricsCollector clientCollector;
    /**
     * While a period runs, its temporary data holds the start time in milliseconds; null when the
     * editor's language could not be found.
     */
    private IMetricsLongIntRecord activeEditorRecord;
    /**
     * Compared by identity so that only the current editor's deactivation ends tracking.
     */
    private IEditorSite activeEditorSite;


    @Override
    public void startMonitoring(IMetricsCollector collector) {
        if (collector.getDataTarget() == DataTarget.CLIENT) {
            this.clientCollector = collector;
        }

        // Created once and shared by all collectors, including ones whose target is not CLIENT.
        if (listener == null) {
            listener = new AllInOneWorkbenchListener() {

                @Override
                public void windowActivated(IWorkbenchWindow window) {
                    CodeEditorsUsageMetricsProvider.this.windowActivated(true);
                }

                @Override
                public void windowDeactivated(IWorkbenchWindow window) {
                    CodeEditorsUsageMetricsProvider.this.windowActivated(false);
                }

                @Override
                public void partActivated(IWorkbenchPart part) {
                    CodeEditorsUsageMetricsProvider.this.partActivated(part, true);
                }

                @Override
                public void partDeactivated(IWorkbenchPart part) {
                    CodeEditorsUsageMetricsProvider.this.partActivated(part, false);
                }
            };
            listener.initialize();
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        if (collector.getDataTarget() == DataTarget.CLIENT) {
            clientCollector = null;
            // Closes the open period before the record is dropped, so the time up to now is
            // counted.
            if (activeEditorRecord != null) {
                editorDeactivated();
                activeEditorRecord = null;
                activeEditorSite = null;
            }
        }

        // The listener is disposed only when no client collector remains; finally clears the field
        // even if dispose throws, so a later start builds a new listener.
        if (clientCollector == null) {
            if (listener != null) {
                try {
                    listener.dispose();
                } finally {
                    listener = null;
                }
            }
        }
    }

    private void windowActivated(boolean activated) {
        // Window deactivation only pauses timing and keeps the editor, so reactivating the window
        // resumes it.
        if (activeEditorRecord != null) {
            if (activated) {
                editorActivated();
            } else {
                editorDeactivated();
            }
        }
    }

    private void partActivated(IWorkbenchPart part, boolean activated) {
        IWorkbenchPartSite site = part.getSite();
        if (part instanceof CodeEditor && clientCollector != null) {
            if (activated) {
                editorDeactivated(); // deactivate current one
                // The record stays null when there is no file, no location or no language name,
                // but the site is still kept so the matching deactivation is recognised.
                activeEditorRecord = null;
                IFile file = part.getAdapter(IFile.class);
                if (file != null) {
                    if (file.getLocation() != null) {
                        String langName = CodeService.getService().getLangName(file.getLocation().toFile());
                        if (langName != null) {
                            activeEditorRecord = clientCollector.getMetricsLongIntRecord(new Path(MessageFormat.format(EDITOR_CODEMIX_PATH_PATTERN, langName.toLowerCase())));
                        }
                    }
                }
                activeEditorSite = (IEditorSite) site;
                editorActivated(); // and activate new
            } else if (activeEditorSite == site) {
                editorDeactivated(); // Make sure the editor is deactivated
                activeEditorRecord = null;
                activeEditorSite = null;
            }
        }
    }

    private void editorActivated() {
        if (activeEditorRecord != null) {
            activeEditorRecord.setTemporaryData(System.currentTimeMillis());
        }
    }

    private void editorDeactivated() {
        // Data that is not a Long, e.g. null after a pause, adds nothing.
        if (activeEditorRecord == null) {
            return;
        }
        Object data = activeEditorRecord.getTemporaryData();
        if (data instanceof Long) {
            // E.g. 90500 ms elapsed gives 90 seconds; a five-hour period adds 14400; a negative
            // span from a clock change is skipped.
            long totalActivationTime = System.currentTimeMillis() - ((Long) data);
            long activationTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(totalActivationTime);
            if (activationTimeInSeconds >= 0) {
                activeEditorRecord.inc(Math.min(MAX_TIME, activationTimeInSeconds));
            }
        }
        // Cleared so a second deactivation without a new activation adds nothing.
        activeEditorRecord.setTemporaryData(null);
    }

    @Override
    public void onDataStore(IMetricsCollector collector) {
        // Only a running period is split; it is closed at store time and restarted from now.
        if (activeEditorRecord != null && activeEditorRecord.getTemporaryData() != null) {
            editorDeactivated();
            editorActivated();
        }
    }
}
