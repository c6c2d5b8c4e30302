package com.privavik.eclipse.code.core.quickopen.internal;

import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * A subscription to the quick open event bus: either a show handler or a change handler.
 */
public class QuickOpenEventSubscription<T> implements IQuickOpenEventSubscription<T> {

	private final String id;
	private final QuickOpenShowHandler<T> handler;
	private final Function<T, CompletableFuture<Boolean>> changeEventHandler;
	private volatile boolean unsubscribed;

	public QuickOpenEventSubscription(String id, QuickOpenShowHandler<T> handler) {
		this.id = id;
		this.handler = handler;
		this.changeEventHandler = null;
	}

	public QuickOpenEventSubscription(String id, Function<T, CompletableFuture<Boolean>> changeEventHandler) {
		this.id = id;
		this.handler = null;
		this.changeEventHandler = changeEventHandler;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public QuickOpenShowHandler<T> getHandler() {
		return handler;
	}

	@Override
	public Function<T, CompletableFuture<Boolean>> getChangeEventHandler() {
		return changeEventHandler;
	}

	@Override
	public void unsubscribe() {
		unsubscribed = true;
	}

	public boolean isUnsubscribed() {
		return unsubscribed;
	}
}
