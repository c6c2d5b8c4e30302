/*
 * Eclipse property tester that is true only for a file or folder whose project passes both enabled
 * checks; property, args and expected value are ignored.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.CodeCore;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CodeMixValidatorTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args,
        Object expectedValue) {
        // Other receivers, including projects and null, fail before the cast below.
        if(!(receiver instanceof IFile) && !(receiver instanceof IFolder))
            return false;
        
        IProject p = ((IResource) receiver).getProject();
        if (!CodeCore.isEnabled() || !CodeBuilder.isEnabled(p))
            return false;
        
        return true;
    }

}
