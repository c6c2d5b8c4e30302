/*
 * Lets tern see a file whose contents come from an open editor document instead of from disk, so
 * unsaved edits are what tern reads. The file is named by its bare name, and the document is
 * handed out through getAdapter.
 */
package com.privavik.eclipse.javascript.tern.external;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.text.IDocument;

import tern.ITernProject;
import tern.resources.FilesystemTernFile;

public class ExternalScriptTernDocumentFile extends FilesystemTernFile {

	private IDocument document;

	public ExternalScriptTernDocumentFile(File file, IDocument document) {
		super(file);
		this.document = document;
	}

	@Override
	public String getFullName(ITernProject project) {
		// Drops the directories whatever the project, e.g. /a/b/app.js becomes app.js.
		return this.file.getName();
	}

	@Override
	public String getContents() throws IOException {
		// Reads the document's current text on every call.
		return this.document.get();
	}

	@Override
	public String toString() {
		return super.toString() + " [DOCUMENT]";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapterClass) {
		if (adapterClass == IDocument.class) {
			return this.document;
		}
		return super.getAdapter(adapterClass);
	}
}
