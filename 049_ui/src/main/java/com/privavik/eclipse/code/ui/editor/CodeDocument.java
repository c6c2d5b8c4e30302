/*
 * Edits to this document are not written straight into the text. Each edit is sent to the code
 * service, and the document changes only when the service's reply is applied through the
 * four-argument replace, which also shifts a per-line token cache. The caller blocks in a
 * secondary message loop until that reply has been applied on the message loop. In replace-all
 * mode edits are queued and sent as one batch when the mode is switched off. Access to position
 * categories is serialized on a private mutex.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.EditorNotReady;
import com.privavik.eclipse.code.core.engine.MessageLoopWaiter;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;

public class CodeDocument extends Document {

	/**
	 * Holds the cached tokens for each line. The sorted keys let updateColoringCache walk the
	 * lines in ascending order.
	 */
	final TreeMap<Integer, List<LineToken>> lineTokens = new TreeMap<Integer, List<LineToken>>();
	private final Object positionsMutex = new Object();
	/**
	 * Holds the edits queued during replace-all mode, in arrival order. The list is cleared after
	 * each batch, even when the editor is not ready.
	 */
	private final List<EclipseChange> delayedChanges = Lists.newArrayList();

	private boolean replaceAllMode = false;

	/**
	 * When this is true, the three-argument replace drops edits silently and neither sends nor
	 * queues them.
	 */
	public boolean ignoreCodeEdit = false;

	public void applySuggestion(int offset, int suggestion) {
		CodeService.getService().applySuggestions(this, offset, suggestion);
	}

	public void applyQuickFix(int id) {
		CodeService.getService().applyQuickFix(this, id);
	}

	public void edit(String action) {
		CodeService.getService().edit(this, action);
	}

	public void deleteLeft() {
		CodeService.getService().deleteLeft(this);
	}

	public void deleteRight() {
		CodeService.getService().deleteRight(this);
	}

	public void deleteWordLeft() {
		CodeService.getService().deleteWordLeft(this);
	}

	public void deleteWordRight() {
		CodeService.getService().deleteWordRight(this);
	}

	public void tab() {
		CodeService.getService().tab(this);
	}
	
	public void outdent() {
		CodeService.getService().outdent(this);
	}

	public void indent() {
		CodeService.getService().indent(this);
	}

	public void undo() {
		CodeService.getService().undo(this);
	}

	public void redo() {
		CodeService.getService().redo(this);
	}

	public void format(File file, Range range) {
		CodeService.getService().format(file, range);
	}
	
	public void format(File file) {
		CodeService.getService().format(file);
	}
	
	/**
	 * Turning the mode on only sets the flag. Turning it off converts the queued edits lazily
	 * through Lists.transform, so a conversion failure appears as a RuntimeException once the
	 * service reads the list. The call then blocks until the reply is applied, and EditorNotReady
	 * discards the batch.
	 */
	public void setReplaceAllMode(boolean replaceAll) {
		this.replaceAllMode = replaceAll;
		if (!replaceAllMode) {
			try {
				MessageLoopWaiter.blockAndRunInSecondaryMessageLoop(
						CodeService.getService()
								.applyChanges(this,
										Lists.transform(delayedChanges,
												(pr -> {
													try {
														return CodeDocumentUtil
																.transformChange(pr,
																		this);
													} catch (Exception e) {
														throw new RuntimeException(
																e);
													}
												})))
								.thenCompose(changes -> {
									return MessageLoopWaiter
											.runInMessageLoop(() -> {
												apply(changes);
											});
								}),
						10000);
			} catch (EditorNotReady e) {
				return;
			} finally {
				delayedChanges.clear();
			}
		}
	}

	/**
	 * Sends changes that are already built and blocks until the reply has been applied.
	 * EditorNotReady drops the changes.
	 */
	public void sendChanges(List<Change> toApply) {
		try {
			MessageLoopWaiter.blockAndRunInSecondaryMessageLoop(
					CodeService.getService().applyChanges(this, toApply)
							.thenCompose(changed -> {
								return MessageLoopWaiter.runInMessageLoop(() -> {
									apply(changed);
								});
							}),
					10000);
		} catch (EditorNotReady e) {
			return;
		}
	}

	/**
	 * In normal mode a single edit is converted and sent, and a not-ready editor leaves the text
	 * unchanged. In replace-all mode the edit is queued instead.
	 */
	@Override
	public void replace(int offset, int length, String text)
			throws BadLocationException {
		if (ignoreCodeEdit) {
			return;
		}
		EclipseChange change = new EclipseChange(offset, length, text);
		if (!replaceAllMode) {
			try {
				MessageLoopWaiter.blockAndRunInSecondaryMessageLoop(
						CodeService
								.getService()
								.applyChanges(this,
										CodeDocumentUtil.transformChange(change, this))
								.thenCompose(changes -> {
									return MessageLoopWaiter
											.runInMessageLoop(() -> {
												apply(changes);
											});
								}),
						10000);
			} catch (EditorNotReady e) {

			}
		} else {
			delayedChanges.add(change);
		}
	}
	
	@Override
	public void replace(int offset, int length, String text, long modificationStamp) throws BadLocationException {
		LineColumnPosition range = CodeDocumentUtil.fromOffset(this, offset);
		int startLine = range.getLine();
		LineColumnPosition oldEnd = CodeDocumentUtil.fromOffset(this, offset + length);
		super.replace(offset, length, text, modificationStamp);

		int endPos = offset + text.length();

		LineColumnPosition newEnd = CodeDocumentUtil.fromOffset(this, endPos);
		updateColoringCache(startLine, newEnd.getLine() - oldEnd.getLine());
	}

	/**
	 * Moves cached lines at or after startLine by addedLines and drops the lines a deletion
	 * swallowed. With −2 and start 3, endLine is 5: keys 3 and 4 are removed, then 5 and 6 move to
	 * 3 and 4 in ascending order. With +1, key 6 moves to 7 before 5 moves to 6, so no key is
	 * overwritten.
	 */
	public void updateColoringCache(int startLine, int addedLines) {
		CodeDocument doc = this;
		int endLine = startLine + Math.abs(addedLines);
		if (addedLines == 0) {
			return;
		}
		List<Integer> toUpdate = Lists.newArrayList();
		List<Integer> toRemove = Lists.newArrayList();
		for (Map.Entry<Integer, List<LineToken>> e : doc.lineTokens.entrySet()) {
			int line = e.getKey();
			if (line >= startLine) {
				if (addedLines < 0 && line < endLine) {
					toRemove.add(line);
				} else if (addedLines > 0) {
					// Prepending reverses the ascending order of the map, which gives the
					// descending order that insertions need.
					toUpdate.add(0, line);
				} else {
					toUpdate.add(line);
				}
			}
		}
		toRemove.forEach(lineNo -> {
			doc.lineTokens.remove(lineNo);
		});
		toUpdate.forEach(lineNo -> {
			List<LineToken> value = doc.lineTokens.remove(lineNo);
			doc.lineTokens.put(lineNo + addedLines, value);
		});
	}
	
	@Override
	public void set(String text) {
		super.set(text);
	}
	
	@Override
	public void set(String text, long modificationStamp) {
		super.set(text, modificationStamp);
	}

	/**
	 * Uses the four-argument replace so the service's reply is not sent back to the service. Each
	 * change is converted against the text left by the changes before it. The first bad location
	 * stops the remaining changes and is logged.
	 */
	protected void apply(List<Change> changes) {
		try {
			for (Change change : changes) {
				EclipseChange eclipseChange = CodeDocumentUtil.transformChange(change, this);
				replace(eclipseChange.getOffset(), eclipseChange.getLength(), eclipseChange.getText(), getModificationStamp() + 1);
			}
		} catch (BadLocationException e) {
			CodeUI.getDefault().log(e);
		}
	}

	// we block access to positions for a given mutex to prevent concurrent modifications
	@Override
	public void addPosition(String category, Position position) throws BadLocationException, BadPositionCategoryException {
		synchronized (positionsMutex) {
			super.addPosition(category, position);
		}
	}

	@Override
	public boolean containsPosition(String category, int offset, int length) {
		synchronized (positionsMutex) {
			return super.containsPosition(category, offset, length);
		}
	}

	@Override
	public int computeIndexInCategory(String category, int offset) throws BadLocationException, BadPositionCategoryException {
		synchronized (positionsMutex) {
			return super.computeIndexInCategory(category, offset);
		}
	}

	@Override
	public Position[] getPositions(String category) throws BadPositionCategoryException {
		synchronized (positionsMutex) {
			return super.getPositions(category);
		}
	}

	@Override
	public Position[] getPositions(String category, int offset, int length, boolean canStartBefore, boolean canEndAfter) throws BadPositionCategoryException {
		synchronized (positionsMutex) {
			return super.getPositions(category, offset, length, canStartBefore, canEndAfter);
		}
	}
}
