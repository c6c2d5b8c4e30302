package com.privavik.eclipse.struts2.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration file as the flow diagram shows it: the &lt;struts&gt; tag (getElement) with
 * its packages, includes and the pages its results lead to.
 */
public class Struts2ModelRoot extends Struts2Element {

  private final List<Struts2Package> packages = new ArrayList<Struts2Package>();
  private final List<Struts2Include> includes = new ArrayList<Struts2Include>();
  private final List<Struts2WebResource> webResources = new ArrayList<Struts2WebResource>();

  public List<Struts2Package> getPackages() {
    return packages;
  }

  public void addPackage(Struts2Package pkg) {
    packages.add(pkg);
  }

  public void removePackage(Struts2Package pkg) {
    packages.remove(pkg);
  }

  public List<Struts2Include> getIncludes() {
    return includes;
  }

  public void addInclude(Struts2Include include) {
    includes.add(include);
  }

  public void removeInclude(Struts2Include include) {
    includes.remove(include);
  }

  public List<Struts2WebResource> getWebResources() {
    return webResources;
  }

  /** Adds a package, include or page to the list of its kind. */
  public void addChild(Object child) {
    if (child instanceof Struts2Package)
      addPackage((Struts2Package) child);
    else if (child instanceof Struts2Include)
      addInclude((Struts2Include) child);
    else if (child instanceof Struts2WebResource)
      webResources.add((Struts2WebResource) child);
  }

  /** Removes a package, include or page from the list of its kind. */
  public void removeChild(Object child) {
    if (child instanceof Struts2Package)
      removePackage((Struts2Package) child);
    else if (child instanceof Struts2Include)
      removeInclude((Struts2Include) child);
    else
      webResources.remove(child);
  }
}
