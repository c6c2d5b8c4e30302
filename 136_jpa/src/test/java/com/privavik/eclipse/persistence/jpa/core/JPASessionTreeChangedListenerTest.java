package com.privavik.eclipse.persistence.jpa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModelChangedListener.SessionChangeEvent;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sourceforge.dorlaria.fw.sql.SQLDriver;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.junit.Test;

/**
 * The JPA plug-in keeps the DTP profile named "ME_" + the SQL Explorer profile in step with that profile's sessions
 * (JPACore.start registers the listener on the session tree model), on the local PostgreSQL.
 */
public class JPASessionTreeChangedListenerTest {

	/** A DTP profile that records what it is asked to do. */
	static class RecordingProfile implements IConnectionProfile {
		final String name;
		final List<String> calls = new ArrayList<String>();
		Properties base = new Properties();

		RecordingProfile(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Properties getBaseProperties() {
			Properties copy = new Properties();
			copy.putAll(base);
			return copy;
		}

		public void setBaseProperties(Properties properties) {
			base = properties;
		}

		public void setProperties(String type, Properties properties) {
		}

		public void connect(IJobChangeListener listener) {
			calls.add("connect as " + base.getProperty("org.eclipse.datatools.connectivity.db.username"));
		}

		public void disconnect() {
			calls.add("disconnect");
		}
	}

	@Test
	public void mirroredProfileConnectsWithTheSessionUserAndFollowsReconnectAndClose() throws Exception {
		RecordingProfile dtp = new RecordingProfile("ME_JpaMirror");
		dtp.base.setProperty("org.eclipse.datatools.connectivity.db.username", "someone-else");
		ProfileManager.getInstance().addProfile(dtp);
		SessionTreeModel model = TestDatabases.plugin().getSessionTreeModel();
		JPASessionTreeChangedListener listener = new JPASessionTreeChangedListener();
		model.addListener(listener);
		try {
			SQLDriver driver = TestDatabases.driver("org.postgresql.Driver");
			ConnectionProfile profile = TestDatabases.profile("JpaMirror", driver, TestDatabases.POSTGRESQL_URL);
			SessionTreeNode session = TestDatabases.open(profile, driver);
			assertEquals("[connect as sqlexplorer]", dtp.calls.toString());

			session.setSQLConnection(TestDatabases.driverManager().getConnection(driver, profile, profile.getUserName(),
					profile.getPassword()));
			assertEquals("[connect as sqlexplorer, disconnect, connect as sqlexplorer]", dtp.calls.toString());

			session.close();
			assertEquals("disconnect", dtp.calls.get(dtp.calls.size() - 1));
			assertEquals(4, dtp.calls.size());
		} finally {
			model.removeListener(listener);
		}
	}

	@Test
	public void sessionWithoutMirroredProfileIsLeftAlone() throws Exception {
		RecordingProfile other = new RecordingProfile("ME_JpaOther");
		ProfileManager.getInstance().addProfile(other);
		SQLDriver driver = TestDatabases.driver("org.postgresql.Driver");
		ConnectionProfile profile = TestDatabases.profile("JpaNoMirror", driver, TestDatabases.POSTGRESQL_URL);
		SessionTreeNode session = TestDatabases.open(profile, driver);
		try {
			// Called directly: the session tree model would swallow a failure.
			new JPASessionTreeChangedListener().modelChanged(session, SessionChangeEvent.OPENED);
			new JPASessionTreeChangedListener().modelChanged(session, SessionChangeEvent.CHANGED);
			assertTrue("another session's DTP profile is not touched", other.calls.isEmpty());
		} finally {
			session.close();
		}
	}
}
