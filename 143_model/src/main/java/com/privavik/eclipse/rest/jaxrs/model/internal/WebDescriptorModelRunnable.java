/*
 * Collects Jersey servlet init parameters from a web deployment descriptor: class names, package
 * names, and whether package scanning recurses. A descriptor read calls one of the two process
 * methods, depending on whether the older J2EE model or the newer Java EE model applies. Both
 * methods reset the state and pass each init parameter of every servlet through the same parser.
 * The getters return the internal sets themselves, so a later run clears what an earlier caller
 * holds.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.j2eedt.core.IJEEModelRunnable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.common.ParamValue;
import org.eclipse.jst.j2ee.webapplication.Servlet;
import org.eclipse.jst.j2ee.webapplication.WebApp;
import org.eclipse.jst.javaee.core.JavaEEObject;

/**
 * Web descriptor reader for JAX-RS servlets.
 */
public class WebDescriptorModelRunnable implements IJEEModelRunnable {
  /**
   * Values are split on semicolon, comma or colon, so "a.b;c.d,e.f" yields three entries; entries
   * are not trimmed, so "a, b" gives " b".
   */
  private static final String SEPARATORS_REGEX = ";|,|\\:";

  private static final String PACKAGE_LIST = "jersey.config.server.provider.packages";
  /**
   * Both the newer and the older package parameter names are accepted and merged into one set.
   */
  private static final String PACKAGE_LIST_OLD = "com.sun.jersey.config.property.packages";
  private static final String RECURSE_INTO_PKGS = "jersey.config.server.provider.scanning.recursive";
  private static final String CLASS_LIST = "jersey.config.server.provider.classnames";

  /**
   * Defaults to recursive scanning when no servlet sets the parameter.
   */
  private boolean recurseIntoPkgs = true;
  /**
   * Keeps insertion order and drops duplicates, so a package listed by two servlets appears once.
   */
  private Set<String> packages = new LinkedHashSet<String>();
  /**
   * Same ordering and duplicate rules as packages.
   */
  private Set<String> classes = new LinkedHashSet<String>();


  public void processJ2EEModel(J2EEEObject modelObject) {
    // The reset makes the results reflect only the descriptor of this run.
    reinit();
    WebApp app = (WebApp) modelObject;
    EList<?> servlets = app.getServlets();
    // Parameters of every servlet are merged, whatever the servlet's class.
    for (Object element : servlets) {
      Servlet servlet = (Servlet) element;
      EList<?> initParams = servlet.getInitParams();
      for (Object param : initParams) {
        ParamValue pv = (ParamValue) param;
        String name = pv.getName();
        String value = pv.getValue();
        processServletParam(name, value);
      }
    }
  }


  protected void reinit() {
    recurseIntoPkgs = true;
    packages.clear();
    classes.clear();
  }


  public void processJEEModel(JavaEEObject modelObject) {
    reinit();
    org.eclipse.jst.javaee.web.WebApp app = (org.eclipse.jst.javaee.web.WebApp) modelObject;
    List<org.eclipse.jst.javaee.web.Servlet> servlets = app.getServlets();
    for (org.eclipse.jst.javaee.web.Servlet servlet : servlets) {
      List<org.eclipse.jst.javaee.core.ParamValue> initParams = servlet.getInitParams();
      for (org.eclipse.jst.javaee.core.ParamValue param : initParams) {
        String name = param.getParamName();
        String value = param.getParamValue();
        processServletParam(name, value);
      }
    }
  }


  private void processServletParam(String name, String value) {
    if (name.equals(CLASS_LIST)) {
      for (String cls : value.split(SEPARATORS_REGEX)) {
        classes.add(cls);
      }
    }
    else if (name.equals(PACKAGE_LIST) || name.equals(PACKAGE_LIST_OLD)) {
      for (String pkg : value.split(SEPARATORS_REGEX)) {
        packages.add(pkg);
      }
    }
    else if (name.equals(RECURSE_INTO_PKGS)) {
      // Any value other than "true", ignoring case, turns recursion off, and if several servlets
      // set it, the last one read wins.
      recurseIntoPkgs = Boolean.parseBoolean(value);
    }
  }


  /**
   * Returns the list of REST classes defined with the ServletContainer
   * 
   * @return the list (possibly empty) of REST classes
   */
  public Collection<String> getRESTClasses() {
    return classes;
  }


  /**
   * Returns the list of REST packages defined with the ServletContainer
   * 
   * @return the list (possibly empty) of REST packages
   */
  public Collection<String> getRESTPackages() {
    return packages;
  }


  /**
   * Returns whether the packages search should recurse into subpackages of the listed packages
   * 
   * @return {@code false} when subpackages will not be scanned
   */
  public boolean isRecurseIntoPkgs() {
    return recurseIntoPkgs;
  }
}
