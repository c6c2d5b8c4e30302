package com.privavik.struts.easystruts.core;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;

/**
 * The Struts model of one open Struts config file: its actions and global forwards, and the listener told of
 * their changes.
 */
public interface IStrutsModelManager {

	ActionConfig[] getActionConfigs();

	ForwardConfig[] getGlobalForwardConfigs();

	void setStrutsModelEventListener(IStrutsModelEventListener listener);
}
