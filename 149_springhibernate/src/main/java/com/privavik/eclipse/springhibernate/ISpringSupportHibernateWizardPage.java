package com.privavik.eclipse.springhibernate;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The wizard page that the Spring support hands to the Hibernate and JPA wizards: where the
 * session factory (or JPA entity manager factory) bean goes in the project's Spring configuration.
 */
public interface ISpringSupportHibernateWizardPage extends IWizardPage {

	/** Whether a session factory bean is to be created in the chosen Spring config file. */
	boolean createSessionFactory();

	/** The chosen Spring config file. */
	String getConfigFile();

	/** True for Hibernate, false for JPA. */
	boolean isHibernateMode();

	void setHibernateAnnotationSupport(boolean hibernateAnnotationSupported);

	/** Whether the session factory is to read Hibernate annotations. */
	boolean enableHibAnnot();
}
