package com.privavik.eclipse.struts2.wizard;

/**
 * An &lt;include file="..."/&gt; tag. The included file is a workspace file, a URL, or null when
 * the include could not be resolved.
 */
public class Struts2Include extends Struts2Element {

  private final Object includeFile;
  private boolean wildCardInclude;

  public Struts2Include(Object includeFile) {
    this.includeFile = includeFile;
  }

  public Object getIncludeFile() {
    return includeFile;
  }

  public boolean isWildCardInclude() {
    return wildCardInclude;
  }

  public void setWildCardInclude(boolean wildCardInclude) {
    this.wildCardInclude = wildCardInclude;
  }

  @Override
  public Struts2Include clone() {
    return (Struts2Include) super.clone();
  }
}
