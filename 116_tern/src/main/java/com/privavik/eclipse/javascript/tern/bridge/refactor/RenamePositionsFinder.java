/*
 * Asks the Tern server for rename changes at a caret offset and turns each reported range into a
 * FileLinkedPosition for linked editing. getPositions builds a TernRenameQuery from the context
 * file's name and the stored offset, sends it with a RenamePositionCollector, and then reads the
 * collector's list. The collector maps each change to a document and renumbers the sequences so
 * that the token under the caret comes first. Known Tern errors for positions that cannot be
 * renamed give an empty list, and one of them also shows an information dialog.
 */
package com.privavik.eclipse.javascript.tern.bridge.refactor;

import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.AbstractAsyncCollector;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.wst.jsdt.internal.corext.refactoring.rename.FileLinkedPosition;

import tern.ITernFile;
import tern.TernException;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.ITernCustomResultsCollector;
import tern.server.protocol.ITernResultProcessor;
import tern.server.protocol.TernDoc;

/**
 * Calculates the positions and the sequence for FileLinkedPositionGroup
 * 
 */

public class RenamePositionsFinder {

	/**
	 * Acts as its own result processor, because getResultsProcessor returns this, so process
	 * parses the reply into the positions list that getPositions later hands back.
	 */
	private class RenamePositionCollector extends AbstractAsyncCollector
			implements ITernCustomResultsCollector,
			ITernResultProcessor<RenamePositionCollector> {

		private List<LinkedPosition> positions = new ArrayList<LinkedPosition>();

		private TernFileContext context;

		/**
		 * Callback with TernFileContext in order to check if the file is
		 * external.
		 * 
		 * @param context
		 */
		public RenamePositionCollector(TernFileContext context) {
			this.context = context;
		}

		@Override
		public void process(TernDoc doc, IJSONObjectHelper jsonObjectHelper,
				Object jsonObject, RenamePositionCollector collector) {
			// A reply without a changes list leaves positions empty and skips the renumbering.
			Iterable<Object> it = jsonObjectHelper.getList(jsonObject,
					"changes");
			if (it != null) {
				// i advances only when a position is added, so sequence numbers stay contiguous
				// from 0 even when some files yield no document.
				int i = 0; // Sequence counter
				int first = -1; // Sequence of position where clicked
				for (Object jsonObj : it) {

					String file = jsonObjectHelper.getText(jsonObj, "file"); // Relative
																				// path
																				// /
																				// Full
																				// external

					boolean external = context.isExternalFile();
					// For an external context file, every change is mapped to that same file
					// instead of being looked up by path in the project.
					ITernFile ternFile = external ? context.getFile() : context
							.getProject().getFile(file);
					IDocument fileDocument = (IDocument) ternFile
							.getAdapter(IDocument.class);
					File localFile = (File) ternFile.getAdapter(File.class);

					// A file without a document adapter falls back to a file buffer found by its
					// absolute OS path; if neither gives a document, the change is dropped.
					if (fileDocument == null && localFile != null) {
						fileDocument = getDocument(Path.fromOSString(localFile
								.getAbsolutePath()));
					}
					if (fileDocument != null) {

						Long start = jsonObjectHelper.getCh(jsonObj, "start");
						Long end = jsonObjectHelper.getCh(jsonObj, "end");

						// For reorder position if clicked token is not the
						// first (for group : [i..n] to [1..i-1..n])
						if (first == -1 && fileDocument.equals(document)
								&& start <= offset && offset <= end) {
							// Records the sequence of the first change in the editor's own
							// document whose range contains the caret offset, with both bounds
							// inclusive.
							first = i;
						}

						// Start and end are character offsets, so the length is their difference;
						// for example, start 10 and end 15 give a length of 5.
						long length = end - start;
						positions.add(new FileLinkedPosition(localFile,
								fileDocument, start.intValue(),
								(int) length, i++, external));
					}

				}

				// Reorder the positions for restoring original order after
				// rename
				final int offsetAfter = positions.size() - first;
				// With four positions and first = 2, sequences 2 and 3 become 1 and 2, while 0 and
				// 1 become 3 and 4, so the clicked token leads and the others keep their cyclic
				// order. If the caret matched nothing, first stays -1 and every sequence is
				// shifted up by 2.
				for (LinkedPosition pos : positions) {

					int curSeq = pos.getSequenceNumber();
					if (curSeq < first) {
						pos.setSequenceNumber(curSeq + offsetAfter + 1);
					} else {
						pos.setSequenceNumber(curSeq - first + 1);
					}

				}

			}
		}

		@Override
		public ITernResultProcessor<?> getResultsProcessor() {
			return this;
		}

		public List<LinkedPosition> getPositions() throws TernException {
			// checkForError runs before the list is returned, so a failure it reports, declared as
			// TernException, reaches the caller instead of a partial list.
			checkForError();
			return positions;
		}

		@Override
		public long getTimeout() {
			return 1000;
		}

		@Override
		public String getRequestDisplayName() {
			return "Calculating refactor elements";
		}

		/**
		 * Returns the document of a text file buffer for location and connects a new buffer only
		 * when none exists. The finally block disconnects only a buffer this method connected, so
		 * buffers opened elsewhere stay connected. Returns null when no buffer can be obtained or
		 * when a CoreException is logged.
		 */
		private IDocument getDocument(IPath location) {
			ITextFileBufferManager manager = FileBuffers
					.getTextFileBufferManager();
			ITextFileBuffer buffer = null;
			boolean connected = false;
			try {
				buffer = manager.getTextFileBuffer(location,
						LocationKind.NORMALIZE);
				if (buffer == null) {
					// no existing buffer for the location
					// -> get a new buffer
					manager.connect(location, LocationKind.NORMALIZE,
							new NullProgressMonitor());
					connected = true;
					buffer = manager.getTextFileBuffer(location,
							LocationKind.NORMALIZE);
					if (buffer == null) {
						// give up
						return null;
					}
				}
				
				return buffer.getDocument();
			} catch (CoreException ce) {
				JSPlugin.getDefault().log(ce);
			} finally {
				if (connected) {
					try {
						manager.disconnect(location, LocationKind.NORMALIZE,
								new NullProgressMonitor());
					} catch (CoreException e) {
						JSPlugin.getDefault().log(e);
					}
				}
			}
			return null;
		}
	}

