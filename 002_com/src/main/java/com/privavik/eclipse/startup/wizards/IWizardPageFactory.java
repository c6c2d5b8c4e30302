package com.privavik.eclipse.startup.wizards;

/**
 * interface for all wizard page factories, which can creates new projects
 */

public interface IWizardPageFactory extends IBaseWizardPageFactory {
    /**
     * Finish method
     */
    void performFinish();

    /**
     * @return true if all mandatory fields are filled in
     */
    boolean canFinish();

}
