package com.privavik.eclipse.code.core.engine.model;

/**
 * Declares nothing but the nested Top class that the model types extend.
 */
public interface IApiBase {

	// base type for all api objects
	public static class Top {}
}