	private TernFileContext context;

	/**
	 * Caret offset in document; it is sent as the query's end position, and the collector uses it
	 * to pick the clicked token.
	 */
	private int offset;

	private IDocument document;

	public RenamePositionsFinder(IDocument document, int offset) {
		this.offset = offset;
		this.document = document;
		this.context = new TernFileContext(document);
	}

	public List<LinkedPosition> getPositions() {
		// If the plugin is unavailable or the file context is invalid, no request is made and the
		// result is empty.
		if (JSPlugin.isAvailable(true) && context.isValid()) {
			try {
				String fileName = context.getFile().getFullName(context.getProject());

				RenamePositionCollector collector = new RenamePositionCollector(
						context);
				
				// The request carries the collector, whose process method fills the positions read
				// on the next line.
				context.getProject().request(new TernRenameQuery(fileName, offset), context.getFile(),
						collector);
				List<LinkedPosition> positions = collector.getPositions();

				vU.UP__MjAxNTA4MTc_19(8);
				JSjetMetricsProvider
						.record(JSjetMetricsProvider.JSjetAction.REFACTORING$INVOKE);
				return positions;

			} catch (Exception e) {
				// no other way to know that it is not a variable
				if (e.getMessage() != null
						&& e instanceof TernException
						&& ("TernError: No expression at the given position."
								.equals(e.getMessage())
								|| e.getMessage().startsWith(
										"TernError: Could not find a definition for")
								|| "TernError: Couldn't determine type of base object."
										.equals(e.getMessage()))) {
					// ignore exception
				} else if ("TernError: Not at a variable."
						.equals(e.getMessage())) {
					// not a var
					UIDelegationUtils
							.openInformation(
									false,
									"Rename Not Supported",
									"Due to the loosely typed nature of JavaScript, JSjet only supports renaming variables and functions.");
				} else {
					// A message outside the handled cases is logged; the not-a-variable case is
					// matched on the message alone, whatever the exception type.
					JSPlugin.getDefault().log(e);
				}
			}
		}
		// This line is reached when the plugin is unavailable, when the context is invalid, or
		// after any exception handled above, so callers always get a list and never null.
		return Collections.emptyList();
	}
}
