package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeLaunchManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.source.Annotation;

/**
 * Annotation used to trigger a launch configuration from the IDE
 */
final class CodeLaunchAnnotation extends Annotation {
    
    /**
     * Used as an annotation type for the {@link CodeLaunchAnnotation}
     */
    public static final String ANNOTATION_TYPE = "com.privavik.eclipse.code.debug.triggerCodeLaunchAnnotation"; //$NON-NLS-1$
    
    private final String launchName;
    private final IFile launchJson;
        
    /**
     * Create an annotation to trigger a launch
     * 
     * @param launchName
     * @param launchJson
     */
    public CodeLaunchAnnotation(String launchName, IFile launchJson) {
        // Not persistent, so the annotation is not saved with the document.
        super(ANNOTATION_TYPE, false, "Debug CodeMix Launch"); //$NON-NLS-1$
        this.launchName = launchName;
        this.launchJson = launchJson;
    }
    
    /**
     * Trigger a launch from the IDE
     */
    public void triggerLaunch() {
        String launchJsonLocation = launchJson.getLocation().toOSString();

        // The configuration is looked up by its name together with the file system path of this
        // launch.json.
        ILaunchConfiguration config = CodeLaunchManager.INSTANCE.findLaunchConfiguration(launchName, launchJsonLocation);

        // Nothing launches when no matching configuration is found; otherwise it always starts in
        // debug mode.
        if (config != null) {
            DebugUITools.launch(config, ILaunchManager.DEBUG_MODE);
        }
    }

}
