// Stand-in for WTP's data model framework (outside code that no registry serves): the project creation property names.
package org.eclipse.wst.common.frameworks.internal.operations;

public interface IProjectCreationPropertiesNew {
	String PROJECT = "IProjectCreationPropertiesNew.PROJECT";
	String PROJECT_NAME = "IProjectCreationPropertiesNew.PROJECT_NAME";
	String PROJECT_LOCATION = "IProjectCreationPropertiesNew.PROJECT_LOCATION";
	String USE_DEFAULT_LOCATION = "IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION";
	String DEFAULT_LOCATION = "IProjectCreationPropertiesNew.DEFAULT_LOCATION";
	String PROJECT_DESCRIPTION = "IProjectCreationPropertiesNew.PROJECT_DESCRIPTION";
	String PROJECT_NATURES = "IProjectCreationPropertiesNew.PROJECT_NATURES";
}
