/*
 * Lists listening TCP ports and running processes on macOS by running lsof and ps and parsing
 * their text output. It returns the same two maps as the Linux version: process id to listening
 * ports, and process id to its details. The first line is skipped as a header, and lines that do
 * not parse are logged or dropped.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

class OSXProcessService extends AbstractProcessService {

	@Override
	protected Map<Integer, Set<Integer>> findOpenPorts() {
		Map<Integer, Set<Integer>> result = new HashMap<>();

		// -P keeps ports numeric, and -a makes lsof AND the selections, so only TCP sockets in the
		// LISTEN state appear.
		ProcessBuilder builder = new ProcessBuilder("/usr/sbin/lsof", "-aPi", "-iTCP", "-sTCP:LISTEN");
		builder.redirectErrorStream(true);
		try {
			Process process = builder.start();
			// Closing the child's stdin lets a command that reads input see end-of-file at once.
			process.getOutputStream().close();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				line=line.trim();
				if (line.startsWith( "COMMAND")){
					continue;
				}
				// process a listening line
				try {
					// In "node 4321 user 23u IPv4 0x0 0t0 TCP *:3000 (LISTEN)", token 2 is the
					// pid, 4321, and token 9 holds the port after the last colon, 3000.
					int count=0;
					StringTokenizer tokenizer = new StringTokenizer(line);
					Integer nPid = null;
					Integer nPort = null;
					while(tokenizer.hasMoreElements()) {
						count++;
						String next = tokenizer.nextToken();
						// A bad pid or port only leaves its value null, and the line is then
						// dropped without logging.
						if (count==2) {
							try {
								nPid = Integer.parseInt(next.trim());
							} catch (Exception e) {
							}
						}
						if (count==9 && next.indexOf(":") >= 0) {
							String port = next.substring(next.lastIndexOf(":") + 1);
							try {
								nPort = Integer.parseInt(port);
							} catch (Exception e) {
							}
							
						}
					}
					if (nPid!=null && nPort!=null){
						Set<Integer> ports = result.get(nPid);
						if (ports == null) {
							ports = new HashSet<Integer>();
							result.put(nPid, ports);
						}
						ports.add(nPort);
					}
				} catch (Exception e) {
					CodeTogetherCore.log(MessageFormat.format("Unable to parse processes from [{0}]", line), e);
				}
			}
			}

		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}

		return result;
	}

	@Override
	protected Map<Integer, ProcessDetails> findProcesses() {
		ProcessBuilder builder = new ProcessBuilder("/bin/ps", "-xo", "pid,ppid,comm");
		builder.redirectErrorStream(true);

		Map<Integer, ProcessDetails> processes = new HashMap<>();
		try {
			Process process = builder.start();
			process.getOutputStream().close();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				try {
					// The line is split at the first two spaces into pid, ppid and the rest of the
					// line, which is kept whole as the command.
					int loc = line.indexOf(' ');
					if (loc > 0) {
						int pid = Integer.parseInt(line.substring(0, loc).trim());
						line = line.substring(loc + 1).trim();
						loc = line.indexOf(' ');
						if (loc > 0) {
							int ppid = Integer.parseInt(line.substring(0, loc).trim());
							String comm = line.substring(loc + 1).trim();
							ProcessDetails details = new ProcessDetails(pid, ppid, comm);
							processes.put(pid, details);
						}
					}
				} catch (Exception e) {
					CodeTogetherCore.log(MessageFormat.format("Unable to parse processes from [{0}]", line), e);
				}
			}
			}
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}
		return processes;
	}
}
