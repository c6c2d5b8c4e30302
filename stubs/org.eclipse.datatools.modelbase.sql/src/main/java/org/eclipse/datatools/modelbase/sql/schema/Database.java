// Stand-in for the Data Tools SQL model (org.eclipse.datatools.modelbase.sql, not on Maven Central): only the members the parts
// call. A database: its name, vendor and version.
package org.eclipse.datatools.modelbase.sql.schema;

public class Database {

	private String name;
	private String vendor;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
