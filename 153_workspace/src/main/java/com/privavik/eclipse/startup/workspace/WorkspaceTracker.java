/*
 * Keeps track of which workspace files are open in editors and when they are saved, and stores a
 * per-workspace record of recently saved files, project count and last-used time through
 * WorkspaceDataProvider. EarlyStartup creates the single tracker. Its constructor finishes the
 * splash and startup-operation step, registers resource and workbench listeners, loads the stored
 * record and collects the editors already open. Resource deltas pass through DeltaAnalyzer, which
 * turns content changes of open files into markSaved calls and follows deletes and moves. Each
 * such change schedules the background SaveJob, which writes savedFiles back. preShutdown saves
 * once more, and postShutdown removes the listeners.
 */
package com.privavik.eclipse.startup.workspace;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.patches.IEarlyStartupHook;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.model.FileEntry;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;
import com.privavik.eclipse.startup.splash.AbstractSplashDialog;
import com.privavik.eclipse.startup.splash.ISplashDialogHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Single tracker that listens to workspace resource changes and to workbench shutdown; its state
 * lives in the instance fields below.
 */
public class WorkspaceTracker implements IResourceChangeListener, IWorkbenchListener {
    
    private static WorkspaceTracker INSTANCE;
    
    /**
     * Synchronized so that the earlyStartup path and the UI job path in EarlyStartup end up
     * sharing one instance instead of each constructing its own.
     */
    protected static synchronized WorkspaceTracker getInstance() {
        if( INSTANCE == null ) {
            INSTANCE = new WorkspaceTracker();
        }
        return INSTANCE;
    }

    /**
     * Background system job that groups bursts of save notifications into one write of the stored
     * record.
     */
    private class SaveJob extends Job {
        
        private static final long RESCHEDULE_DELAY = 200L;
        
        private long scheduledTimestamp = 0L;
        
        public SaveJob() {
            super("Save workspace stats");
            setUser(false);
            setSystem(true);
        }
        
        /**
         * Every call schedules a run RESCHEDULE_DELAY ms later. If the previous call was less than
         * 200 ms ago, the pending run is cancelled first so the delay starts over. For example,
         * calls at t=0 and t=150 cancel the run due at t=200 and schedule one for t=350.
         */
        public void checkReschedule() {
            synchronized (this) {
                final long stamp = System.currentTimeMillis();
                if( stamp - scheduledTimestamp < RESCHEDULE_DELAY ) {
                    cancel();
                    schedule(RESCHEDULE_DELAY);
                    scheduledTimestamp = stamp;
                } else {
                    schedule(RESCHEDULE_DELAY);
                    scheduledTimestamp = stamp;
                }
            }
        }
        
        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            // Uses the same monitor as checkReschedule, so a timestamp reset and save never
            // interleave with a reschedule.
            synchronized (this) {
                scheduledTimestamp = 0L;
                doSaveResults();
            }
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Walks the whole delta tree, because every path returns true. Only files already open in an
     * editor or already in savedFiles are acted on.
     */
    private class DeltaAnalyzer implements IResourceDeltaVisitor {
        @Override
        public boolean visit(IResourceDelta delta) {
            IResource res = delta.getResource();
            
            if( !(res instanceof IFile) ) {
                return true;
            }
            
            if( !editedFiles.contains(res) && !savedFiles.containsKey(res) ) {
                return true;
            }
            
            // Only content changes of a file that is currently open count as a save; marker-only
            // or other flag changes fall through.
            if( delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0 && editedFiles.contains(res) ) {
                markSaved((IFile)res);
            } else if( delta.getKind() == IResourceDelta.REMOVED ) {
                boolean removed = editedFiles.remove(res);
                FileEntry removedValue = savedFiles.remove(res);
                if( delta.getMovedToPath() != null ) {
                    IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
                    if( removedValue != null ) {
                        savedFiles.put(newFile, WorkspaceDataProvider.movedTo(newFile, removedValue));;
                    }
                    if( removed ) {
                        editedFiles.add(newFile);
                    }
                }

                // Removals schedule a save here so the stored list no longer holds the old path;
                // the save branch above gets its scheduling from markSaved.
                saveJob.checkReschedule();
            }
            return true;
        }
    }

    /**
     * Files currently shown in file-based editors. It is a concurrent set because the UI thread
     * and resource notifications both update it.
     */
    private Set<IFile> editedFiles = ConcurrentHashMap.newKeySet();
    /**
     * Entries of saved files keyed by workspace file; doSaveResults writes these out as the
     * recent-files list.
     */
    private Map<IFile, FileEntry> savedFiles = new ConcurrentHashMap<IFile, FileEntry>();
    private DeltaAnalyzer deltaAnalyzer = new DeltaAnalyzer();
    private AllInOneWorkbenchListener listener;
    /**
     * Stored record for this workspace. It must be loaded before markSaved runs, since new entries
     * read data.getPath().
     */
    private WorkspaceData data;
    private SaveJob saveJob = new SaveJob();
    /**
     * Projects with these names are left out of the project count, along with hidden and
     * inaccessible ones.
     */
    private final String[] SPECIAL_PROJECT_NAMES = new String[] { "Servers", "RemoteSystemsTempFiles" };
    
