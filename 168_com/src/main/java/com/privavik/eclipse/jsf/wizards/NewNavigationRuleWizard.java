/*
 * Adds a navigation rule to a JSF config or edits one already there. The no-argument constructor
 * starts from a new NavigationRule, while the ConfigHolder constructor switches to editor mode
 * with that holder as edit data. createMainPage picks the page form by mode. addElement and
 * replaceElement take the rule from the config holder and insert it into the given config, or swap
 * it in for an existing entry.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

/**
 * Wizard that is used for adding/editing the navigation rules.
 */

public final class NewNavigationRuleWizard extends JSFWizardWithCodegenSupport {
    /**
     * Holds the NavigationRule class after it is looked up by name; createMainPage fills it on
     * first use in editor mode and reuses it afterwards.
     */
    static Class navigationRuleClass;

	public NewNavigationRuleWizard() {
		this.setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.NAVRULE_WIZ_ICON));
		this.setWindowTitle(IWizardStrings.WIZARD_NAVIGATION_RULE);
		this.setEditData(new NavigationRule());
	}

	public NewNavigationRuleWizard(ConfigHolder configHolder) {
		this();
		
		this.setIsEditor(true);
		this.setEditData(configHolder);
	}

	protected void addElement(final JSFConfig theConfig) {
		final ConfigHolder holder = getConfigHolder();
		final NavigationRule elementToAdd = (NavigationRule) holder.getConfig();

		theConfig.addNavigationRule(elementToAdd);
	}

	protected WizardPageWithCodegenSupport createMainPage() {
		NewNavigationRuleWizardPage rulePage;
		
		if (isEditor()) {
		    Class cls = navigationRuleClass;
		    if (cls == null) {
		        try {
                    cls = Class.forName("com.privavik.eclipse.jsf.facesmodel.NavigationRule");
                } catch (ClassNotFoundException e) {
                    // A missing class is rethrown as an error rather than a checked exception.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                navigationRuleClass = cls;
            }
			// getConfig, given the rule class, supplies the rule that the page edits.
			rulePage = new NewNavigationRuleWizardPage((NavigationRule) getConfig(cls));
		} else {
			rulePage = new NewNavigationRuleWizardPage();
		}
		
		return rulePage;
	}

	protected void replaceElement(final JSFConfig theConfig, final Node theNode) {
		final ConfigHolder holder = getConfigHolder();
		final NavigationRule elementToAdd = (NavigationRule) holder.getConfig();

		// theNode marks the existing entry that the rule replaces.
		theConfig.replaceNavigationRule(elementToAdd, theNode);
	}
}
