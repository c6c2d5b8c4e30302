package com.privavik.eclipse.code;

/**
 * Runs a licensed job of the code tooling: the job runs only when the licence allows it (the
 * licence check of {@link vU}, which opens the licence dialog otherwise).
 */
public final class TaskRunner {

	private TaskRunner() {
	}

	public static void runTask(Runnable task) {
		vU.AS__11116alk23n42cana(task);
	}
}
