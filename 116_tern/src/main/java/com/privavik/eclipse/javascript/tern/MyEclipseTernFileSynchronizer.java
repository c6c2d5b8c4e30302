/*
 * Tern file synchronizer that reduces how much text is sent to the Tern server. For queries other
 * than refs and rename on an already sent JavaScript document longer than 500 lines, addJSFile
 * compares the new text with the last sent text. When the edit is small and near the query
 * position, it sends only a window of lines around the edit and rebases the query offsets.
 * addHTMLFile builds a space-padded copy of an HTML document that keeps only its script partitions
 * at their original offsets. filterResources caps script resources by per-file size, total size
 * and count, preferring the smallest files.
 */
package com.privavik.eclipse.javascript.tern;

import com.eclipsesource.json.JsonValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

import tern.ITernFile;
import tern.ITernProject;
import tern.eclipse.ide.internal.core.resources.IDETernFileSynchronizer;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;
import tern.server.protocol.TernDoc;
import tern.server.protocol.TernFile;
import tern.server.protocol.TernQuery;

/**
 * MyEclipse Tern file synchronizer.
 * 
 */
public class MyEclipseTernFileSynchronizer extends IDETernFileSynchronizer {

	private static final String PARTITION_SCRIPT= "org.eclipse.wst.html.SCRIPT";
	private static final String PARTITION_SCRIPT_EVENTHANDLER= "org.eclipse.wst.html.SCRIPT.EVENTHANDLER";
	private static final String[] PARTITION_TYPES= new String[] {PARTITION_SCRIPT, PARTITION_SCRIPT_EVENTHANDLER};
	private static final String REFS_TYPE_QUERY= "refs";
	private static final String RENAME_QUERY= "rename";

	/**
	 * Pairs a resource with its size, taken from an open document, then from a java.io.File, then
	 * from the loaded contents, and -1 when reading the contents fails. The name is the full name
	 * computed against the project and serves as the sort tie-breaker.
	 */
	private class TernScriptResourceRec {
		public final ITernScriptResource res;
		public final long size;
		public final String name;
		
		public TernScriptResourceRec(ITernScriptResource res) {
			IDocument doc= (IDocument) res.getFile().getAdapter(IDocument.class);
			long size;
			if (doc != null) {
				size= doc.getLength();
			} else {
				File f= (File) res.getFile().getAdapter(File.class);
				if (f != null) {
					size= f.length();
				} else {
					try {
						size= res.getFile().getContents().length();
					} catch (IOException e) {
						size= -1L;
					}
				}
			}
			this.res= res;
			this.size= size;
			this.name= res.getFile().getFullName(getProject());
		}
	}
	
	/**
	 * BIG_FILE counts lines. MAX_TOTAL_SIZE (1024*1024) and MAX_FILE_SIZE (256*1024) are compared
	 * with TernScriptResourceRec.size.
	 */
	private static final int BIG_FILE= 500;
	private static final int MAX_TOTAL_SIZE= 1048576;
	private static final int MAX_FILE_SIZE= 262144;
	private static final int MAX_FILE_COUNT= 1000;
	
	public MyEclipseTernFileSynchronizer(ITernProject project) {
		super(project);
	}

	@Override
	protected void addJSFile(TernDoc doc, ITernFile file) throws IOException {
		String type= doc.getQuery().getType();
		TernQuery query= doc.getQuery();
		String fileName= file.getFullName(getProject());
		query.setFile(fileName);
		IDocument document= (IDocument) file.getAdapter(IDocument.class);
		// refs and rename queries always get the whole file, and so do files without an open
		// document.
		if (document != null && !REFS_TYPE_QUERY.equals(type) && !RENAME_QUERY.equals(type)) {
			String text= document.get();
			String oldText= sentFiles.get(fileName);
			// When the text is unchanged since the last upload and uploader.cancel returns false,
			// the file is not added at all; otherwise processing continues and the file is sent
			// again.
			if (text.equals(oldText)) {
				if (!uploader.cancel(fileName)) {
					return;
				}
			}
			if (oldText != null && document.getNumberOfLines() > BIG_FILE) {
				try {
					int start= 0;
					// start becomes the length of the common prefix. end then walks back from the
					// last character of the new text while it matches the old text shifted by the
					// length difference. Example: old "abcXdef" and new "abcYYdef" give start 3
					// and offset -1, and end stops at index 4, the last changed character.
					while (start < text.length() && start < oldText.length() && text.charAt(start) == oldText.charAt(start)) {
						start++;
					}
					
					int offset= oldText.length() - text.length();
					int end= text.length() - 1;
					while (end > 0 && end + offset > 0 && text.charAt(end) == oldText.charAt(end + offset)) {
						end--;
					}
					
					int startLine= document.getLineOfOffset(start);
					int endLine= document.getLineOfOffset(end);
					int selEndLine;
					if (query.get("end") != null) {
						selEndLine= document.getLineOfOffset(query.get("end").asInt());
					} else {
						selEndLine= -1;
					}
					
					int selStartLine;
					if (query.get("start") != null) {
						selStartLine= document.getLineOfOffset(query.get("start").asInt());
					} else {
						selStartLine= selEndLine;
					}
					
					if (startLine <= endLine && (endLine - startLine < 100) && (selStartLine == -1 && selEndLine == -1 || selStartLine - 2 <= endLine && selEndLine + 2 >= startLine)) {
						startLine -= 50;
						if (startLine < 0) {
							startLine= 0;
						}
						endLine += 20;
						boolean lastLine= endLine >= document.getNumberOfLines();
						if (lastLine) {
							endLine= document.getNumberOfLines() - 1;
						}
						
						start= document.getLineOffset(startLine);
						end= lastLine ? document.getLength() : document.getLineOffset(endLine);
						
						String textPart= document.get(start, end - start);
						doc.addFile(new TernFile(fileName, textPart, null, start));
						// The query refers to the fragment by its index in the doc's file list.
						// Its positions are rebased by subtracting the fragment's start offset, so
						// end 15000 with a fragment start of 14000 becomes 1000.
						query.setFile("#" + (doc.getFiles().size() - 1));
						JsonValue val= query.get("end");
						if (val != null) {
							query.setEnd(val.asInt() - start);
						}
						val= query.get("start");
						if (val != null) {
							query.add("start", val.asInt() - start);
						}
						
						return;
					}
				} catch (Exception e) {
					// Any failure falls through to sending the whole file below.
					JSPlugin.getDefault().log(e);
				}
			}
		}
		TernFile tf= file.toTernServerFile(getProject());
		doc.addFile(tf);
	}
	
