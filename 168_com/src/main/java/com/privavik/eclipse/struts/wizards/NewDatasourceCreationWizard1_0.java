/*
 * Fixes the data source wizard at struts version 0 in both the create and edit constructors,
 * calling initWebProject only after the version is set.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

public class NewDatasourceCreationWizard1_0 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_0() {
		super();
		setStrutsVersion(0);
		initWebProject();		
	}

	public NewDatasourceCreationWizard1_0(DataSourceConfig theDataSourceConfig, int srcOffset, int length) {
		super(theDataSourceConfig, srcOffset, length);
		setStrutsVersion(0);
		initWebProject();
		
	}
	
}