    private WorkspaceTracker() {
        //show rest of UI
        Runnable r = () -> {
            // The splash holder is looked up as data attached to the default Display under this
            // key.
            Object mgr = Display.getDefault().getData("com.privavik.eclipse.startup.splashShellManager");
            if( mgr instanceof ISplashDialogHolder ) {
                 ((ISplashDialogHolder)mgr).closeShell();
                // The splash is closed first. When the executor needs a progress display, a new
                // splash dialog is opened over the workbench window, and its monitor and shell are
                // handed to the executor before the scheduled operations run.
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                StartupOperationsExecutor exec = StartupPlugin.getDefault().getStartupOperationExecutor();
                if( exec.needsProgressDisplay() ) {
                    exec.initOperationMessage();
                    AbstractSplashDialog d = ((ISplashDialogHolder)mgr).createShell(parent);
                    d.open();
                    exec.setProgressMonitor(((ISplashDialogHolder)mgr).getProgressMonitor());
                    exec.setProgressShell(d.getShell());
                }
                StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
            } else {
                StartupOperationsExecutor.showWorkbenchPopupDialogs();
            }
        };
        // The step runs inline when already on the UI thread and is posted with asyncExec
        // otherwise, because it creates and closes shells.
        if( Display.getDefault().getThread() == Thread.currentThread() ) {
            r.run();
        } else {
            Display.getDefault().asyncExec(r);
        }
        
        // PRE_REFRESH events are delivered too, but resourceChanged acts only on POST_CHANGE.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_REFRESH);
        PlatformUI.getWorkbench().addWorkbenchListener(this);
        
        // Forced load so that data is non-null before initSavedFiles reads its recent files.
        checkDataLoaded(true);

        initSavedFiles(data);
        
        // Keeps editedFiles in step with editors that open and close from now on.
        listener = new AllInOneWorkbenchListener(true) {
            @Override
            public void partOpened(IWorkbenchPartReference part) {
                IFile file = obtainFile(part);
                if( file != null ) {
                    editedFiles.add(file);
                }
            }
            
            @Override
            public void partClosed(IWorkbenchPartReference part) {
                IFile file = obtainFile(part);
                if( file != null ) {
                    editedFiles.remove(file);
                }
            }
        };
        listener.initialize();
        
        
        //collect currently open editors
        Display.getDefault().asyncExec( () -> {
            for( IEditorReference ref : PlatformUIUtil.getActivePage().getEditorReferences() ) {
                try {
                    IEditorInput input = ref.getEditorInput();
                    if( input instanceof IFileEditorInput ) {
                        IFile file = ((IFileEditorInput)input).getFile();
                        editedFiles.add(file);
                    }
                } catch (PartInitException e) {
                    StartupPlugin.log(e);
                }
            }
        });
    }

    /**
     * Restores the stored recent-file entries, keeping only those whose file still exists in the
     * workspace.
     */
    protected void initSavedFiles(WorkspaceData data) {
        for( FileEntry e : data.getRecentFiles() ) {
            IFile f = getResource(e);
            if( f != null && f.exists() ) {
                savedFiles.put(f, e);
            }
        }
    }
    
    /**
     * Turns an entry's stored portable path back into a workspace file. It returns null when the
     * file is missing, and also when the path cannot be parsed, in which case the exception is
     * logged.
     */
    protected IFile getResource(FileEntry e) {
        String path = e.getFullPath();
        try {
            IPath filePath = Path.fromPortableString(path);
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
            return file.exists() ? file : null;
        } catch( Exception x ) {
            //invalid path
            StartupPlugin.log(x);
            return null;
        }
    }

    /**
     * Yields a file only for editor references with a file-based input; other parts, or an input
     * that fails to initialize, give null.
     */
    protected IFile obtainFile(IWorkbenchPartReference part) {
        if( !(part instanceof IEditorReference) ) {
            return null;
        }
        
        IEditorInput input;
        try {
            input = ((IEditorReference)part).getEditorInput();
        } catch (PartInitException e) {
            return null;
        }

        return obtainFile(input);
    }
    
    protected IFile obtainFile(IEditorInput editorInput) {
        if( editorInput instanceof IFileEditorInput ) {
            return ((IFileEditorInput)editorInput).getFile();
        } else {
            return null;
        }
    }
    
