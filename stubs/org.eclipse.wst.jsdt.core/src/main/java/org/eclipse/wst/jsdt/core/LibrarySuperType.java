// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the common super type of a library's types.
package org.eclipse.wst.jsdt.core;

public class LibrarySuperType {
}
