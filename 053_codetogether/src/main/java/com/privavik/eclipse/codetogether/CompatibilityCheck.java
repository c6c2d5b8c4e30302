/*
 * Decides whether the running Eclipse and Java support connecting to remote sessions. isCompatible
 * clears the shared message, then runs the Java and platform check before the editor-services
 * check; because && short-circuits, a Java failure skips the second check. The message of the
 * failing check stays readable through getErrorMessage.
 */
package com.privavik.eclipse.codetogether;

import com.privavik.eclipse.codetogether.api.GenericEditorServices;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class CompatibilityCheck {

    /**
     * Shared static state, overwritten by every isCompatible call, so read it right after that
     * call.
     */
    private static String errorMessage;

    public static boolean isCompatible() {
        setErrorMessage(null);
        if (isRequiredJavaAndPlatform() && isEclipsePhotonOrLater()) {
            return true;
        }
        
        return false;
    }
    
    public static String getErrorMessage() {
        return errorMessage;
    }

    private static void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    private static boolean isEclipsePhotonOrLater() {
        if (!GenericEditorServices.available()) {
            setErrorMessage("This version of Eclipse is not compatible with CodeTogether's ability to connect to remote CodeTogether sessions. Any version of Eclipse from 4.8 Photon or later is compatible.");
            return false;
        }
        return true;
    }
    
    private static boolean isRequiredJavaAndPlatform() {     

         final Version platformVersion = Platform.getBundle("org.eclipse.platform").getVersion();
         // Version.valueOf turns "17" into 17.0.0, while "1.8" gives major version 1, so Java 8
         // also fails the check below.
         final Version javaVersion = Version.valueOf(System.getProperty("java.specification.version"));
         
         // Only 4.x platforms with a minor version above 24, e.g. 4.25, need Java 17.
         if ( platformVersion.getMajor() == 4 && platformVersion.getMinor() > 24) {
             if ( javaVersion.getMajor() < 17) {
                 setErrorMessage(MessageFormat.format("Eclipse is running on Java {0}. "
                         + "CodeTogether requires Java 17 or higher to have the ability to connect to remote CodeTogether sessions.", javaVersion.getMajor()));
                 return false;
             }
         }
         
         return true;
    }
}
