// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry
// serves: an element with source text, used here only as a type.
package org.eclipse.wst.jsdt.core;

public interface ISourceReference {
}
