/*
 * Implements both callbacks as empty methods, so subclasses override only the model path they
 * handle and the other call does nothing.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.javaee.core.JavaEEObject;

public class JEEModelRunnableAdapter implements IJEEModelRunnable {

    @Override
    public void processJ2EEModel( J2EEEObject modelObject ) {
        
    }

    @Override
    public void processJEEModel( JavaEEObject modelObject ) {
        
    }

}
