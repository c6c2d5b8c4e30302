package com.privavik.eclipse.struts2.wizard;

/** A page that results of the configuration lead to: its file name and its location. */
public class Struts2WebResource extends Struts2Element {

  private String path;

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
