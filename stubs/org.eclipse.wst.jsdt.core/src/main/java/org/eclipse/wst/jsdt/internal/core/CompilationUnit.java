// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a script file of the model, with the owner of its working copy.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.WorkingCopyOwner;

public abstract class CompilationUnit implements org.eclipse.wst.jsdt.core.IJavaScriptUnit {

	public WorkingCopyOwner owner;
}
