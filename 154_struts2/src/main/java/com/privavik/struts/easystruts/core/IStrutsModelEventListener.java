package com.privavik.struts.easystruts.core;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IPath;

/**
 * Told by a Struts model manager of the config elements (actions, global forwards, others) that the Struts
 * config editor creates, updates or deletes, and of pages created for them.
 */
public interface IStrutsModelEventListener {

	void deletedConfig(ConfigHolder configHolder);

	void createdActionConfig(ActionConfig action);

	void deletedActionConfig(ActionConfig action);

	void updatedActionConfig(ActionConfig action);

	void createdGlobalForwardConfig(ForwardConfig forward);

	void deletedGlobalForwardConfig(ForwardConfig forward);

	void updatedGlobalForwardConfig(ForwardConfig forward);

	void createdPage(IPath path);
}
