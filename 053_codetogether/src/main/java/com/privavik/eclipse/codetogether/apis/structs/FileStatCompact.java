/*
 * Compact file-tree node whose Gson names are single letters to keep the JSON small, with files
 * and directories held in separate child arrays.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import com.google.gson.annotations.SerializedName;

public class FileStatCompact {
	@SerializedName("n")
	public String name;
	
	@SerializedName("m")
	public long lastModified;
	
	@SerializedName("f")
	public FileStatCompact[] childFiles;
	
	@SerializedName("d")
	public FileStatCompact[] childDirectories;
	
	/**
	 * Boxed, so it can be null and absent from the JSON.
	 */
	@SerializedName("s")
	public Long size;
}
