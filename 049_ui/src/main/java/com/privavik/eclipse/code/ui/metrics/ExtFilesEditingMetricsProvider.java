/*
 * Counts how often CodeEditor parts open on files outside the workspace versus workspace files,
 * incrementing one of two client-side counters for each open. A workbench listener built on the
 * first startMonitoring call forwards part-open events, and counting happens only while a client
 * collector is set. stopMonitoring clears the client collector and disposes the listener once none
 * remains.
 */
package com.privavik.eclipse.code.ui.metrics;

import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class ExtFilesEditingMetricsProvider implements IMetricsProvider {

    private static final String INNER_FILES_PATH = "codemix/editors/innerFiles"; // client only
    private static final String EXT_FILES_PATH = "codemix/editors/extFiles"; // client only


    private AllInOneWorkbenchListener listener;
    /**
     * Only a CLIENT collector is kept; while null, opens are not counted even if the listener is
     * alive.
     */
    private IMetricsCollector clientCollector;



    @Override
    public void startMonitoring(IMetricsCollector collector) {
        if (collector.getDataTarget() == DataTarget.CLIENT) {
            this.clientCollector = collector;
        }

        // One listener is shared by all collectors.
        if (listener == null) {
            listener = new AllInOneWorkbenchListener() {
                @Override
                public void partOpened(IWorkbenchPart part) {
                    ExtFilesEditingMetricsProvider.this.partOpened(part);
                }

            };
            listener.initialize();
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        if (collector.getDataTarget() == DataTarget.CLIENT) {
            clientCollector = null;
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

    private void partOpened(IWorkbenchPart part) {
        if (part instanceof CodeEditor && clientCollector != null) {
            FileStoreEditorInput storeEditorInput = part.getAdapter(FileStoreEditorInput.class);
            // An external-file input counts as external and returns early, so the same editor is
            // not also counted as a workspace file.
            if (storeEditorInput != null) {
                clientCollector.getMetricsLongIntRecord(new Path(EXT_FILES_PATH)).inc(1);
                return;
            }
            IFile file = part.getAdapter(IFile.class);
            // Editors with neither adapter, or with a file that has no location, are counted in
            // neither record.
            if (file != null) {
                if (file.getLocation() != null) {
                    clientCollector.getMetricsLongIntRecord(new Path(INNER_FILES_PATH)).inc(1);
                }
            }
        }
    }

    /**
     * Each open increments its record at once, so nothing is left to flush here.
     */
    @Override
    public void onDataStore(IMetricsCollector collector) {
    }
}
