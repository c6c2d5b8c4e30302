/*
 * Resolved file content with its stat, dirty flag, revision, selection range, encryption and
 * compression flags and capability strings; fields are public and also exposed by getters, two of
 * which fulfil IFileResolvedContent.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import com.privavik.eclipse.codetogether.api.IFileResolvedContent;
import org.eclipse.lsp4j.Range;

public class FileResolvedContent implements IFileResolvedContent {
	public String content;
	public FileStat stat;
	public boolean dirty;
	public RevisionId revision;
	public Range selection;

	public boolean encrypted;
	public boolean compressed;
	public String[] capabilities;
	
	@Override
	public String getContent() {
		return content;
	}

	public FileStat getFileStat() {
		return stat;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public RevisionId getRevision() {
		return revision;
	}

	public Range getSelection() {
		return selection;
	}

	/**
	 * Returns the array itself, so a caller that changes it changes this object.
	 */
	public String[] getCapabilities() {
		return capabilities;
	}
}
