// Stand-in for the Data Tools database definition (org.eclipse.datatools.connectivity.sqm.core, not on Maven Central):
// only the members the parts call. One database product and version that the SQL tools know.
package org.eclipse.datatools.connectivity.sqm.core.definition;

public class DatabaseDefinition {

	private final String product;
	private final String version;

	public DatabaseDefinition(String product, String version) {
		this.product = product;
		this.version = version;
	}

	public String getProduct() {
		return product;
	}

	public String getVersion() {
		return version;
	}
}
