// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: looks up types and script files by name.
package org.eclipse.wst.jsdt.internal.core;

public class NameLookup {
}
