/*
 * Launches a Node.js script as an Eclipse process and, in debug mode, attaches a V8 debug session
 * to it. launch validates the configuration, resolves the working directory, script and node
 * executable, builds the command line and stores the chosen debug port as a process attribute.
 * connectDebugSession must run afterwards on that same process, because it reads the port back
 * from that attribute and polls the local port until a connection succeeds. When source maps are
 * enabled in debug mode, a bundled launcher script runs first and receives a JSON file of
 * workspace and project locations written by createWorkspaceMapFile.
 */
package com.privavik.eclipse.javascript.debug.wip.core.launching;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.WriterConfig;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.code.common.core.util.ProcessLaunchBuilder;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.IJSStandaloneAppLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.FileSystemSourceContainer;
import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.UIProvider;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.V8VirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.nodejs.NodeJSLaunchUtils;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.debug.core.model.JavascriptVmEmbedderFactory;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

public class NodeJSStandaloneLaunchingDelegate implements
    IJSStandaloneAppLaunchingDelegate
{
  /**
   * Keys read from the launch configuration; source maps and the alive probe default to true when
   * unset, the connection console to false.
   */
  public final static String ATTR_SHOW_CONNECTION_CONSOLE = "show-connection-console";
  public final static String ATTR_NODEINSTALL_ID = "nodeinstall_id";
  public final static String ATTR_NODEINSTALL_PATH = "nodeinstall_path";
  public final static String ATTR_SOURE_MAP_ENABLED = "source-maps-enabled";
  public final static String ATTR_IS_ALIVE_PROBE_ENABLED = "is-alive-probe-enabled";
  
  /**
   * Key under which launch stores the debug port on the process and from which connectDebugSession
   * reads it; in run mode the stored value is "-1".
   */
  private final static String ATTR_DEBUG_PORT =
      "com.privavik.eclipse.javascript.debug.wip.core.launching.DEBUG_PORT";
  /**
   * Node is launched locally, so the debugger always connects over loopback.
   */
  private static final String NODEJS_HOST = "127.0.0.1";

  private static final String NODE_JS_SOURCE_MAP_LAUNCER_PATH =
      "js-lib/source-map-support-launcher.js";
  /**
   * When non-null, this value is returned directly instead of resolving the bundle entry.
   */
  private static String nodeJSSourceMapLauncherPath;

  /**
   * Resolves the bundled launcher script to a file system path: the entry is found in the plugin
   * bundle, turned into a file URL by FileLocator.toFileURL, then into a File path.
   */
  private static String getNodeJSSourceMapLauncherPath()
      throws PrivavikCoreException
  {
    if (nodeJSSourceMapLauncherPath == null)
    {
      URL loc =
          FileLocator.find(WipDebugPlugin.getDefault().getBundle(), new Path(
              NODE_JS_SOURCE_MAP_LAUNCER_PATH), null);
      try
      {
        loc = FileLocator.toFileURL(loc);

        try
        {
          return new File(loc.toURI()).toString();
        } catch (URISyntaxException ex)
        {
          // toURI fails on URLs with unescaped characters such as spaces, so for file URLs the raw
          // URL path is used instead.
          if ("file".equals(loc.getProtocol()))
          {
            String res = loc.getPath();
            if (PlatformUtil.isWindowsPlatform())
            {
              // On Windows the URL path carries a leading slash, e.g. /C:/ws/js-lib/x.js, which
              // becomes C:/ws/js-lib/x.js.
              while (res.startsWith("/") || res.startsWith("\\"))
                res = res.substring(1);
              return res;
            } else
            {
              return res;
            }
          }
          throw ex;
        }
      } catch (Exception e)
      {
        // Any lookup or conversion failure reaches the caller as a PrivavikCoreException.
        throw new PrivavikCoreException(
            "Cannot locate source map support launcher file",
            WipDebugPlugin.getDefault(), e);
      }
    } else
      return nodeJSSourceMapLauncherPath;
  }

  public String getName()
  {
    return "Node.js";
  }

  public IProcess launch(ILaunchConfiguration conf, ILaunch launch,
      SubMonitor monitor) throws CoreException
  {
    // Only debug mode picks a port and adds the debug and source map arguments.
    boolean debugMode = "debug".equals(launch.getLaunchMode());

    //determine port number for debug scenario
    int port = -1;
    if (debugMode)
    {
      try
      {
        // Binding to port 0 makes the OS choose a free port; the socket is closed at once so node
        // can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
      } catch (IOException e)
      {
        throw new PrivavikCoreException("Cannot find free TCP port",
            WipDebugPlugin.getDefault(), e);
      }
    }

    //validate configuration
    NodeJSLaunchUtils.validateNodeJSStandaloneLaunchConfig(conf);

    String workingDirPath = getWorkingDirectoryPath(conf);
    
    String scriptPath = getActualScriptPath(conf);

    String nodePath = NodejsInstallManager.getNodejsInstallPath(conf, monitor);

    File workingDir = null;
    if (workingDirPath != null)
    {
      workingDir = new File(workingDirPath);
    }

    //build the node.js launch command line
    ProcessLaunchBuilder builder = new ProcessLaunchBuilder(launch);
    builder.setWorkingDirectory(workingDir);
    //path to node.js executables
    builder.addCmdLineParameter(nodePath);
    //debug-brk
    if (debugMode)
    {
      // --debug-brk makes node listen on the port and pause before the first script line, so no
      // user code runs before connectDebugSession attaches.
      builder.addCmdLineParameter("--debug-brk=" + port);
    }

    // Process user-defined VM arguments, if any
    String vmArguments =
        conf.getAttribute("JS_VM_ARGUMENTS",
            (String) null);
    // parseArguments splits the string while keeping quoted parts together; these arguments go
    // before the script so node itself reads them.
    String[] vmArgumentsArr = DebugPlugin.parseArguments(vmArguments);
    if (vmArgumentsArr != null && vmArgumentsArr.length > 0)
    {
      builder.getCommandLine().addAll(Arrays.asList(vmArgumentsArr));
    }

    boolean sourceMapsEnabled =
        conf.getAttribute(ATTR_SOURE_MAP_ENABLED, true);
    // The launcher becomes node's main script and gets the mapping file as its first argument and
    // the real script as the next one, so the order of these parameters matters.
    if (debugMode && sourceMapsEnabled)
    {
      //pass js-lib/source-map-support-launcher.js as main js file
      builder.addCmdLineParameter(getNodeJSSourceMapLauncherPath());
      //pass file with workspace paths as first program parameter
      builder.addCmdLineParameter(createWorkspaceMapFile());
    }

    //main js file
    builder.addCmdLineParameter(scriptPath);
    
    // Program arguments follow the script, so node hands them to the script rather than
    // interpreting them.
    String programArguments =
        conf.getAttribute("JS_PROGRAM_ARGUMENTS",
            (String) null);
    String[] programArgArr = DebugPlugin.parseArguments(programArguments);
    if (programArgArr != null && programArgArr.length > 0)
    {
      builder.getCommandLine().addAll(Arrays.asList(programArgArr));
    }

    builder.mergeEnvVars(conf);
    //debug port
    builder.setAttribute(ATTR_DEBUG_PORT, Integer.toString(port));

    builder.setAttribute(IProcess.ATTR_PROCESS_TYPE, "javascript");

    return builder.launch();
  }

  /**
   * Writes a JSON object whose "/path" holds the workspace root location, plus one entry per
   * project stored outside the root, to a temp file in the plugin state location, and returns that
   * file's path.
   */
  public static String createWorkspaceMapFile() throws PrivavikCoreException
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    JsonObject rootData = new JsonObject();
    IPath prefix = root.getLocation();
    rootData.add("/path", prefix.toString());
    for (IProject project : root.getProjects())
    {
      // Projects located directly under the root are skipped because their location follows from
      // the root path; e.g. with root /ws, /ws/app is omitted while a project lib at /src/lib adds
      // "lib": {"/path": "/src/lib"}.
      if (!project.getLocation().equals(prefix.append(project.getName())))
      {
        JsonObject prjData = new JsonObject();
        prjData.add("/path", project.getLocation().toString());
        rootData.add(project.getName(), prjData);
      }
    }
    File f;
    try
    {
      f =
          File.createTempFile("workspace-mappings", ".json", WipDebugPlugin
              .getDefault().getStateLocation().toFile());
      // The mapping file is removed when the JVM exits, not when node exits.
      f.deleteOnExit();
      FileWriter fw = new FileWriter(f);
      try
      {
        rootData.writeTo(fw, WriterConfig.MINIMAL);
      } finally
      {
        IOUtils.closeQuietly(fw);
      }
      return f.toString();
    } catch (IOException ex)
    {
      throw new PrivavikCoreException(
          "Cannot create file with workspace paths mappings: {0}",
          WipDebugPlugin.getDefault(), ex, ex.getMessage());
    }
  }

  /**
   * Returns the configured working directory after variable substitution, else the parent folder
   * of the first mapped resource when it exists, else an empty string.
   */
  private String getWorkingDirectoryPath(ILaunchConfiguration conf) throws CoreException
  {
    // Process working directory, if any
    String workingDirPath = "";
    String path =
        conf.getAttribute("JS_WORKING_DIR",
            (String) null);
    if (path != null)
    {
      path =
          VariablesPlugin.getDefault().getStringVariableManager()
              .performStringSubstitution(path);

      if (path != null)
      {
        workingDirPath = path;
      }
    }
    else
    {
      //working dir not specified - determine from mapped resources
      IResource[] res = conf.getMappedResources();
      if (res != null && res.length > 0)
      {
        IResource resource = res[0];
        if (resource != null && resource.exists())
        {
          workingDirPath =
              resource.getParent().getLocation().toOSString();
        }
      }
    }
    return workingDirPath;
  }
  
  /**
   * Returns the OS path of the first mapped resource, or null when it is absent or does not exist;
   * the validation in launch throws for that case earlier.
   */
  private String getActualScriptPath(ILaunchConfiguration conf) throws CoreException
  {
    //script file
    IResource[] res = conf.getMappedResources();
    if (res != null && res.length > 0)
    {
      IResource resource = res[0];
      if (resource != null && resource.exists())
      {
        return resource.getLocation().toOSString();
      }
    }
    return null;
  }

  @SuppressWarnings("restriction")
  public IVirtualMachine connectDebugSession(ILaunchConfiguration conf,
      ILaunch launch, IProcess process, SubMonitor monitor)
      throws CoreException
  {
    boolean showConsole = conf.getAttribute(ATTR_SHOW_CONNECTION_CONSOLE, false);

    // With the console enabled, connection traffic is logged through a ConnectionLoggingProcess
    // tied to the node process.
    NamedConnectionLoggerFactory consoleFactory;
    if (showConsole)
    {
      consoleFactory = new ConnectionLoggingProcess(process);
    }
    else {
      consoleFactory = UIProvider.NO_CONNECTION_LOGGER_FACTORY;
    }

    // Reads back the port stored by launch; Integer.parseInt throws NumberFormatException if the
    // attribute is absent.
    int port =
        Integer.parseInt(process.getAttribute(ATTR_DEBUG_PORT));

    // Each pass decrements tries first, so there are up to five attempts, with tries at 4, 3, 2, 1
    // and 0; a failure on the last one, at tries 0, is rethrown.
    int tries = 5;
    do
    {
      if (--tries < 0)
      {
        throw new PrivavikCoreException(
            "Cannot connect debug session to Node.js process.",
            WipDebugPlugin.getDefault());
      }
      
      try
      {
        // The wait before each attempt gives node time to open its debug port, so the sleeps add
        // up to at most 2.5 seconds.
        Thread.sleep(500);
      } catch (InterruptedException e)
      {
        throw new PrivavikCoreException(WipDebugPlugin.getDefault(), e);
      }

      // Checking cancellation after the sleep stops the retries once the user cancels the launch.
      PlatformUtil.checkCancelled(monitor);
      try
      {
        JavascriptVmEmbedder.ConnectionToRemote remoteServer =
            JavascriptVmEmbedderFactory.connectToStandalone(NODEJS_HOST, port,
                consoleFactory);
        try
        {
          JavascriptVmEmbedder.VmConnector con = remoteServer.selectVm();

          // A null connector ends in OperationCanceledException, which is a RuntimeException, so
          // it is retried like any other failure except on the last attempt.
          if (con == null)
          {
            throw new OperationCanceledException();
          }

          IVirtualMachine vm =
              new V8VirtualMachine(launch, process, con, false,
                  conf.getAttribute(ATTR_SOURE_MAP_ENABLED, true),
                  conf.getAttribute(ATTR_IS_ALIVE_PROBE_ENABLED, true));
          return vm;
        } finally
        {
          remoteServer.disposeConnection();
        }
      } catch (CoreException e)
      {
        // Earlier failures are swallowed so the loop retries as long as the process is still
        // running.
        if (tries <= 0)
          throw e;
      } catch (RuntimeException e)
      {
        if (tries <= 0)
          throw e;
      }
    } while (!process.isTerminated());
    // Reached when the node process exits before a connection succeeds.
    throw new PrivavikCoreException(
        "Cannot start debug session. Node.js process has terminated unexpectedly.",
        WipDebugPlugin.getDefault());
  }

  public ISourceContainer[] computeSourceContainers(
      ILaunchConfiguration configuration, IProgressMonitor monitor)
      throws CoreException
  {
    // Sources are looked up through a single file system container.
    return new ISourceContainer[] { new FileSystemSourceContainer() };
  }
}
