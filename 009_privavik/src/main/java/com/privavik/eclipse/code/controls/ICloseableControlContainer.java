/*
 * A control container that its content can also ask to close.
 */
package com.privavik.eclipse.code.controls;

public interface ICloseableControlContainer extends IControlContainer {
    public void closeContainer();
}
