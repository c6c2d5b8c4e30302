/*
 * Builds the base URLs at which a web project is deployed, with one entry per matching module on
 * each server registered with the WST server core. Each entry joins a scheme, host and port taken
 * from the server with a normalized context root. The project matches either as a module itself or
 * as a web module inside an EAR module. When the project cannot be read as a web project, the list
 * is empty.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;

public class ServerDeploymentReader {

  /**
   * Null when the project is not recognized as a web project, which getDeploymentLocations checks
   * first.
   */
  private IWebProject project;

  public ServerDeploymentReader(IProject project) {
    this.project = JEEProjectManager.createWebProject(project);
  }

  public List<String> getDeploymentLocations() {
    if (project == null) {
      return Collections.emptyList();
    }

    List<String> result = new ArrayList<String>();
    for (IServer server : ServerCore.getServers()) {
      String serverPrefix = getURLBase(server);
      for (IModule module : server.getModules()) {
        // For a direct deployment, the context root comes from the web project itself.
        if (project.getProject().equals(module.getProject())) {
          result.add(serverPrefix + sanitizeSlashes(project.getContextRoot()));
        }
        else {
          // check for EAR
          IEARProject ear = JEEProjectManager.createEARProject(module.getProject());
          if (ear != null) {
            for (IJEEProjectModule child : ear.getProjectModules(new JEEProjectType[] { JEEProjectType.WEB })) {
              if (((Object) child.getModuleProject()).equals(project)) {
                result.add(serverPrefix + sanitizeSlashes(child.getProperty("CONTEXT_ROOT")));
              }
            }
          }
        }
      }
    }

    return result;
  }

  private String sanitizeSlashes(String contextRoot) {
    // Ensures a leading slash and drops one trailing slash, so "api/" becomes "/api". An empty
    // root stays empty, and "/" becomes "".
    if (!contextRoot.isEmpty() && !contextRoot.startsWith("/")) {
      contextRoot = "/" + contextRoot;
    }
    if (contextRoot.endsWith("/")) {
      contextRoot = contextRoot.substring(0, contextRoot.length() - 1);
    }
    return contextRoot;
  }

  private String getURLBase(IServer server) {
    ServerPort[] serverPorts = server.getServerPorts(new NullProgressMonitor());
    String protocol = "http://";
    String port = "8080";
    if (serverPorts != null) {
      // The first port whose protocol is HTTP or HTTPS decides; if there is none, http on port
      // 8080 is assumed.
      for (ServerPort serverPort : serverPorts) {
        if ("HTTP".equalsIgnoreCase(serverPort.getProtocol())) {
          port = Integer.toString(serverPort.getPort());
          break;
        }
        else if ("HTTPS".equalsIgnoreCase(serverPort.getProtocol())) {
          port = Integer.toString(serverPort.getPort());
          protocol = "https://";
          break;
        }
      }
    }

    return "80".equals(port) ? protocol + server.getHost() : protocol + server.getHost() + ":" + port;
  }
}
