/*
 * Keeps a cached flag, saying whether the plugin's code editors should be used, in step with the
 * configuration preference and the license severity. Both preference changes to useCodeEditors and
 * license changes go through handleChanged. It recomputes the flag with shouldUseCodeEditors, and
 * on a real change it resets language registration. When the editors are turned off, it closes
 * them on the display thread and reopens their files in another internal editor. A license change
 * that flips the flag while the severity is not 4 also writes the preference back to true.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.listener.ILicenseChangeEvent;
import com.privavik.eclipse.code.listener.ILicenseChangeListener;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.code.vU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.osgi.service.prefs.BackingStoreException;

public class CodeEditorsEnablementChecker implements IEclipsePreferences.IPreferenceChangeListener, ILicenseChangeListener {

    /**
     * This prefix names the configuration preference node and also starts the IDs of this plugin's
     * editors, which is how open code editors are recognised.
     */
    static public final String CODE_ID_PREFFIX = "com.privavik.eclipse.code";
    
    public CodeEditorsEnablementChecker() {
        // Seeds the cached flag from the stored preference, defaulting to true when unset, so that
        // handleChanged only reacts to a real difference.
        this.useCodeEditors = ConfigurationScope.INSTANCE.getNode( CODE_ID_PREFFIX ).getBoolean( "useCodeEditors", true );
    }
    
    private boolean useCodeEditors;
    
    @Override
    public void licenseChanged( ILicenseChangeEvent event ) {
        // handleChanged runs first, so the cached flag and the open editors are updated before the
        // preference is written.
        boolean changed = handleChanged();
        // 4 is the license severity that disallows code editors
        if( changed && vU.AS__111164asdfae2342fa().getSeverity() != 4 ) {
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( CODE_ID_PREFFIX );
            node.putBoolean( "useCodeEditors", true );
            try {
                // Flushing persists the true value to the configuration store. A failure is only
                // logged.
                node.flush();
            } catch( BackingStoreException e ) {
                CodeUI.getDefault().log( e );
            }
        }
    }

    protected boolean handleChanged() {
        // The local shadows the field, and comparing the two tells whether the effective state
        // flipped. For example, cached true and computed false means the code editors must be
        // closed.
        boolean useCodeEditors = shouldUseCodeEditors();
        if( useCodeEditors != this.useCodeEditors ) {
            this.useCodeEditors = useCodeEditors;
            LanguagesService.getInstance().resetLanguageRegistration();
            if( !useCodeEditors ) {
                /*
                 * if we're not using code editors, we need
                 * to close any open code editor that is associated
                 * to ourself and re-open the file with
                 * another editor.
                 */
                Display.getDefault().asyncExec( ()->{
                    // This block is posted with asyncExec, so it runs later on the display thread
                    // and does not block the caller.
                    IWorkbenchPage activePage = PlatformUIUtil.getActivePage();
                    IEditorReference[] editorReferences = activePage.getEditorReferences();
                    // Only editors whose ID starts with the plugin prefix are closed. Editors of
                    // other plugins stay open.
                    IEditorReference[] refsToClose = Arrays.asList( editorReferences ).stream()
                        .filter( reference-> reference.getId().startsWith( CODE_ID_PREFFIX ) )
                        .toArray( IEditorReference[]::new );
                    
                    List<IFile> toReopen = new ArrayList<IFile>(); 
                    for( IEditorReference editorReference : refsToClose ) {
                        //if one of our file is opened in an editor, make sure we re-open after
                        //closing this editor
                        try {
                            // Inputs are read before closing, while the references are still open.
                            // Inputs that are not workspace files are not collected, so they are
                            // not reopened.
                            IEditorInput editorInput = editorReference.getEditorInput();
                            if( editorInput instanceof IFileEditorInput ) {
                                IFile file = ( (IFileEditorInput)editorInput ).getFile();
                                toReopen.add( file );
                            }
                        } catch( PartInitException e ) {
                            CodeUI.getDefault().log( e );
                        }
                    }
                    
                    // save=true saves editor contents where required before the editors close.
                    activePage.closeEditors( refsToClose, true );
                    
                    for( IFile file : toReopen ) {
                        //some preventive code to make sure we don't open a code
                        //editor again.
                        IEditorDescriptor editorDesc;
                        try {
                            try {
                                // With interactive lookup the user may be asked to choose an
                                // editor. Cancelling throws OperationCanceledException, and that
                                // file is left closed.
                                editorDesc = IDE.getEditorDescriptor( file, true, true );
                            } catch( OperationCanceledException e ) {
                                continue;
                            }
                            // External editors are never launched here. A descriptor that still
                            // points at this plugin is skipped, so the file is not reopened in a
                            // code editor.
                            if( editorDesc.isInternal() ) {
                                //don't let our editor be picked up
                                if( !editorDesc.getId().startsWith( CODE_ID_PREFFIX ) ){
                                    IDE.openEditor( activePage, file );
                                }
                            }
                        } catch( PartInitException e ) {
                            CodeUI.getDefault().log( e );
                        }
                    }
                });
            }
            
            // true means the effective state changed, whether or not any editors were closed.
            return true;
        }
        
        return false;
    }

    @Override
    public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event ) {
        // Other keys in the node are ignored.
        if( "useCodeEditors".equals( event.getKey() ) ) {
            handleChanged();
        }
    }
    
    /**
     * Returns false only when the preference is explicitly false and the severity is 4. With the
     * preference false and any other severity, or with the preference true or unset, it returns
     * true.
     */
    public static boolean shouldUseCodeEditors() {
        if( !ConfigurationScope.INSTANCE.getNode( CODE_ID_PREFFIX ).getBoolean( "useCodeEditors", true ) ) {
            if( vU.AS__111164asdfae2342fa().getSeverity() == 4 ){
                return false;
            }
        }
        return true;
    }

}
