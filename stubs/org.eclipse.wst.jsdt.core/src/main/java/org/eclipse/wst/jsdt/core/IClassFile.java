// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a compiled library file of the model.
package org.eclipse.wst.jsdt.core;

public interface IClassFile extends ITypeRoot {
}
