// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): finds the participant of an id for a flattening run.
package org.eclipse.wst.common.componentcore.internal.flat;

import java.util.Properties;

public interface IFlattenParticipantProvider {

	IFlattenParticipant findParticipant(String id, Properties properties);
}
