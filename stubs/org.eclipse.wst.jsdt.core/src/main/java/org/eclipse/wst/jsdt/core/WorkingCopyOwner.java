// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the owner of working copies of script files.
package org.eclipse.wst.jsdt.core;

public abstract class WorkingCopyOwner {
}
