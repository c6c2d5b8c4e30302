/*
 * Supplies the live preview flatten participant only for the "JEESingleRootParticipant" id and
 * only when the "exportParticipants" property is not true. The deployMode property, or null when
 * props is null, is passed on to the participant.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import java.util.Properties;

import org.eclipse.wst.common.componentcore.internal.flat.IFlattenParticipant;
import org.eclipse.wst.common.componentcore.internal.flat.IFlattenParticipantProvider;

public class LivepreviewFlattenParticipantProvider implements
		IFlattenParticipantProvider {

	public LivepreviewFlattenParticipantProvider() {
	}

	public IFlattenParticipant findParticipant(String id, Properties props) {
		// The value stored under "exportParticipants" must be a Boolean; any other type fails the
		// cast.
		if(props != null && props.get("exportParticipants") != null
				&& (Boolean) props.get("exportParticipants")) {
			return null;
		}
		
		String deployMode = null;
		if(props != null) {
			deployMode = props.getProperty("deployMode");
		}
		
		if ("JEESingleRootParticipant".equals(id)) {
			return new LivepreviewFlattenParticipant(ServerPublishListener
					.getInstance(), deployMode);
		} else {
			return null;
		}
	}

}
