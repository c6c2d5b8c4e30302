/*
 * Keeps one LinesHandler per terminal id and forwards each line operation to it. Any method
 * creates the handler on first use, the read-only getters included. Only the map is guarded, by
 * locking on it; handler calls run outside that lock. clean drops a terminal's handler, so a later
 * call for the same id starts with a new, empty one.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalLinesService {

	private static final TerminalLinesService instance = new TerminalLinesService();

	private Map<String, LinesHandler> terminalHandlers;

	private TerminalLinesService() {
		terminalHandlers = new HashMap<>();
	}
	
	public static TerminalLinesService getInstance() {
		return instance;
	}
	
	
	public void processLines(String terminalId, ScreenMirror screenMirror) {
		LinesHandler handler = getHandler(terminalId);
		handler.processLines(screenMirror);
	}

	public void cleanLines(String terminalId, int[] rowChanges) {
		LinesHandler handler = getHandler(terminalId);
		handler.cleanLines(rowChanges);
	}
	
	public List<LineReady> getSegments(String terminalId, int row) {
		LinesHandler handler = getHandler(terminalId);
		return handler.getSements(row);
	}


	public int getFirstLineNumber(String terminalId) {
		LinesHandler handler = getHandler(terminalId);
		return handler.getFirstRow();
	}

	public int getLastLineNumber(String terminalId) {
		LinesHandler handler = getHandler(terminalId);
		return handler.getLastRow();
	}
	
	
	public void clean(String terminalId) {
		synchronized (terminalHandlers) {
			terminalHandlers.remove(terminalId);
		}

	}

	/**
	 * Lookup and creation happen under one lock, so two threads asking for a new id share a single
	 * handler.
	 */
	private LinesHandler getHandler(String terminalId) {
		LinesHandler handler;
		synchronized (terminalHandlers) {
			handler = terminalHandlers.get(terminalId);
			if (handler == null) {
				terminalHandlers.put(terminalId, new LinesHandler());
				handler = terminalHandlers.get(terminalId);
			}
		}
		return handler;
	}
	
}
