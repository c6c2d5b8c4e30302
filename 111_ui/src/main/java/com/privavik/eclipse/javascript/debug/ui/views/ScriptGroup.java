/*
 * Node of a script tree keyed by a URL segment, holding scripts and child groups. pack collapses
 * chains of single-child groups, and the group's identity, order and label all come from the
 * segment alone.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import java.util.ArrayList;
import java.util.List;

/**
 * ScriptGroup that stores scripts and child groups of scripts in a non-value
 * tree.
 */
public class ScriptGroup implements Comparable<ScriptGroup> {

  private String urlSegment;
  private List<ScriptGroup> childGroups;
  private List<ScriptWrapper> scripts;

  public ScriptGroup(String urlSegment) {
    childGroups = new ArrayList<ScriptGroup>();
    scripts = new ArrayList<ScriptWrapper>();
    // A null segment is rejected, so compareTo and toString can rely on it.
    if (urlSegment == null) {
      throw new IllegalArgumentException("urlSegment can't be null");
    }
    this.urlSegment = urlSegment;
  }

  public String getUrlSegment() {
    return urlSegment;
  }
  
  public void addScript(ScriptWrapper script) {
    scripts.add(script);
  }

  public void addChildGroup(ScriptGroup group) {
    childGroups.add(group);
  }

  /**
   * Returns the live lists, so callers that add to them change this group.
   */
  public List<ScriptGroup> getChildGroups() {
    return childGroups;
  }

  public List<ScriptWrapper> getScripts() {
    return scripts;
  }

  public String toString() {
    return urlSegment;
  }

  public int compareTo(ScriptGroup o) {
    return urlSegment.compareTo(o.urlSegment);
  }

  public boolean hasChildren() {
    if (scripts.isEmpty() && childGroups.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Merge single-child folders.
   */
  public void pack() {
    // While a group has exactly one child group and no scripts, it takes over that child's segment
    // and lists: 'a' over 'b' over 'c' with scripts becomes one group 'a/b/c'. The lists are then
    // shared with the absorbed child.
    while (childGroups.size() == 1 && scripts.isEmpty()) {
      ScriptGroup childGroup = childGroups.get(0);
      urlSegment += "/" + childGroup.urlSegment;
      childGroups = childGroup.childGroups;
      scripts = childGroup.scripts;
    }
    for (ScriptGroup scriptGroup : childGroups) {
      scriptGroup.pack();
    }
  }

  /**
   * Equality and hash use urlSegment only, so two groups with the same segment are equal whatever
   * they contain.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((urlSegment == null) ? 0 : urlSegment.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ScriptGroup other = (ScriptGroup) obj;
    if (urlSegment == null) {
      if (other.urlSegment != null)
        return false;
    } else if (!urlSegment.equals(other.urlSegment))
      return false;
    return true;
  }
}
