/*
 * Declares how quick-open events reach subscribers: a caller registers a show handler or a change
 * handler under an id and gets back a subscription, sets an open or closed state, and can install
 * one global show-options handler, which hasGlobalSubscription reports. Shutdown ends the
 * delegate.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface IQuickOpenFilterDelegate {

	enum QuickOpenState {
		OPEN, CLOSE
	}

	IQuickOpenEventSubscription<String> subscribe(String id,
			IQuickOpenEventSubscription.QuickOpenShowHandler<String> handler);

	/**
	 * Java picks this overload over the one above by lambda arity: a one-argument lambda fits
	 * Function, while a show handler takes three arguments.
	 */
	IQuickOpenEventSubscription<IQuickOpenChangeEvent> subscribe(String id,
			Function<IQuickOpenChangeEvent, CompletableFuture<Boolean>> changeHandler);

	boolean hasGlobalSubscription();

	/**
	 * @param status
	 */
	void setStatus(QuickOpenState status);

	/**
	 * @param id
	 * @param showOptions
	 */
	void setGlobalSubscription(String id, IQuickOpenEventSubscription.QuickOpenShowHandler<QuickShowOptions> showOptions);

	/**
	 * @param id
	 * @param showHandler
	 */
	IQuickOpenEventSubscription<QuickShowOptions> subcribeContext(String id,
			IQuickOpenEventSubscription.QuickOpenShowHandler<QuickShowOptions> showHandler);

	void shutdown();
}