    /**
     * On the first save of a file this creates an entry from its name, its parent folder's
     * portable path, the workspace path and its location URI. On every save it sets lastModified
     * to the current time and schedules the delayed write.
     */
    public void markSaved(IFile file) {
        long timestamp = System.currentTimeMillis();
        FileEntry e = savedFiles.get(file);
        if( e == null ) {
            e = new FileEntry(file.getName(), file.getParent().getFullPath().toPortableString(), data.getPath(), file.getLocationURI());
            savedFiles.put(file, e);
        }
        e.setLastModified(timestamp);
        
        //reschedule and save results
        saveJob.checkReschedule();
    }
    
    
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // POST_CHANGE first refreshes the stored record, at most about once a minute, then feeds
        // the delta to DeltaAnalyzer.
        if( event.getType() == IResourceChangeEvent.POST_CHANGE ) {
            checkDataLoaded(false);
            
            try {
                event.getDelta().accept(deltaAnalyzer);
            } catch (CoreException e) {
                StartupPlugin.log(e);
            }
        }
    }

    /**
     * Reloads when forced, when nothing is loaded, or when at least 60 s have passed since
     * lastUsed. It writes back only when the record is new, the project count differs, or more
     * than 60 s have passed. For example, with lastUsed=100000 and now=160000 it reloads, but it
     * does not update lastUsed until now exceeds 160000.
     */
    private void checkDataLoaded(boolean force) {
        long timestamp = System.currentTimeMillis();
        if( force || data == null || timestamp >= data.getLastUsed() + 60 * 1000 ) {
            //check workspace
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IProject[] projects = root.getProjects();
            if( projects != null ) {
                // The workspace root's file-system location is the key for the stored record.
                String location = root.getLocation().toString();
                data = WorkspaceDataProvider.getInstance().getData(location);
                int projectCount = countInteresting(projects);
                boolean changed = false;
                if( data == null ) {
                    data = new WorkspaceData(location);
                    data.setLastUsed(timestamp);
                    data.setProjectCount(projectCount);
                    changed = true;
                } else if( data.getProjectCount() != projectCount ) {
                    data.setProjectCount(projectCount);
                    changed = true;
                } else if( timestamp > data.getLastUsed() + 60 * 1000 ) {
                    data.setLastUsed(timestamp);
                    changed = true;
                }
                if( changed ) {
                    WorkspaceDataProvider.getInstance().putData(data);
                }
            }
        }
    }

    /**
     * Counts projects that isIgnoredProject does not reject.
     */
    private int countInteresting(IProject[] projects) {
        long count = Arrays.asList(projects).stream().filter(p -> !isIgnoredProject(p)).count();
        return (int) count;
    }

    @Override
    public void postShutdown(IWorkbench workbench) {
        // Removes both listeners and disposes the editor listener after the workbench has shut
        // down.
        PlatformUI.getWorkbench().removeWorkbenchListener(this);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        if( listener != null ) {
            listener.dispose();
        }
    }
    
    /**
     * Writes the record synchronously before shutdown, since a pending SaveJob run may not get to
     * execute; it always lets the shutdown go ahead.
     */
    @Override
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        doSaveResults();
        
        return true;
    }

    /**
     * Forces a reload so the project count and lastUsed are current, then replaces the
     * recent-files list with the entries whose files still exist. Any Throwable is logged rather
     * than thrown, so shutdown and the job keep going.
     */
    protected void doSaveResults() {
        try {
            checkDataLoaded(true);
            List<FileEntry> list = savedFiles.entrySet().stream().filter(en -> en.getKey().exists()).map(Map.Entry::getValue).collect(Collectors.toList());
            data.setRecentFiles(list);
            WorkspaceDataProvider.getInstance().putData(data);
        } catch (Throwable t) {
            StartupPlugin.log(t);
        }
    }

    /**
     * Hidden or inaccessible projects, for example closed ones, are ignored, as are projects named
     * in SPECIAL_PROJECT_NAMES.
     */
    protected boolean isIgnoredProject(IProject p) {
        if( p.isHidden() || !p.isAccessible() ) {
            return true;
        }
        for( String name : SPECIAL_PROJECT_NAMES ) {
            if( name.equals(p.getName()) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both startup entry points only call getInstance, so whichever runs first creates the tracker
     * and the other reuses it.
     */
    public static class EarlyStartup implements IStartup, IEarlyStartupHook {
        @Override
        public void earlyStartup() {
            getInstance();
        }

        /**
         * Runs getInstance inside a system UI job, so the constructor's listener and editor setup
         * happens on the UI thread.
         */
        @Override
        public void startup() {
            //initialize the tracker in the UI thread
            SafeUIJob job = new SafeUIJob("Initialize Workspace tracker") {
                {
                    setSystem(true);
                    doNotRequireFocus(true);
                }
                @Override
                protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
                    getInstance();
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
    }
    
}
