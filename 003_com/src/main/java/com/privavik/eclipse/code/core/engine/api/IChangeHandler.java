/*
 * Callbacks for one editor's events, none carrying a file name or id, so the handler instance
 * itself identifies the document. They cover text edits, the dirty flag, token line ranges,
 * highlight ranges, markers, the suggestion and parameter-hint lifecycle, folding, cursor and
 * selection moves, load, indent and activation. Most of them mirror an IFrontendAPI method that
 * has the same arguments plus a leading file name or id.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;

import java.util.List;
import java.util.Map;

public interface IChangeHandler {
	void onEditorReady();

	void textChanged(List<Change> changes);

	void dirtyFlagChanged(boolean isDirty);

	void tokensChanged(int startLine, int endLine);

	void bracketsHighlightChanged(List<Range> ranges);

	void snippetPlaceholdersChanged(List<Range> ranges);

	void wordHighlightChanged(List<Range> ranges);

	void markersChanged(Map<String, List<ProblemMarker>> map);

	void taskMarkersChanged(List<ProblemMarker> list);

	void onTriggerSuggestion();

	/**
	 * Gives a line with the result, whereas IFrontendAPI.onShowSuggestion passes the same
	 * SuggestionResult with an offset.
	 */
	void suggestionsOpened(SuggestionResult suggest, int line);

	void cancelSuggestion();

	void parametersHintsCancelled();

	void parametersHintsShowed(SignatureHelp parameters);

	/**
	 * Takes the same int[][] payload as IFrontendAPI.onFoldingChanged, without the editor id.
	 */
	void onFoldingChanged(int[][] ranges);

	void onFoldingCollapseChanged(int[][] ranges);

	void cursorAndSelectionChanged(Selection s);

	<T> T getAdapter(Class<T> adapter);

	void onFileLoaded(boolean readonly, int version);

	void onIndentChanged(boolean tabsAsSpaces, int tabSize);

	void onFileActivated();

	/**
	 * A timeout reports only the line, while onStopCollectingSuggestions reports both line and
	 * column.
	 */
	void onTimeoutCollectingSuggestions(int line);

	void onStopCollectingSuggestions(int line, int column);
	
	void triggerValidation();
}
