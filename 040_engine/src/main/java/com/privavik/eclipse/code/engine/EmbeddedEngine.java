/*
 * Launches a Linux engine executable and later tears it down together with every process it
 * spawned. Before each launch, run() takes a ps snapshot, finds engine processes whose parent is
 * pid 1 or a process whose command starts with "upstart", adds all their descendants, and kills
 * them with one kill -9. The launched process's handle and pid are kept in fields. stop() uses
 * that pid to collect the whole descendant tree from a fresh snapshot, destroys the handle, kill
 * -9s the collected pids and clears both fields.
 */
package com.privavik.eclipse.code.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.app.AbstractEngine;
import com.privavik.eclipse.code.core.engine.app.EngineManager;

import org.eclipse.core.runtime.IStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EmbeddedEngine extends AbstractEngine {

    private static final String APP_FRAGMENT_ID = "com.privavik.eclipse.code.engine.app.linux.x86_64";
    
    /**
     * One parsed ps row: pid, parent pid and command name; only findProcesses fills it, and rows
     * without a parsable parent pid never reach the map.
     */
    private class ProcessDetails {

        int pid;
        int ppid;
        String comm;
    }    
    
    /**
     * Root of the tree that stop() kills; reset to -1 once stopped.
     */
    private int processID;
    private Process processHandle;

    @Override
    public boolean run() {
        // The executable named by EngineManager must sit directly under getRootLocation().
        final File execFile = new File(getRootLocation(), //
                EngineManager.getApplicationName());

        if (!execFile.exists()) {
            CodeCore.getDefault().log(
                    "Failed to launch engine. File not found: "
                            + execFile.getAbsolutePath(), IStatus.ERROR);
            return false;
        }
        
        //attempt to remove the previous orphaned processes
        Set<Integer> orphans = findOrphanedEngines();
        if (!orphans.isEmpty()) {
            CodeCore.getDefault().log("Detected orphaned CodeMix engine processes; cleaning up.", IStatus.INFO);
            killOrphans(orphans);
        }

        try {
            // Argument order is executable, the getViperVSCodeParams entries, then "-n" and the
            // workspace path.
            final List<String> params = new ArrayList<>();
            params.add(normalizeExecutablePath(execFile));
            params.addAll(getViperVSCodeParams());
            params.add("-n");
            params.add(getWorkspacePathParam());
            Process p = executeAndMonitorProcess(params);

            // Process.pid() returns a long and is narrowed to int here.
            this.processID = (int) p.pid();
            this.processHandle = p;
            return true;
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
            return false;
        }
    }
    
    private void killOrphans(Set<Integer> orphans) {
        // All pids go into a single kill invocation; waitFor blocks until it finishes, and its
        // exit status is not checked.
        List<String> killCommand = new ArrayList<>(orphans.size() + 1);
        killCommand.add("/bin/kill");
        killCommand.add("-9");
        for (Integer pid : orphans) {
            killCommand.add(String.valueOf(pid));
        }
        ProcessBuilder builder = new ProcessBuilder(killCommand);
        builder.redirectErrorStream(true);
        try {
            Process p = builder.start();
            p.waitFor();                        
        } catch (Exception e) {
            CodeCore.getDefault().log("Unable to kill orphaned processes", e);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the handle decides; processID is not consulted.
        if (processHandle != null && processHandle.isAlive()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getAppFragmentId() {
        return APP_FRAGMENT_ID;
    }

    @Override
    public boolean stop() {
        if (isRunning()) {            
            // Children are collected before destroy() because once the parent exits they are
            // reparented and the ppid chain from processID no longer reaches them; the list starts
            // with processID itself.
            List<String> cmd = extractAllChildProcessIDs();
            try {
                processHandle.destroy();
            } catch (Exception e) {
            }

            if (!cmd.isEmpty()) {
                // Inserting at 0 then 1 turns the pid list into "/bin/kill -9 pid ...".
                cmd.add(0, "/bin/kill");
                cmd.add(1, "-9");
                executeCommand(cmd);
            }
            processHandle = null;
            processID = -1;
        }
        // The handle is null or not alive in both branches, so this reports false.
        return isRunning();
    }    
    
    private Set<Integer> findOrphanedEngines() {
        Set<Integer> orphans = new TreeSet<Integer>();
        Map<Integer, ProcessDetails> processes = findProcesses();
        for (ProcessDetails proc : processes.values()) {
            if (!proc.comm.startsWith("codemix-engine")) {
                continue;
            }
            if (proc.ppid == 1 ||
                (processes.containsKey(proc.ppid) && processes.get(proc.ppid).comm.startsWith("upstart"))) {
                //the engine is owned by the init process (or upstart),
                //so it is treated as orphaned.
                orphans.add(proc.pid);
            }
        }        
        Set<Integer> newParendIds;
        Set<Integer> parendIds = new HashSet<Integer>(orphans);
        // Breadth-first expansion: each pass adds the children of the pids found in the previous
        // pass, skipping pids already collected. Example: orphan 100 with child 101, whose child
        // is 102: the first pass adds 101, the second adds 102, and the third finds nothing,
        // ending the loop.
        while (!parendIds.isEmpty()) {
            newParendIds = new HashSet<Integer>();
            for (ProcessDetails proc : processes.values()) {
                if (parendIds.contains(proc.ppid) && !orphans.contains(proc.pid)) {
                    newParendIds.add(proc.pid);
                    orphans.add(proc.pid);
                }
            }
            parendIds = newParendIds;
        }
        return orphans;        
    }
    
    private Map<Integer, ProcessDetails> findProcesses() {
        // -x includes this user's processes that have no controlling terminal; the first output
        // line is a column header.
        ProcessBuilder builder = new ProcessBuilder("/bin/ps", "-xo", "pid,ppid,comm");
        builder.redirectErrorStream(true);
        Map<Integer, ProcessDetails> processes =  new HashMap<Integer, ProcessDetails>();
        try {
            Process p = builder.start();
            // ps reads no input, so its stdin is closed at once.
            p.getOutputStream().close();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

            String line;
            
            //skip the first line
            line = r.readLine();

            for (;;) {
                line = r.readLine();
                if (line == null)
                    break;
                line = line.trim();
                try {
                    // A row is split at the first space after trimming. Example: "  123     1
                    // codemix-engine" gives pid 123, then the trimmed rest "1 codemix-engine"
                    // gives ppid 1 and comm "codemix-engine". Rows with non-numeric ids are logged
                    // and skipped.
                    int loc = line.indexOf(' ');
                    if (loc > 0) {
                        ProcessDetails details = new ProcessDetails();
                        details.pid = Integer.parseInt(line.substring(0, loc).trim());
                        line = line.substring(loc + 1).trim();
                        loc = line.indexOf(' ');
                        if (loc > 0) {
                            details.ppid = Integer.parseInt(line.substring(0, loc).trim());
                            details.comm = line.substring(loc + 1).trim();
                            processes.put(details.pid, details);
                        }
                    }
                } catch (Exception e) {
                    CodeCore.getDefault().log("Unable to parse processes from [" + line + "]", e);
                }                
            }
            }
        } catch (IOException e) {            
            // If ps fails to start, the map comes back empty, so callers find no orphans and no
            // children.
            CodeCore.getDefault().log(e);
        }
        return processes;
    }

    private List<String> extractAllChildProcessIDs() {
        Map<Integer, ProcessDetails> processes = findProcesses();
        // Inverts the snapshot into parent pid to child pids so the tree can be walked downward
        // from processID.
        Map<Integer, List<Integer>> parentToChildren = new HashMap<Integer, List<Integer>>();
        for (ProcessDetails proc : processes.values()) {
            List<Integer> children = parentToChildren.get(proc.ppid);
            if (children == null) {
                children = new ArrayList<Integer>();
                parentToChildren.put(proc.ppid, children);
            }
            children.add(proc.pid);
        }
        List<String> pids = new ArrayList<String>();
        expandIDs(pids, processID, parentToChildren);
        return pids;
    }
    
    /**
     * Depth-first: adds the pid, then recurses into each child. Example: 500 with children 501 and
     * 502, where 501 has child 503, yields [500, 501, 503, 502], with sibling order following the
     * snapshot map's iteration order.
     */
    private void expandIDs(List<String> pids, int ppid, Map<Integer, List<Integer>> parentToChildren) {
        pids.add(String.valueOf(ppid));
        List<Integer> children = parentToChildren.get(ppid);
        if (children != null) {
            for (Integer next : children) {
                expandIDs(pids, next, parentToChildren);
            }
        }
    }
    
}
