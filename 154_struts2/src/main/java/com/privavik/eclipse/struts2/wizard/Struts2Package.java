package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.struts2.model.Struts2Project;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * A &lt;package name="..." namespace="..." extends="..."&gt; tag with its actions, interceptors
 * and result types.
 */
public class Struts2Package extends Struts2Element {

  private String namespace;
  private String extendsPkg;
  private boolean isAbstract;
  private final List<Struts2Action> actions = new ArrayList<Struts2Action>();
  private final List<Struts2Interceptor> interceptors = new ArrayList<Struts2Interceptor>();
  private final List<Struts2InterceptorStack> interceptorStacks = new ArrayList<Struts2InterceptorStack>();
  private final Set<String> resultTypes = new LinkedHashSet<String>();
  private String defaultResultType;

  public static Struts2Package fromXML(Element pkgElement) {
    Struts2Package pkg = new Struts2Package();
    pkg.setElement(pkgElement);
    pkg.setName(Struts2Tags.getAttrValue(pkgElement, "name"));
    // A package without the attribute is in the default namespace, "".
    pkg.namespace = Struts2Tags.getAttrValue(pkgElement, "namespace");
    pkg.extendsPkg = Struts2Tags.getAttrValue(pkgElement, "extends");
    pkg.isAbstract = "true".equals(Struts2Tags.getAttrValue(pkgElement, "abstract"));
    return pkg;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  /** The comma-separated names of the packages this one extends. */
  public String getExtendsPkg() {
    return extendsPkg;
  }

  public void setExtendsPkg(String extendsPkg) {
    this.extendsPkg = extendsPkg;
  }

  public boolean isAbstract() {
    return isAbstract;
  }

  public List<Struts2Action> getActions() {
    return actions;
  }

  public void addAction(Struts2Action action) {
    action.setPackageName(getName());
    actions.add(action);
  }

  public void removeAction(Struts2Action action) {
    actions.remove(action);
  }

  public Set<String> getActionNames() {
    Set<String> names = new HashSet<String>();
    for (Struts2Action action : actions)
      names.add(action.getName());
    return names;
  }

  /**
   * The action with that name. Without exactMatch a wildcard action name ("edit*") also matches,
   * an exact name being preferred.
   */
  public Struts2Action getAction(String name, boolean exactMatch) {
    for (Struts2Action action : actions) {
      if (action.getName() != null && action.getName().equals(name))
        return action;
    }
    if (!exactMatch && name != null) {
      for (Struts2Action action : actions) {
        String pattern = action.getName();
        if (pattern != null && pattern.indexOf('*') != -1
            && Pattern.matches(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), name))
          return action;
      }
    }
    return null;
  }

  public void addInterceptor(Struts2Interceptor interceptor) {
    interceptors.add(interceptor);
  }

  public List<Struts2Interceptor> getInterceptors() {
    return interceptors;
  }

  public void addInterceptorStack(Struts2InterceptorStack stack) {
    interceptorStacks.add(stack);
  }

  public List<Struts2InterceptorStack> getInterceptorStacks() {
    return interceptorStacks;
  }

  /** Records a &lt;result-type name="..." default="true"?&gt; tag. */
  public void addResultType(Element resultType) {
    String name = Struts2Tags.getAttrValue(resultType, "name");
    resultTypes.add(name);
    if ("true".equals(Struts2Tags.getAttrValue(resultType, "default")))
      defaultResultType = name;
  }

  /** The result types of this package and of every package it extends. */
  public Set<String> getAllResultTypes(Struts2Project project) {
    Set<String> all = new LinkedHashSet<String>();
    collectResultTypes(project, all, new HashSet<String>());
    return all;
  }

  private void collectResultTypes(Struts2Project project, Set<String> all, Set<String> visited) {
    if (!visited.add(getName()))
      return;
    all.addAll(resultTypes);
    for (Struts2Package parent : getParents(project))
      parent.collectResultTypes(project, all, visited);
  }

  /** This package's default result type, else the first one found up its extends chain. */
  public String getDefaultResultType(Struts2Project project, String packageName) {
    return findDefaultResultType(project, new HashSet<String>());
  }

  private String findDefaultResultType(Struts2Project project, Set<String> visited) {
    if (!visited.add(getName()))
      return null;
    if (defaultResultType != null)
      return defaultResultType;
    for (Struts2Package parent : getParents(project)) {
      String type = parent.findDefaultResultType(project, visited);
      if (type != null)
        return type;
    }
    return null;
  }

  private List<Struts2Package> getParents(Struts2Project project) {
    List<Struts2Package> parents = new ArrayList<Struts2Package>();
    if (extendsPkg == null || project == null)
      return parents;
    for (String parentName : extendsPkg.split(",")) {
      Struts2Package parent = project.getPackage(parentName.trim());
      if (parent != null)
        parents.add(parent);
    }
    return parents;
  }

  @Override
  public Struts2Package clone() {
    return (Struts2Package) super.clone();
  }
}
