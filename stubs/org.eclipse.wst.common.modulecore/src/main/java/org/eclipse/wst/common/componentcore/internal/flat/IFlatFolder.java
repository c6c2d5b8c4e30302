// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): a folder of a module laid out for publishing.
package org.eclipse.wst.common.componentcore.internal.flat;

public interface IFlatFolder extends IFlatResource {

	IFlatResource[] members();
}
