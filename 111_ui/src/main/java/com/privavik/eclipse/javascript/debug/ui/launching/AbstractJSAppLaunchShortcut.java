/*
 * Base for launch shortcuts that reuse an existing launch configuration only when it is mapped to
 * exactly the chosen resource. If a delegate type and id were given, the configuration must also
 * hold that delegate id in the type's attribute. Launching does nothing unless
 * vU.BPW__111164asdlkfjw2asl_23(true, false) returns true.
 */
package com.privavik.eclipse.javascript.debug.ui.launching;

import com.privavik.eclipse.core.ui.launching.AbstractLaunchShortcut;
import com.privavik.eclipse.core.vU;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class AbstractJSAppLaunchShortcut extends AbstractLaunchShortcut {

    private LaunchingDelegateType delegateType;
    private String delegateId;

    public AbstractJSAppLaunchShortcut(String launchConfigId,
            LaunchingDelegateType delegateType, String delegateId) {
        super(launchConfigId);
        
        this.delegateType = delegateType;
        this.delegateId = delegateId;
    }

    protected boolean isSuitableConfig(ILaunchConfiguration lc,
            IResource resource, String mode) throws CoreException {
        IResource[] mapped = lc.getMappedResources();
        // A configuration mapped to several resources, or to none, never matches.
        if (mapped != null && mapped.length == 1 && mapped[0].equals(resource)) {
            // will match if delegate type is not specified
            return ( delegateType == null || delegateId == null ) || delegateId.equals(lc.getAttribute(delegateType.getLaunchConfigAttribute(), (String)null));
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.core.ui.launching.AbstractLaunchShortcut#launch(org.eclipse.core.resources.IResource,
     *      java.lang.String)
     */
    @Override
    public void launch(IResource res, String mode) {
        if (!vU.BPW__111164asdlkfjw2asl_23(true, false))
            return;

        super.launch(res, mode);
    }
}
