package com.privavik.eclipse.javascript.debug.core.breakpoints.internal;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;

public class JSPLocationTranslation {

	/**
	 * Keys are anchor lines. translate takes the nearest anchor at or below a line and keeps the
	 * offset from it.
	 */
	private NavigableMap<Integer, Integer> vmToSource = new TreeMap<Integer, Integer>();
	private NavigableMap<Integer, Integer> sourceToVm = new TreeMap<Integer, Integer>();
	
	// Blank document
	public JSPLocationTranslation() {
		// Fill in zero mapping; used if no mapping can be made
		vmToSource.put(0, 0);
		// With only the zero anchor, every non-negative line maps to itself.
		sourceToVm.put(0, 0);
	}
		
	public JSPLocationTranslation(IScriptReference vmScript, IFile file) 
		throws BadLocationException 
	{
		// Each early return below leaves the object with this identity mapping.
		this();
		
		IDocument document = getDocument(file);
		if (document == null) return;
		IDocumentPartitioner partitioner = document.getDocumentPartitioner();
		if ( partitioner == null && document instanceof IDocumentExtension3){
			// Fallback to the structured-text partitioning when the document has no default
			// partitioner.
			partitioner = ((IDocumentExtension3)document).getDocumentPartitioner("org.eclipse.wst.sse.core.default_structured_text_partitioning");
		}
		if (partitioner == null) return;
				
		// Abort if no translation is available
		String vmSource = normalizeLineEndings(vmScript.source());
		// There is nothing to match when the script source is unavailable.
		if (vmSource == null) {
			return;
		}
		
		ITypedRegion[] partitions = partitioner.computePartitioning(0, document.getLength());
		Document vmDocument = new Document(vmSource);
		
		//pull mapping from partitions
		int vmScriptStartLine = vmScript.getStartLine();		
		for (ITypedRegion jspRegion : partitions) {
			String regionType = jspRegion.getType();

			// If we find JS inline, then add a mapping
			if (regionType.equals("org.eclipse.wst.html.SCRIPT") || regionType.equals("org.eclipse.wst.html.SCRIPT.EVENTHANDLER")) { //$NON-NLS-1$ //$NON-NLS-2$
		    
				// Both sides are normalized, so CRLF in the file still matches LF text in the VM
				// source.
				String scriptText = normalizeLineEndings(document.get(jspRegion.getOffset(), jspRegion.getLength()));
				if (regionType.equals("org.eclipse.wst.html.SCRIPT.EVENTHANDLER")) {
					//strip optional quotes
					if (scriptText.startsWith("\"") && scriptText.endsWith("\"")) {
						// Quotes are removed only when they appear at both ends.
						scriptText = scriptText.substring(1, scriptText.length() - 1);
					}
					//wrap event handler script within context
					scriptText = new StringBuilder()
						.append("(function() {with (this[2]) {with (this[1]) {with (this[0]) {return function(event) {") //$NON-NLS-1$				
						.append(scriptText)			
						.append("};}}}})")	//$NON-NLS-1$
						.toString();
				}
				//start line
				int jspLine = document.getLineOfOffset(jspRegion.getOffset());
				//find all matches of the scriptText within the vm script and map them
				KMPMatch matcher = new KMPMatch(scriptText);
				// The search resumes after each match, so overlapping occurrences are skipped. For
				// repeated text, sourceToVm keeps the last VM line for jspLine, while vmToSource
				// gets one entry per occurrence.
				for (int vmOffset = 0;(vmOffset = matcher.match(vmSource, vmOffset)) >= 0; vmOffset += scriptText.length()) {
					
					// getLineOfOffset is relative to the script text, so the script's start line
					// is added.
					int vmLine = vmScriptStartLine + vmDocument.getLineOfOffset(vmOffset);
					sourceToVm.put(jspLine, vmLine);
					vmToSource.put(vmLine, jspLine);
				}
			}
		}
	}
	
	private String normalizeLineEndings(String content){
		/*
		 * Normalize the following end-of-line patterns:
		 *   (1) CRLF -> LF
		 *   (2) CR -> LF (not followed by LF)
		 * E.g: 
		 * "AB\r\nC\rD\nE" -> "AB\nC\nD\nE"
		 * "\r\nA" -> "\nA"
		 * "A\r\n" -> "A\n"
		 * "A\r" -> "A\n"
		 * "A\r\r\r\n\nB" -> "A\n\n\n\nB"
		 */
		if (content == null) {
			return null;
		}
		int len = content.length();
		StringBuilder result = new StringBuilder(len);
		boolean rEncountered = false;
		for (int i = 0; i < len; i++){
			char ch = content.charAt(i);
			if (ch == '\r'){
				if (rEncountered) {
					result.append('\n');
				}
				rEncountered = true;
				// Emitting the CR waits until the next char shows whether it starts a CRLF pair.
				continue;
			}

			if (rEncountered && ch != '\n'){
				result.append('\n');
			}
			
			result.append(ch);
			rEncountered = false;
		}
		// A trailing lone CR still becomes LF.
		if (rEncountered) {
			result.append('\n');
		}
		return result.toString();
	}
	
	
	public int sourceToVm(int source) {
		return translate(source, sourceToVm);
	}
	
	public int vmToSource(int source) {
		return translate(source, vmToSource);
	}
	
	private int translate(int lineNumber, NavigableMap<Integer, Integer> map) {
		Map.Entry<Integer, Integer> lastEntry = map.floorEntry(lineNumber);
		if (lastEntry == null || lastEntry.getValue() == null || lastEntry.getValue() < 0) {
			return -1;
		}
		// Example: with anchors {0→0, 10→25}, line 13 maps to 25 + (13 - 10) = 28. A line below
		// every key, e.g. -1, gives -1.
		return lastEntry.getValue() + (lineNumber - lastEntry.getKey());
	}
	
	/**
	 * Returns null if no buffer can be obtained or connecting fails.
	 */
	public static IDocument getDocument(IFile file) {
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		IPath location = file.getLocation();
		boolean connected = false;
		try {
			// connect to the text file manger
			ITextFileBuffer buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
			// if there is no text file buffer for the file, one will not
			// exist if
			// it has not been opened in the editor or if there is no
			// connection
			// to the text file manager
			if (buffer == null) {
				// connect to the buffer manager to create a text file
				// buffer
				manager.connect(location, LocationKind.NORMALIZE, new NullProgressMonitor());
				// Records that this method opened the connection, so finally disconnects only a
				// buffer it created.
				connected = true;
				// get the text file buffer
				buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);

				if (buffer == null) {
					return null;
				}
			}
			IDocument document = buffer.getDocument();
			return document;
		} 
		catch (CoreException ce) {
			JSDebugCore.getDefault().log(ce);
		} finally {
			// if we had to connect, disconnect from the text file manager
			if (connected) {
				try {
					manager.disconnect(location, LocationKind.NORMALIZE, new NullProgressMonitor());
				} catch (CoreException e) {
					JSDebugCore.getDefault().log(e);
				}
			}
		}
		return null;
	}
	
}
