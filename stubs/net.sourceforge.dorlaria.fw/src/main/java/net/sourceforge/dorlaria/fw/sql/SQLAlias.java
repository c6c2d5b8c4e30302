// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a named connection held as a bean.
package net.sourceforge.dorlaria.fw.sql;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.id.UidIdentifier;
import net.sourceforge.dorlaria.fw.persist.ValidationException;

public class SQLAlias implements ISQLAlias, java.io.Serializable {
	private IIdentifier _id;
	private String _name = "";
	private IIdentifier _driverId;
	private String _url = "";
	private String _userName = "";
	private String _password = "";
	private boolean _activate;
	private transient PropertyChangeSupport _changes;

	public SQLAlias() {
		this(new UidIdentifier());
	}

	public SQLAlias(IIdentifier id) {
		_id = id;
	}

	public IIdentifier getIdentifier() { return _id; }
	public void setIdentifier(IIdentifier id) { _id = id; }
	public String getName() { return _name; }
	public void setName(String name) throws ValidationException {
		if (name == null || name.trim().length() == 0) throw new ValidationException("The name is empty");
		String old = _name;
		_name = name.trim();
		fire("name", old, _name);
	}
	public IIdentifier getDriverIdentifier() { return _driverId; }
	public void setDriverIdentifier(IIdentifier driverId) throws ValidationException {
		if (driverId == null) throw new ValidationException("No driver");
		IIdentifier old = _driverId;
		_driverId = driverId;
		fire("driverIdentifier", old, driverId);
	}
	public String getUrl() { return _url; }
	public void setUrl(String url) throws ValidationException {
		if (url == null || url.trim().length() == 0) throw new ValidationException("The URL is empty");
		String old = _url;
		_url = url.trim();
		fire("url", old, _url);
	}
	public String getUserName() { return _userName; }
	public void setUserName(String userName) {
		String old = _userName;
		_userName = userName == null ? "" : userName;
		fire("userName", old, _userName);
	}
	public String getPassword() { return _password; }
	public void setPassword(String password) throws ValidationException {
		String old = _password;
		_password = password == null ? "" : password;
		fire("password", old, _password);
	}
	public boolean getActivate() { return _activate; }
	public void setActivate(boolean activate) {
		boolean old = _activate;
		_activate = activate;
		fire("activate", Boolean.valueOf(old), Boolean.valueOf(activate));
	}
	public synchronized void assignFrom(ISQLAlias rhs) throws ValidationException {
		setName(rhs.getName());
		setDriverIdentifier(rhs.getDriverIdentifier());
		setUrl(rhs.getUrl());
		setUserName(rhs.getUserName());
		setPassword(rhs.getPassword());
		setActivate(rhs.getActivate());
	}
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (_changes == null) _changes = new PropertyChangeSupport(this);
		_changes.addPropertyChangeListener(listener);
	}
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (_changes != null) _changes.removePropertyChangeListener(listener);
	}
	private void fire(String property, Object oldValue, Object newValue) {
		if (_changes != null) _changes.firePropertyChange(property, oldValue, newValue);
	}

	public String toString() {
		return _name;
	}
}
