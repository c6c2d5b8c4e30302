/*
 * Handles a drop onto an open Hibernate configuration XML editor by adding the dropped resources
 * as mappings. run resolves the editor's IFile and structured model through adapters. It stops
 * unless the file's project has the Hibernate nature and the model is a DOM model. It then gives
 * the editor's document to a HibernateConfigProvider and passes the drop to
 * DnDSupportUtil.addFiles.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public final class DropMappingFileToHibernateConfig extends AbstractDropAction {
    /**
     * Accepts any data; all checks happen in run.
     */
    public boolean isSupportedData(Object data) {
        return true;
    }

        public boolean run(DropTargetEvent event, IEditorPart targetEditor) {
            try {
                Shell shell= targetEditor.getSite().getShell();
                IEditorInput editorInput= targetEditor.getEditorInput();
                Class tempClass= null;
                // The Class object is looked up by name once and cached in a static field shared
                // by all instances; a missing class is rethrown as NoClassDefFoundError.
                if(iFileClass == null) {
                    try {
                        iFileClass= Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                tempClass= iFileClass;
                IFile configFile= (IFile)editorInput.getAdapter(tempClass);
                if(iStructuredModelClass == null) {
                    try {
                        iStructuredModelClass= Class.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel"); //$NON-NLS-1$
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
                tempClass= iStructuredModelClass;
                IStructuredModel model= (IStructuredModel)targetEditor.getAdapter(tempClass);
                if (configFile == null || !HibernateCore.hasHibernateNature(configFile.getProject()) ||
                    !(model instanceof IDOMModel))
                        return false;
                HibernateConfigProvider configuration = new HibernateConfigProvider(configFile.getProject());
                // Passes the editor's DOM document to the provider as its new input before
                // addFiles reads its mappings.
                configuration.inputChanged(null, null, ((IDOMModel)model).getDocument());
                IResource[] files= (IResource[])event.data;
                DnDSupportUtil.addFiles(files, configuration, shell, configFile.getProject());
                return true;
            } catch (CoreException e) {
                HibernateCore.getDefault().log(e);
                return false;
            }
        }
        static Class iFileClass;
        static Class iStructuredModelClass;
}
