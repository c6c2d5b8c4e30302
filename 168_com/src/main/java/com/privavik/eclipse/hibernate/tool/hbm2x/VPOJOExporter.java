package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.tool.hbm2x.POJOExporter;
import org.hibernate.tool.hbm2x.TemplateHelper;

/**
 * The POJO exporter the product's generators extend: Hibernate Tools' POJO exporter that keeps the
 * declaration names of the classes it exported and takes the EJB3 (annotations) and JDK 5
 * (generics) switches as setters, handing them to the templates as the "ejb3" and "jdk5" settings.
 * Its templates are found through this plug-in's class loader, which sees the plug-in's own
 * templates (pojo/ConcretePojo, dao/IBaseHibernateDAO, dao/BaseHibernateDAO) beside Hibernate
 * Tools' ones.
 */
public class VPOJOExporter extends POJOExporter {

	/** declaration names of the exported classes, in export order */
	protected List classList = new ArrayList();

	/** generate EJB3 annotations */
	protected boolean ejb3;

	public void setEjb3(boolean ejb3) {
		this.ejb3 = ejb3;
		getProperties().setProperty("ejb3", String.valueOf(ejb3)); //$NON-NLS-1$
	}

	public void setJdk5(boolean jdk5) {
		getProperties().setProperty("jdk5", String.valueOf(jdk5)); //$NON-NLS-1$
	}

	protected void setupTemplates() {
		// The helper looks templates up through its own class's loader.
		setTemplateHelper(new TemplateHelper() {
		});
		super.setupTemplates();
	}
}
