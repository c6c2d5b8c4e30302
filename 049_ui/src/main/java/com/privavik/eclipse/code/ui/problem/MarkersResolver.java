/*
 * Applies problem markers, grouped by collector ID, to workspace files by queuing work items onto
 * one shared background job, which runs them in the order they were added. The static resolve
 * methods either hold markers for a file (while validationStarted and validationEnded bracket it)
 * and merge them with later ones, or wrap them in a resolver instance. Each instance's perform
 * runs inside a workspace operation under the file's marker rule. fileBeingReverted sets a
 * one-shot flag so the next non-document resolve for that file first clears its non-task markers.
 * createTaskMarkers sends its own work through the same job.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

public class MarkersResolver implements IMarkersWork {
    /**
     * Boolean.parseBoolean returns false for a null option, so logging stays off unless the debug
     * option is set to true.
     */
    private final static boolean DEBUG = Boolean
            .parseBoolean(Platform.getDebugOption("com.privavik.eclipse.code.ui/markers/debug"));

    /**
     * System job at short priority that drains the pending work list in one pass each time it
     * runs.
     */
    private static class MarkersResolverJob extends Job {
        /**
         * Guarded by its own monitor; add and run both synchronize on this list before touching
         * it.
         */
        private List<IMarkersWork> toProcess = new ArrayList<IMarkersWork>();

        public MarkersResolverJob() {
            super("Update CodeMix Markers");
            setSystem(true);
            setPriority(SHORT);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            List<IMarkersWork> work;
            synchronized (toProcess) {
                // Takes a snapshot and clears the list under the lock, then performs the work
                // outside it, so add never waits on marker work. Items added during a run are left
                // for the next scheduling.
                work = new ArrayList<IMarkersWork>(toProcess);
                toProcess.clear();
            }
            // Gives each work item one unit of progress, so three queued items make a total of 3.
            SubMonitor mon = SubMonitor.convert(monitor, work.size());
            for (IMarkersWork next : work) {
                next.perform(mon.newChild(1));
                monitor.worked(1);
            }
            monitor.done();
            return Status.OK_STATUS;
        }

        public void add(IMarkersWork work) {
            if (DEBUG) {
                if (work instanceof MarkersResolver) {
                    MarkersResolver markerWork = (MarkersResolver) work;
                    // Sums the list sizes across collectors; two collectors holding 3 and 4
                    // markers log 7.
                    long count = markerWork.problemMarkers.values().stream()
                            .mapToInt(n -> n.size()).sum();
                    System.out.println("[Markers] Received " + count
                            + " markers for " + markerWork.file);
                }
            }
            synchronized (toProcess) {
                // Schedules only when the list goes from empty to non-empty; later items join the
                // pending run. Scheduling a job that is already running makes Eclipse run it once
                // more after it finishes, so that work still gets processed.
                if (toProcess.isEmpty()) {
                    schedule();
                }
                toProcess.add(work);
            }
        }
    }

    /**
     * Single job instance shared by every resolve call, so all marker updates run one after
     * another.
     */
    private static final MarkersResolverJob workerJob = new MarkersResolverJob();
    /**
     * Maps collector ID to markers. The stored map and lists are the caller's own objects and get
     * mutated by merging and by removeAll in perform.
     */
    private Map<String, List<ProblemMarker>> problemMarkers;
    /**
     * Null for the build-side resolve paths; set only by the resolve overload that takes a
     * document.
     */
    private IDocument document;
    private IFile file;
    /**
     * When true, perform deletes non-task markers first and skips the comparison with existing
     * markers.
     */
    private boolean override;

    /**
     * Guarded, like queuedMarkers and overrideOnce, by the class lock that the static synchronized
     * methods hold.
     */
    private static Set<IFile> inValidation = new HashSet<IFile>();

    private static Map<IFile, Map<String, List<ProblemMarker>>> queuedMarkers = new HashMap<IFile, Map<String, List<ProblemMarker>>>();

    /**
     * Keyed by the file's OS path string; an entry is consumed by the first plain resolve for that
     * file.
     */
    private static Set<String> overrideOnce = new HashSet<String>();

    private MarkersResolver(Map<String, List<ProblemMarker>> problemMarkers,
            IFile file, IDocument document, boolean override) {
        this.problemMarkers = problemMarkers;
        this.file = file;
        this.document = document;
        this.override = override;
    }

    static synchronized public void validationStarted(IFile file) {
        inValidation.add(file);
    }

    static synchronized public void validationEnded(IFile file) {
        inValidation.remove(file);
    }

    // While a file is being validated, markers are queued and merged; they are
    // scheduled together with the next markers received after validation ends.
    static synchronized public void resolve(
            Map<String, List<ProblemMarker>> problemMarkers, IFile file) {
        // Merge example: queued {A:[m1]} plus incoming {A:[m2], B:[m3]} gives {A:[m1,m2], B:[m3]}.
        // Duplicate markers are kept here; perform's createdMarkers set skips equal ones later.
        if (inValidation.contains(file)) {
            Map<String, List<ProblemMarker>> markersMap = queuedMarkers
                    .get(file);
            if (markersMap == null) {
                // The first map for a file is stored as-is, so later merges add into the caller's
                // original map and lists.
                queuedMarkers.put(file, problemMarkers);
            } else {
                problemMarkers.entrySet().forEach(entry -> {
                    if (markersMap.containsKey(entry.getKey())) {
                        markersMap.get(entry.getKey())
                                .addAll(entry.getValue());
                    } else {
                        markersMap.put(entry.getKey(), entry.getValue());
                    }
                });
            }
        } else {
            // The first resolve after validation ends flushes the queued markers together with the
            // incoming ones. It uses override false and leaves any overrideOnce flag for a later
            // call.
            if (queuedMarkers.containsKey(file)) {
                Map<String, List<ProblemMarker>> mergedMarkers = queuedMarkers
                        .remove(file);
                problemMarkers.entrySet().forEach(entry -> {
                    if (mergedMarkers.containsKey(entry.getKey())) {
                        mergedMarkers.get(entry.getKey())
                                .addAll(entry.getValue());
                    } else {
                        mergedMarkers.put(entry.getKey(), entry.getValue());
                    }
                });
                workerJob.add(new MarkersResolver(mergedMarkers, file, null,
                        false));
            } else {
                // Set.remove returns true only if the revert flag was present, so a revert clears
                // markers exactly once.
                boolean override = overrideOnce
                        .remove(file.getFullPath().toOSString());
                workerJob.add(new MarkersResolver(problemMarkers, file, null,
                        override));
            }
        }
    }

    /**
     * Not synchronized. It bypasses the validation queue and the revert flag, and always replaces
     * non-task markers using the given document.
     */
    static public void resolve(Map<String, List<ProblemMarker>> problemMarkers,
            IFile file, IDocument document) {
        workerJob.add(new MarkersResolver(problemMarkers, file, document, true));
    }

    static synchronized public void fileBeingReverted(IFile file) {
        overrideOnce.add(file.getFullPath().toOSString());
    }

    /**
     * Arbitrary work runs on the same job, after everything already queued.
     */
    static public void addMarkerWork(IMarkersWork work) {
        workerJob.add(work);
    }

    /**
     * Replaces the file's non-task markers with task markers. Each task's type comes from the
     * project's build task participant, and the work is done in one workspace operation under the
     * file's marker rule.
     */
    static public void createTaskMarkers(IFile file, List<ProblemMarker> markers) {
        addMarkerWork(monitor -> {
            try {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                BuildTaskParticipant btp = TasksService.getInstance()
                        .getBuildTaskParticipantFor(file.getProject());
                workspace.run(m -> {
                    CodeMarkerUtil.deleteNonTaskMarkers(file);
                    for (ProblemMarker next : markers) {
                        CodeMarkerUtil.createTaskMarker(file, next,
                                btp.getTaskTypeForTaskID(next.getTaskId()),
                                false);
                    }
                }, workspace.getRuleFactory().markerRule(file),
                        IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
            } catch (CoreException ce) {
                CodeUI.getDefault().log(ce);
            }
        });
    }

    /**
     * Does nothing when the file has been deleted or is inaccessible by the time the job reaches
     * this item.
     */
    @Override
    public void perform(IProgressMonitor monitor) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {

            workspace.run(m -> {
                if (!file.exists() || !file.isAccessible())
                    return;
                if (DEBUG) {
                    long count = problemMarkers.values().stream()
                            .mapToInt(n -> n.size()).sum();
                    System.out.println("[Markers] Processing " + count
                            + " markers over " + problemMarkers.size()
                            + " collectors for " + file);
                }

                if (override) {
                    CodeMarkerUtil.deleteNonTaskMarkers(file);
                }

                // Shared across all collectors in this run, so a marker equal to one that another
                // collector already created is not created again.
                Set<ProblemMarker> createdMarkers = new HashSet<ProblemMarker>();

                // Task markers are fetched once before the loop. A problem marker that matches one
                // of them deletes it, so the problem replaces the task entry.
                IMarker[] taskMarkers = file.findMarkers(
                        "com.privavik.eclipse.code.ui.codeTaskProblem", false,
                        IResource.DEPTH_ZERO);

                problemMarkers.forEach((collectorID, markers) -> {
                    try {
                        // Removes markers this collector already has on the file, so only new ones
                        // are created. Example: incoming [a,b,c] with existing {b} creates only a
                        // and c. Existing markers missing from the incoming list are left in
                        // place.
                        if (!override) {
                            Set<ProblemMarker> existing = CodeMarkerUtil
                                    .getProblemMarkers(file, collectorID);
                            if (DEBUG) {
                                System.out.println("[Markers] Found "
                                        + existing.size()
                                        + " existing markers for " + file
                                        + " for " + collectorID);
                            }
                            markers.removeAll(existing);
                        }

                        if (DEBUG) {
                            System.out.println("[Markers] Creating "
                                    + markers.size() + " markers for " + file
                                    + " for " + collectorID);
                        }

                        for (ProblemMarker marker : markers) {
                            IMarker taskMarker = CodeMarkerUtil
                                    .findMatch(marker, taskMarkers);
                            if (taskMarker != null) {
                                taskMarker.delete();
                            }
                            if (!createdMarkers.contains(marker)) {
                                try {
                                    // Picks the document in this order: the one passed to resolve,
                                    // then the document of an open editor, then the file-only
                                    // createMarker overload.
                                    if (document != null) {
                                        CodeMarkerUtil.createMarker(file,
                                                document, marker, collectorID);
                                    } else {
                                        Optional<ITextEditor> editor = CodeService
                                                .getService().getCodeEditor(
                                                        file.getLocation()
                                                                .toFile());
                                        if (editor.isPresent()) {
                                            try {
                                                IDocument document = ((CodeEditor) editor
                                                        .get())
                                                                .getOpenedDocument();
                                                CodeMarkerUtil.createMarker(
                                                        file, document, marker,
                                                        collectorID);
                                            } catch (Exception e) {
                                                CodeMarkerUtil.createMarker(
                                                        file, marker,
                                                        collectorID);
                                            }
                                        } else {
                                            CodeMarkerUtil.createMarker(file,
                                                    marker, collectorID);
                                        }
                                    }
                                    // Recorded only on success, so a marker that failed can still
                                    // be created when a later collector in this run reports it.
                                    createdMarkers.add(marker);
                                } catch (CoreException e) {
                                    markerCreationFailed(marker);
                                } catch (BadLocationException e) {
                                    markerCreationFailed(marker);
                                }
                            }
                        }
                    } catch (CoreException ce) {
                        CodeUI.getDefault().log(ce);
                    }
                });
            }, workspace.getRuleFactory().markerRule(file),
                    IWorkspace.AVOID_UPDATE, monitor);
        } catch (CoreException e) {
            CodeUI.getDefault().log(e);
        }
    }

    /**
     * Writes the marker's message and start position, for example "msg 12:4", to the plugin's
     * debug output.
     */
    private void markerCreationFailed(ProblemMarker marker) {
        CodeUI.debug("[Validation] Failed to create a problem marker: "
                + marker.getMessage() + ' ' + marker.getStartLineNumber() + ':'
                + marker.getStartColumn());
    }
}
