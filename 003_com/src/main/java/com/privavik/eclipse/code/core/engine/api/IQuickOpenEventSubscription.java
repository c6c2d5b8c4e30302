package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * T is the event context type, passed both to the show handler and to the change handler.
 */
public interface IQuickOpenEventSubscription<T> {
	interface QuickOpenShowHandler<T> {
		/**
		 * widgets methods for showing events. The handler returns its
		 * answer as a CompletableFuture.
		 *
		 * @param eventContext
		 * @param status
		 * @param quickOpenResults
		 */
		java.util.concurrent.CompletableFuture<Boolean> apply(T eventContext, String status, QuickOpenResult[] quickOpenResults);
	}

	String getId();

	QuickOpenShowHandler<T> getHandler();

	/**
	 * @return the changeEventHandler
	 */
	java.util.function.Function<T, CompletableFuture<Boolean>> getChangeEventHandler();

	/**
	 * Ends this subscription; its id and handlers stay readable through the getters.
	 */
	void unsubscribe();

}
