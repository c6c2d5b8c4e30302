/*
 * Describes one edit entry: a File with old and new URIs, a TextEdit listing Change items for one
 * resource, and a reject reason. All fields are public and mutable.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class ResourceEdit extends IApiBase.Top {

	public File file;
	public TextEdit text;
	public String rejectReason;

	public File getFile() {
		return file;
	}

	public TextEdit getText() {
		return text;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	@Override
	public String toString() {
		// rejectReason is left out of this text.
		return "ResourceEdit [file=" + file + ", text=" + text + "]";
	}



	/**
	 * Inner, not static, so building a File by hand needs an enclosing ResourceEdit instance,
	 * unlike the static TextEdit.
	 */
	public class File {

		public String oldUri;
		public String newUri;

		public String getOldUri() {
			return oldUri;
		}

		public String getNewUri() {
			return newUri;
		}

		@Override
		public String toString() {
			return "File [oldUri=" + oldUri + ", newUri=" + newUri + "]";
		}

	}

	public static class TextEdit {

		public String resource;
		public List<Change> edits;

		public String getResource() {
			return resource;
		}

		public List<Change> getEdits() {
			return edits;
		}

		@Override
		public String toString() {
			return "Text [resource=" + resource + ", edits=" + edits + "]";
		}

	}

}
