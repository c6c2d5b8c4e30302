/*
 * Chooses argument tables by launch mode: shutdown gets SHUTDOWN_CLASSPATH inherited from
 * JBossConstant and no VM arguments, while every other mode gets the JBoss 4 startup classpath and
 * startup VM arguments.
 */
package com.privavik.eclipse.easie.jboss4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.jboss.JBossManager;

public class JBoss4Manager extends JBossManager {

	public JBoss4Manager(IAppServer server) {
		super(server);
	}

	protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode mode) {
		return (mode == IAppServerManager.Mode.SHUTDOWN) ? JBoss4Constant.SHUTDOWN_CLASSPATH : JBoss4Constant.STARTUP_CLASSPATH;
	}

	protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode mode) {
		return (mode == IAppServerManager.Mode.SHUTDOWN) ? EMPTY_ARGS : JBoss4Constant.STARTUP_VM_ARGS;
	}
}
