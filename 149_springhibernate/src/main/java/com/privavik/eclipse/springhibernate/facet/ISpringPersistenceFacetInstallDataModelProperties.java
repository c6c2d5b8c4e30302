/*
 * Property keys for the Spring persistence facet install data model. The install page binds its
 * controls to these keys, writes its two master checkbox states under them and lists some of them
 * for validation.
 */
package com.privavik.eclipse.springhibernate.facet;

/**
 * Implementing classes such as the install page can use the keys unqualified.
 */
public interface ISpringPersistenceFacetInstallDataModelProperties {
	String ADD_SPRING_JPA_SUPPORT = "ISpringPersistenceFacetInstallDataModelProperties.ADD_SPRING_JPA_SUPPORT";
	String SPRING_CONFIG = "ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG";
	String SESSION_FACTORY = "ISpringPersistenceFacetInstallDataModelProperties.SESSION_FACTORY";
	String CREATE_REF = "ISpringPersistenceFacetInstallDataModelProperties.CREATE_REF";
	String ENABLE_ANNOT = "ISpringPersistenceFacetInstallDataModelProperties.ENABLE_ANNOT";
	String ANNOTATION_DRIVEN = "ISpringPersistenceFacetInstallDataModelProperties.ANNOTATION_DRIVEN";
	String TRANSACTION_MANAGER = "ISpringPersistenceFacetInstallDataModelProperties.TRANSACTION_MANAGER";
}
