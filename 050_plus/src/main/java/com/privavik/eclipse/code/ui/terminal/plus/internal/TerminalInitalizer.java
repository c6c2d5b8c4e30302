/*
 * Prepares a newly opened terminal: it finds the workspace project the terminal belongs to,
 * chooses the shell, and hands both to a background TerminalInitializerJob. When no environment is
 * given, it reports the terminal initialized right away with an empty environment. The project is
 * looked up from the environment's project path, then from its working directory, then from a
 * node_modules path in the shell arguments. The shell comes from SHELL; on Windows an untailored
 * shell is replaced by the private Git Bash, and on other systems an empty or zsh SHELL is
 * replaced by /bin/bash.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.TerminalInitialized;
import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;
import com.privavik.eclipse.code.core.terminal.ITerminalInitializer;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.terminal.plus.internal.contributor.BashInstaller;
import com.privavik.eclipse.code.ui.terminal.plus.internal.contributor.ProjectTerminalRequest;

import java.io.File;
import java.util.HashMap;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class TerminalInitalizer implements ITerminalInitializer
{

	private boolean FORCE_PRIVATE_BASH = "true".equals( System.getProperty( "force.private.bash" ) );

	@Override
	public void initializeTerminal( int terminalId, boolean tailoredShell, ViperInitialTerminalEnvironment environment )
	{
		// Without an environment there is nothing to resolve, so the engine is told at once, with
		// an empty map.
		if( environment == null || environment.getEnvironment() == null )
		{
			TerminalInitialized data = new TerminalInitialized();
			data.setEnv( new HashMap<>() );
			EngineService.getEngine().terminalInitialized( terminalId, data );
		}
		else
		{
			IProject project = getProject( environment );
			// A missing project is only logged; the request is still built and scheduled with a
			// null project.
			if( project == null )
			{
				CodeUI.getDefault().log( "Unable to get the associated project - environment: " + environment.getEnvironment() );
			}

			IProjectTerminalRequest terminalRequest = processEnvironment( terminalId, project, tailoredShell, environment );

			TerminalInitializerJob terminalInitJob = new TerminalInitializerJob( terminalRequest );

			terminalInitJob.schedule();
		}
	}

	private IProjectTerminalRequest processEnvironment( int terminalId, IProject project, boolean tailoredShell, ViperInitialTerminalEnvironment environment )
	{
		String shell = environment.getEnvironment().get( ITerminalEnvConstants.SHELL );
		String overrideZSH = System.getProperty( "codemix.override.zsh", "true" );
		boolean shellHasBash = false;

		if( "win32".equals( Platform.getOS() ) )
		{
			if( tailoredShell )
			{
				// A tailored Windows shell counts as bash only when its file name is exactly
				// sh.exe.
				IPath path = new Path( shell );
				shellHasBash = ITerminalEnvConstants.WINDOWS_SHELL_EXE.equals( path.lastSegment() );
			}
			else
			{
				String gitPath = null;
				// For an untailored shell, the private Git Bash at bin/sh.exe is used when it is
				// installed; otherwise SHELL is kept and shellHasBash stays false.
				File privateBash = BashInstaller.getLocation();

				if( BashInstaller.isBashInstalled() )
				{
					gitPath = new File( privateBash, "bin/sh.exe" ).getAbsolutePath();
				}

				if( gitPath != null )
				{
					shell = gitPath;
					shellHasBash = true;
				}
			}
		}
		else
		{
			// zsh is replaced unless the system property codemix.override.zsh is set to something
			// other than "true". PTYSHELL is written so that the environment matches the shell
			// that is chosen.
			if( shell == null || ( shell.contains( "zsh" ) && "true".equals( overrideZSH ) ) || shell.trim().length() == 0 )
			{
				environment.getEnvironment().put( ITerminalEnvConstants.PTYSHELL, ITerminalEnvConstants.UNIX_BASH );
				shell = ITerminalEnvConstants.UNIX_BASH;
			}

			// Only the exact path /bin/bash counts, so /usr/bin/bash yields false.
			shellHasBash = ITerminalEnvConstants.UNIX_BASH.equals( shell );
		}

		IProjectTerminalRequest terminalRequest = new ProjectTerminalRequest( project, shell, String.valueOf( terminalId ), shellHasBash, tailoredShell, environment );

		return terminalRequest;
	}

	public static IProject getProject( ViperInitialTerminalEnvironment environment )
	{
		IProject[] projects = getProjects();

		if( projects == null || projects.length == 0 )
		{
			return null;
		}

		String projectPath = environment.getEnvironment().get( ITerminalEnvConstants.PROJECTPATH );

		if( projectPath != null )
		{
			IProject project = getProjectForPath( projectPath, projects );
			if( project != null )
			{
				return project;
			}
		}

		String cwdTxt = environment.getEnvironment().get( ITerminalEnvConstants.PTYCWD );
		if( cwdTxt != null )
		{
			IProject project = getProjectForPath( cwdTxt, projects );
			if( project != null )
			{
				return project;
			}

			IPath cwd = new Path( cwdTxt );
			IPath workspaceLocaton = getWorkspaceRoot().getLocation();

			// Last resort for a non-interactive shell started in the workspace root: the project
			// is guessed from a node_modules path in the command arguments.
			if( cwd.equals( workspaceLocaton ) && !TerminalInitializerJob.isInteractiveShell( environment, false ) )
			{
				String arguments = TerminalInitializerJob.getInitialArguments( environment, false );
				// For "-c node my-app/node_modules/.bin/tool", the prefix is cut and the split
				// gives "", "node" and "my-app/node_modules/.bin/tool". The first segment,
				// "my-app", is appended to the workspace path, and that path is looked up.
				arguments = arguments.startsWith( "-c" ) ? arguments.substring( "-c".length() ) : arguments.substring( "-Command".length() );

				String[] command = arguments.split( " " );
				if( command != null && command.length > 1 )
				{
					String target = null;
					for( String next : command )
					{
						if( next.contains( "node_modules" ) )
						{
							target = next;
							break;
						}
					}

					if( target != null )
					{
						IPath path = new Path( target );
						String projectName = path.segment( 0 );
						cwd = cwd.append( projectName );
						return getProjectForPath( cwd.toOSString(), projects );
					}

					return null;
				}
			}
		}
		return null;
	}

	/**
	 * First compares the path exactly with each project location, then on Windows compares them
	 * case-insensitively, then tries each parent directory in turn, so "/ws/app/src" finds a
	 * project at "/ws/app". An exception inside a pass ends that pass without checking the
	 * remaining projects.
	 */
	private static IProject getProjectForPath( String projectPath, IProject[] projects )
	{
		IPath path = new Path( projectPath );

		try
		{
			for( IProject next : projects )
			{
				if( path.equals( next.getLocation() ) )
				{
					return next;
				}
			}
		}
		catch( Exception e )
		{
		}

		if( "win32".equals( Platform.getOS() ) )
		{
			// Not found, so retry with a case-insensitive comparison
			projectPath = path.toPortableString();
			try
			{
				for( IProject next : projects )
				{
					if( next.getLocation().toPortableString().equalsIgnoreCase( projectPath ) )
					{
						return next;
					}
				}
			}
			catch( Exception e )
			{
			}
		}

		path = path.removeLastSegments( 1 );
		while( path.lastSegment() != null )
		{
			try
			{
				for( IProject next : projects )
				{
					if( path.equals( next.getLocation() ) )
					{
						return next;
					}
				}
			}
			catch( Exception e )
			{
			}

			path = path.removeLastSegments( 1 );
		}

		return null;
	}

	private static IProject[] getProjects()
	{
		IProject[] projects = getWorkspaceRoot().getProjects();
		if( projects == null )
		{
			return new IProject[0];
		}

		// Keeps only open projects; a null array from the workspace becomes an empty one.
		return IntStream.range( 0, projects.length ).filter( index -> projects[index].isOpen() ).mapToObj( index -> projects[index] ).toArray( IProject[]::new );
	}

	private static IWorkspaceRoot getWorkspaceRoot()
	{
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
