// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): the flattened (publish-ready) form of a module; here only the task model that participants are handed.
package org.eclipse.wst.common.componentcore.internal.flat;

import java.util.HashMap;

public class FlatVirtualComponent {

	/** Options of one flattening run, by name. */
	public static class FlatComponentTaskModel extends HashMap<Object, Object> {
		private static final long serialVersionUID = 1L;
	}
}
