/*
 * Declares one asynchronous lookup that turns an icon class name and a pixel width and height into
 * a string.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.IApiBase;

import java.util.concurrent.CompletableFuture;

public interface IViperQuickInputCachedApi extends IApiBase {

	/**
	 * @param iclassname
	 * @param width
	 * @param height
	 */
	CompletableFuture<String> getImageByClassName(String iclassname, final int width, final int height);

}
