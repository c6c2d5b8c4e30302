package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.ViperExtensionInvalid;

/**
 * Takes the same array type as IFrontendAPI.invalidExtensions, so that callback can pass its
 * argument straight through.
 */
public interface IInvalidExtensionsConsumer {
	/**
	 * Handles invalid extensions found during engine startup. This action may or must
	 * show invalid extensions to the user and do not call any other Workbench or any other engine
	 * API in order to avoid a deadlock.
	 */
	void handleInvalidExtensions(ViperExtensionInvalid[] invalid);
}
