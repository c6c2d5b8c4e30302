/*
 * Pairs the ids that were uninstalled with those that failed. Both lists are stored as passed and
 * returned as they are by the getters.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.core.engine.model.IApiBase;

import java.util.List;

public class UninstallResult extends IApiBase.Top {

	List<String> uninstalled;
	List<String> failed;
	
	public UninstallResult(List<String> uninstalled, List<String> failed) {
		this.uninstalled = uninstalled;
		this.failed = failed;
	}
	
	public List<String> getUninstalled() {
		return uninstalled;
	}
	
	public List<String> getFailed() {
		return failed;
	}

}
