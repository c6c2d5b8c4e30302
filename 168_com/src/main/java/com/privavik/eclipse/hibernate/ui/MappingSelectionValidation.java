/*
 * Validates a mapping-file selection in a dialog. The delegated type check must accept the
 * selection first. Then each chosen file is rejected if its classpath-relative path matches a name
 * the configuration gives for an already listed mapping.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.JavaUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class MappingSelectionValidation implements ISelectionStatusValidator {
    private final static MessageFormat ERROR_ALREADY_REGISTERED = new MessageFormat(Messages.MappingSelectionValidation_error_already_added);

    private final ISelectionStatusValidator delegatedValidator;

    /**
     * Names of the existing mappings, filled once in the constructor; later changes to the passed
     * list are not seen.
     */
    private final Set mappings = new TreeSet();
    private final IJavaProject javaProject;

    public MappingSelectionValidation(List mappings, boolean multySelect, IHibernateConfiguration configuration, IJavaProject javaProject) {
          // Accepts only IFile elements, and more than one only when multySelect is true.
          this.delegatedValidator = new TypedElementSelectionValidator(new Class[] { IFile.class }, multySelect);

        for (Iterator iter = mappings.iterator(); iter.hasNext();) {
            Object element = iter.next();
            this.mappings.add(configuration.getMappingFileName(element));
        }

        this.javaProject = javaProject;
    }

    /*
     * @see org.eclipse.ui.dialogs.ISelectionStatusValidator#validate(java.lang.Object[])
     */
    public IStatus validate(Object[] selection) {
        IStatus validate = delegatedValidator.validate(selection);
        if (validate.isOK()) {
            for (int i = 0; i < selection.length; i++) {
                // The cast relies on the delegate having accepted only files.
                IFile mapping = (IFile) selection[i];
                String filename = JavaUtils.getClassPathRelativePath(this.javaProject, mapping).toString();
                // Matching is exact string equality, so a file is caught only when its path has
                // the same form as getMappingFileName returns. The first match ends validation
                // with an error naming the file's full workspace path.
                if (this.mappings.contains(filename))
                    return new StatusInfo(IStatus.ERROR, ERROR_ALREADY_REGISTERED
                            .format(new String[] { mapping.getFullPath().toString() }));
            }
            return StatusInfo.OK_STATUS;
        }
        return validate;
    }
}
