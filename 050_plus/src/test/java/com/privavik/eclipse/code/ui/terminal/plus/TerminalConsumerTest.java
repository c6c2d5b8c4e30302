package com.privavik.eclipse.code.ui.terminal.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.core.engine.model.TerminalData;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalLinesService;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The engine's screen updates as the terminal consumer receives them (no Terminal+ view open):
 * their lines are kept per terminal, merged cell by cell, and rows far from the changed range are
 * dropped.
 */
public class TerminalConsumerTest {

	private final TerminalLinesService lines = TerminalLinesService.getInstance();

	@After
	public void clean() {
		lines.clean("41");
	}

	/** A screen update as the engine sends it: rows of runs {row, range, text, fg, bg}. */
	private static ScreenMirror mirror(int changedFrom, int changedTo, String rows) {
		String json = "{lines:[" + rows + "],terminalData:{totalCols:80,totalLines:30,cursor:[0,0],ydisp:0,ybase:0,"
				+ "rowRangeChanges:[" + changedFrom + "," + changedTo + "]}}";
		json = json.replace('\'', '"').replaceAll("([{,])(\\w+):", "$1\"$2\":");
		return new ScreenMirror(new Gson().fromJson(json, TerminalData.class));
	}

	private String text(int row) {
		StringBuilder text = new StringBuilder();
		for (LineReady run : lines.getSegments("41", row)) {
			text.append(run.getRange()[0]).append(':').append(run.getText()).append('|');
		}
		return text.toString();
	}

	@Test
	public void updatesAreMergedIntoTheKeptLines() {
		TerminalConsumer consumer = new TerminalConsumer();
		consumer.processScreenMirror(41, mirror(0, 1,
				"[{row:0,range:[0,5],text:'$ ls ',fg:2,bg:-1}],[{row:1,range:[0,8],text:'a.txt b ',fg:-1,bg:-1}]"));
		assertEquals(0, lines.getFirstLineNumber("41"));
		assertEquals(1, lines.getLastLineNumber("41"));
		// trailing blanks hold no cell
		assertEquals("0:$ ls|", text(0));

		// the second run overwrites columns 2..4 in another colour, a blank clears column 6
		consumer.processScreenMirror(41, mirror(1, 1, "[{row:1,range:[2,5],text:'TXT',fg:3,bg:-1},"
				+ "{row:1,range:[6,7],text:' ',fg:-1,bg:-1}]"));
		assertEquals("0:a.|2:TXT|", text(1));
		List<LineReady> runs = lines.getSegments("41", 1);
		assertEquals(3, runs.get(1).getFg());
	}

	@Test
	public void rowsFarFromTheChangedRangeAreDropped() {
		TerminalConsumer consumer = new TerminalConsumer();
		consumer.processScreenMirror(41, mirror(0, 0, "[{row:0,range:[0,1],text:'a',fg:-1,bg:-1}],"
				+ "[{row:400,range:[0,1],text:'b',fg:-1,bg:-1}]"));
		consumer.processScreenMirror(41, mirror(1000, 1000, "[{row:1000,range:[0,1],text:'c',fg:-1,bg:-1}]"));
		// 500 rows are kept on each side of the changed rows
		assertNull(lines.getSegments("41", 0));
		assertEquals(1000, lines.getFirstLineNumber("41"));
		assertEquals("0:c|", text(1000));
	}
}
