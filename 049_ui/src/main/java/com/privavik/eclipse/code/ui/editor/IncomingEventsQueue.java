package com.privavik.eclipse.code.ui.editor;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.swt.widgets.Display;

import com.privavik.eclipse.code.core.engine.api.IChangeHandler;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

/**
 * Runs an editor's events (typing, undo/redo, quick fixes) one after another on the display
 * thread, in the order they were handed in. An event handed in on the display thread runs at
 * once unless another event is running; one handed in from another thread runs later on the
 * display thread. A failing event is logged and the next one still runs.
 * <p>
 * It is also the engine's change handler for the editor's file: each engine callback is queued
 * the same way and then handed to the editor.
 */
public class IncomingEventsQueue implements IChangeHandler {

	private final CodeEditor editor;
	private final Queue<Runnable> pending = new ArrayDeque<>();
	private boolean running;

	public IncomingEventsQueue(CodeEditor editor) {
		this.editor = editor;
	}

	public void executeInOrder(String name, Runnable event) {
		synchronized (pending) {
			pending.add(() -> {
				try {
					event.run();
				} catch (RuntimeException e) {
					CodeUI.getDefault().log("Editor event " + name + " failed in " + editor.getTitle(), e);
				}
			});
		}
		Display display = PlatformSWTUtil.getStandardDisplay();
		if (display.getThread() == Thread.currentThread())
			runPending();
		else
			display.asyncExec(this::runPending);
	}

	/**
	 * Queues an event that arrived from the engine; it runs in order with the editor's own events.
	 */
	public void applyEvent(String name, Runnable event) {
		executeInOrder(name, event);
	}

	@Override
	public void onEditorReady() {
		applyEvent("onEditorReady", editor::notifyEditorReady); //$NON-NLS-1$
	}

	@Override
	public void textChanged(List<Change> changes) {
		applyEvent("textChanged", () -> editor.applyChanges(changes)); //$NON-NLS-1$
	}

	@Override
	public void dirtyFlagChanged(boolean isDirty) {
		applyEvent("dirtyFlagChanged", () -> editor.dirtyFlagChanged(isDirty)); //$NON-NLS-1$
	}

	@Override
	public void tokensChanged(int startLine, int endLine) {
		applyEvent("tokensChanged", () -> editor.applySyntaxHighlighting(startLine, endLine)); //$NON-NLS-1$
	}

	@Override
	public void bracketsHighlightChanged(List<Range> ranges) {
		applyEvent("bracketsHighlightChanged", () -> editor.bracketsHighlightChanged(ranges)); //$NON-NLS-1$
	}

	@Override
	public void snippetPlaceholdersChanged(List<Range> ranges) {
		applyEvent("snippetPlaceholdersChanged", () -> editor.snippetPlaceholdersChanged(ranges)); //$NON-NLS-1$
	}

	@Override
	public void wordHighlightChanged(List<Range> ranges) {
		applyEvent("wordHighlightChanged", () -> editor.wordHighlightChanged(ranges)); //$NON-NLS-1$
	}

	@Override
	public void markersChanged(Map<String, List<ProblemMarker>> map) {
		applyEvent("markersChanged", () -> editor.updateMarkers(map)); //$NON-NLS-1$
	}

	@Override
	public void taskMarkersChanged(List<ProblemMarker> list) {
		applyEvent("taskMarkersChanged", () -> editor.updateTaskMarkers(list)); //$NON-NLS-1$
	}

	@Override
	public void onTriggerSuggestion() {
		applyEvent("onTriggerSuggestion", editor::onTriggerSuggestion); //$NON-NLS-1$
	}

	@Override
	public void suggestionsOpened(SuggestionResult suggest, int suggId) {
		applyEvent("suggestionsOpened", () -> editor.openContentAssist(suggest, suggId)); //$NON-NLS-1$
	}

	@Override
	public void cancelSuggestion() {
		applyEvent("cancelSuggestion", editor::closeContentAssist); //$NON-NLS-1$
	}

	@Override
	public void parametersHintsCancelled() {
		applyEvent("parametersHintsCancelled", editor::parametersHintsCancelled); //$NON-NLS-1$
	}

	@Override
	public void parametersHintsShowed(SignatureHelp parameters) {
		applyEvent("parametersHintsShowed", () -> editor.parametersHintsShowed(parameters)); //$NON-NLS-1$
	}

	@Override
	public void onFoldingChanged(int[][] ranges) {
		applyEvent("onFoldingChanged", () -> editor.onFoldingChanged(ranges)); //$NON-NLS-1$
	}

	@Override
	public void onFoldingCollapseChanged(int[][] ranges) {
		applyEvent("onFoldingCollapseChanged", () -> editor.onFoldingCollapseChanged(ranges)); //$NON-NLS-1$
	}

	@Override
	public void cursorAndSelectionChanged(Selection s) {
		applyEvent("cursorAndSelectionChanged", () -> editor.setCursorPosition(s)); //$NON-NLS-1$
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return editor.getAdapter(adapter);
	}

	@Override
	public void onFileLoaded(boolean insertSpaces, int tabSize) {
		applyEvent("onFileLoaded", () -> editor.loaded(insertSpaces, tabSize)); //$NON-NLS-1$
	}

	@Override
	public void onIndentChanged(boolean insertSpaces, int tabSize) {
		applyEvent("onIndentChanged", () -> editor.updateTabSize(tabSize)); //$NON-NLS-1$
	}

	@Override
	public void onFileActivated() {
		applyEvent("onFileActivated", editor::activated); //$NON-NLS-1$
	}

	/**
	 * The editor shows nothing for a slow suggestion search; the proposals arrive through
	 * suggestionsOpened.
	 */
	@Override
	public void onTimeoutCollectingSuggestions(int msPassed) {
	}

	@Override
	public void onStopCollectingSuggestions(int count, int msPassed) {
	}

	@Override
	public void triggerValidation() {
		applyEvent("triggerValidation", editor::triggerValidation); //$NON-NLS-1$
	}

	private void runPending() {
		if (running)
			return;
		running = true;
		try {
			Runnable next;
			while ((next = poll()) != null)
				next.run();
		} finally {
			running = false;
		}
	}

	private Runnable poll() {
		synchronized (pending) {
			return pending.poll();
		}
	}
}
