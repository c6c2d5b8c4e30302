/*
 * Presents an in-memory console as an Eclipse debug process, so a launch can list it even though
 * no operating-system process stands behind it. Creating the object fires a CREATE event,
 * terminate fires TERMINATE once, and each setAttribute call fires CHANGE, all through fireEvent.
 * The terminated flag is guarded by the instance monitor and the attribute map by its own monitor.
 * One streams proxy object serves as the console, the streams proxy and the IVirtualConsole
 * adapter.
 */
package com.privavik.eclipse.javascript.debug.core.launching.internal;

import com.privavik.eclipse.core.console.IVirtualConsole;
import com.privavik.eclipse.core.console.internal.VirtualConsoleStreamsProxy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

public class VirtualConsoleProcess extends PlatformObject implements IProcess
{
	private boolean terminated;
	private Map<String, String> attributes;
	private ILaunch launch;
	private String name;
	/**
	 * The same object is returned by getVirtualConsole, getStreamsProxy and
	 * getAdapter(IVirtualConsole.class).
	 */
	private VirtualConsoleStreamsProxy consoleStreamsProxy = new VirtualConsoleStreamsProxy();
	
	public VirtualConsoleProcess(ILaunch launch, String name)
	{
		this.launch = launch;
		this.name = name;
		attributes = new HashMap<String, String>();
		// Listeners receive this instance before the constructor returns; the attribute map is
		// already assigned by then, so getAttribute works for them.
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}
	
	public boolean canTerminate() 
	{
		synchronized(this)
		{
			return !this.terminated;
		}
	}

	public boolean isTerminated() 
	{
		synchronized(this)
		{
			return this.terminated;
		}
	}
	
	public IVirtualConsole getVirtualConsole()
	{
		return consoleStreamsProxy;
	}
	
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
	{
		if (adapter == IVirtualConsole.class)
			return consoleStreamsProxy;
		if (adapter == IProcess.class)
			return this;
		if (adapter == ILaunch.class)
			return launch;
		// Scans the launch's targets for the one whose process is this object and returns null if
		// none matches, rather than deferring to the superclass.
		if (adapter.equals(IDebugTarget.class)) {
			IDebugTarget[] targets= launch.getDebugTargets();
			for (int i= 0; i < targets.length; i++)
			{
				if (this.equals(targets[i].getProcess()))
					return targets[i];
			}
			return null;
		}
		return super.getAdapter(adapter);
	}

	void fireEvent(DebugEvent event) 
	{
		DebugPlugin dp= DebugPlugin.getDefault();
		// With no debug plugin running, events are silently dropped.
		if (dp != null)
		{
			dp.fireDebugEventSet(new DebugEvent[] { event });
		}
	}

	public void terminate() throws DebugException 
	{
		synchronized(this)
		{
			// The check and the set share one lock, so repeated calls do nothing and TERMINATE is
			// fired at most once.
			if (!terminated)
			{
				fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
				terminated = true;
			}
		}
	}

	public int getExitValue() throws DebugException 
	{
		// No real exit code exists, so this always reports 0.
		return 0;
	}

	public String getLabel() 
	{
		return name;
	}

	public ILaunch getLaunch() 
	{
		return launch;
	}

	public IStreamsProxy getStreamsProxy() 
	{
		return consoleStreamsProxy;
	}

	public void setAttribute(String key, String value) 
	{
		// A null key is ignored without storing anything or firing an event.
		if (key == null) 
			return;
		synchronized (attributes) 
		{
			attributes.put(key, value);
		}
		// Fired outside the map lock, and fired even when the stored value did not change.
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
	}

	public String getAttribute(String key) 
	{
		synchronized (attributes) 
		{
			return attributes.get(key);
		}
	}
}
