package com.privavik.eclipse.code.core.engine.model;

/**
 * What the engine is told about a file or folder of the workspace.
 */
public class FileStat {

	private String name;
	private boolean directory;
	private long size;

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public long getSize() {
		return size;
	}

	public FileStat(String name, boolean directory, long size) {
		this.name = name;
		this.directory = directory;
		this.size = size;
	}
}
