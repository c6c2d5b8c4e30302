package com.privavik.eclipse.code.core.engine;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

/**
 * This class allows to send either a sync or async jobs to be executed in Eclipse's UI thread.
 * It also presents one method ({@linkplain #blockAndRunInSecondaryMessageLoop(CompletableFuture)}) to block the current UI thread 
 * while still processing UI events.
 */
public class MessageLoopWaiter {

	/**
	 * One shared scheduler thread serves every timed wait. It only records the timeout and
	 * completes the matching delay future.
	 */
	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();
	
	private MessageLoopWaiter() { }

	/**
	 * Blocks current UI thread untill given future is done while still processing events in the UI message loop.
	 */
	public static <T> void blockAndRunInSecondaryMessageLoop(CompletableFuture<T> promise) {
		blockAndRunInSecondaryMessageLoop(promise, Integer.MAX_VALUE);
	}
	
	/**
	 * Blocks current UI thread untill given future is done or given timeout expires while still processing events in the UI message loop.
	 * @param timeoutMs in ms. If {@link Integer#MAX_VALUE} then waits for ever. On expiry a {@link RuntimeException} wrapping a {@link TimeoutException} is thrown.
	 */
	public static <T> void blockAndRunInSecondaryMessageLoop(CompletableFuture<T> promise, int timeoutMs) {
		// Atomic holders let the lambdas below store a failure and a done flag that the loop
		// reads afterwards.
		AtomicReference<Throwable> t = new AtomicReference<>();
		Display display = Display.getDefault();
		AtomicBoolean done = new AtomicBoolean();
		// This stage records a failure and marks done. It then completes normally with null, so
		// the stages chained on it still run.
		CompletableFuture<T> exceptionally = promise.exceptionally((e) -> {
			t.set(e);
			done.set(true);
			return null;
		});
		
		// Cleanup to run once waiting ends
		Runnable atEnd;
		// Integer.MAX_VALUE means no timer is scheduled, so only completion of the promise ends
		// the wait.
		if(timeoutMs == Integer.MAX_VALUE) {
			exceptionally.thenAccept(c -> { done.set(true); display.wake(); });
			atEnd = () -> { };
		} else {
			CompletableFuture<T> delayed = new CompletableFuture<>();
			// The timeout is stored before delayed completes, so the check after the loop reports
			// it.
			ScheduledFuture<?> timer = EXECUTOR.schedule(() -> {
				if (!promise.isDone()) {
					t.compareAndSet(null, new TimeoutException("Operation didn't complete in " + timeoutMs + "ms"));
					delayed.complete(null);
				}
			}, timeoutMs, TimeUnit.MILLISECONDS);
			// Whichever finishes first, the promise or the timer, ends the loop.
			exceptionally.acceptEither(delayed, (c) -> { done.set(true); display.wake(); });
			// Cancels the timer if it is still pending after the promise won.
			atEnd = () -> { timer.cancel(true); delayed.cancel(true); };
		}
		
		// Each pass dispatches one pending UI event, or sleeps until one arrives, so the UI keeps
		// responding while this waits.
		while(!done.get()) {
			display.syncExec(() -> {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			});
		}
		atEnd.run();
		// A failure of the promise or an expired timeout is rethrown wrapped. A normal result is
		// discarded.
		if(t.get() != null) {
			throw new RuntimeException(t.get());
		}
	}
	

	/**
	 * Send an asynchronous job to the UI message loop.
	 * @param object will return an a value
	 * @return the value as returned by the object
	 */
	public static <T> CompletableFuture<T> runInMessageLoop(Supplier<T> object) {
		CompletableFuture<T> future = new CompletableFuture<>();
		// Anything the supplier throws goes to the future rather than to the UI thread.
		Display.getDefault().asyncExec(() -> {
			try {
				T res = object.get();
				future.complete(res);
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		return future;
	}
	
	/**
	 * Send an asynchronous delayed job to the UI message loop.
	 * @param object to return an a value
	 * @param delayMs to wait until object is executed
	 * @return the value as returned by the object
	 */
	public static <T> CompletableFuture<T> runInMessageLoopDelayed(Supplier<T> object, int delayMs) {
		CompletableFuture<T> future = new CompletableFuture<>();
		// SWT's timerExec must be called on the UI thread, so asyncExec gets there first.
		Display.getDefault().asyncExec(() -> {
			Display.getDefault().timerExec(delayMs, () -> {
				try {
					T res = object.get();
					future.complete(res);
				} catch (Throwable e) {
					future.completeExceptionally(e);
				}
			});
		});
		return future;
	}
	
	/**
	 * Send an asynchronous job to the UI message loop.
	 * @param object
	 * @return an empty {@linkplain CompletableFuture}
	 */
	public static CompletableFuture<Void> runInMessageLoop(Runnable object) {
		return runInMessageLoop(() -> {
			object.run();
			return null;
		});
	}

	
	/**
	 * Send an asynchronous delayed job to the UI message loop.
	 * @param object
	 * @return an empty {@linkplain CompletableFuture}
	 */
	public static CompletableFuture<Void> runInMessageLoopDelayed(Runnable object, int delayMs) {
		return runInMessageLoopDelayed(() -> {
			object.run();
			return null;
		}, delayMs);
	}


}
