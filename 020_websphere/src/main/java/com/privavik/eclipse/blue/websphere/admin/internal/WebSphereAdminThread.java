package com.privavik.eclipse.blue.websphere.admin.internal;

import java.util.concurrent.Callable;

/**
 * The thread an admin client connection lives on: it runs with the admin client's class loader as
 * its context class loader (the WebSphere client libraries look their classes up through it),
 * creates the connection, and stays until the client is closed (dispose).
 */
public class WebSphereAdminThread extends Thread {

	private final Object lock = new Object();
	private Callable<?> task;
	private Object result;
	private Throwable error;
	private boolean done, disposed;

	public WebSphereAdminThread(ClassLoader classLoader) {
		super("WebSphere admin client"); //$NON-NLS-1$
		setDaemon(true);
		setContextClassLoader(classLoader);
	}

	/** Runs the task on this thread (starting it) and returns its result or throws its error. */
	public Object call(Callable<?> callable) throws Throwable {
		synchronized (lock) {
			task = callable;
			done = false;
			if (!isAlive()) {
				start();
			} else {
				lock.notifyAll();
			}
			while (!done) {
				lock.wait();
			}
			if (error != null) {
				throw error;
			}
			return result;
		}
	}

	@Override
	public void run() {
		synchronized (lock) {
			while (!disposed) {
				if (task != null) {
					try {
						result = task.call();
						error = null;
					} catch (Throwable t) {
						result = null;
						error = t;
					}
					task = null;
					done = true;
					lock.notifyAll();
				}
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Ends the thread. */
	public void dispose() {
		synchronized (lock) {
			disposed = true;
			lock.notifyAll();
		}
	}
}
