// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): a file of a module laid out for publishing.
package org.eclipse.wst.common.componentcore.internal.flat;

public interface IFlatFile extends IFlatResource {
}
