// Stand-in for WTP's Java component frameworks (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.internal.modulecore;

/** A component whose classpath entries are deployed with it. */
public interface IClasspathDependencyProvider {
}
