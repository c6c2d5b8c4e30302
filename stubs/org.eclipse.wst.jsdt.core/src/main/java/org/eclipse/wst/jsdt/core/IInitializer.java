// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: an initializer block of a type.
package org.eclipse.wst.jsdt.core;

public interface IInitializer extends IMember {
}
