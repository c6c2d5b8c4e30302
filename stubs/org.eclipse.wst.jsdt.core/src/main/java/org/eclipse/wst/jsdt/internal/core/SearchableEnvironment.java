// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the name environment of a search.
package org.eclipse.wst.jsdt.internal.core;

public class SearchableEnvironment {
}
