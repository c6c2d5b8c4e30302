/*
 * Launch that gives each CustomConsoleProcess its own console, whose color provider comes from a
 * factory passed in at construction. The constructor requires the configuration's process factory
 * id to name CustomConsoleProcessFactory, setting it first on a working copy, so that the
 * framework creates CustomConsoleProcess objects for this launch. addProcess registers a process
 * and then creates and adds its CustomProcessConsole; removeProcess removes that console first and
 * then deregisters the process. Null and duplicate processes are ignored.
 */
package com.privavik.eclipse.core.ui.console;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

public class CustomConsoleLaunch extends Launch {
	
	private IConsoleColorProviderFactory clProviderFactory;
	
	public CustomConsoleLaunch( ILaunchConfiguration launchConfiguration,
	                            String mode,
	                            ISourceLocator locator,
	                            IConsoleColorProviderFactory consoleColorProviderFactory ) throws CoreException, CustomConsoleException {
		
		super( launchConfiguration, mode, locator );
		// Checked up front because createConsole calls the factory for every custom process added
		// later.
		if ( consoleColorProviderFactory == null ) {
			throw new CustomConsoleException( "ConsoleColorProviderFactory cannot be null!" );
		}
		
		// A working copy gets the attribute set so the check below passes. A saved configuration
		// must already carry it; a missing attribute reads as "" and throws.
		if ( launchConfiguration instanceof ILaunchConfigurationWorkingCopy ) {
		    ((ILaunchConfigurationWorkingCopy) launchConfiguration).setAttribute( "process_factory_id", "com.privavik.eclipse.core.ui.console.CustomConsoleProcessFactory" );
		}
		if ( !launchConfiguration.getAttribute( "process_factory_id", "" ).equals( "com.privavik.eclipse.core.ui.console.CustomConsoleProcessFactory" ) ) {
			throw new CustomConsoleException( "Invalid process factory id specified!" );
		}

		this.clProviderFactory = consoleColorProviderFactory;
	}

	public void addProcess( IProcess process ) {
		if ( process != null ) {
			List currentProcesses = getProcesses0();
			// Skipping duplicates keeps a second add of the same process from creating a second
			// console.
			if ( !currentProcesses.contains( process ) ) {
				super.addProcess( process );
				// Only CustomConsoleProcess instances get a console here; other processes are
				// added without one.
				if ( process instanceof CustomConsoleProcess )
					createConsole( process );
			}
		}
	}

	public void removeProcess( IProcess process ) {
		if ( process != null ) {
			List currentProcesses = getProcesses0();
			// The console is removed while the process is still part of the launch, and only then
			// is the process deregistered.
			if ( currentProcesses.contains( process ) )
			{	if ( process instanceof CustomConsoleProcess )
					removeConsole( process );

				super.removeProcess( process );
			}
		}
	}
	
    /**
     * Scans every console in the manager and returns the ProcessConsole whose process equals the
     * given one, or null if none matches.
     */
    private IConsole getConsole( IProcess process ) {
		IConsoleManager manager= ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles= manager.getConsoles();
		for (int i = 0; i < consoles.length; i++) {
			IConsole console= consoles[i];
			if ( console instanceof ProcessConsole ) {
				ProcessConsole pc = (ProcessConsole) console;
				if ( pc.getProcess().equals( process ) )
					return pc;
			}
		}
		
		return null;	
    }
	
	private void createConsole( IProcess process ) {
		
		// The encoding is passed on unchanged to the new console.
		String encoding = getAttribute( "org.eclipse.debug.ui.ATTR_CONSOLE_ENCODING" );
		
		// Each console gets a fresh provider from the factory, so providers are never shared
		// between processes.
		ProcessConsole pc = new CustomProcessConsole( process, clProviderFactory.createCustomConsoleColorProvider(), encoding );
		// This attribute ties the console to its process.
		pc.setAttribute( "org.eclipse.debug.ui.ATTR_CONSOLE_PROCESS", process );
		IConsoleManager manager= ConsolePlugin.getDefault().getConsoleManager();
		manager.addConsoles( new IConsole[] { pc } );
	}
	
	private void removeConsole( IProcess process ) {

		IConsole console = getConsole( process );
		if ( console != null ) {
			IConsoleManager manager= ConsolePlugin.getDefault().getConsoleManager();
			manager.removeConsoles( new IConsole[] { console } );
		}
	}
}
