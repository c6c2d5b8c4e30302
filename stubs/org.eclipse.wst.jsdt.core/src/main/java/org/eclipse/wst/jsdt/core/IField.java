// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a field or variable.
package org.eclipse.wst.jsdt.core;

public interface IField extends IMember {
}
