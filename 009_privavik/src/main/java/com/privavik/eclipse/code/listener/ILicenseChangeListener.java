package com.privavik.eclipse.code.listener;

/**
 * Listeners interested in when the personal activation record or personal authentication key is 
 * fetched/or fails, can register with the {@link LicenseListenerRegistry} to receive notifications.
 * 
 */
public interface ILicenseChangeListener
{
    /**
     * The user's license status may have changed as the personal activation record or personal authentication key
     * was received from the server or failed.
     * 
     * @param event the event with the current value of the license validator
     */
    void licenseChanged(ILicenseChangeEvent event);
}
