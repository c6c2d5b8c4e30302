/*
 * Generates a base DAO class from Velocity templates, and its interface too when no existing
 * interface type is supplied. The package, class name and target files come from the one page that
 * addPages adds. addPages must therefore run before performFinish or getBasicDAOBaseClass, since
 * both read that page. When an existing interface is given, no interface file is written and the
 * class template instead receives an import declaration for that type.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.util.HashMap;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewHibernateBasicDAOWizard extends NewHibernateWizard {

	private NewHibernateBasicDAOWizardPage daoPage;
	/**
	 * Caller-supplied interface type; when null, performFinish writes a new IBaseHibernateDAO file
	 * in the same package folder as the class.
	 */
	private IType existingBasicDAOIF;
	
	public NewHibernateBasicDAOWizard(HibernateProject theHibernateProject, IType existingBasicDAOIF) {
		super(theHibernateProject);
		this.existingBasicDAOIF = existingBasicDAOIF;
		
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewHibernateBasicDAOWizard_dialog_title_basic_dao_base_class);
	}
	
	public void addPages() {
		super.addPages();
		daoPage = new NewHibernateBasicDAOWizardPage(getHibernateProject());
		addPage(daoPage);		
	}

	public boolean performFinish() {
		// create interface (optional) and BaseHibernateDAO (required)
		HashMap values = new HashMap();
		String packageName = daoPage.getPackage();
		// For the default package no packageDeclaration key is put at all, so the templates see it
		// as absent rather than empty.
		if (packageName != null)
		    values.put("packageDeclaration",
		    		new StringBuilder("package ").append(packageName).append(";").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
		// create the new interface if we do not have an existing one
		if (existingBasicDAOIF == null) {
			VelocityEvaluationOperation.generateFile("templates/IBaseHibernateDAO.vm", //$NON-NLS-1$
					"com.privavik.eclipse.hibernate", values, null, daoPage.getBasicDAOInterface()); //$NON-NLS-1$
			// The generated interface sits in the class's own package folder, so the class needs
			// no import for it.
			values.put("importDeclaration",""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			// For example, an existing type a.b.IBase gives the import text "import a.b.IBase;"
			// followed by a newline.
			values.put("importDeclaration", //$NON-NLS-1$
				new StringBuilder("import ").append(existingBasicDAOIF.getFullyQualifiedName()).append(";\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		        
        values.put("className", daoPage.getClassName());
        VelocityEvaluationOperation.generateFile("templates/BaseHibernateDAO.vm", //$NON-NLS-1$
        		"com.privavik.eclipse.hibernate", values, null, daoPage.getBasicDAOBaseClass()); //$NON-NLS-1$
		
		// Finishing reports success without inspecting anything generateFile produced.
		return true;
	}
	
	public String getBasicDAOBaseClass() {
		return daoPage.getFQN();
	}
}