	@Override
	protected void addHTMLFile(TernDoc doc, ITernFile file) throws IOException {
		TernQuery query= doc.getQuery();
		String fileName= file.getFullName(getProject());
		IDocument document= (IDocument) file.getAdapter(IDocument.class);
		if (document != null) {
			try {
	            // The query's end position, or -1 when there is none. It is reset to -1 once the
	            // region that holds it has been found.
	            int offset= doc.getQuery().get("end") != null ? doc.getQuery().get("end").asInt() : -1;
	            StringBuilder contents= new StringBuilder(document.getLength());
				ITypedRegion[] partitions= document.computePartitioning(0, document.getLength());
				for (ITypedRegion region : partitions) {
					boolean proceed= false;
					String regionType= region.getType();
					for (String type : PARTITION_TYPES) {
						if (type.equals(regionType)) {
							proceed= true;
							break;
						}
					}
					
					if (proceed) {
						int regionOffset= region.getOffset();
						int regionLength= region.getLength();
						String regionText= document.get(regionOffset, regionLength);
	                    boolean eventHandler= PARTITION_SCRIPT_EVENTHANDLER.equals(regionType);
						// Quotes around an event-handler attribute value are stripped, and the
						// region start moves one character right so the offsets of the remaining
						// text still line up.
						if (eventHandler && regionText.charAt(0) == '\"' && regionText.charAt(regionText.length() - 1) == '\"') {
							regionOffset++;
							regionLength--;
							regionText= regionText.substring(1, regionText.length() - 1);
	                    }
						boolean containsSelection= false;
						if (offset >= 0 && regionOffset <= offset && regionOffset + regionLength > offset) {
	                        offset = -1;
							containsSelection= true;
	                    }
	                    // Script blocks are always kept. An event handler is dropped only while a
	                    // query position is still pending and the handler does not contain it.
	                    // Padding with spaces up to regionOffset keeps each kept script at its
	                    // original document offset.
	                    if (!eventHandler || containsSelection || offset < 0) {
	                        while (contents.length() < regionOffset) {
	                            contents.append(' ');
	                        }
	                        contents.append(regionText);
	                    }
					}
				}
				// Pads past the query position so that it falls inside the sent text even when it
				// lies outside every script.
				while (contents.length() <= offset) {
					contents.append(' ');
				}
                doc.addFile(fileName, contents.toString(), null, null);
				query.setFile("#" + (doc.getFiles().size() - 1));
				return;
			} catch (Exception e) {
				JSPlugin.getDefault().log(e);
			}
		}
		// Fallback when there is no document or the partitioning fails: the whole file is sent.
		TernFile tf= file.toTernServerFile(getProject());
		doc.addFile(tf);
		query.set("file", "#" + (doc.getFiles().size() - 1));
	}
	
	/**
	 * Flattens all resources and sorts them by size, smallest first, then by name. Files are
	 * accepted in that order until one reaches MAX_FILE_SIZE, the count reaches MAX_FILE_COUNT, or
	 * the running total reaches MAX_TOTAL_SIZE. The file that crosses a limit is still accepted.
	 * Each set in the map is then trimmed in place to the accepted resources.
	 */
	@Override
	protected void filterResources(Map<ITernScriptPath, Set<ITernScriptResource>> resources) {
		List<TernScriptResourceRec> files= new ArrayList<TernScriptResourceRec>();
		for (Set<ITernScriptResource> reses : resources.values()) {
			for (ITernScriptResource res : reses) {
				files.add(new TernScriptResourceRec(res));
			}
		}
		
		Set<ITernScriptResource> filtered= new HashSet<ITernScriptResource>();
		long totalSize= 0L;
		int count= 0;
		
		Collections.sort(files, new Comparator<TernScriptResourceRec>() {
			@Override
			public int compare(TernScriptResourceRec o1, TernScriptResourceRec o2) {
				int sizeDif= (int) (o1.size - o2.size);
				if (sizeDif == 0) {
					return o1.name.compareTo(o2.name);
				}
				return sizeDif;
			}
		});
		
		for (TernScriptResourceRec rec : files) {
			if (rec.size >= MAX_FILE_SIZE) {
				// files are sorted by size, so this is the end of searching for acceptable resources
				break;
			}

			// Empty files and files whose size could not be read (-1) are skipped; they sort to
			// the front.
			if (rec.size <= 0) {
				continue;
			}
			
			filtered.add(rec.res);
			count++;
			totalSize+= rec.size;
			
			if (count >= MAX_FILE_COUNT || totalSize >= MAX_TOTAL_SIZE) {
				break;
			}
		}
		
		for (Set<ITernScriptResource> reses : resources.values()) {
			reses.retainAll(filtered);
		}
	}

}
