/*
 * Samples the engine's reported CPU usage per process at intervals and keeps a history for each
 * process. run is a self-rescheduling system job that requests a status text whenever monitoring
 * is enabled. processEngineStatus parses the CPU section of that text into per-command totals.
 * injectSamples feeds those totals into each ProcessHistory and writes zero for processes absent
 * from the capture. getThreadUtilization reads the same map to report the lifetime average, recent
 * average and last sample of each process. The writer, which runs when the asynchronous status
 * arrives, and the reader both lock processHistory.
 */
package com.privavik.eclipse.code.core.performance;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class EngineCPUMonitor extends Job {

	/**
	 * Milliseconds between samples, overridable by a system property and one minute by default;
	 * NUM_SAMPLES sizes each ring buffer of recent samples.
	 */
	private static final int CHECK_INTERVAL = Integer.getInteger("codemix.cpu.engine.interval", 60000);
	private static final int NUM_SAMPLES = Integer.getInteger("codemix.cpu.engine.samples", 5);
	private static final String PREF_MONITOR = "codemix.cpu.engine.monitor";
	
	/**
	 * averageCPU and averageSamples form a running mean over every injected sample. cpuSamples is
	 * a ring buffer in which nextSample is the next slot to write and numSamples counts filled
	 * slots, capped at NUM_SAMPLES.
	 */
	private class ProcessHistory {
		
		double averageCPU = 0;
		int averageSamples = 0;

		long[] cpuSamples = new long[EngineCPUMonitor.NUM_SAMPLES];
		int nextSample = 0;
		int numSamples = 0;
		
	}
	
	/**
	 * Sums CPU within one capture, so processes that simplify to the same command name are
	 * combined.
	 */
	private class Counter {

		int cpu = 0;
		
	}
	
	/**
	 * Keyed by simplified command name; entries are added but never removed, so a vanished process
	 * keeps receiving zero samples.
	 */
	private Map<String, ProcessHistory> processHistory = new HashMap<String, ProcessHistory>();
	
	private boolean monitorActive;
	private IEclipsePreferences prefs;
	
	EngineCPUMonitor() {
		super("Monitor Engine CPU utilization");
		setSystem(true);
		
		prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
		// The enabled state lives in configuration-scope preferences, so it persists across
		// sessions; it is off by default.
		monitorActive = prefs.getBoolean(PREF_MONITOR, false);
	}
	
	void setMonitorActive(boolean active) {
		if (active != monitorActive) {
			monitorActive = active;
			
			// Writes only on an actual change; if the flush fails, the in-memory value still
			// holds.
			prefs.putBoolean(PREF_MONITOR, monitorActive);
			try {
				prefs.flush();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	public boolean isMonitorActive() {
		return monitorActive;
	}
	
	public List<PerformanceMonitor.ServiceUtilization> getThreadUtilization() {
		synchronized(processHistory) {
			List<PerformanceMonitor.ServiceUtilization> utilization = new ArrayList<PerformanceMonitor.ServiceUtilization>(processHistory.size());
			
			processHistory.forEach((name, history) -> {
				PerformanceMonitor.ServiceUtilization thread = new PerformanceMonitor.ServiceUtilization();
				thread.name = "engine/" + name;
				thread.averageCPUThisVM = (int)history.averageCPU;
				
				int totalRecent = 0;
				// Slots fill from index 0 before wrapping, so indexes 0 to numSamples-1 are
				// exactly the filled ones.
				for (int i = 0; i < history.numSamples; i++) {
					totalRecent += history.cpuSamples[i];
				}
				
				// nextSample points one past the latest write. With 5 slots and 7 injections,
				// nextSample is 2 and the last sample is in slot 1; with nextSample 0, the last
				// sample is in slot 4.
				int lastSample = history.nextSample - 1;
				if (lastSample == -1) {
					lastSample = NUM_SAMPLES - 1;
				}
				// numSamples is at least 1 here, because a history is created only immediately
				// before its first sample is injected.
				thread.averageCPURecent = (int)((double)totalRecent / (double)history.numSamples);
				thread.averageCPULastSample = (int)history.cpuSamples[lastSample];
				
				utilization.add(thread);
			});

			return utilization;
		}
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (!monitorActive) {
				// not active, check again later
				schedule(CHECK_INTERVAL);
				return Status.OK_STATUS;
			}
			
			if (EngineService.getEngine().isReady()) {
				// The status is handled when the future completes, possibly after this run
				// returns, which is why the parsing locks processHistory.
				EngineService.getEngine().getSystemStatus().thenAccept(status -> processEngineStatus(status)).exceptionally(error -> {
					CodeCore.getDefault().log("Unable to retrieve CPU information from engine as part of detecting problematic CodeMix CPU utilization", error);
					return null;
				});
				
				schedule(CHECK_INTERVAL);
			} else {
				// try again in a bit
				schedule(10 * 1000);
			}
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to retrieve CPU information from engine as part of detecting problematic CodeMix CPU utilization", e);
	
			// skip the problem
			schedule(CHECK_INTERVAL);
		}
		
		return Status.OK_STATUS;
	}

	private void processEngineStatus(String engineStatus) {
		// Matches a name after a slash or backslash that is directly followed by one or more
		// space-dash arguments; group 1 is that name, so node /opt/app/server -port 80 yields
		// server.
		Pattern pattern = Pattern.compile("[\\\\\\/]([a-zA-Z0-9]+)( -[^\\\\\\/]+)+");
		
		synchronized (processHistory) {
			try {
				engineStatus = engineStatus.trim();
				
				int cpuStart = engineStatus.indexOf("CPU %");
				// The header must appear after the start of the trimmed text; a status that starts
				// with it, or lacks it, records nothing.
				if (cpuStart > 0) {
					String cpuOutput = engineStatus.substring(cpuStart);
					int nextCpuEntry = cpuOutput.indexOf('\n');
					if (nextCpuEntry == -1) {
						nextCpuEntry = cpuOutput.length();
					}
					// The remaining text begins at the header's newline, so the first line read is
					// blank and is skipped because no row has been seen yet; the first blank line
					// after data ends the section.
					cpuOutput = cpuOutput.substring(nextCpuEntry);
					
					BufferedReader in = new BufferedReader(new StringReader(cpuOutput));
					String line;
					boolean foundCPU = false;
					
					Map<String, Counter> cpuSamples = new HashMap<>();
					
					while ((line = in.readLine()) != null) {
						line = line.trim().replace("\"", "").replaceAll("[\\s]+", " ").toLowerCase();
						
						if (line.length() == 0) {
							// we're at the end of the section we want, no need to continue if we've already found it
							if (foundCPU) {
								break;
							}
							
							continue;
						}
						
						int loc = line.indexOf(' ');
						if (loc == -1) {
							continue;
						}
						foundCPU = true;
						
						// The first column must be an integer. Anything else throws, and the catch
						// below drops the whole capture, so no process gets a sample.
						int cpu = Integer.parseInt(line.substring(0, loc));
						
						// skip the next two columns
						loc = line.indexOf(' ', loc + 1);
						
						loc = line.indexOf(' ', loc + 1);
						
						// read command to end of line
						String command = line.substring(loc + 1).trim();
						
						// truncate / simplify command
						
						// check windows
						if (command.startsWith("window")) {
							int paren = command.indexOf('(');
							if (paren > 0) {
								command = command.substring(0, paren).trim();
							}
						} else if (command.startsWith("electron_node ") || command.startsWith("codemix-engine ")) {
							// Drops the first word and joins the rest with plus signs, so
							// codemix-engine serve main becomes serve+main.
							command = command.substring(command.indexOf(' ')).trim().replace(' ', '+');
						} else if (command.indexOf(' ') == -1) {
							// leave as is, simple command
						} else {
							// looks like a node / executable command with parameters, check if have class name
							Matcher matcher = pattern.matcher(command);
							if (matcher.find()) {
								command = matcher.group(1);
							} else if (command.endsWith(".py") || command.endsWith(".php")) {
								// Keeps the file name after the last slash or backslash, so python
								// /srv/tool.py becomes tool.py.
								loc = Math.max(command.lastIndexOf('/'), command.lastIndexOf('\\')) + 1;
								command = command.substring(loc);
							} else if ((loc = Math.max(command.lastIndexOf(".php "), command.lastIndexOf(".py "))) > 0) {
								// Takes the script name from the last separator before the suffix
								// up to the following space, so php /var/www/index.php -x becomes
								// index.php.
								int loc2 = Math.max(command.lastIndexOf('/', loc - 1), command.lastIndexOf('\\', loc - 1)) + 1;
								command = command.substring(loc2, command.indexOf(' ', loc));
							} else {
								command = "other";
							}
						}
						
						Counter counter = cpuSamples.get(command);
						if (counter == null) {
							counter = new Counter();
							cpuSamples.put(command, counter);
						}
						
						counter.cpu += cpu;
					}
					
					injectSamples(cpuSamples);
				}
			} catch (Exception e) {
				CodeCore.getDefault().log("Unable to track for problematic Engine CPU utilization", e);
			}
		}
	}

	private void injectSamples(Map<String, Counter> cpuSamples) {
		Set<String> keysLeftover = new HashSet<>(processHistory.keySet());
		
		// record the samples of all processes seen in this capture
		cpuSamples.forEach((key, cpu) -> {
			keysLeftover.remove(key);
	
			ProcessHistory history = processHistory.get(key);
			if (history == null) {
				history = new ProcessHistory();
				processHistory.put(key, history);
			}
			
			injectCPU(history, cpu.cpu);
		});

		// we have the history, mark zero to show idleness
		keysLeftover.forEach(key -> {
			// Processes missing from this capture get a zero sample, which pulls their averages
			// toward idle.
			injectCPU(processHistory.get(key), 0);
		});
	}
	
	private void injectCPU(ProcessHistory history, int cpu) {
		// Incremental mean: an average of 10 over 3 samples plus a new 30 gives (30 + 30) / 4 =
		// 15.
		history.averageCPU = ((history.averageCPU * history.averageSamples) + cpu) / (history.averageSamples + 1);
		history.averageSamples++;
		
		history.cpuSamples[history.nextSample] = cpu;
		history.nextSample++;
		if (history.nextSample >= NUM_SAMPLES) {
			history.nextSample = 0;
		}
		
		if (history.numSamples < NUM_SAMPLES) {
			history.numSamples++;
		}
	}
	
}
