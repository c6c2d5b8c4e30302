/*
 * Finds the local server ports opened by the IDE's own process tree and lets them be shared over a
 * forwarding connection. start fetches the backend services asynchronously. Once a forwarding
 * connection id arrives, it schedules a system job. Every 30 seconds that job rebuilds the port
 * list from the process tree, the sorted allowed-port table and the manually added ports.
 * currentPorts is the shared state and is guarded by synchronizing on the set itself, while the
 * listener list is guarded by the instance lock. Subclasses supply the platform-specific process
 * and open-port maps, and stop clears all session state and cancels the job.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IPortForwardingConnectionSetupService;
import com.privavik.eclipse.codetogether.apis.IPortForwardingService;
import com.privavik.eclipse.codetogether.ports.comms.HostForwardingConnection;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public abstract class AbstractProcessService implements IProcessService {

    /**
     * Immutable pair of a link and a trial flag; a null url switches the popup in
     * showNotificaitonsIfNeeded to a single Close option.
     */
    protected static class UpsellDetails {
        public final boolean trial;
        public final String url;
        public UpsellDetails(String url, boolean trial) {
            this.url = url;
            this.trial = trial;
        }
    }

    /**
     * Preference key under the UI node; once it is set to true, shouldShowUpsell returns false for
     * good.
     */
    protected static String SHOWED_UPSELL = "com.privavik.eclipse.codetogether.ui.showed.ports.upsell";

    /**
     * Pid at which getParentPID stops climbing, fixed at class load: 0 on Windows, 1 elsewhere.
     */
    protected static int parentConstraint = ("win32".equals(Platform.getOS()) ? 0 : 1);

    /**
     * Only these port numbers are picked up from process scans. The constructor sorts the array
     * because refreshPorts looks ports up with Arrays.binarySearch, which needs sorted input.
     */
    protected int allowedPorts[] = new int[] {3000, 8080, 4200, 80, 5000, 8000, 5500, 3001, 8081, 4000, 9000, 8888, 443, 5001, 8082, 9090, 7071};
    /**
     * The published port list, mixing detected, manual and still-connected ports; every access
     * synchronizes on this set.
     */
    protected HashSet<PortDetail> currentPorts = new HashSet<PortDetail>();
    protected List<IPortsChangedListener> listeners = new ArrayList<IPortsChangedListener>();
    /**
     * One job instance is rescheduled for every run; setSystem(true) in the constructor keeps it
     * out of the normal progress display.
     */
    protected Job job = new CheckOpenPortsJob();
    /**
     * Read in the job's finally block to decide whether to reschedule; stop sets it false so
     * polling ends after the current run.
     */
    protected boolean shouldRun = false;
    /**
     * True from start until the first job run finishes, so no popups appear on the first scan.
     */
    protected boolean firstPortCheck = true;

    protected IBackendConnection connection;
    protected IPortForwardingService portsService;
    protected IPortForwardingConnectionSetupService portsConnectionService;
    protected String connectionId;
    protected HostForwardingConnection portsConnection;
    protected IPortsSettings portsSettings = PortsSettingsImpl.getInstance();
    /**
     * Port numbers already asked about, so the auto-share popup appears at most once per number
     * until stop clears it.
     */
    protected Set<Integer> autoCheck = new HashSet<Integer>();
    protected UpsellDetails upsellDetails;
    protected URI portsURL;
    /**
     * Port numbers shared during this session; showNotificaitonsIfNeeded shares them again when
     * they reappear after a refresh.
     */
    protected HashSet<Integer> sessionSharedPorts = new HashSet<>();

	public AbstractProcessService() {
		super();
        Arrays.sort(allowedPorts);
        job.setSystem(true);
	}

	/**
	 * True only when the team manager is online and lists at least one team id.
	 */
	public boolean allowSharing() {
    	if( !TeamManager.getInstance().isOnline() )
    		return false;
    	if( TeamManager.getInstance().getMyTeamsIDs().isEmpty() )
    		return false;
        List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream().collect(Collectors.toList());
        if( !activeTeams.isEmpty())
        	return true;
    	return false;
    }

    /**
     * Finds this JVM's pid, climbs to an ancestor with getParentPID, then walks down through all
     * descendants with a worklist, attaching each process's open ports. The ancestor comes first
     * in the result, then descendants in the order they are popped from the set. The result is
     * empty when the pid is not in the process map.
     */
    public List<IProcessDetails> refreshActiveProcesses() {
        List<IProcessDetails> result = new ArrayList<IProcessDetails>();
        Map<Integer, ProcessDetails> processes = findProcesses();
        int processID = getProcessID();
        processID = getParentPID(processID, processes);
        if (processID != -1) {
            Map<Integer, Set<Integer>> ports = findOpenPorts();
            ProcessDetails mainProcess = getProcessWithPorts(processID, processes, ports);
            if (mainProcess != null) {
                result.add(mainProcess);
            }
            // Worklist traversal: each popped child is recorded and its own children are queued,
            // so the whole subtree is visited.
            Set<ProcessDetails> children = findChildren(mainProcess.getPid(), processes);
            while (!children.isEmpty()) {
                ProcessDetails nextChild = children.iterator().next();
                children.remove(nextChild);
                // Return value unused because the call adds the ports into the child object in
                // place.
                getProcessWithPorts(nextChild.getPid(), processes, ports);
                Set<ProcessDetails> nextChildren = findChildren(nextChild.getPid(), processes);
                children.addAll(nextChildren);
                result.add(nextChild);
            }
        }
        return result;
    }

    @Override
	public List<PortDetail> getActivePorts() {
        synchronized (currentPorts) {
            // Copying through a TreeSet returns a snapshot sorted by PortDetail's natural
            // ordering, detached from the live set.
            return new ArrayList<>(new TreeSet<>(currentPorts));
        }
    }

    @Override
	public List<PortDetail> getSharedPorts() {
        synchronized (currentPorts) {
            // The list is read-only but holds the live PortDetail objects, so setShared on them
            // changes entries in currentPorts; stop relies on this.
            return Collections.unmodifiableList(new ArrayList<>(currentPorts.stream().filter(next -> next.isShared()).collect(Collectors.toList())));
        }
    }

    /**
     * Reads java.lang.ProcessHandle by reflection, so that class, which exists from Java 9, is not
     * needed at compile time. Falls back to the runtime MXBean name, read as "pid@host" (e.g.
     * "4321@box" gives 4321). Returns -1 when both fail, and the value is narrowed to int to key
     * the process map.
     */
    protected int getProcessID() {
        long pid = -1;
        try {
            try {
                Class<?> handleClass = this.getClass().getClassLoader().loadClass("java.lang.ProcessHandle");
                Method currentMethod = handleClass.getDeclaredMethod("current");
                Object handleInstance = currentMethod.invoke(null);
                Method pidMethod = handleClass.getDeclaredMethod("pid");
                pid = (Long)pidMethod.invoke(handleInstance);
            }catch( Exception e ) {}
            if( pid == -1 ) {
                try {
                    String pidOnHost = ManagementFactory.getRuntimeMXBean().getName();
                    // With no '@', indexOf gives -1 and substring throws; the catch leaves pid at
                    // -1.
                    int loc = pidOnHost.indexOf('@');
                    pid = Long.parseLong(pidOnHost.substring(0, loc));
                }catch( Exception e ) {}
            }
        }catch( Throwable e ) {
        }
        return (int)pid;
    }

    /**
     * Merges the pid's open ports into that process's own port set in place; returns null when the
     * pid is unknown.
     */
    protected ProcessDetails getProcessWithPorts(int pid, Map<Integer, ProcessDetails> processes, Map<Integer, Set<Integer>> ports) {
        ProcessDetails result = processes.get(pid);
        if (result != null && ports.containsKey(pid)) {
            result.getPorts().addAll(ports.get(pid));
        }
        return result;
    }

    /**
     * Linear scan over every process, so walking a whole tree costs quadratic time in the process
     * count.
     */
    protected Set<ProcessDetails> findChildren(int parentID, Map<Integer, ProcessDetails> processes) {
        Set<ProcessDetails> childProcess = new HashSet<ProcessDetails>();
        for (ProcessDetails proc : processes.values()) {
            if (proc.getPpid() != parentID) {
                continue;
            }
            childProcess.add(proc);
        }
        return childProcess;
    }

    protected abstract Map<Integer, Set<Integer>> findOpenPorts();

    protected abstract Map<Integer, ProcessDetails> findProcesses();

    /**
     * Moves up to a parent only while the parent is listed, is not the constraint pid, and has its
     * own parent listed too. Example on non-Windows with 10(ppid 1), 20(ppid 10), 30(ppid 20):
     * from 30 it moves to 20, whose parent 10 is listed. At 10, parent 1 is absent, so it stops
     * and returns 20. An unknown pid gives -1.
     */
    protected int getParentPID(int pid, Map<Integer, ProcessDetails> processes) {
        ProcessDetails processDetails = processes.get(pid);
        if( processDetails == null )
            return -1;
        ProcessDetails nextProcessDetails;
        while (processDetails.getPpid() > parentConstraint && processes.containsKey(processDetails.getPpid())) {
            nextProcessDetails = processes.get(processDetails.getPpid());
            if (nextProcessDetails.getPid() != parentConstraint) {
                if (processes.containsKey(nextProcessDetails.getPpid())) {
                    processDetails = nextProcessDetails;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return processDetails.getPid();
    }

    @Override
    public synchronized void addListener(IPortsChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(IPortsChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
	public void stop() {
        this.connection = null;
        for( PortDetail port : getSharedPorts()) {
            port.setShared(false);
        }
        sessionSharedPorts.clear();
        this.portsService = null;
        this.connectionId = null;
        shouldRun = false;
        this.job.cancel();
        synchronized (currentPorts) {
            currentPorts.clear();
        }
        autoCheck.clear();
        upsellDetails = null;
        if( this.portsConnection != null ) {
            portsConnection.disconnect();
            portsConnection = null;
        }
    }

    @Override
	public void start(IBackendConnection connection, URI portsURL) {
        if (this.connection != null) {
            return;
        }
        autoCheck.clear();
        this.connection = connection;
        shouldRun = true;
        firstPortCheck = true;
        this.portsURL = portsURL;
        // Computed once per session; shouldShowUpsell and the popups read this copy.
        upsellDetails = getUpsellDetails();
        this.connection.getService(IPortForwardingService.class)
                       .thenAccept(proxy -> {
                           this.portsService = proxy;
                       });
        this.connection.getService(IPortForwardingConnectionSetupService.class)
                       .thenAccept(proxy -> {
                           portsConnectionService = proxy;
                           portsConnectionService.getFwdConnectionID()
                               .thenAccept(connectionId -> {
                                   this.connectionId = connectionId;
                                   if (this.connectionId != null) {
                                       try {
                                           this.portsConnection = new HostForwardingConnection(connectionId);
                                           // Called with true before the first scan; its result is
                                           // discarded.
                                           portsSettings.getPorts(true);
                                           job.schedule();
                                       }catch( Exception e ) {
                                           CodeTogetherCore.log(e);
                                       }
                                   }
                               });
                       });
    }

    /**
     * Returns null for a private server URL or when the user has a team; otherwise it returns the
     * fixed link with trial set.
     */
    protected UpsellDetails getUpsellDetails() {
        if (CodeTogetherURLService.isPrivateURL()) {
            return null;
        }
        String link = "https://www.codetogether.com/gJSN/team/start";
        boolean trial = true;
    	if( !TeamManager.getInstance().isOnline() )
    		return new UpsellDetails(link, trial);
    	if( TeamManager.getInstance().getMyTeamsIDs().isEmpty() )
    		return new UpsellDetails(link, trial);
        List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream().collect(Collectors.toList());
        if( !activeTeams.isEmpty()) {
        	return null;
        }
        return new UpsellDetails(link, trial);
    }

    @Override
    public void sharePort(PortDetail portDetail) {
        if (portsService != null) {
            portDetail.setShared(true);
            portsService.sharedPortsChanged();
            this.firePortsChanged();
            this.sessionSharedPorts.add(portDetail.getPort());
            if( portsConnection != null && !this.portsConnection.hasStartedConnect() ) {
                this.portsConnection.connect(portsURL);
            }
        }
    }

    @Override
    public void unSharePort(PortDetail portDetail) {
        if (portsService != null) {
            portDetail.setShared(false);
            portsService.sharedPortsChanged();
            processStopSharePort(portDetail);
            this.firePortsChanged();
        }
    }

    protected void processStopSharePort(PortDetail portDetail) {
        if( this.portsConnection != null ) {
            this.portsConnection.stopPort(portDetail);
        }
    }

    /**
     * Holding the instance lock keeps add/remove from changing the list mid-iteration; listeners
     * run on the caller's thread, which is the job thread for scheduled refreshes.
     */
    protected synchronized void firePortsChanged() {
        for (IPortsChangedListener next : listeners) {
            next.portsChanged();
        }
    }

    @Override
	public String getConnectionID() {
        return connectionId;
    }

    @Override
	public byte[] encrypt(byte[] data) {
        if (connection == null) {
            return null;
        }
        return connection.encryptRaw(data);
    }

    @Override
	public byte[] decrypt(byte[] data) {
        if (connection == null) {
            return null;
        }
        return connection.decryptRaw(data);
    }

    @Override
	public void addToManualPortList(PortDetail port) {
        this.portsSettings.addPort(port);
        synchronized (currentPorts) {
            this.currentPorts.add(port);
        }
        firePortsChanged();
    }

    @Override
	public void removeFromManualPortList(PortDetail port) {
        portsSettings.removePort(port);
        if (port.isShared()) {
            port.setShared(false);
            portsService.sharedPortsChanged();
        }
        synchronized (currentPorts) {
            this.currentPorts.remove(port);
        }
        firePortsChanged();
    }

    /**
     * A port counts as open if the forwarding connection reports it connected, or else if a TCP
     * connect to localhost succeeds; the test socket is closed at once. A closed port that was
     * shared is unshared and its forwarding stopped. It also marks the port manual as a side
     * effect.
     */
    public boolean isOpen(PortDetail port) {
        /* this is only ever called for port details that have been added to the list manually */
        port.setManual(true);
        if( this.portsConnection != null && this.portsConnection.isConnected(port)) {
            return true;
        }
        try {
            Socket s = null;
            try {
                s = new Socket("localhost", port.getPort());
            }finally {
                if (s != null) {
                    s.close();
                }
            }
            return true;
        } catch (IOException e) {
            // ignore
        }
        if( port.isShared() ) {
            port.setShared(false);
            this.processStopSharePort(port);
        }
        return false;
    }

    @Override
	public boolean shouldReconnect() {
        if (connection != null && connection.allowReconnect() && !connection.isTimeLimitReached()) {
            return true;
        }
        return false;
    }

    /**
     * Needs both upsell details for this session and the preference not yet set.
     */
    public boolean shouldShowUpsell() {
        if( upsellDetails == null )
            return false;
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
        boolean showedUpsellBefore = prefs.getBoolean(SHOWED_UPSELL, false);
        return !showedUpsellBefore;
    }

    /**
     * flush writes the flag to disk; failures are only logged, so the popup may show again.
     */
    public void upsellDisplayed() {
        try {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
            prefs.putBoolean(SHOWED_UPSELL, true);
            prefs.flush();
        }catch( Exception e ) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * Works in two passes. First it builds candidate ports and compares them with currentPorts.
     * Only when they differ does it rebuild, prune and replace the list, then notify. Detected
     * ports win over manual ones with the same number in the rebuild.
     */
    private void refreshPorts(IProgressMonitor monitor) {
        if (connection == null) {
            return;
        }
        List<IProcessDetails> activeProcesses = refreshActiveProcesses();
        // TreeSet membership and ordering come from PortDetail's compareTo.
        Set<PortDetail> activePorts = new TreeSet<>();
        Set<PortDetail> sharedPorts = new TreeSet<>(getSharedPorts());
        // A detected port stays shared across refreshes if an equal entry is shared now, or if
        // settings mark it auto-share.
        Function<PortDetail, Boolean> isShared = detail -> sharedPorts.contains(detail) || portsSettings.isAutoSharePort(detail);
        if (monitor.isCanceled()) {
            return;
        }
        for (IProcessDetails next : activeProcesses) {
            List<Integer> ports = next.getPorts().stream().filter(nextPort -> {
                // binarySearch returns a negative value when the number is absent, so only listed
                // ports pass.
                int loc = Arrays.binarySearch(allowedPorts, (int)nextPort);
                return loc >= 0;
            }).collect(Collectors.toList());

            for (int nextPort : ports) {
                PortDetail portDetail = new PortDetail(next.getName(), nextPort);
                portDetail.setShared(isShared.apply(portDetail));
                activePorts.add(portDetail);
            }
        }
        // Probes each manual port with isOpen, which may open sockets and mark ports manual.
        Set<PortDetail> portsFromSettings = getPortsFromSettings();
        activePorts.addAll(portsFromSettings);
        boolean changed = false;
        // Example: current {A,B} and candidates {A,B} are the same size and removeAll leaves
        // nothing, so nothing changes. Candidates {A,C} leave {C}, so the list is rebuilt.
        if (activePorts.size() != currentPorts.size()) {
            changed = true;
        } else {
            activePorts.removeAll(currentPorts);
            if (!activePorts.isEmpty()) {
                changed = true;
            }
        }
        if (changed) {
            // Cleared because removeAll above emptied it; the rebuild recomputes shared flags from
            // the same process list.
            activePorts.clear();
            for (IProcessDetails next : activeProcesses) {
                List<Integer> ports = next.getPorts().stream().filter(nextPort -> {
                    int loc = Arrays.binarySearch(allowedPorts, (int)nextPort);
                    return loc >= 0;
                }).collect(Collectors.toList());

                for (int nextPort : ports) {
                    PortDetail portDetail = new PortDetail(next.getName(), nextPort);
                    portDetail.setShared(isShared.apply(portDetail));
                    activePorts.add(portDetail);
                }
            }

            portsFromSettings.forEach(next -> {
                // A manual port is added only when no detected entry has the same number.
                PortDetail found = activePorts.stream().filter(nextActive -> nextActive.getPort() == next.getPort()).findAny().orElse(null);
                if (found == null) {
                    activePorts.add(next);
                }
            });
            synchronized (currentPorts) {
            // Strips from currentPorts every entry still active, leaving only ports that
            // disappeared.
            for (Iterator<PortDetail> iterator = currentPorts.iterator(); iterator.hasNext(); ) {
                PortDetail next = iterator.next();
                if (activePorts.contains(next)) {
                    iterator.remove();
                }
            }
            Set<PortDetail> connectedPorts = new HashSet<>();
            if (!currentPorts.isEmpty()) {
                for (PortDetail nextToStop : currentPorts) {
                    if (monitor.isCanceled()) {
                        return;
                    }
                    // Disappeared ports with a live forward are carried into the new list; the
                    // rest have their forwarding stopped.
                    if( portsConnection != null && portsConnection.isConnected(nextToStop) ) {
                        connectedPorts.add(nextToStop);
                    }else {
                        processStopSharePort(nextToStop);
                    }
                }
            }
            currentPorts.clear();
            currentPorts.addAll(activePorts);
            currentPorts.addAll(connectedPorts);
            }
            // Runs after the lock is released, since it may show popups and call sharePort.
            showNotificaitonsIfNeeded();
            if (monitor.isCanceled()) {
                return;
            }
            // Rechecked because stop may have run during the scan.
            if (connection != null && portsService != null) {
                firePortsChanged();
                portsService.sharedPortsChanged();
            }
        }
    }

    /**
     * Skipped on the first scan after start. When sharing is not allowed, it offers the upsell
     * once. Otherwise it shares again any port shared earlier this session, and asks once per port
     * number about detected, unshared ports that the settings want asked about.
     */
    protected void showNotificaitonsIfNeeded() {
        if( this.firstPortCheck ) {
            return;
        }
        if (!allowSharing()) {
            if (shouldShowUpsell()) {
                String[] options = new String[] { "Unlock Teams", "Not now" };
                String message = "CodeTogether can securely share local servers to guests. Upgrade to CodeTogether Teams to unlock this advanced feature?";
                if (upsellDetails.url == null) {
                    message = "CodeTogether can securely share local servers to guests. Ask your Team owner to renew your CodeTogether Teams account to unlock this advanced feature.";
                    options = new String[] { "Close" };
                }
                // Copied into a variable that is never reassigned so the lambda can capture it;
                // options itself may be reassigned above.
                String[] targetOptions = options;
                PopupUtil.showPopup("Local Server", message, PopupUtil.ImageType.CHECK, options).thenAccept(popupResponse -> {
                    String selection = targetOptions[popupResponse];
                    // Every choice marks the upsell as shown; only the other option opens the link
                    // first.
                    if ("Close".equals(selection) || "Not now".equals(selection)) {
                        upsellDisplayed();
                    }else {
                        PlatformUIUtil.openLink(upsellDetails.url);
                        upsellDisplayed();
                    }
                });
            }
            return;
        }
        List<PortDetail> ports;
        // Snapshot taken under the lock so sharing and popups run without holding currentPorts.
        synchronized (currentPorts) {
            ports = new ArrayList<>(currentPorts);
        }
        for (PortDetail next : ports) {
            if( this.sessionSharedPorts.contains(next.getPort())) {
                sharePort(next);
            }
            else if (!next.isManual() && !next.isShared() && portsSettings.shouldAskToAutoShare(next)) {
                if (autoCheck.contains(next.getPort())) {
                    continue;
                }
                // Recorded before the popup so the next 30-second run does not ask again while
                // this popup is open.
                autoCheck.add(next.getPort());
                PopupUtil.showPopup("Local Server",
                        "\" " + next.toString() + " \"" + " has been detected. Would you like to automatically share it?", PopupUtil.ImageType.CHECK,
                        new String[] { "Always", "Share Once", "Close" }).thenAccept(popupResponse -> {
                    // Index 0 is Always, which also saves auto-share; 1 shares once; any other
                    // answer saves auto-share as false.
                    if (popupResponse == 0) {
                        portsSettings.setAutoSharePort(next, true);
                        sharePort(next);
                    } else if (popupResponse == 1) {
                        sharePort(next);
                    } else {
                        portsSettings.setAutoSharePort(next, false);
                    }
                });
            }
        }
    }

    /**
     * Each manual port's open flag is refreshed through isOpen on every call.
     */
    protected Set<PortDetail> getPortsFromSettings(){
        Set<PortDetail> ports = portsSettings.getPorts(false);
        ports.stream().forEach(next -> next.setOpen(isOpen(next)));
        return ports;
    }

    /**
     * Runs in the finally block, so an exception in refreshPorts does not end polling.
     * schedule(30000) reruns it after 30 seconds while shouldRun holds. It clears firstPortCheck
     * after the first run, so popups begin with the second.
     */
    protected class CheckOpenPortsJob extends Job {

        public CheckOpenPortsJob() {
            super("Check Open Ports Job");
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            try {
                refreshPorts(monitor);
            }finally {
                if( shouldRun )
                    this.schedule(30000);
                firstPortCheck = false;
            }
            return Status.OK_STATUS;
        }
    }

	@Override
	public void refresh() {
		refreshPorts(new NullProgressMonitor());
	}
}
