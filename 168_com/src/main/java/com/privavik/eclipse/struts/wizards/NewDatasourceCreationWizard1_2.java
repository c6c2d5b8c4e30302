/*
 * Fixes the data source wizard at struts version 2 in both the create and edit constructors,
 * calling initWebProject only after the version is set.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

public class NewDatasourceCreationWizard1_2 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_2() {
		super();
		setStrutsVersion(2);
		initWebProject();
	}

	public NewDatasourceCreationWizard1_2(DataSourceConfig theDataSourceConfig, int srcOffset, int length) {
		super(theDataSourceConfig, srcOffset, length);
		setStrutsVersion(2);
		initWebProject();
	}
	
}
