// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// a builder input on a connection profile and a starting statement.
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLBuilderConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLStatementInfo;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class SQLBuilderEditorInput implements ISQLBuilderEditorInput {

	private final IConnectionProfile profile;
	private final SQLStatementInfo statementInfo;
	private SQLBuilderConnectionInfo connectionInfo;

	public SQLBuilderEditorInput(IConnectionProfile profile, SQLStatementInfo statementInfo, Object omitSchemaInfo) {
		this.profile = profile;
		this.statementInfo = statementInfo;
		this.connectionInfo = new SQLBuilderConnectionInfo(profile);
	}

	public IConnectionProfile getConnectionProfile() {
		return profile;
	}

	public SQLStatementInfo getSQLStatementInfo() {
		return statementInfo;
	}

	public String getSQL() {
		return statementInfo == null ? null : statementInfo.getSQLText();
	}

	public SQLBuilderConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(SQLBuilderConnectionInfo info) {
		connectionInfo = info;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return profile == null ? "SQL" : profile.getName(); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
