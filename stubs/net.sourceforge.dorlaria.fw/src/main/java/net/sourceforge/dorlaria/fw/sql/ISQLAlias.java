// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a named connection (driver, URL, user).
package net.sourceforge.dorlaria.fw.sql;

import net.sourceforge.dorlaria.fw.id.IHasIdentifier;
import java.beans.PropertyChangeListener;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.persist.ValidationException;

public interface ISQLAlias extends IHasIdentifier {
	String getName();

	IIdentifier getDriverIdentifier();

	String getUrl();

	String getUserName();

	String getPassword();
	void setName(String name) throws ValidationException;
	void setDriverIdentifier(IIdentifier driverId) throws ValidationException;
	void setUrl(String url) throws ValidationException;
	void setUserName(String userName);
	void setPassword(String password) throws ValidationException;
	/** Whether a connection is opened for this alias when the client starts. */
	boolean getActivate();
	void setActivate(boolean activate);
	/** Copies every value of rhs into this alias (the identifier stays). */
	void assignFrom(ISQLAlias rhs) throws ValidationException;
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
}
