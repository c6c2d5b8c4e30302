/*
 * Describes one operating-system process by pid, parent pid and command, together with the ports
 * it listens on. Equality and hashing use the pid alone.
 */
package com.privavik.eclipse.codetogether.ports;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProcessDetails implements IProcessDetails{
	
	private final int pid;
	private final int ppid;
	private final String comm;
	/**
	 * getOpenPorts and getPorts return this same live set, so callers fill it in directly.
	 */
	private final Set<Integer> openPorts=new HashSet<>();
	
	public ProcessDetails(int pid, int ppid, String comm) {
		this.pid=pid;
		this.ppid=ppid;
		this.comm=comm;
	}
	
	@Override
	public String toString(){
		return String.valueOf(pid)+"\t"+ppid+"\t"+comm+"\tPorts: "+openPorts;
	}

	public int getPid() {
		return pid;
	}

	public int getPpid() {
		return ppid;
	}

	public String getCommand() {
		return comm;
	}

	public Set<Integer> getOpenPorts() {
		return openPorts;
	}

	@Override
	public String getName() {
		// Gives the last path segment, so "/usr/bin/java" gives "java"; if the path cannot be
		// built, the command is returned as it is.
		try{
			IPath path=new Path(comm);
			return path.lastSegment();
		}catch(Exception e){
			return comm;
		}
	}

	@Override
	public Set<Integer> getPorts() {
		return openPorts;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + pid;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProcessDetails other = (ProcessDetails) obj;
		if (pid != other.pid)
			return false;
		return true;
	}
}
