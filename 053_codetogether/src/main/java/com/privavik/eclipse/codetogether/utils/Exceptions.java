package com.privavik.eclipse.codetogether.utils;

/**
 * Rethrows a checked exception without declaring it.
 */
public final class Exceptions {
	private Exceptions() {
	}

	public static RuntimeException sneakyThrow(Throwable t) {
		return Exceptions.<RuntimeException>doThrow(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T doThrow(Throwable t) throws T {
		throw (T) t;
	}
}
