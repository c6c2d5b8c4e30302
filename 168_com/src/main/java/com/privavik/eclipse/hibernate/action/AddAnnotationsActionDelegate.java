/*
 * Restricts the inherited JPA mapping action so that, when a project has Hibernate support but is
 * not an annotation project, it shows an information dialog and stops.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.hibernate.eclipse.jdt.ui.internal.jpa.actions.JPAMapToolActionDelegate;
import org.hibernate.eclipse.jdt.ui.internal.jpa.actions.JPAMapToolActor;

public class AddAnnotationsActionDelegate extends JPAMapToolActionDelegate {
    /**
     * Shared by every delegate instance; the first constructor call creates it and later calls
     * reuse it.
     */
    static MEJPAMapToolActor mappingActor;

    public AddAnnotationsActionDelegate() {
        if (mappingActor == null) mappingActor = new MEJPAMapToolActor();
        actor = mappingActor;
    }

    private class MEJPAMapToolActor extends JPAMapToolActor {
        public boolean verifyProject(IProject project) {
            HibernateProject hProject = HibernateCore.getHibernateProject(project);
            // A project with no Hibernate project object passes through to true; only a Hibernate
            // project lacking annotation support is rejected.
            if (hProject != null)
                if (!HibernateUtils.isHibernateAnnotProject(hProject)) {
                    MessageDialog.openInformation(null, Messages.AddAnnotationsActionDelegate_dialog_title_hibernate, Messages.AddAnnotationsActionDelegate_dialog_message_specific_projects);
                    return false;
                }
            return true;
        }

    }

}
