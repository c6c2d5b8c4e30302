/*
 * Works out the application path under which a web project serves JAX-RS resources.
 * getApplicationPath reads the deployment descriptor only when its timestamp differs from the last
 * read. It searches servlets of the listed classes in order for a URL mapping, and caches a path
 * derived from a wildcard pattern. Without such a pattern it falls back to the annotation path the
 * caller passes, then to "/resources", and every result is normalized to a leading slash and no
 * trailing slash.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IJEEModelRunnable;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.webapplication.Servlet;
import org.eclipse.jst.j2ee.webapplication.ServletMapping;
import org.eclipse.jst.j2ee.webapplication.WebApp;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.UrlPatternType;

/**
 * Web descriptor reader for JAX-RS servlets.
 */
public class WebDescriptorReader {
  /**
   * Searched in this order; the first class with a servlet and a non-blank mapping decides.
   */
  private static final String[] JAX_RS_SERVLET_CLASSES = new String[] {
      "com.sun.jersey.spi.container.servlet.ServletContainer", //$NON-NLS-1$
      "org.glassfish.jersey.servlet.ServletContainer", //$NON-NLS-1$
      "javax.ws.rs.core.Application", //$NON-NLS-1$
  };

  private IJEEProject project;
  /**
   * The value -1 forces a read on the first call when the descriptor file exists.
   */
  private long timestamp = -1;
  /**
   * Cached result of the last read; null means no usable wildcard mapping was found.
   */
  private String applicationPath;


  public WebDescriptorReader(IProject project) {
    this.project = JEEProjectManager.create(project.getProject());
  }


  public String getApplicationPath(String applicationPathAnnotations) {
    IFile deploymentDescriptorFile = project != null ? project.getDeploymentDescriptorFile() : null;
    // Without a descriptor file the timestamp stays unchanged, so no read happens and the cached
    // value, initially null, is used.
    long newTimestamp = deploymentDescriptorFile != null ? deploymentDescriptorFile.getLocalTimeStamp() : timestamp;
    if (timestamp != newTimestamp) {
      // deployment descriptor has changed since last call. Re-read the URL pattern.
      timestamp = newTimestamp;
      // A one-element array so the anonymous callback can hand the pattern back.
      final String[] pattern = new String[1];
      try {
        project.readDD(new IJEEModelRunnable() {
          public void processJ2EEModel(J2EEEObject modelObject) {
            if (modelObject instanceof WebApp) {
              WebApp app = (WebApp) modelObject;
              for (String cls : JAX_RS_SERVLET_CLASSES) {
                Servlet s = Utils.getServletByClass(app, cls);
                if (s != null) {
                  ServletMapping sm = Utils.getServletMapping(app, s.getServletName());
                  if (sm != null) {
                    // The older model has one pattern per mapping; a blank pattern moves the
                    // search on to the next servlet class.
                    pattern[0] = sm.getUrlPattern();
                    if (pattern[0] != null && !pattern[0].trim().isEmpty()) {
                      return; // found the URL pattern
                    }
                  }
                }
              }
            }
          }


          public void processJEEModel(JavaEEObject modelObject) {
            if (modelObject instanceof org.eclipse.jst.javaee.web.WebApp) {
              org.eclipse.jst.javaee.web.WebApp app = (org.eclipse.jst.javaee.web.WebApp) modelObject;
              for (String cls : JAX_RS_SERVLET_CLASSES) {
                org.eclipse.jst.javaee.web.Servlet s = Utils.getServletByClass(app, cls);
                if (s != null) {
                  org.eclipse.jst.javaee.web.ServletMapping sm = Utils.getServletMapping(app, s.getServletName());
                  if (sm != null) {
                    // The newer model can list several patterns per mapping, and the first
                    // non-blank one wins.
                    for (Object element : sm.getUrlPatterns()) {
                      UrlPatternType upt = (UrlPatternType) element;
                      pattern[0] = upt.getValue();
                      if (pattern[0] != null && !pattern[0].trim().isEmpty()) {
                        return; // found the URL pattern
                      }
                    }
                  }
                }
              }
            }
          }
        });
      }
      catch (PrivavikCoreException e) {
        JaxRsCorePlugin.getDefault().log(e);
      }
      if (pattern[0] != null && pattern[0].endsWith("*")) { //$NON-NLS-1$
        // strip only the wildcard asterisk, to obtain the effective application path
        pattern[0] = pattern[0].replaceAll("\\*", ""); //$NON-NLS-1$ $NON-NLS-2$
        applicationPath = pattern[0];
      }
      else {
        // Null makes the return below fall back to the caller's annotation path and then to
        // "/resources"; an exact mapping such as "/api" also ends here.
        applicationPath = null;
      }
    }
    // if the web project declares no application paths in its deployment descriptor...
    return sanitizeSlashes(applicationPath != null ? applicationPath : applicationPathAnnotations != null ? applicationPathAnnotations
        : "/resources"); //$NON-NLS-1$
  }


  public boolean isValidProject() {
    // False when the project is not recognized as a Java EE project.
    if (project != null) {
      return true;
    }
    return false;
  }


  private String sanitizeSlashes(String appPath) {
    // For example, "api/" becomes "/api" and "/" becomes "".
    if (!appPath.isEmpty() && !appPath.startsWith("/")) { //$NON-NLS-1$
      appPath = "/" + appPath; //$NON-NLS-1$
    }
    if (appPath.endsWith("/")) { //$NON-NLS-1$
      appPath = appPath.substring(0, appPath.length() - 1);
    }
    return appPath;
  }
}
