/*
 * Writes enginestatus.txt with a summary line of engine state and uptime, a line of reconnects and
 * total uptime for this VM, and CPU usage by engine process group from the performance monitor. It
 * adds the engine's own system status text, with a row for this IDE process under its CPU header.
 * The system status is requested first and completes asynchronously while the local lines are
 * written. It is then awaited for up to 30 seconds, and a fixed timeout message replaces it if it
 * has not arrived.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.ServiceUtilization;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.UtilizationOrder;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.UtilizationService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RequestEngineStatusCommand extends AbstractCollectInformationCommand {
    
    /**
     * MessageFormat pattern in which {0} takes the exception message.
     */
    private static final String ERROR_MESSAGE = "Could not acquire engine status information: {0}";
    
    public RequestEngineStatusCommand() {
        super("Upload Engine Status", 
            "Engine status requested", "enginestatus.txt");
    }

    @Override
    protected void writeContents(final PrintWriter log) throws Exception {
        // Both the success and the failure callbacks count this latch down, so the await ends as
        // soon as either one has run.
        final CountDownLatch latch = new CountDownLatch(1);

        // A one-element array lets the lambdas store the result. Each write happens before
        // countDown, so the waiting thread sees the value once await returns true.
        final String[] engineStatus = new String[1];
        EngineService.getEngine().getSystemStatus().thenAccept(status -> { 
            engineStatus[0] = status; 
            latch.countDown(); 
        })
        .exceptionally(e -> {
            CodeUI.getDefault().log(e);
            engineStatus[0] = MessageFormat.format(ERROR_MESSAGE, e.getMessage());
            latch.countDown();
            return null;
        });
        log.println("CodeMix Engine:   "+getEngineStatus());
        log.println("                  "+getVMStatus());
        log.println();
        addHighUseThreads(log);
        
        // When this is false, whatever is in engineStatus[0] is ignored and the timeout text is
        // written instead.
        boolean statusAcquired = latch.await(30, TimeUnit.SECONDS);
        if (statusAcquired) {
            sendEngineStatus(log, engineStatus[0]);
        } else {
            //for the timeout we use a slightly different message to show the status has not returned
            sendEngineStatus(log, "Status reading timeout reached.");
        }
    }
    
    /**
     * Reports READY only when the state is CONNECTED and the engine says it is ready; otherwise it
     * gives the state name, so a connected engine that is not ready shows CONNECTED. Uptime is
     * rounded down: connected 150000 ms ago gives "(current uptime 2 minutes)". A connect time of
     * zero or less gives "(no uptime)".
     */
    private String getEngineStatus() {
        StringBuffer buf = new StringBuffer();
        //check the state, but lets be sure we are ready before returning
        EngineState state = EngineService.getEngine().getCurrentState();
        if (state == EngineState.CONNECTED && EngineService.getEngine().isReady()) {
            buf.append("READY");
        } else {
            buf.append(state.name());
        }
        long connectedAt = EngineService.getEngine().getEngineConnectedAt();
        if (connectedAt > 0) {
            long elapsed = System.currentTimeMillis() - connectedAt;
            buf.append(" (current uptime ");
            buf.append(String.format("%d minutes", TimeUnit.MILLISECONDS.toMinutes(elapsed)));
            buf.append(")");
        } else {
            buf.append(" (no uptime)");
        }
        return buf.toString();
    }

    private String getVMStatus() {
        // The first connection does not count as a reconnect, so a connect count of 3 gives 2. A
        // count of 0 is clamped to 0 instead of -1.
        int reconnects = Math.max(0, EngineService.getEngine().getEngineConnectCount() - 1);
        return reconnects+" reconnects & "+String.format("%d minutes", TimeUnit.MILLISECONDS.toMinutes(EngineService.getEngine().getTotalEngineUptimeForThisVM()))+" uptime this VM instance";
    }

    /**
     * The inactive-monitor message takes priority even when data exists. Otherwise entries print
     * in the SortedSet's order, requested as MostRecently, with recent, last-sample and whole-VM
     * averages.
     */
    protected void addHighUseThreads(PrintWriter out) {
        SortedSet<ServiceUtilization> utilization = PerformanceMonitor.getInstance().getUtilization(UtilizationOrder.MostRecently, 
            UtilizationService.Engine);
        if (!PerformanceMonitor.getInstance().isEngineMonitorActive()) {
            out.println("Background Engine CPU monitoring is not active.");
        } else if (!utilization.isEmpty()) {
            out.println("The following process groups have been using CPU:");
            Iterator<ServiceUtilization> it = utilization.iterator();
            while (it.hasNext()) {
                ServiceUtilization next = it.next();
                out.println("- "+next.name+"  recent: "+next.averageCPURecent+"%  last sample: "+next.averageCPULastSample+"%  this VM: "+next.averageCPUThisVM+"%");
            }
        } else {
            out.println("No processes have recently been using any interesting CPU.");
        }
        out.println();
    }

    /**
     * Rearranges the status text so that the CPU table comes first. If "CPU %" is found, it prints
     * that header line, then this IDE's row, then the rest of the text with its leading line
     * breaks removed, then a blank line, and last the text before the header. For example,
     * "Summary\nCPU %\tMem\n 3\tx" becomes "CPU %\tMem", the IDE row, " 3\tx", a blank line and
     * "Summary". The timeout and error texts have no header, so they get a default header, the row
     * and then the whole text.
     */
    private void sendEngineStatus(final PrintWriter log, String engineStatus) {
        engineStatus = engineStatus.trim();
        int cpuStart = engineStatus.indexOf("CPU %");
        if (cpuStart != -1) {
            String cpuOutput = engineStatus.substring(cpuStart);
            int nextCpuEntry = cpuOutput.indexOf('\n');
            // When the header is the last line, the whole remainder counts as the header.
            if (nextCpuEntry == -1) {
                nextCpuEntry = cpuOutput.length();
            }
            log.println(cpuOutput.substring(0, nextCpuEntry).trim());
            addEngineCPU(log);
            cpuOutput = cpuOutput.substring(nextCpuEntry);
            //remove leading linebreaks
            while (cpuOutput.startsWith("\r") || cpuOutput.startsWith("\n")) {
                cpuOutput = cpuOutput.substring(1);
            }
            log.println(cpuOutput);
            log.println();
            log.println(engineStatus.substring(0, cpuStart).trim());
        } else {
            log.println("CPU %\tMem MB\t   PID\tProcess");
            addEngineCPU(log);
            log.println();
            log.println(engineStatus);
        }
    }

    /*
     * tries to add information about CPU utilization
     * note: this is a reflective as it may not be possible
     * on some platforms.
     */
    private void addEngineCPU(PrintWriter log) {
        //determine System VM cpu
        int cpu = -1;
        // Loads com.sun.management.OperatingSystemMXBean by name and calls getProcessCpuLoad
        // reflectively. Any failure leaves cpu at -1, which pad prints as "--". A load of 0.237
        // becomes 23 after scaling and truncation.
        try {
            OperatingSystemMXBean operatingSystemMXBean = ManagementFactory
                    .getOperatingSystemMXBean();
            Class<?> c = this.getClass().getClassLoader().loadClass("com.sun.management.OperatingSystemMXBean");
            Method m = c.getMethod("getProcessCpuLoad");
            
            double processCpuLoad = (double) m.invoke(operatingSystemMXBean);
            //if we asked too soon, then do again 
            if (processCpuLoad == -1) {
                // A reading of -1 means no value was available yet, so the code retries once after
                // a second. If the retry is still -1, cpu becomes -100, which also prints as "--".
                Thread.sleep(1000);
                processCpuLoad = (double) m.invoke(operatingSystemMXBean);
            }
            cpu = (int)(processCpuLoad*100); //scale by percentage
        } catch (Exception e) {
            //do nothing, will report missing CPU
        }
        
        //get process ID from system API
        long pid = -1;
        // Calls ProcessHandle.current().pid() reflectively, which exists from Java 9 on. On
        // failure pid stays -1 and the fallback below runs.
        try {
            //Java 9 has a non-reflective API for this information
            Class<?> handleClass = this.getClass().getClassLoader().loadClass("java.lang.ProcessHandle");
            Method currentMethod = handleClass.getDeclaredMethod("current");
            Object handleInstance = currentMethod.invoke(null);
            Method pidMethod = handleClass.getDeclaredMethod("pid");
            pid = (long)pidMethod.invoke(handleInstance);
        } catch (Exception e) {
            //ignore, may be Java 8
        }
        if (pid == -1) {
            //java.lang.management.ManagementFactory 
            //   capture host PID
            try {
                // Takes the digits before '@' in the runtime name, so "4321@host" gives 4321. A
                // name without '@' makes substring throw, and pid stays -1.
                String pidOnHost = ManagementFactory.getRuntimeMXBean().getName();
                int loc = pidOnHost.indexOf('@');
                pid = Long.parseLong(pidOnHost.substring(0, loc));
            } catch (Exception e) {
                //ignore
            }
        }
        //get total memory (not the VM limit)
        long totalMem = Runtime.getRuntime().totalMemory()/1024/1024;
        // totalMemory is the heap currently reserved, not the limit. It is turned into MB by two
        // divisions by 1024, rounding down.
        log.println(pad(cpu, 5)+"\t"+pad(totalMem, 6)+"\t"+pad(pid, 6)+"\teclipse-ide main");
    }

    /**
     * Left-pads with spaces up to size and shows any negative value as "--"; pad(42, 5) gives "
     * 42". Values longer than size are not cut.
     */
    private String pad(long val, int size) {
        String s;
        if (val < 0) {
            s = "--";
        } else {
            s = String.valueOf(val);
        }
        while (s.length() < size) {
            s = " "+s;
        }
        return s;
    }

}
