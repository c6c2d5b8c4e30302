/*
 * Tracks whether each loaded script resolves to a source element through its launch's source
 * lookup director, and caches the answer per script. The answer is computed either synchronously
 * or on a low-priority background job. Callers that pass a listener get COMPUTING at once and are
 * called back after the job resolves their script. Callers without a listener compute the answer
 * on their own thread. When a source map is reported as loaded, the job also checks that every map
 * of a linked script is used by a linked child, and otherwise queues a delayed warning dialog. The
 * cache, the two job queues and the warning set each use their own monitor.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal;

import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.Utils;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.WorkspaceSourceLinkInfoProvider.ILinkStatusInfoListener;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.WorkspaceSourceLinkInfoProvider.LinkStatus;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

public class WorkspaceSourceLinkInfoProviderImpl {

    /**
     * Preference key under the core plug-in's instance-scope node; the warning job is suppressed
     * once any value is stored under this key.
     */
    private static final String PREF_NO_SOURCE_MAP_WARNING = "no-source-map-warning-msg"; //$NON-NLS-1$

    private static WorkspaceSourceLinkInfoProviderImpl INSTANCE;
    
    /**
     * Created lazily; the method is synchronized so that concurrent first calls build only one
     * instance.
     */
    public synchronized static WorkspaceSourceLinkInfoProviderImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WorkspaceSourceLinkInfoProviderImpl();
        }
        return INSTANCE;
    }
    
    /**
     * Keys are weak, so a cached status disappears once its script reference is no longer
     * reachable elsewhere; every access synchronizes on this map.
     */
    private WeakHashMap<ScriptReference, LinkStatus> linkStatusCache = new WeakHashMap<ScriptReference, LinkStatus>();
    /**
     * A single job is shared by all requests, so scripts queued between runs are handled together
     * in one batch.
     */
    private LinkStatusComputingJob job = new LinkStatusComputingJob();
    private SourceMapLinkingWarning warnJob = new SourceMapLinkingWarning();
    
    public void sourceMapLoaded(IScriptReference script) {
        // Only scripts from an IVirtualMachine are queued; for any other script, computeLinkStatus
        // would return UNKNOWN anyway.
        if (script.virtualMachine() instanceof IVirtualMachine) {
            job.sourceMapLoaded(script);
        }
    }
    
    public LinkStatus getLinkStatus(ScriptReference script, ILinkStatusInfoListener callback) {
        if (!(script.virtualMachine() instanceof IVirtualMachine)) {
            return LinkStatus.UNKNOWN;
        }
        synchronized (linkStatusCache) {
            LinkStatus status = linkStatusCache.get(script);
            // A COMPUTING entry, if one is present, is treated like a miss, so the script is
            // queued again or computed directly.
            if (status == null || status == LinkStatus.COMPUTING) {
                if (callback != null) {
                    job.calculateStatus((IScriptReference) script, callback);
                    return LinkStatus.COMPUTING;
                } else {
                    // Without a listener, the lookup runs on the caller's thread while it holds
                    // the cache lock, so the job's publishing step waits until the lookup
                    // finishes.
                    status = computeLinkStatus(script);
                    linkStatusCache.put(script, status);
                }
            }
            return status;
        }
    }

    void notifyBadSourceMapSetup(IScriptReference ref) {
        //connect to workspace-scoped preference store
        IEclipsePreferences prefs = InstanceScope.INSTANCE
                .getNode("com.privavik.eclipse.javascript.debug.core"); //$NON-NLS-1$
        
        if (prefs.getBoolean(PREF_NO_SOURCE_MAP_WARNING, false)) {
            return;
        }
    }
    
    
    /**
     * Decodes the script's source URI and asks the launch's source lookup director for a matching
     * element. A match gives LINKED; no match or an undecodable URI gives NOT_LINKED. A foreign
     * virtual machine, no launch adapter, or a locator that is not a director gives UNKNOWN.
     */
    LinkStatus computeLinkStatus(ScriptReference ref) {
        if (!(ref.virtualMachine() instanceof IVirtualMachine)) {
            return LinkStatus.UNKNOWN;
        }
        ILaunch launch = ((IVirtualMachine)ref.virtualMachine())
                .getAdapter(ILaunch.class);
        if  (launch != null
                && launch.getSourceLocator() instanceof ISourceLookupDirector) {
            try {
                // The decoded string is the object being looked up, and JSSourceLookupParticipant
                // returns a String unchanged as its source name.
                if (((ISourceLookupDirector) launch.getSourceLocator())
                        .getSourceElement(URIUtil.decode(ref.sourceURI().toString())) != null) {
                    return LinkStatus.LINKED;
                } 
            } catch (URIException e) {
                JSDebugCore.getDefault().log(e);
            }
            return LinkStatus.NOT_LINKED;
        } else {
            return LinkStatus.UNKNOWN;
        }
    }

    /**
     * Collects the URIs of scripts with unused source maps and shows one warning dialog covering
     * all of them once reports stop arriving.
     */
    private class SourceMapLinkingWarning extends Job {

        /**
         * TreeSet keeps the URIs sorted and unique, so a script reported twice is listed only
         * once.
         */
        private Set<String> scripts = new TreeSet<String>();
        
        public SourceMapLinkingWarning() {
            super("Display source map warning"); //$NON-NLS-1$
        }

        void notifyBadSourceMapSetup(IScriptReference ref) {
            //connect to workspace-scoped preference store
            IEclipsePreferences prefs = InstanceScope.INSTANCE
                    .getNode("com.privavik.eclipse.javascript.debug.core"); //$NON-NLS-1$
            
            // Any stored value for the key, true or false, skips the report.
            if (prefs.get(PREF_NO_SOURCE_MAP_WARNING, null) == null) {
                synchronized (scripts) {
                    scripts.add(ref.sourceURI().toString());
                    // A pending run is cancelled and a new one is scheduled 5000 ms later, so each
                    // report pushes the dialog back and a burst of reports produces a single
                    // dialog.
                    if (getState() != NONE) {
                        cancel();
                    }
                    schedule(5000);
                }
            }
        }

        protected IStatus run(IProgressMonitor monitor) {
            StringBuilder sb = new StringBuilder();
            boolean moreThanOne = false;
            synchronized (scripts) {
                if (scripts.isEmpty()) {
                    return Status.OK_STATUS;
                }
                moreThanOne = scripts.size() > 1;
                int count = 0;
                for (String uri : scripts) {
                    // Because count++ > 4 is tested before the increment takes effect, entries 0
                    // to 4 pass and at most five URIs are listed; a sixth entry becomes a trailing
                    // "- ..." line. A single URI is shown without a dash.
                    if (count++ > 4) {
                        sb.append("\n- ..."); //$NON-NLS-1$
                        break;
                    }
                    sb.append('\n');
                    if (moreThanOne) {
                        sb.append("- "); //$NON-NLS-1$
                    }
                    uri = Utils.URItoDisplayString(uri);
                    uri = Utils.flipPathBackwardIfNeeded(uri);
                    sb.append(uri);
                }
                // The set is cleared under the lock, so any report that arrives later starts a new
                // batch for the next run.
                scripts.clear();
            }
            IEclipsePreferences prefs = InstanceScope.INSTANCE
                    .getNode("com.privavik.eclipse.javascript.debug.core"); //$NON-NLS-1$
            
            // The preference is checked again because it can change during the delay.
            if (prefs.get(PREF_NO_SOURCE_MAP_WARNING, null) == null) {
                // {0} becomes "s" when there are several scripts, which makes both nouns plural;
                // {1} is the newline-separated list built above.
                UIDelegationUtils.openWarningMessageAndLinkDialogWithToggle(
                        false,
                        "Missing Workspace Mapping", //$NON-NLS-1$
                        MessageFormat
                                .format("Source map{0} in the following script{0} map to files that cannot be located in your workspace:{1}", //$NON-NLS-1$
                                        moreThanOne ? "s" : "", //$NON-NLS-1$ $NON-NLS-2$
                                        sb.toString()),
                        "Breakpoints placed in these workspace files will not be hit. " + //$NON-NLS-1$
                        "For a complete list of affected files, please look for nodes with the warning icon in the Loaded JavaScripts view.\n\n" + //$NON-NLS-1$
                        "Please refer to this <a>FAQ</a> on how to correctly set up source maps.", //$NON-NLS-1$
                        "https://help.example/tech/javascript-debugging-with-source-maps/", //$NON-NLS-1$
                        "Do not display this message again.", //$NON-NLS-1$
                        false,
                        "com.privavik.eclipse.javascript.debug.core", //$NON-NLS-1$
                        PREF_NO_SOURCE_MAP_WARNING);
            }
            
            return Status.OK_STATUS;
        }
        
    }
    
    
    /**
     * Background worker that batches link-status requests and source-map checks. Callers fill the
     * two queues and call schedule. Each run takes a snapshot of the queues, computes statuses
     * with no lock held, publishes the results to the cache and then notifies the listeners.
     */
    private class LinkStatusComputingJob extends Job {
        
        /**
         * Maps each pending script to the listeners waiting for it; an entry stays until a run
         * publishes that script's status.
         */
        Map<ScriptReference, List<ILinkStatusInfoListener>> queue = new HashMap<ScriptReference, List<ILinkStatusInfoListener>>();
        Set<IScriptReference> mapQueue = new HashSet<IScriptReference>();
        
        public LinkStatusComputingJob() {
            super("script linking status computing job"); //$NON-NLS-1$
            // A system job at decorate priority, kept out of progress views and run behind more
            // urgent work.
            setSystem(true);
            setPriority(DECORATE);
        }
        
        public void sourceMapLoaded(IScriptReference script) {
            synchronized (mapQueue) {
                mapQueue.add(script);
                schedule();
            }
        }
        
        public void calculateStatus(ScriptReference script, ILinkStatusInfoListener callback) {
            synchronized (queue) {
                List<ILinkStatusInfoListener> list = queue.get(script);
                if (list == null) {
                    list = new ArrayList<ILinkStatusInfoListener>(2);
                    queue.put(script, list);
                }
                // A listener that asks twice for the same script before a run is still called back
                // only once for it.
                if (!list.contains(callback)) {
                    list.add(callback);
                }
                schedule();
            }
        }

        protected IStatus run(IProgressMonitor monitor) {
            // A snapshot of the scripts queued right now; UNKNOWN is only a placeholder that the
            // next loop replaces, and scripts queued later stay in the queue.
            Map<ScriptReference, LinkStatus> updates = new HashMap<ScriptReference, LinkStatus>();
            synchronized (queue) {
                for (ScriptReference ref : queue.keySet()) {
                    updates.put(ref, LinkStatus.UNKNOWN);
                }
            }
            IScriptReference[] mapTest;
            synchronized (mapQueue) {
                mapTest = mapQueue.toArray(new IScriptReference[mapQueue.size()]);
                mapQueue.clear();
            }
            // Statuses are computed with no lock held, so callers can keep queueing work
            // meanwhile.
            for (ScriptReference ref : updates.keySet()) {
                updates.put(ref, computeLinkStatus(ref));
            }
            // Source-map checks read and extend updates, so any status they compute is cached
            // along with the rest.
            for (IScriptReference ref : mapTest) {
                testSourceMapScript(ref, updates);
            }
            Map<ILinkStatusInfoListener, List<ScriptReference>> listenersInfo = new HashMap<ILinkStatusInfoListener, List<ScriptReference>>();
            // Locks are taken in the order cache then queue, the same order getLinkStatus uses
            // when it calls calculateStatus, so the two cannot deadlock.
            synchronized (linkStatusCache) {
                synchronized (queue) {
                    for (Entry<ScriptReference, LinkStatus> update : updates.entrySet()) {
                        linkStatusCache.put(update.getKey(), update.getValue());
                        // Removing the entry collects the listeners that were waiting for this
                        // script; scripts computed only for map checks have none and only update
                        // the cache.
                        List<ILinkStatusInfoListener> listeners = queue.remove(update.getKey());
                        if (listeners != null) {
                            for (ILinkStatusInfoListener listener : listeners) {
                                List<ScriptReference> refs = listenersInfo.get(listener);
                                if (refs == null) {
                                    refs = new ArrayList<ScriptReference>();
                                    listenersInfo.put(listener, refs);
                                }
                                refs.add(update.getKey());
                            }
                        }
                    }
                    // Scripts queued after the snapshot are still waiting, so another run is
                    // scheduled for them.
                    if (!queue.isEmpty()) {
                        schedule();
                    }
                }
            }
            // Listeners are called outside all locks, once each per run; a listener waiting on
            // scripts A and B receives one call with both.
            for (Entry<ILinkStatusInfoListener, List<ScriptReference>> entry : listenersInfo.entrySet()) {
                entry.getKey().linkInfoComputed(
                        entry.getValue().toArray(
                                new ScriptReference[entry.getValue().size()]));
            }
            
            return Status.OK_STATUS;
        }
        
        /**
         * Looks first in this run's updates, then in the cache, and computes only if both miss; a
         * newly computed status goes into updates so that it is published with the rest.
         */
        private LinkStatus getOrComputeLinkStatus(IScriptReference ref, Map<ScriptReference, LinkStatus> updates) {
            LinkStatus status = updates.get(ref);
            if (status == null) {
                synchronized (linkStatusCache) {
                    status = linkStatusCache.get(ref);
                }
            }
            if (status == null) {
                status = computeLinkStatus(ref);
                updates.put(ref, status);
            }
            return status;
        }

        /**
         * The maps are checked only when the script itself is LINKED. Each child that is not
         * NOT_LINKED claims its parent source map, and any map left unclaimed triggers the
         * warning. For example, a linked script with maps M1 and M2 and one linked child from M1
         * leaves M2 unclaimed and is reported.
         */
        private void testSourceMapScript(IScriptReference ref, Map<ScriptReference, LinkStatus> updates) {
            // The maps are copied into a set so that claimed maps can be removed and duplicates
            // collapse into one entry.
            Set<SourceMap> sourceMaps = new HashSet<SourceMap>(Arrays.asList(ref.getSourceMaps()));
            if (getOrComputeLinkStatus(ref, updates) != LinkStatus.LINKED) {
                return;
            }
            for (IScriptReference child : ref.getChildren()) {
                LinkStatus status = getOrComputeLinkStatus(child, updates);
                if (status != LinkStatus.NOT_LINKED) {
                    //linked or computing -> ignore the source map
                    sourceMaps.remove(child.getParentSourceMap());
                }
            }
            if (!sourceMaps.isEmpty()) {
                //some maps were not used
                warnJob.notifyBadSourceMapSetup(ref);
            }
        }
        
    }
}
