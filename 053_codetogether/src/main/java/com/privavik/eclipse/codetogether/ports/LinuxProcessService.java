/*
 * Lists listening TCP ports and running processes on Linux by running the ss and ps commands and
 * parsing their text output. findOpenPorts maps each process id to the set of ports it listens on,
 * and findProcesses maps each process id to its parent id and command. Both skip the first output
 * line as a header and log and skip lines that fail to parse. A missing command or a failed launch
 * gives an empty map instead of an exception.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class LinuxProcessService extends AbstractProcessService {

	@Override
	protected Map<Integer, Set<Integer>> findOpenPorts() {
		Map<Integer, Set<Integer>> result = new HashMap<>();

		// ss is looked for in /usr/bin first, then in /bin.
		File file = new File("/usr/bin/ss");
		if (!file.exists()){
			file=new File("/bin/ss");
		}
		if (!file.exists()){
			CodeTogetherCore.log("Unable to find ss command to find open ports");
			return result;
		}
		// The -tunlp flags list numeric listening sockets with their owning process; only lines
		// starting with tcp are used below, so UDP sockets are ignored.
		ProcessBuilder builder = new ProcessBuilder(file.getAbsolutePath(), "-tunlp");
		builder.redirectErrorStream(true);
		try {
			Process process = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				line=line.trim();
				if (line.startsWith( "Netid")){
					continue;
				}
				// process a listening line
				if (line.startsWith("tcp")){
					try {
						// Tokens are counted from 1, so the fifth is the local address and the
						// seventh is the process column. In "tcp LISTEN 0 128 [::]:8080 [::]:*
						// users:(("java",pid=1234,fd=45))" the port is the text after the last
						// colon, 8080.
						StringTokenizer tokenizer = new StringTokenizer(line);
						String port = null;
						String pid = null;
						int count=0;
						while(tokenizer.hasMoreElements()) {
							count++;
							String next = tokenizer.nextToken();
							if (count==5 && next.indexOf(":") >= 0) {
								port = next.substring(next.lastIndexOf(":") + 1);
							}
							if (count==7 && next.indexOf("pid") >= 0) {
								// "pid=1234,fd=45))" is cut at the first comma or ")", giving
								// 1234; when several processes share a socket, only the first pid
								// is kept.
								pid = next.substring(next.indexOf("pid=") + 4);
								if (pid.indexOf(",") >= 0) {
									pid = pid.substring(0, pid.indexOf(","));
								}
								if (pid.indexOf(")") >= 0) {
									pid = pid.substring(0, pid.indexOf(")"));
								}
							}
						}
						
						// A port such as * fails to parse, and the catch below logs it.
						if (port!=null && pid!=null){
							int pidValue = Integer.parseInt(pid);
							int portValue = Integer.parseInt(port);
							Set<Integer> ports = result.get(pidValue);
							if (ports == null) {
								ports = new HashSet<Integer>();
								result.put(pidValue, ports);
							}
							ports.add(portValue);
						}
					} catch (Exception e) {
						CodeTogetherCore.log(MessageFormat.format("Unable to parse processes from [{0}]", line), e);
					}
				}
			}
			} finally {
				process.destroy();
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
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				try {
					// The line is split at the first two spaces, so "1234 1 /usr/bin/java" gives
					// pid 1234, ppid 1 and the rest as the command, even if the command contains
					// spaces.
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
			} finally {
				process.destroy();
			}
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}
		return processes;
	}
}
