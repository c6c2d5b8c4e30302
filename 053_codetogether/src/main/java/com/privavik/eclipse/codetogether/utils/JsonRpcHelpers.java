package com.privavik.eclipse.codetogether.utils;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * Documents for workspace files: the open buffer's document when the file is being edited, else
 * a document holding the file's contents.
 */
public class JsonRpcHelpers {

	/** Returns null for a null or missing file. */
	public static IDocument toDocument(IFile file) {
		if (file == null || !file.exists())
			return null;
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(),
				LocationKind.IFILE);
		if (buffer != null)
			return buffer.getDocument();
		try (java.io.InputStream in = file.getContents(true)) {
			return new Document(new String(in.readAllBytes(), file.getCharset()));
		} catch (Exception e) {
			return null;
		}
	}
}
