package com.privavik.eclipse.code.ui.terminal.plus.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.core.engine.model.TerminalData;
import com.privavik.eclipse.code.ui.terminal.plus.TerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalLinesService;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A terminal tab's control as the Terminal+ view builds it, drawing the engine's screen updates:
 * the runs of a line in their palette colours and the cursor block, the size that fits reported
 * when the control is resized, the view locked while the user scrolls back from the bottom, and
 * the terminal's own copy and paste keys kept from the shell.
 */
public class TerminalControlTest {

	/** The plug-in started outside the framework, with its colour preferences in memory. */
	static class InMemoryPlugin extends TerminalPlusPlugin {
		final PreferenceStore store = new PreferenceStore();

		@Override
		public IPreferenceStore getPreferenceStore() {
			return store;
		}
	}

	private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(TerminalControlTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> "equals".equals(method.getName()) ? p == args[0]
						: "hashCode".equals(method.getName()) ? 1 : answers.apply(method.getName())));
	}

	@BeforeClass
	public static void startPlugin() throws Exception {
		Bundle bundle = proxy(Bundle.class, m -> "getSymbolicName".equals(m) ? TerminalPlusPlugin.PLUGIN_ID
				: "getState".equals(m) ? Bundle.ACTIVE : "getBundleId".equals(m) ? 1L : null);
		new InMemoryPlugin().start(proxy(BundleContext.class, m -> "getBundle".equals(m) ? bundle : null));
	}

	private final List<int[]> sizes = new ArrayList<>();
	private Shell shell;
	private TerminalControl control;

	@Before
	public void openTerminal() {
		IProject project = proxy(IProject.class,
				m -> "getLocation".equals(m) ? new Path("/ws/demo") : "getName".equals(m) ? "demo" : null);
		TerminalSession session = new TerminalSession(project, "bash", "5", null);
		ITerminalProjectPage page = proxy(ITerminalProjectPage.class, m -> "getSession".equals(m) ? session : null);
		shell = new Shell(Display.getDefault());
		// takes the focus: the focused terminal hands its keys to the workbench's key bindings
		new Button(shell, SWT.PUSH).setBounds(0, 0, 1, 1);
		control = new TerminalControl(null, (rows, columns) -> sizes.add(new int[] { rows, columns }), page, shell,
				SWT.NONE);
		control.setBounds(0, 0, 640, 400);
		shell.setSize(700, 460);
		shell.open();
		dispatch();
	}

	@After
	public void close() {
		shell.dispose();
		TerminalLinesService.getInstance().clean("5");
	}

	private static void dispatch() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	/** An update of the engine for terminal 5, as it arrives: lines first, then the render. */
	private void render(int totalLines, int ydisp, int cursorRow, int changedFrom, int changedTo, String rows) {
		String json = ("{lines:[" + rows + "],terminalData:{totalCols:80,totalLines:" + totalLines + ",cursor:[0,"
				+ cursorRow + "],ydisp:" + ydisp + ",ybase:" + ydisp + ",rowRangeChanges:[" + changedFrom + ","
				+ changedTo + "]}}").replace('\'', '"').replaceAll("([{,])(\\w+):", "$1\"$2\":");
		ScreenMirror mirror = new ScreenMirror(new Gson().fromJson(json, TerminalData.class));
		TerminalLinesService.getInstance().processLines("5", mirror);
		control.scheduleRender("5", mirror, true);
		dispatch();
	}

	/** The colour of the cell's top-left corner, as the control paints it. */
	private RGB pixel(int column, int row) {
		Image image = new Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		GC gc = new GC(image);
		try {
			control.print(gc);
			int x = (int) (column * control.getCellWidth()) + 1;
			int y = row * control.getCellHeight() + 1;
			return image.getImageData().palette.getRGB(image.getImageData().getPixel(x, y));
		} finally {
			gc.dispose();
			image.dispose();
		}
	}

	@Test
	public void eachRunIsDrawnOnItsPaletteBackground() {
		// "ok" on blue (palette 4), then "." on the default background; the cursor is on row 0, column 0
		render(24, 0, 0, 0, 0, "[{row:0,range:[0,2],text:'ok',fg:7,bg:4},{row:0,range:[2,3],text:'.',fg:-1,bg:-1}]");
		assertEquals("the cursor block", new RGB(0x23, 0x25, 0x29), pixel(0, 0));
		assertEquals(new RGB(0x4E, 0x75, 0x97), pixel(1, 0));
		assertEquals(new RGB(0xFF, 0xFF, 0xFF), pixel(2, 0));
		assertEquals(new RGB(0xFF, 0xFF, 0xFF), pixel(5, 1));
	}

	@Test
	public void aResizeReportsTheRowsAndColumnsThatFit() {
		render(24, 0, 0, 0, 0, "[{row:0,range:[0,1],text:'$',fg:-1,bg:-1}]");
		sizes.clear();
		control.setSize(840, 500);
		dispatch();
		int[] size = sizes.get(sizes.size() - 1);
		assertEquals(control.getClientArea().height / control.getCellHeight(), size[0]);
		assertEquals((int) (control.getClientArea().width / control.getCellWidth()), size[1]);
		assertEquals(size[0], control.getCurrentSize(false).rows);
	}

	@Test
	public void scrollingBackLocksTheViewUntilTheBottomIsReached() {
		StringBuilder rows = new StringBuilder();
		for (int row = 150; row <= 160; row++) {
			rows.append(row > 150 ? "," : "").append("[{row:" + row + ",range:[0,4],text:'line',fg:-1,bg:-1}]");
		}
		render(200, 150, 10, 150, 160, rows.toString());
		assertFalse(control.isScrollLock());

		ScrollBar bar = control.getVerticalBar();
		bar.setSelection(bar.getSelection() - 5 * control.getCellHeight());
		bar.notifyListeners(SWT.Selection, null);
		assertTrue(control.isScrollLock());

		bar.setSelection(bar.getMaximum());
		bar.notifyListeners(SWT.Selection, null);
		assertFalse(control.isScrollLock());
	}

	@Test
	public void theFirstRenderWithoutLinesAsksTheEngineForThisTerminalsLines() throws Exception {
		List<IStatus> requests = Collections.synchronizedList(new ArrayList<>());
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if ("Scroll Request Job".equals(event.getJob().getName())) {
					requests.add(event.getResult());
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			// the cursor is on row 0 and no line has arrived yet: the view asks for the lines from the top
			render(24, 0, 0, 0, 0, "");
			for (int wait = 0; wait < 100 && requests.isEmpty(); wait++) {
				Thread.sleep(50);
			}
			assertFalse("no lines were asked for", requests.isEmpty());
			assertTrue(requests.get(0).toString(), requests.get(0).isOK());
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	@Test
	public void aTerminalWhoseSessionIsGoneIsStillRendered() {
		control.dispose();
		control = new TerminalControl(null, (rows, columns) -> {}, proxy(ITerminalProjectPage.class, m -> null), shell,
				SWT.NONE);
		control.setBounds(0, 0, 640, 400);
		render(24, 0, 0, 0, 0, "[{row:0,range:[0,1],text:'$',fg:-1,bg:-1}]");
	}

	/** A key pressed in the terminal, as the control hands it to its key handler. */
	private KeyEvent key(TerminalKeyHandler keys, int keyCode, char character, int modifiers) {
		Event event = new Event();
		event.widget = control;
		event.keyCode = keyCode;
		event.character = character;
		event.stateMask = modifiers;
		event.doit = true;
		KeyEvent pressed = new KeyEvent(event);
		keys.keyPressed(pressed);
		return pressed;
	}

	@Test
	public void theTerminalsCopyAndPasteKeysAreNotTypedIntoTheShell() {
		TerminalKeyHandler keys = new TerminalKeyHandler(control);
		keys.setFocus(true);
		control.setScrollLock(true);
		// Ctrl+Shift+C and Ctrl+Shift+V copy and paste: neither is typed nor ends the scroll lock
		assertTrue(key(keys, 'c', (char) 3, SWT.CTRL | SWT.SHIFT).doit);
		assertTrue(key(keys, 'v', (char) 22, SWT.CTRL | SWT.SHIFT).doit);
		assertTrue(control.isScrollLock());
	}
}
