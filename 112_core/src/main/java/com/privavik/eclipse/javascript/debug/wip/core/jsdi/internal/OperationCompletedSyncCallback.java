package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal;

import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;

import org.chromium.sdk.CallbackSemaphore;
import org.chromium.sdk.util.GenericCallback;

/**
 * Waits for a VM operation that answers with no value; a failure is logged.
 */
public class OperationCompletedSyncCallback extends CallbackSemaphore implements GenericCallback<Void> {

	public void success(Void value) {
	}

	public void failure(Exception exception) {
		WipDebugPlugin.getDefault().log(exception);
	}
}
