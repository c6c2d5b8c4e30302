/*
 * Runs file validation as an Eclipse job and queues the work per project. validate() adds entries
 * to waitingQueue under lock and starts the job when it is idle. startValidation() moves the
 * waiting entries into validationQueue and schedules a run. run() sends each entry to the engine
 * asynchronously, through a bounded processing queue, either validating with known collector IDs
 * or discovering collectors. It then waits on a latch for the results, stores collectors in a
 * background job, and runs again if more entries arrived. waitingQueue is guarded by lock and
 * validationQueue by its own monitor, and suspend()/restore() gate new engine calls.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.ValidationResult;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.core.problem.ProblemCollectorManager;
import com.privavik.eclipse.code.core.problem.ValidationEntry;
import com.privavik.eclipse.code.core.problem.ValidationFileIndex;
import com.privavik.eclipse.code.core.problem.ValidationPattern;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class CodeValidator extends Job {
    /**
     * Comes from the platform debug option and is false unless that option is set to "true",
     * because parseBoolean(null) is false. When true, logResult prints one line per finished
     * entry.
     */
    private static final boolean DEBUG = Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.code.ui/validation/debug"));

    /**
     * Capacity given to the processing queue, so at most this many entries wait on the engine
     * before put() blocks the run loop.
     */
    public static final int MAX_VALIDATION_QUEUE_SIZE = 5;
    /**
     * Timeout in milliseconds for validating with known collectors. It is also the per-project
     * unit of the latch wait and the duration limit in updateCollectorsIfNecessary.
     */
    private static final int DEFAULT_VALIDATION_TIMEOUT = 10 * 1000;
    /**
     * Timeout in milliseconds for discovering a file's collectors.
     */
    private static final int DEFAULT_INIT_TIMEOUT = 6 * 1000;
    /**
     * Multiplies the size-based TypeScript/JavaScript timeouts. It defaults to 1, and 1.5 turns
     * 800 ms into 1200 ms. A non-numeric property value makes Float.valueOf throw when the class
     * initializes.
     */
    private static final float tsTimeoutFactor = Float.valueOf(System.getProperty("validation.ts.timeout.factor", "1f"));
    
    private ProblemCollectorManager collectorManager = ProblemCollectorManager.getManager();
    
    /**
     * Entries received for the next run, keyed by project in insertion order. Guarded by lock, and
     * each project's LinkedHashSet drops entries equal to ones already queued.
     */
    private Map<IProject, Set<ValidationEntry>> waitingQueue = new LinkedHashMap<IProject, Set<ValidationEntry>>();
    /**
     * The batch the current run works on. Entries are removed as they finish, so hasWorkFor
     * reports what is still pending.
     */
    private Map<IProject, Set<ValidationEntry>> validationQueue = new LinkedHashMap<IProject, Set<ValidationEntry>>();
    
    private Set<IFile> initializedFileCache = new HashSet<IFile>();
    
    /**
     * Guards waitingQueue and every decision to start a run. When both monitors are needed it is
     * taken before validationQueue.
     */
    private Object lock;
    /**
     * While true, no engine calls are made, finished results are not applied, and hasWorkFor
     * reports no work.
     */
    private boolean suspended;

    public CodeValidator() {
        super("CodeMix Validation");
        this.lock = new Object();
        // When a run finishes, start another if work queued up meanwhile and validation is not
        // suspended and the engine is enabled; otherwise the work waits for restore() or the next
        // validate().
        this.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                synchronized (lock) {
                    if (!suspended && CodeCore.isEnabled() && !waitingQueue.isEmpty())
                        startValidation();
                }
            }
        });
    }

    /**
     * An empty set is ignored. If the job is already running or waiting, new entries are not
     * scheduled here; the merge at the end of run() or the done listener picks them up.
     */
    public void validate(Set<ValidationEntry> entries) {
        if (entries.size() > 0) {
            synchronized (lock) {
                entries.forEach(entry -> addToWaitingQueue(entry));
                if (this.getState() == Job.NONE) {
                    startValidation();
                }
            }
        }
    }
    
    /**
     * Only sets the flag. A pass in progress sees it before its next engine call, pushes its batch
     * back to the waiting queue and cancels.
     */
    public void suspend() {
        suspended = true;
    }
    
    /**
     * Restarts only when the job is idle and entries are waiting. Entries pushed back by a
     * suspended pass resume this way.
     */
    public void restore() {
        synchronized (lock) {
            suspended = false;
            if (this.getState() == Job.NONE && !waitingQueue.isEmpty()) {
                startValidation();
            }
        }
    }
    
    /**
     * Empties the cache under the cache's own monitor, not under lock.
     */
    public void resetCache() {
        synchronized (initializedFileCache) {
            initializedFileCache.clear();
        }
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        try {
            int totalSize = 0;
            final Object resultLock = new Object();
            final CountDownLatch validationLatch;
            final List<IProject> projects;
            // The latch expects exactly one countDown per queued entry, so the count and the
            // project list come from the same locked snapshot.
            synchronized (validationQueue) {
                Collection<Set<ValidationEntry>> queues = validationQueue.values();
                for (Set<ValidationEntry> q : queues) {
                    totalSize += q.size();
                }
                monitor.beginTask("Validating", totalSize);
                validationLatch = new CountDownLatch(totalSize);
                projects = new ArrayList<>(validationQueue.keySet());
            }
            // Marks each project as validating before any entry is sent.
            for (IProject project : projects) {
                TasksService.getInstance().getBuildTaskParticipantFor(project).refreshValidating();
            }
            try {
                // put() blocks once the queue is full, which bounds concurrent engine requests.
                // The result callbacks free slots by removing their entry.
                BlockingQueue<ValidationEntry> processingQueue = new ArrayBlockingQueueWithDynamicSize<>(MAX_VALIDATION_QUEUE_SIZE,
                        ValidationQueueThrottler.getInstance());
                try {
                    for (IProject project : projects) {
                    	
                        ProjectValidationSettings projectSettings = ValidationSettingsService.getInstance().getProjectSettingsFor(project);
                    	Set<ValidationEntry> entries;
                        synchronized(validationQueue) {
                        	// This is the live set from validationQueue. Callbacks remove entries
                        	// from it, so the loop iterates the copy in toValidate instead.
                        	entries = validationQueue.get(project);
                        }
                        int processed = 0;
                        int totalProjectSize = entries.size();
                        List<ValidationEntry> toValidate = new ArrayList<>(entries);
                        
                        for (final ValidationEntry entry : toValidate) {
                            processed++;
                            updateTaskName(project, processed, totalProjectSize, monitor);
                            // Cancellation stops the pass; entries of a project whose build is
                            // disabled are skipped.
                            if (!monitor.isCanceled() && projectSettings.isCodeMixBuildEnabled()) {
                                ValidationPattern pattern = entry.getPattern();
                                // A pattern that is initialized but has no collectors has nothing
                                // to check. The entry counts as done without calling the engine.
                                boolean initialized = collectorManager.isInitalized(project, pattern);
                                if (initialized && collectorManager.getCollectors(project, pattern).isEmpty()) {
                                    monitor.worked(1);
                                    validationLatch.countDown();
                                    synchronized(validationQueue) {
                                    	entries.remove(entry);
                                    }
                                    continue;
                                }
                                
                                // Claims a slot before the suspend check; this may block until an
                                // earlier result arrives.
                                processingQueue.put(entry);
                                // If suspended or the engine is disabled, the whole batch goes
                                // back to the waiting queue and the run is cancelled. The done
                                // listener does not restart it while suspended.
                                if (!suspended && CodeCore.isEnabled()) {
                                	MarkersResolver.validationStarted(entry.getFile());
                                    entry.setStartTime(System.nanoTime());
                                    // Each callback counts the entry once toward the monitor and
                                    // the latch, under resultLock, so concurrent results cannot
                                    // interleave those updates.
                                    validateOrInitialize(entry).thenAccept(result -> {
                                        synchronized (resultLock) {
                                            entry.setEndTime(System.nanoTime());
                                            monitor.worked(1);
                                            validationLatch.countDown();
                                            IFile file = entry.getFile();
                                            ValidationFileIndex.INSTANCE.storeTimestamp(file);
                                            Set<String> markers = result.getMarkers().keySet();
                                            logResult(result, entry, !collectorManager.isInitalized(file.getProject(), entry.getPattern()));
                                            // Collector IDs are learned only from results that
                                            // allow initialization; the marker map keys are the
                                            // collector IDs reported.
                                            if (result.isCanInitialize()) {
                                                updateCollectorsIfNecessary(file.getProject(), entry, new HashSet<>(markers));
                                            }
                                            processingQueue.remove(entry);
                                            // While suspended, markers stay unresolved and the
                                            // entry stays in its project's queue.
                                            if (suspended) return;
                                            MarkersResolver.validationEnded(entry.getFile());
                                            // Cancelled passes and projects with the build turned
                                            // off keep their existing markers.
                                            if (monitor.isCanceled() || !projectSettings.isCodeMixBuildEnabled()) return;
                                            MarkersResolver.resolve(result.getMarkers(), file);
                                            boolean notify = false;
                                            synchronized(validationQueue) {
                                            	entries.remove(entry);
                                                // Only the project's last finished entry triggers a
                                                // refresh of its validating state.
                                                notify = entries.isEmpty();
                                            }
                                            if (notify) TasksService.getInstance().getBuildTaskParticipantFor(entry.getFile().getProject()).refreshValidating();
                                        }
                                    }).exceptionally(ex -> {
                                        synchronized (resultLock) {
                                        	entry.setEndTime(System.nanoTime());
                                        	monitor.worked(1);
                                            validationLatch.countDown();
                                            processingQueue.remove(entry);
                                            MarkersResolver.validationEnded(entry.getFile());
                                            // A lost engine connection requeues the whole batch
                                            // and keeps the entry. Any other failure is logged and
                                            // the entry is dropped.
                                            if (ex.getCause() instanceof RuntimeException && "Connection closed".equals(ex.getCause().getMessage())) {
                                            	rescheduleValidationQueue();
                                            } else {
                                                CodeUI.getDefault().log(ex);
                                                synchronized(validationQueue) {
                                                    entries.remove(entry);
                                                }
                                            }
                                        }
                                        return null;
                                    });
                                } else {
                                	rescheduleValidationQueue();
                                	return Status.CANCEL_STATUS;
                                }
                            } else if (monitor.isCanceled()) {
                                return Status.CANCEL_STATUS;
                            } else {
                                monitor.worked(1);
                                validationLatch.countDown();
                                synchronized(validationQueue) {
                                    entries.remove(entry);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                	// An IllegalStateException puts the batch back for a later run; other
                	// exceptions are only logged. Both end the pass as cancelled.
                	if (e instanceof IllegalStateException) {
                		rescheduleValidationQueue();
                	} else {
                		CodeUI.getDefault().log(e);
                	}
    				return Status.CANCEL_STATUS;
    			}
                try {
                	int size;
                	synchronized (validationQueue) {
                		size = validationQueue.size();
                	}
                	// The wait is DEFAULT_VALIDATION_TIMEOUT times the number of projects, so 3
                	// projects wait at most 30 s. On timeout the run simply goes on, and late
                	// results still arrive.
                	validationLatch.await(CodeValidator.DEFAULT_VALIDATION_TIMEOUT * size, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    CodeUI.getDefault().log(e);
                }
                boolean callRun = false;
                synchronized (lock) {
                    // Collectors are stored in a separate system job so this run does not wait on
                    // it.
                    Job storeCollectorsJob = new Job("Store collectors") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                        	IProject[] projectsArr;
                        	synchronized (validationQueue) {
                        		projectsArr = projects.toArray(new IProject[projects.size()]);
                        	}
                            Arrays.stream(projectsArr).forEach(p -> collectorManager.storeIfNecessary(p));
                            return Status.OK_STATUS;
                        }
                    };
                    storeCollectorsJob.setSystem(true);
                    storeCollectorsJob.schedule();
                    // Entries that arrived during the pass become the next batch. putAll replaces
                    // the set of any project present in both maps, while other projects keep their
                    // remaining entries and are walked again.
                    if (!waitingQueue.isEmpty()) {
                        synchronized (validationQueue) {
                            validationQueue.putAll(waitingQueue);
                        }
                        waitingQueue.clear();
                        callRun = true;
                    }
                }
                // Recursing keeps the work inside this job execution with a fresh latch and
                // monitor task. The done listener only fires after the last pass.
                if (callRun) return run(monitor);
                return Status.OK_STATUS;
            } finally {
                // refresh the validating state of every project whatever the outcome
                for (IProject project : projects) {
                    TasksService.getInstance().getBuildTaskParticipantFor(project).refreshValidating();
                }
            }
        } finally {
            // Runs after every pass, including each recursive one.
            monitor.done();
        }
    }
    
    /**
     * Shows progress such as "3/10 file(s) in web", counting the entries walked in the current
     * project, including skipped ones.
     */
    private void updateTaskName(IProject project, int processed, int total, IProgressMonitor monitor) {
        monitor.subTask(MessageFormat.format("{0}/{1} file(s) in {2}",
                processed, total,
                project.getName()));
    }
    
    /**
     * JS/TS files get a timeout chosen from their size and no collector list. For example, a
     * 2000-byte file gets 2400 ms times the factor. Other files validate with stored collector IDs
     * when the pattern is initialized and the file is not open in an editor; otherwise all
     * collectors are discovered.
     */
    private CompletableFuture<ValidationResult> validateOrInitialize(ValidationEntry entry) {
        File file = entry.getFile().getLocation().toFile();
        if (isTSorJS(entry.getPattern())) {
            int timeout = 4000;
            // File.length() returns 0 for a missing file, so such a file gets the shortest
            // timeout.
            long size = file.length();
            if (size < 512) {
                timeout = 800;
            } else if (size < 1024) {
                timeout = 1200;
            } else if (size < 4096) {
                timeout = 2400;
            }
            timeout = (int) (timeout * tsTimeoutFactor);
            return EngineService.getEngine().validateFile(
                    file,
                    null,
                    timeout);
        } else if (collectorManager.isInitalized(entry.getFile().getProject(), entry.getPattern()) 
                && !CodeService.getService().isOpen(entry.getFile().getLocation().toFile())) {
            Set<String> collectorIDs = collectorManager.getCollectors(entry.getFile().getProject(), entry.getPattern());
            return EngineService.getEngine().validateFile(
                    file,
                    new ArrayList<>(collectorIDs),
                    DEFAULT_VALIDATION_TIMEOUT);
        } else {
            return EngineService.getEngine().findAllProblemCollectors(file, DEFAULT_INIT_TIMEOUT);
        }
    }
    
    /**
     * Records collector IDs for non-JS/TS patterns. An initialized pattern is not updated from a
     * run whose duration reached DEFAULT_VALIDATION_TIMEOUT.
     */
    private void updateCollectorsIfNecessary(IProject project, ValidationEntry entry, Set<String> newCollectorIDs) {
        ValidationPattern pattern = entry.getPattern();
        if (isTSorJS(pattern)) return;
        boolean initialized = collectorManager.isInitalized(project, pattern);
        if (initialized && entry.getDuration() >= DEFAULT_VALIDATION_TIMEOUT)
            return;
        Set<String> collectorIDs = collectorManager.getCollectors(project, pattern);
        // Updates only when both sets are empty, or when the new set is non-empty and differs. An
        // empty result never clears stored collectors.
        if ((newCollectorIDs.size() == 0 
                && collectorIDs.size() ==0)
                || (!newCollectorIDs.isEmpty() 
                        && (newCollectorIDs.size() != collectorIDs.size() 
                            || !newCollectorIDs.equals(collectorIDs)))) {
            // Once initialized, the stored set can only shrink to the intersection. For example,
            // stored {a,b,c} and reported {b,d} store {b}.
            if (initialized) {
                newCollectorIDs.retainAll(collectorIDs);
            }
            if (newCollectorIDs.isEmpty()) {
                if (".ts".equals(pattern.getPatternValue()) || ".tsx".equals(pattern.getPatternValue())) {
                    return;
                }
            }
            collectorManager.add(project, pattern, newCollectorIDs);
        }
    }
    
    /**
     * Callers hold lock. The current batch is cleared, so entries left from an earlier pass are
     * discarded unless they were requeued first.
     */
    private void startValidation() {
        synchronized(validationQueue) {
            validationQueue.clear();
            validationQueue.putAll(waitingQueue);
            waitingQueue.clear();
        }
        schedule();
    }
    
    /**
     * Callers hold lock. A project's set is created on its first entry.
     */
    private void addToWaitingQueue(ValidationEntry entry) {
        IProject project = entry.getFile().getProject();
        if (!waitingQueue.containsKey(project)) {
            waitingQueue.put(project, new LinkedHashSet<>());
        }
        waitingQueue.get(project).add(entry);
    }
    
    /**
     * Copies every project's batch into the waiting queue, keeping entries already waiting there,
     * and leaves validationQueue unchanged. A later startValidation replaces that batch.
     */
    private void rescheduleValidationQueue() {
    	synchronized (lock) {
    	synchronized(validationQueue) {
	        validationQueue.forEach((p, q) -> {
	        	Set<ValidationEntry> queue = waitingQueue.get(p);
	        	if (queue == null) {
	        		queue = new LinkedHashSet<>();
	        	}
	        	queue.addAll(q);
	            waitingQueue.put(p, queue);
	        });
    	}
    	}
    }
    
    /**
     * The pattern value must match one of four extensions exactly.
     */
    private boolean isTSorJS (ValidationPattern pattern) {
        if (".ts".equals(pattern.getPatternValue()) 
                || ".tsx".equals(pattern.getPatternValue()) 
                || ".js".equals(pattern.getPatternValue()) 
                || ".jsx".equals(pattern.getPatternValue()))
            return true;
        return false;
    }
    
    /**
     * The count of map keys is reported as collectors, and the sum of their marker lists as
     * problems.
     */
    private void logResult(ValidationResult result, ValidationEntry entry, boolean isInit) {
        if (DEBUG) {
            Map<String, List<ProblemMarker>> markers = result.getMarkers();
            long problemCount = markers.values().stream().mapToInt(n -> n.size()).sum();
            long duration = entry.getDuration();
            String path = entry.getFile().getProjectRelativePath().toString();
            String op = isInit ? "init" : "val";
            System.out.println(MessageFormat.format("[Validator] End {0} -> {1} collectors: {2} problems: {3} duration: {4}",
                    op,
                    path,
                    markers.size(),
                    problemCount,
                    duration));
        }
    }

	/**
	 * Checks the batch in progress first, then the waiting entries. It reads the two maps under
	 * separate monitors and never holds both at once.
	 */
	public boolean hasWorkFor(IProject project) {
		if (suspended) {
			return false;
		}
		synchronized (validationQueue) {
			Set<ValidationEntry> work = validationQueue.get(project);
			if (work != null && !work.isEmpty()) {
				return true;
			}
		}
		synchronized (lock) {
			Set<ValidationEntry> work = waitingQueue.get(project);
			if (work != null && !work.isEmpty()) {
				return true;
			}
			return false;
		}
	}
    

}
