package com.privavik.eclipse.code.debug.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.DebugPlugin;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debug views show what the engine's handles say through this model: threads are kept by id and frames
 * by name, so the views keep their selection and expanded variables between two stops.
 */
public class CodeDebugModelTest {

	@BeforeClass
	public static void debugPlugin() {
		// the model fires its debug events through the debug plug-in (no listeners outside the host)
		if (DebugPlugin.getDefault() == null) {
			new DebugPlugin();
		}
	}

	private static ThreadHandle thread(String id, boolean stopped, String... frames) {
		List<StackFrameHandle> handles = new ArrayList<>();
		for (String frame : frames) {
			handles.add(new StackFrameHandle(id + frame, "p1", frame, "/p/a.js", 1, 1));
		}
		return new ThreadHandle(id, "p1", "thread " + id, stopped, handles);
	}

	private static CodeDebugTarget target(boolean delayedFrames, ThreadHandle... threads) {
		CodeDebugTarget target = new CodeDebugTarget(null);
		target.setHandle(new DebugTargetHandle("t", "p1", Arrays.asList(threads), delayedFrames, false));
		return target;
	}

	private static void update(CodeDebugTarget target, boolean delayedFrames, ThreadHandle... threads) {
		target.setHandle(new DebugTargetHandle("t", "p1", Arrays.asList(threads), delayedFrames, false));
	}

	private static String[] names(IStackFrame[] frames) {
		String[] names = new String[frames.length];
		for (int i = 0; i < frames.length; i++) {
			names[i] = ((CodeStackFrame) frames[i]).getStackFrameHandle().getName();
		}
		return names;
	}

	@Test
	public void targetKeepsThreadsByIdInTheHandlesOrderAndDropsGoneOnes() throws Exception {
		CodeDebugTarget target = target(false, thread("1", false), thread("2", false));
		IThread second = target.getThreads()[1];

		update(target, false, thread("2", true, "main"), thread("3", false));

		IThread[] threads = target.getThreads();
		assertEquals(2, threads.length);
		assertSame(second, threads[0]);
		assertEquals("thread 3", threads[1].getName());
		assertEquals(true, threads[0].isSuspended());
		assertEquals(true, target.canResume());
	}

	@Test
	public void framesAreMatchedFromTheBottomWhenTheEngineSendsWholeStacks() throws Exception {
		CodeDebugTarget target = target(false, thread("1", true, "b", "c"));
		IStackFrame[] before = target.getThreads()[0].getStackFrames();

		update(target, false, thread("1", true, "a", "b", "c"));

		IStackFrame[] after = target.getThreads()[0].getStackFrames();
		assertArrayEquals(new String[] { "a", "b", "c" }, names(after));
		assertSame(before[0], after[1]);
		assertSame(before[1], after[2]);
	}

	@Test
	public void aRunningTopFrameOnlyUpdateKeepsTheDeeperFramesWithDelayedLoading() throws Exception {
		CodeDebugTarget target = target(true, thread("1", false, "a", "b", "c"));
		// the stop delivers the top frame only: the deeper frames stay until the whole stack arrives
		update(target, true, thread("1", true, "z"));
		CodeThread thread = (CodeThread) target.getThreads()[0];
		assertArrayEquals(new String[] { "z", "b", "c" }, names(thread.getStackFrames()));

		IStackFrame top = thread.getTopStackFrame();
		update(target, true, thread("1", true, "y"));
		// stopped: a single frame is a whole new stack, and a frame of another name is a new frame
		assertArrayEquals(new String[] { "y" }, names(thread.getStackFrames()));
		assertNotSame(top, thread.getTopStackFrame());
	}

	@Test
	public void aRunningThreadShowsNoFrames() throws Exception {
		CodeDebugTarget target = target(false, thread("1", false, "a"));
		assertEquals(0, target.getThreads()[0].getStackFrames().length);
		assertEquals(false, target.canResume());
	}
}
