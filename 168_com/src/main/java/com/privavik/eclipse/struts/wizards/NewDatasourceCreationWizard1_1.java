/*
 * Fixes the data source wizard at struts version 1 in both the create and edit constructors,
 * calling initWebProject only after the version is set.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

public class NewDatasourceCreationWizard1_1 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_1() {
		super();
		setStrutsVersion(1);
		initWebProject();
	}

	public NewDatasourceCreationWizard1_1(DataSourceConfig theDataSourceConfig, int srcOffset, int length) {
		super(theDataSourceConfig, srcOffset, length);
		setStrutsVersion(1);
		initWebProject();
	}
	
}
