/*
 * Lets a component report whether its licensed content may be shown.
 */
package com.privavik.eclipse.core.ui.view;

public interface ILicensedComponent {
    boolean isAvailable();
}
