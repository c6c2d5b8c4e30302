package com.privavik.eclipse.core.launching;

import java.util.Map;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * A launched process whose output is not read into a console: something else (a terminal) shows
 * it.
 */
public class NoStreamsProxyProcess extends RuntimeProcess {

	public NoStreamsProxyProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}

	@Override
	protected IStreamsProxy createStreamsProxy() {
		return null;
	}
}
