// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.application.internal.operations;

import org.eclipse.wst.common.componentcore.internal.operation.RemoveReferenceDataModelProvider;

/** Removes module references from an EAR component. */
public class RemoveComponentFromEnterpriseApplicationDataModelProvider extends RemoveReferenceDataModelProvider {
}
