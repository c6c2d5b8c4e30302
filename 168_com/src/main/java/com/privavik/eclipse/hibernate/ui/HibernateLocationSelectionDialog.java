/*
 * Shows a Java element tree for picking a location, limited to packages, folders, source roots and
 * projects with the Hibernate nature, plus files when a file is wanted. In folder mode, confirming
 * resolves the chosen element to its workspace resource. If that container is off the project's
 * classpath, the user may get a warning with a do-not-show-again toggle kept in the plugin
 * preferences. File mode, and any dialog built with an explicit filter, accepts the selection
 * without that check.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class HibernateLocationSelectionDialog extends ElementTreeSelectionDialog {

    /**
     * True when files are selectable; it also makes okPressed skip the classpath confirmation.
     */
    private boolean fileSelector;

    public HibernateLocationSelectionDialog(Shell parent, boolean fileSelector) {
        this(parent, new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT), new StandardJavaElementContentProvider(), fileSelector);
    }

    public HibernateLocationSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, boolean fileSelector) {
        super(parent, labelProvider, contentProvider);
        try {
            this.fileSelector = fileSelector;
            setSorter(new JavaElementSorter());
            // Both filters accept package fragment roots, packages, Java projects and folders; the
            // boolean constructor adds files.
            if (fileSelector) {
                addFilter(new HibernateTypedViewerFilter(fileSelector));
            } else {
                addFilter(new HibernateTypedViewerFilter());
            }
        } catch (ClassNotFoundException e) {
            // sneakyThrow lets the checked ClassNotFoundException from the filter constructors
            // leave this constructor without being declared.
            throw sneakyThrow(e);
        }
    }

    public HibernateLocationSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, TypedViewerFilter filter) {
        super(parent, labelProvider, contentProvider);
        if (filter != null) {
            addFilter(filter);
        }
        // A caller-supplied filter always puts the dialog in file mode, so okPressed accepts
        // without asking.
        this.fileSelector = true;
    }

    @Override
    protected void okPressed() {
        if (this.fileSelector) {
            // we're done
            super.okPressed();
        } else {
            // computeResult must run before getFirstResult so the result reflects the current tree
            // selection.
            computeResult();
            Object result = getFirstResult();
            if (result instanceof IJavaElement) {
                result = ((IJavaElement) result).getResource();
            }
            // The cast relies on folder-mode elements resolving to a project or folder resource.
            if (HibernateLocationSelectionDialog.confirmDeployableFolder((IContainer) result)) {
                super.okPressed();
            }
        }
    }

    public static class HibernateTypedViewerFilter extends TypedViewerFilter {
        /**
         * Class objects shared by all filters, loaded by viewerTypes on first use.
         */
        static Class packageFragmentRootType;
        static Class packageFragmentType; 
        static Class javaProjectType;
        static Class folderType;
        static Class fileType;

        public HibernateTypedViewerFilter(Class acceptedTypes[]) {
            super(acceptedTypes);
        }

        public HibernateTypedViewerFilter() throws ClassNotFoundException {
            super(viewerTypes(false));
        }

        public HibernateTypedViewerFilter(boolean fileSelector) throws ClassNotFoundException {
            super(viewerTypes(true));
          }

        
        /**
         * Builds the accepted-type array in a fixed order: package fragment root, package
         * fragment, Java project, folder, and file at index 4 when requested. The array has 5
         * entries for file selection and 4 otherwise. Each class is loaded by name once and cached
         * in its static field, and a failed load raises NoClassDefFoundError.
         */
        private static Class[] viewerTypes(boolean fileSelectorRequired) throws ClassNotFoundException {
            Class[] cs = new Class[fileSelectorRequired ? 5 : 4];
            Class c = packageFragmentRootType;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.jdt.core.IPackageFragmentRoot");
                } catch (ClassNotFoundException x) {
                    throw new NoClassDefFoundError(x.getMessage());
                }
                packageFragmentRootType = c;
            }
            cs[0] = c;
          
            c = packageFragmentType;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.jdt.core.IPackageFragment");
                } catch (ClassNotFoundException x) {
                    throw new NoClassDefFoundError(x.getMessage());
                }
                packageFragmentType = c;
            }
            cs[1] = c;
          
            c = javaProjectType;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.jdt.core.IJavaProject");
                } catch (ClassNotFoundException x) {
                    throw new NoClassDefFoundError(x.getMessage());
                }
                javaProjectType = c;
            }
            cs[2] = c;
            
            c = folderType;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.core.resources.IFolder");
                } catch (ClassNotFoundException x) {
                    throw new NoClassDefFoundError(x.getMessage());
                }
                folderType = c;
            }
            cs[3] = c;
            
            if(fileSelectorRequired) {
                c = fileType;
                if (c == null) {
                    try {
                        c = Class.forName("org.eclipse.core.resources.IFile");
                    } catch (ClassNotFoundException x) {
                        throw new NoClassDefFoundError(x.getMessage());
                    }
                    fileType = c;
                }
                cs[4] = c;
            }

            return cs;
        }

        /**
         * Narrows the type filter for two kinds. A Java project passes only if its project has the
         * Hibernate nature, and a package fragment root only if it holds source. Every other
         * element, and any project whose nature check throws, is decided by the typed filter
         * alone.
         */
        public boolean select(Viewer viewer, Object parent, Object element) {
            try {
                if(element instanceof IJavaProject) {
                    return HibernateCore.hasHibernateNature(((IJavaProject) element).getProject());
                } else if(element instanceof IPackageFragmentRoot) {
                    IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
                    try {
                        if(fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (JavaModelException e) {
                        // just ignore it
                        return false;
                    }
                }
            } catch (Exception e) {
                // just ignore it
            }
            return super.select(viewer, parent, element);
        }

    }

    /**
     * Returns true without asking when the folder is on its project's classpath or the
     * classpathwarning preference is off. Otherwise it opens an OK/Cancel warning and returns true
     * only for OK. On OK the preference becomes the inverse of the toggle, so ticking
     * do-not-show-again stops later prompts.
     */
    public static boolean confirmDeployableFolder(IContainer folder) {
        boolean isOnClasspath = JavaMetaUtils.isOnClasspath(folder.getProject(), folder.getFullPath());
        if (!isOnClasspath) {
            IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
            boolean ask = store.getBoolean("classpathwarning"); //$NON-NLS-1$
            if(!ask) {
                return true;
            }
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(null, Messages.HibernateLocationSelectionDialog_dialog_warning_title, Messages.HibernateLocationSelectionDialog_dialog_warning_message_location_not_on_cp,
            		Messages.HibernateLocationSelectionDialog_dialog_warning_question_do_not_show_again, false, HibernateCore.getDefault().getPreferenceStore(), "classpathwarning"); //$NON-NLS-1$
            int returnCode = dialog.getReturnCode();
            if(returnCode == IDialogConstants.OK_ID) {
                store.setValue("classpathwarning", !dialog.getToggleState()); //$NON-NLS-1$
            }

            return returnCode == IDialogConstants.OK_ID;
        }
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
