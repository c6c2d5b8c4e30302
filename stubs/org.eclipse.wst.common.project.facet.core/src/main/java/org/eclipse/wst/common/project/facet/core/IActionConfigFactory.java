// Stand-in for WTP's facet action config factory (outside code that no registry serves): only the members the parts call.
// Named by a facet version's action (<config-factory class="..."/>): makes the configuration object the action's delegate gets.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.runtime.CoreException;

public interface IActionConfigFactory {
	Object create() throws CoreException;
}
