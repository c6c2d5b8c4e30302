/*
 * Supplies Windows data for the base process service. findOpenPorts maps each process id to the
 * TCP ports that netstat -ano lists for it, and findProcesses maps process ids to their parent id
 * and executable path. The process listing tries WMIC first and falls back to a PowerShell query
 * exported to a temporary CSV file when WMIC cannot be started or yields no rows. The
 * wmicAvailable flag is the only state kept between calls; once it is cleared, later calls go
 * straight to PowerShell. Parse failures are logged per row, so one bad row does not discard the
 * others.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import org.eclipse.core.runtime.IStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Windows process service relies on *netstat* for open ports and on *WMIC*,
 * falling back to *PowerShell*, for the process list.
 */
public class WindowsProcessService extends AbstractProcessService {
	/**
	 * Starts true and is cleared only when launching wmic fails with a not-found error; nothing
	 * sets it back, so this instance stops trying WMIC.
	 */
	private boolean wmicAvailable = true;

	@Override
	protected Map<Integer, Set<Integer>> findOpenPorts() {
		Map<Integer, Set<Integer>> result = new HashMap<>();

		ProcessBuilder builder = new ProcessBuilder("netstat", "-ano");
		builder.redirectErrorStream(true);

		try {
			Process netStat = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(netStat.getInputStream()))) {
			// The first output line is read and dropped before the loop; the column header row is
			// also skipped below by its "proto" prefix.
			String line = reader.readLine();
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;

				line = line.trim();

				if (line.toLowerCase().startsWith("proto"))
					continue;

				// Only rows with a TCP prefix count, including TCPv6 rows and every connection
				// state; UDP rows are ignored.
				if (line.toLowerCase().startsWith("tcp")) {
					try {
						StringTokenizer tokenizer = new StringTokenizer(line);
						int count = 0;
						String port = null, pid = null;
						while (tokenizer.hasMoreElements()) {
							count++;
							String next = tokenizer.nextToken();

							// Local address port is the second field
							if (count == 2) {
								if (next.indexOf(":") >= 0) {
									port = next.substring(next.lastIndexOf(":") + 1);
								}
							}
							if (count == 5) {
								pid = next;
							}
						}

						// A row with fewer than five tokens leaves pid null and is skipped without
						// logging; a non-numeric token throws and is logged.
						if (port != null && pid != null) {
							int pidId = Integer.parseInt(pid);
							int tcpPort = Integer.parseInt(port);

							// Keeping one set per PID merges duplicates, such as the same port
							// listed once for IPv4 and once for IPv6.
							Set<Integer> ports = result.get(pidId);
							if (ports == null) {
								ports = new HashSet<>();
								result.put(pidId, ports);
							}
							ports.add(tcpPort);
						}

					} catch (Exception e) {
						CodeTogetherCore.log("Unable to parse processes from [" + line + "]", e);
					}

				}

			}
			} finally {
				// The child process is killed whether or not the reading loop finished.
				netStat.destroyForcibly();
			}
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}

		return result;
	}

	@Override
	protected Map<Integer, ProcessDetails> findProcesses() {
		Map<Integer, ProcessDetails> processes = new HashMap<>();

		if (wmicAvailable)
			findProcessesWMIC(processes);

		// PowerShell also runs when WMIC started but gave no rows, for example after the header
		// check failed.
		if (!wmicAvailable || processes.isEmpty())
			findProcessesPowerShell(processes);

		if (processes.isEmpty())
			CodeTogetherCore.log("Unable to find any processes for automatic port detection", IStatus.INFO);

		return processes;
	}

	/**
	 * Find processes using WMIC
	 */
	protected void findProcessesWMIC(Map<Integer, ProcessDetails> processes) {
		try {
			// ------------------------------------
			// attempt to find processes using WMIC
			// ------------------------------------
			ProcessBuilder builder = new ProcessBuilder("wmic", "process", "get",
					"executablepath,parentprocessid,processid");
			builder.redirectErrorStream(true);
			Process wmic = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(wmic.getInputStream()))) {
				String line = reader.readLine();
				if (line == null)
					return;

				line = line.toLowerCase(); // match column headers case-insensitively

				// find offsets of fields - don't assume a static offset from the headers row
				int offsetExec = line.indexOf("executablepath");
				// "processid" also occurs inside "parentprocessid", so each search starts 10
				// characters past the previous header to skip that inner match; a missing header
				// still yields -1 and is rejected below.
				int offsetPPID = line.indexOf("parentprocessid", offsetExec + 10);
				int offsetPID = line.indexOf("processid", offsetPPID + 10);
				if (offsetExec == -1 || offsetPPID == -1 || offsetPID == -1) {
					CodeTogetherCore
							.log("Unable to parse column offsets from [" + line + "]", IStatus.INFO);
					return;
				}

				while (true) {
					line = reader.readLine();
					if (line == null)
						break;

					// row is too short
					if (line.length() <= offsetPID)
						continue;

					try {
						// Columns are sliced by the header offsets: PID from its column to the end
						// of the line, parent id between the parent and PID columns, and path
						// between the path and parent columns. An empty path still parses, while a
						// blank PID throws and is logged.
						int pid = Integer.parseInt(line.substring(offsetPID).trim());
						int ppid = Integer.parseInt(line.substring(offsetPPID, offsetPID).trim());
						String comm = line.substring(offsetExec, offsetPPID).trim();
						ProcessDetails details = new ProcessDetails(pid, ppid, comm);
						processes.put(pid, details);
					} catch (Exception e) {
						CodeTogetherCore.log("Unable to parse processes from [" + line + "]", e);
					}
				}
			} finally {
				wmic.destroyForcibly();
			}
		} catch (Exception e) {
			// Any failure other than these two texts is only logged and leaves WMIC enabled for
			// the next call.
			String txt = e.toString();
			// CreateProcess check is language-independent
			if (txt.contains("Cannot run program \"wmic\"") || txt.contains("CreateProcess error=2")) {
				// WMIC cannot be started: disable it for next runs
				wmicAvailable = false;
				return;
			}
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Find processes using PowerShell
	 */
	protected void findProcessesPowerShell(Map<Integer, ProcessDetails> processes) {
		try {
			// The file is created to reserve a unique name and then deleted at once, so it exists
			// below only if Export-CSV wrote it.
			File tempFile = File.createTempFile("processes", ".csv");
			tempFile.delete();
			try {
				ProcessBuilder builder = new ProcessBuilder("PowerShell", "-Command",
						"Get-WmiObject win32_process | Select-Object " + "ProcessID,ParentProcessID,ExecutablePath"
								+ " | Export-CSV \"" + tempFile.getAbsolutePath() + "\"");
				builder.redirectErrorStream(true);
				Process ps = builder.start();
				// Output is drained before waitFor so the child cannot block on a full pipe; the
				// text itself is unused.
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()))) {
					while (true) {
						String line = reader.readLine();
						if (line == null)
							break;
					}
				}
				ps.waitFor();

				// read the temporary CSV file
				if (tempFile.exists()) {
					try (BufferedReader reader = new BufferedReader(new FileReader(tempFile))) {
						String line;
						while ((line = reader.readLine()) != null) {
							// Export-CSV can emit a type-information line starting with #, which
							// is not a data row.
							if (line.startsWith("#"))
								continue;

							// \"ProcessId\",\"ParentProcessId\",\"ExecutablePath\"
							int loc1 = line.indexOf(",");
							// Only the first two commas split the row, so any comma inside the
							// executable path stays in the third field; a row with fewer than two
							// commas is skipped.
							int loc2 = line.indexOf(",", loc1 + 1);
							if (loc2 <= 0)
								continue;

							try {
								String pidTxt = trimQuotes(line.substring(0, loc1));
								if ("ProcessID".equals(pidTxt))
									continue; // CSV header
								int pid = Integer.parseInt(pidTxt);
								String ppidTxt = trimQuotes(line.substring(loc1 + 1, loc2));
								if (ppidTxt.length() == 0)
									ppidTxt = "0"; // missing parent id
								int ppid = Integer.parseInt(ppidTxt);
								String comm = trimQuotes(line.substring(loc2 + 1));
								ProcessDetails details = new ProcessDetails(pid, ppid, comm);
								processes.put(pid, details);
							} catch (Exception e) {
								CodeTogetherCore.log("Unable to parse processes from [" + line + "]", e);
							}
						}
					}
				}
			} finally {
				// Runs even when PowerShell failed, removing any partial file.
				tempFile.delete();
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Trim leading and trailing spaces, and quote characters
	 */
	private String trimQuotes(String text) {
		// After trimming, one quote is stripped from each end: ` "C:\app.exe" ` becomes
		// C:\app.exe, and `""` becomes an empty string.
		text = text.trim();
		if (text.startsWith("\""))
			text = text.substring(1);
		if (text.endsWith("\""))
			text = text.substring(0, text.length() - 1);
		return text.trim();
	}
}
