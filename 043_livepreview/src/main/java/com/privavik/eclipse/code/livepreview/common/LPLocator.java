/*
 * Points at a place in a file: the resource, the kind of locator and a path whose segments
 * getParent trims one at a time. Locators sort by resource, then type, then path.
 */
package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class LPLocator implements Comparable<LPLocator> {

  private IFile resource;
  private LPLocatorType type;
  private IPath path;

  public final IFile getResource() {
    return resource;
  }

  public final void setResource(IFile resource) {
    this.resource = resource;
  }

  public final LPLocatorType getType() {
    return type;
  }

  public final void setType(LPLocatorType type) {
    this.type = type;
  }

  public final IPath getPath() {
    return path;
  }

  public final void setPath(IPath path) {
    this.path = path;
  }

  @Override
  public int compareTo(LPLocator o) {
    if (this == o) {
      return 0;
    }
    // Each field goes through CompareUtil.nullSafeCompare, and the first non-zero result decides.
    int compare = CompareUtil.nullSafeCompare(resource, o.getResource());
    if (compare != 0) {
      return compare;
    }
    compare = CompareUtil.nullSafeCompare(type, o.getType());
    if (compare != 0) {
      return compare;
    }
    return CompareUtil.nullSafeCompare(path, o.getPath());
  }

  public LPLocator getParent() {
    // A one-segment path has no parent; otherwise the parent keeps resource and type and drops the
    // last segment, so html/body/div gives html/body.
    if (path.segmentCount() == 1) {
      return null;
    }
    
    LPLocator parent = new LPLocator();
    parent.setPath(path.removeLastSegments(1));
    parent.setResource(resource);
    parent.setType(type);
    return parent;
  }
  
  public String toString() {
      return "["+type+": "+path+"]";
  }
}
