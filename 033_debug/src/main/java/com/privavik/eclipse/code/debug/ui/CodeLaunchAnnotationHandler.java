/*
 * Places a launch annotation at the start of each line of an open launch JSON document that names
 * a configuration, so that configuration can be launched from the editor. The constructor
 * schedules UpdateJob half a second out and registers it as a workspace listener, and each later
 * change to the editor's file reschedules it. The job's run calls update, which rebuilds the
 * annotations map from the document text through collectAnnotations and swaps the old annotations
 * for the new ones in the editor's annotation model. dispose must be called to unregister the
 * listener.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.ui.IFileEditorInput;

/**
 * Waits for a model then inserts an annotation that triggers a launch
 * configuration.
 */
public class CodeLaunchAnnotationHandler {

    /**
     * Background system job that refreshes the annotations and also acts as the resource listener
     * that reschedules itself when the edited file changes.
     */
    private final class UpdateJob extends Job implements IResourceChangeListener {

        public UpdateJob() {
            super("Updating Launch Annotations..."); //$NON-NLS-1$
            setUser(false);
            // A system job is hidden from the progress UI.
            setSystem(true);
        }

        /**
         * Reschedule after the launch json file changes
         */
        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
         */
        public void resourceChanged(IResourceChangeEvent event) {
            // Events that carry no delta have nothing to check.
            if (event.getDelta() == null) return;

            IFile launchJson = ((IFileEditorInput)editor.getEditorInput()).getFile();
            if (!launchJson.exists() || launchJson.getFullPath() == null)
                return;  // Unlikely to happen, but possible
            final IPath launchJsonLocation = launchJson.getFullPath();

            try {
                event.getDelta().accept(delta -> {
                    IResource resource = delta.getResource();
                    if (resource instanceof IWorkspaceRoot)
                        return true;

                    IPath resourceLocation = resource.getFullPath();
                    if (resourceLocation != null) {
                        // We must have equal segments
                        if (resourceLocation.matchingFirstSegments(launchJsonLocation) 
                                != resourceLocation.segmentCount())
                            return false;
                        // Only a CHANGED delta for the file itself reschedules the job; additions
                        // and removals of the file are ignored.
                        if (resourceLocation.equals(launchJsonLocation) &&
                                // Only accept changed deltas for our resource
                                delta.getKind() == IResourceDelta.CHANGED) {
                            schedule();
                            return false;
                        }
                    }
                    return true;
                });
            } catch (CoreException e) {
                CodeDebug.getDefault().log(e);
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        protected IStatus run(IProgressMonitor monitor) {
            update();
            return Status.OK_STATUS;
        }
    }

    /**
     * Captures the last quoted value on a line that contains "name": on the line "name": "Run
     * App", group 1 is Run App.
     */
    private static final Pattern CONFIGURATION_NAME_LINE_PATTERN = Pattern.compile(".*\"name\".*\"(.*)\""); //$NON-NLS-1$

    private final CodeEditor editor;
    private final UpdateJob updater;
    private final Map<Annotation, Position> annotations = new HashMap<Annotation, Position>();
    private final IAnnotationModel annotationModel;

    public CodeLaunchAnnotationHandler(CodeEditor editor) {
        this.editor = editor;
        // Fetched once; update acts only when this model supports IAnnotationModelExtension.
        this.annotationModel = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());

        this.updater = new UpdateJob();
        // The first update runs after 500 ms.
        this.updater.schedule(500);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(updater);

    }

    private void update() {
        if (annotationModel instanceof IAnnotationModelExtension) {
            IAnnotationModelExtension extension = (IAnnotationModelExtension) annotationModel;
            // Keys are copied before collectAnnotations clears the map, so the previously added
            // annotations can still be removed.
            Annotation[] toRemove = this.annotations.keySet().toArray(new Annotation[this.annotations.keySet().size()]);

            try {
                collectAnnotations();
            } catch (BadLocationException ble) {
                CodeDebug.getDefault().log(ble);
            }

            // Removes the old set and adds the new one in a single call; if collecting failed part
            // way, the lines found so far are still added.
            extension.replaceAnnotations(toRemove, this.annotations);
        }
    }

    /**
     * Find all launch configuration name annotations in the launch.json
     * 
     * @throws BadLocationException
     */
    private void collectAnnotations() throws BadLocationException {

        // Cleared first so the map holds only annotations for the document's current text.
        this.annotations.clear();
        if (editor != null) {
            IDocument document = editor.getAdapter(IDocument.class);
            if (document == null)
                return;

            IFile launchJson = ((IFileEditorInput)editor.getEditorInput()).getFile();
            for (int i = 0; i < document.getNumberOfLines(); i++) {
                IRegion line = document.getLineInformation(i);
                String text = document.get(line.getOffset(), line.getLength());

                Matcher matcher = CONFIGURATION_NAME_LINE_PATTERN.matcher(text);
                if (matcher.find()) {
                    // Zero-length position at the line start, one per matching line; the
                    // annotation carries the captured name and the edited file for triggerLaunch.
                    Position position = new Position(document.getLineOffset(i));
                    CodeLaunchAnnotation annotation = new CodeLaunchAnnotation(matcher.group(1), launchJson);
                    this.annotations.put(annotation, position);
                }
            }
        }
    }

    /**
     * Dispose of this handler
     */
    void dispose() {
        // Unregisters the job so workspace changes no longer reschedule it.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(updater);
    }

}
