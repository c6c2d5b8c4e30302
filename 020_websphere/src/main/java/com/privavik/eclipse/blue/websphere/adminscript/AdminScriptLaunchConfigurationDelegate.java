/*
 * Builds and starts a wsadmin process for a local server chosen in a launch configuration. launch
 * resolves the server, its runtime's JVM and the IAdminScriptServer adapter. It then assembles the
 * program arguments (bootstrap application, the server's wsadmin main class, pass-through wsadmin
 * options, profile, script language, optional credentials, script file and its arguments) and the
 * VM arguments (the server's, console encoding, the user's), and hands them to the JVM's runner.
 * getScriptFile is shared by launch and getDefaultWorkingDirectory, so both rest on the same
 * substituted script path. getVMArguments adds a java.library.path entry unless one is already
 * given.
 */
package com.privavik.eclipse.blue.websphere.adminscript;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.code.common.util.StringEncrypter;
import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jst.server.core.IJavaRuntime;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Administrative script launch delegate handles the creation of the proper
 * WSAdmin launch
 */
public class AdminScriptLaunchConfigurationDelegate extends
		AbstractJavaLaunchConfigurationDelegate {

	/**
	 * Launch configuration type id
	 */
	public static final String LAUNCH_CONFIG_TYPE = "com.ibm.ws.ast.st.admin.launchConfigurationType";

	/**
	 * Attributes reused from WebSphere nature
	 */
	public static final String ATTR_WSADMIN_ARGS = "full_wsadmin_arguments"; //$NON-NLS-1$
	public static final String ATTR_SECURITY_MODE = "specify_security_credentials"; //$NON-NLS-1$	
	public static final String ATTR_USER_NAME = "user_name";

	public static final String ATTR_SCRIPT_PATH = "script_to_run_name";

	/**
	 * Additional attributes for an administrative script launch
	 */
	public static final String ATTR_SERVER_ID = "com.privavik.eclipse.blue.websphere.adminscript.SERVER_ID"; //$NON-NLS-1$
	public static final String ATTR_PASSWORD = "com.privavik.eclipse.blue.websphere.adminscript.PASSWORD"; //$NON-NLS-1$
	public static final String ATTR_JVM_ARGS = "com.privavik.eclipse.blue.websphere.adminscript.JVM_ARGS"; //$NON-NLS-1$
	public static final String ATTR_MIGRATED = "com.privavik.eclipse.blue.websphere.adminscript.MIGRATED"; //$NON-NLS-1$

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		// Migration happens before the standard checks, so both the checks and launch work on the
		// migrated configuration.
		if (configuration.isMigrationCandidate()) {
			configuration.migrate();
		}
		return super.preLaunchCheck(configuration, mode, monitor);
	}

	public void launch(final ILaunchConfiguration configuration, String mode,
			final ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// The registered action removes this launch from the launch manager; the guard is
		// discharged only after the runner has started and is finalized in every case.
		DisposalGuard guard = new DisposalGuard();
		try {
			Disposable removeLaunch = new Disposable() {
				public void dispose() {
					DebugPlugin.getDefault().getLaunchManager()
							.removeLaunch(launch);
				}
			};
			guard.add(removeLaunch);

			// get the server associated with this launch
			IServer server = ServerCore.findServer(configuration.getAttribute(
					ATTR_SERVER_ID, "")); //$NON-NLS-1$
			// A missing server id defaults to the empty string; when no server matches, the launch
			// stops before any process is created.
			if (server == null) {
				throw new PrivavikCoreException(
						"Administrative script launch does not have an assigned server environment",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}
			IRuntime runtime = server.getRuntime();
			if (runtime == null) {
				throw new PrivavikCoreException(
						"Server doesn't have an assigned runtime.",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}
			IJavaRuntime jRuntime = (IJavaRuntime) runtime
					.loadAdapter(IJavaRuntime.class, null);
			IVMInstall vm = jRuntime.getVMInstall();
			if (vm == null) {
				throw new PrivavikCoreException(
						"Server runtime doesn't have an assigned JVM.",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}

			IAdminScriptServer asServer = (IAdminScriptServer) server
					.loadAdapter(IAdminScriptServer.class, null);
			// The server must adapt to IAdminScriptServer, which supplies the wsadmin main class
			// and VM arguments used below.
			if (asServer == null) {
				throw new PrivavikCoreException(
						"Server runtime doesn't support launching administrative scripts",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}
			// Remote servers are rejected here, so every later step assumes a local installation.
			if (asServer.isRemote()) {
				throw new PrivavikCoreException(
						"Launching administrative scripts on a remote server is not supported",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}

			// processing user arguments
			String scriptFile = getScriptFile(configuration);
			// An unsupported extension is rejected before any argument is built; the type is later
			// passed to -lang in lowercase, e.g. deploy.py gives -lang jython.
			ScriptType scriptType = ScriptType.forFileName(scriptFile);

			// determine security mode and credentials
			// and prepare user/password arguments as necessary
			boolean securityMode = configuration.getAttribute(
					ATTR_SECURITY_MODE, false);
			List<String> programArgs = new ArrayList<String>();

			// The fixed -nosplash/-application prefix selects the bootstrap application, followed
			// by the wsadmin main class that the server adapter reports.
			programArgs.add("-nosplash"); //$NON-NLS-1$
			programArgs.add("-application"); //$NON-NLS-1$
			programArgs.add("com.ibm.ws.bootstrap.WSLauncher"); //$NON-NLS-1$
			programArgs.add(asServer.getWSAdminMainClass());

			// program arguments passed through
			programArgs.addAll(Arrays.asList(DebugPlugin
					.parseArguments(configuration.getAttribute(
							ATTR_WSADMIN_ARGS, (String) null))));

			// The profile comes from the server's profile-name attribute, or the literal "unknown"
			// when that attribute is unset.
			programArgs.add("-profileName"); //$NON-NLS-1$
			programArgs.add(server.getAttribute("profile-name", //$NON-NLS-1$
					"unknown")); //$NON-NLS-1$
			programArgs.add("-lang"); //$NON-NLS-1$
			programArgs.add(scriptType.toString());
			// Credentials are added only in security mode, and then both must be non-empty. The
			// password is stored encrypted and is decrypted only into this argument list. A
			// decryption failure is rethrown as a PrivavikCoreException.
			if (securityMode) {
				String userName = configuration.getAttribute(ATTR_USER_NAME,
						(String) null);
				String password = configuration.getAttribute(ATTR_PASSWORD,
						(String) null);
				if (Util.isNullOrEmpty(userName)
						|| Util.isNullOrEmpty(password)) {
					throw new PrivavikCoreException(
							"User name and password cannot be empty.",
							WebSpherePlugin.getDefault_2(), new String[] {});
				}
				programArgs.add("-user"); //$NON-NLS-1$
				programArgs.add(userName);
				programArgs.add("-password"); //$NON-NLS-1$
				try {
					programArgs.add(com.privavik.eclipse.code.common.util.Util.decrypt(password));
				} catch (StringEncrypter.EncryptionException e) {
					throw new PrivavikCoreException(
							WebSpherePlugin.getDefault_2(), e);
				}
			}

			// add script and script arguments
			programArgs.add("-f"); //$NON-NLS-1$
			// The script path is the trimmed, variable-substituted value from getScriptFile; the
			// configuration's program arguments follow it.
			programArgs.add(scriptFile);
			programArgs.addAll(Arrays.asList(DebugPlugin
					.parseArguments(getProgramArguments(configuration))));

			List<String> vmArgs = new ArrayList<String>();
			vmArgs.addAll(Arrays.asList(asServer.getWSAdminVMArguments()));
			if (Util.isWindowsPlatform()) {
				// convert forward slashes in the server's VM arguments to
				// the native Windows separator
				for (int i = 0; i < vmArgs.size(); i++) {
					vmArgs.set(i, vmArgs.get(i).replace('/', '\\'));
				}
			}
			// Added after the separator conversion, so this value and the user's arguments keep
			// their forward slashes; e.g. a server argument -Dx=C:/was/lib has already become
			// -Dx=C:\was\lib.
			vmArgs.add(MessageFormat.format(
					"-Dconsole.encoding={0}", DebugPlugin.getDefault() //$NON-NLS-1$
							.getLaunchManager().getEncoding(configuration)));
			// getVMArguments is the override below, so the user's JVM arguments may gain a quoted
			// -Djava.library.path entry.
			vmArgs.addAll(Arrays.asList(DebugPlugin.parseArguments(getVMArguments(configuration))));

			// The JVM main class is the WebSphere pre-launcher, and the classpath, boot path and
			// environment come from the superclass helpers.
			VMRunnerConfiguration vmRunnerConfig = new VMRunnerConfiguration(
					"com.ibm.wsspi.bootstrap.WSPreLauncher", //$NON-NLS-1$
					getClasspath(configuration));
			vmRunnerConfig.setVMArguments(vmArgs
					.toArray(new String[vmArgs.size()]));
			vmRunnerConfig.setProgramArguments(programArgs
					.toArray(new String[programArgs.size()]));
			// verifyWorkingDirectory can return null, in which case no working directory is set on
			// the runner configuration.
			File workingDir = verifyWorkingDirectory(configuration);
			vmRunnerConfig.setWorkingDirectory(workingDir == null ? null
					: workingDir.toString());
			vmRunnerConfig.setBootClassPath(getBootpath(configuration));
			vmRunnerConfig.setEnvironment(getEnvironment(configuration));

			// The runner is chosen for the requested launch mode, such as run or debug.
			IVMRunner runner = vm.getVMRunner(mode);
			runner.run(vmRunnerConfig, launch, monitor);
			// Reached only after run returns without an exception; any failure above skips it
			// before doFinally runs.
			guard.discharge();
		} finally {
			guard.doFinally();
		}
	}

	/**
	 * Reads the required script path, trims it and resolves Eclipse string variables such as
	 * ${workspace_loc}; an absent or empty value throws, which also makes working-directory
	 * resolution fail.
	 */
	private String getScriptFile(ILaunchConfiguration configuration)
			throws CoreException {
		String scriptFile = configuration.getAttribute(ATTR_SCRIPT_PATH,
				(String) null);
		if (Util.isNullOrEmpty(scriptFile)) {
			throw new PrivavikCoreException(
					"Script to launch is not specified",
					WebSpherePlugin.getDefault_2(), new String[] {});
		}
		scriptFile = VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution(scriptFile.trim());
		return scriptFile;
	}

	protected File getDefaultWorkingDirectory(ILaunchConfiguration configuration)
			throws CoreException {
		String scriptFile = getScriptFile(configuration);
		// Uses the script's parent folder, e.g. /scripts/deploy.py gives /scripts; a bare file
		// name has no parent, so null is returned.
		return new File(scriptFile).getParentFile();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate#getVMArguments
	 * (org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public String getVMArguments(ILaunchConfiguration configuration)
			throws CoreException {
		// Reads this delegate's own JVM argument attribute rather than the standard Java one,
		// defaulting to empty.
		String arguments = configuration.getAttribute(ATTR_JVM_ARGS, ""); //$NON-NLS-1$
		String args = VariablesPlugin.getDefault()
				.getStringVariableManager()
				.performStringSubstitution(arguments);
		// A plain substring test: any occurrence, even inside another value, counts as already
		// present and suppresses the addition.
		int libraryPath = args.indexOf("-Djava.library.path"); //$NON-NLS-1$
		// add library path if not already present
		if (libraryPath < 0) {
			String[] javaLibraryPath = getJavaLibraryPath(configuration);
			if (javaLibraryPath != null && javaLibraryPath.length > 0) {
				// For entries /a and /b on a Unix-like system, "-Xmx512m" becomes "-Xmx512m
				// -Djava.library.path="/a:/b"". The quotes keep paths with spaces together when
				// parseArguments later splits the string.
				StringBuffer path = new StringBuffer(args);
				path.append(" -Djava.library.path="); //$NON-NLS-1$
				path.append("\""); //$NON-NLS-1$
				for (int i = 0; i < javaLibraryPath.length; i++) {
					if (i > 0) {
						path.append(File.pathSeparatorChar);
					}
					path.append(javaLibraryPath[i]);
				}
				path.append("\""); //$NON-NLS-1$
				args = path.toString();
			}
		}

		return args;
	}
}
