package com.privavik.eclipse.persistence.jpa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.springhibernate.facet.ISpringPersistenceFacetInstallDataModelProperties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

/**
 * The JPA facet install settings with Spring JPA support: the bean ids it proposes, and that it refuses empty ids only while
 * Spring JPA support is on.
 */
public class MeJpaFacetInstallDataModelProviderTest implements ISpringPersistenceFacetInstallDataModelProperties {

	@Test
	public void beanIdsAreRequiredOnlyWithSpringJpaSupport() {
		IDataModel model = DataModelFactory.createDataModel(new MeJpaFacetInstallDataModelProvider());
		assertTrue(model.getBooleanProperty(ADD_SPRING_JPA_SUPPORT));
		assertEquals("entityManagerFactory", model.getStringProperty(SESSION_FACTORY));
		assertEquals("transactionManager", model.getStringProperty(TRANSACTION_MANAGER));
		assertTrue(model.validate().isOK());

		model.setStringProperty(SESSION_FACTORY, "");
		model.setStringProperty(TRANSACTION_MANAGER, "");
		assertEquals(IStatus.ERROR, model.validateProperty(SESSION_FACTORY).getSeverity());
		assertEquals(Messages.MeJpaFacetInstallDataModelProvider_message_SessionFactory_id_is_empty,
				model.validateProperty(SESSION_FACTORY).getMessage());
		assertEquals(Messages.MeJpaFacetInstallDataModelProvider_message_TransactionManager_id_is_empty,
				model.validateProperty(TRANSACTION_MANAGER).getMessage());

		model.setBooleanProperty(ADD_SPRING_JPA_SUPPORT, false);
		assertTrue(model.validateProperty(SESSION_FACTORY).isOK());
		assertTrue(model.validateProperty(TRANSACTION_MANAGER).isOK());
	}
}
