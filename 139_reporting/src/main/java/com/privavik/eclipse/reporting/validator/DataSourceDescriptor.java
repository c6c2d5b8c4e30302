/*
 * Holds a snapshot of a report data source's settings, read once from an OdaDataSourceHandle and
 * then changeable through setters. String getters return an empty string instead of null. getJars
 * returns its array as stored, which stays null until setJars is called.
 */
package com.privavik.eclipse.reporting.validator;

import org.eclipse.birt.report.model.api.OdaDataSourceHandle;

public class DataSourceDescriptor {

	private String name, link, meDriver, driverClass, url, user, password;
	private long id;
	private String[] jars;

	
	/**
	 * Reads the ID, the name, the name of the element it extends (kept as link), and the ODA
	 * driver, URL, user and password properties. Later changes to the handle are not reflected
	 * here.
	 */
	public DataSourceDescriptor( OdaDataSourceHandle odaDataSource ) {
		id = odaDataSource.getID();
		name = odaDataSource.getName();
		link = odaDataSource.getElement().getExtendsName();

		meDriver = odaDataSource.getStringProperty( "meDriver" );
		driverClass = odaDataSource.getStringProperty( "odaDriverClass" );
		url = odaDataSource.getStringProperty( "odaURL" );
		user = odaDataSource.getStringProperty( "odaUser" );
		password = odaDataSource.getStringProperty( "odaPassword" );
	}

	public String getLink() {
		return getSafeString( link );
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDriverClass() {
		return getSafeString( driverClass );
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getMeDriver() {
		return getSafeString( meDriver );
	}

	public void setMeDriver(String meDriver) {
		this.meDriver = meDriver;
	}

	public String getPassword() {
		return getSafeString( password );
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return getSafeString( url );
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return getSafeString( user );
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String[] getJars() {
		return jars;
	}

	public void setJars(String[] jars) {
		this.jars = jars;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId( long id ) {
		this.id = id;
	}
		
	public String getName() {
		return getSafeString( name );
	}
	
	public void setName( String name ) {
		this.name = name;
	}

	/**
	 * A descriptor counts as linked whenever link is non-null, even if it is an empty string.
	 */
	public boolean isLink() {
		if ( link != null ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the part of the link before its first dot, so "lib1.conn" gives "lib1"; an unlinked
	 * descriptor gives an empty string.
	 */
	public String getLinkNamespace() {
		if ( !isLink() ) {
			return ""; //$NON-NLS-1$
		}
		
		return link.substring( 0, link.indexOf( "." ) ); //$NON-NLS-1$
	}
	
	private String getSafeString( String original ) {
		return original == null ? "" : original; //$NON-NLS-1$
	}

}
