/*
 * The kinds of position an LPLocator's type field can name.
 */
package com.privavik.eclipse.code.livepreview.common;

public enum LPLocatorType {
  FileLocation, HTMLDomPath, CSSSelAttr;

}
