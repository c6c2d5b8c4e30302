/*
 * Keeps connectivity profiles in step with SQL explorer sessions: opening a session connects the
 * matching profile, closing disconnects it, and a change reconnects it. Events whose session has
 * no matching profile are ignored.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.sqlexplorer.dtp.MEConnectionFactory;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModelChangedListener;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.util.Properties;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class JPASessionTreeChangedListener implements
		SessionTreeModelChangedListener {

	public void modelChanged(SessionTreeNode newNode,
			SessionChangeEvent event) {
		IConnectionProfile meProfile = newNode.getProfile();
		org.eclipse.datatools.connectivity.IConnectionProfile profile = MEConnectionFactory
				.getConnectionProfile(meProfile);
		if (profile != null) {
			switch (event) {
			case OPENED:
				connect(profile, meProfile);
				break;
			case CLOSED:
				profile.disconnect();
				break;
			// Disconnecting before connecting makes the profile pick up the session's current user
			// name.
			case CHANGED:
				profile.disconnect();
				connect(profile, meProfile);
				break;
			default:
				break;
			}
		}
	}

	private void connect(org.eclipse.datatools.connectivity.IConnectionProfile profile,
			IConnectionProfile meProfile) {
		// The session profile's user name is written into the base properties under the
		// connectivity username key before connecting; the JobChangeAdapter ignores the connection
		// job's events.
		Properties properties = profile.getBaseProperties();
		properties.setProperty(
				"org.eclipse.datatools.connectivity.db.username",
				meProfile.getUserName());
		profile.setBaseProperties(properties);
		profile.connect(new JobChangeAdapter());
	}

}
