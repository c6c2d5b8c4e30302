package com.privavik.eclipse.codetogether.utils;

import java.util.concurrent.CancellationException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Progress monitor that reports cancelled once the LSP request it serves has been cancelled.
 */
public class CancellableProgressMonitor extends NullProgressMonitor {
	private final CancelChecker checker;

	public CancellableProgressMonitor(CancelChecker checker) {
		this.checker = checker;
	}

	@Override
	public boolean isCanceled() {
		if (super.isCanceled())
			return true;
		try {
			if (checker != null)
				checker.checkCanceled();
			return false;
		} catch (CancellationException e) {
			return true;
		}
	}
}
