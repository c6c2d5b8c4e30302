/*
 * Keeps one shared list of license change listeners and passes typed license events to them.
 * Adding and removing are synchronized on the registry. Each notify method hands an event type and
 * error code to a private dispatcher, which copies the list under the same lock. Then, for every
 * listener, it runs initialization, reports the license as modified and builds a fresh event with
 * the current validator. Anything thrown by that setup or by a listener is swallowed, so the
 * remaining listeners still run.
 */
package com.privavik.eclipse.code.listener;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;

import java.util.ArrayList;
import java.util.List;

public class LicenseListenerRegistry {

	private List<ILicenseChangeListener> listeners = new ArrayList<ILicenseChangeListener>();

	private static LicenseListenerRegistry instance;

	private LicenseListenerRegistry() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static LicenseListenerRegistry getDefault() {
		if (instance == null) {
			instance = new LicenseListenerRegistry();
		}
		return instance;
	}

	public synchronized void addLicenseChangeListener(
			ILicenseChangeListener listener) {
		// A repeated registration is ignored, so each listener gets a given event at most once.
		if (this.listeners.contains(listener)) {
			return;
		}
		this.listeners.add(listener);
	}

	public synchronized void removeLicenseChangeListener(
			ILicenseChangeListener listener) {
		this.listeners.remove(listener);
	}

	private void notifyListeners(int type, int errorCode) {
		List<ILicenseChangeListener> listeners;
		// Copying under the lock lets listeners add or remove themselves during notification
		// without a ConcurrentModificationException on the live list.
		synchronized (this) {
			listeners = new ArrayList<ILicenseChangeListener>(this.listeners);
		}
		if (listeners.isEmpty()) {
			return;
		}
		for (ILicenseChangeListener listener : listeners) {
			try {
				// make sure initialization is done first
                LicenseUtil.needInitialization();
                // These calls run again before each listener, and the validator is read after
                // them, so every event carries the validator as it stands after that step.
                ViperCore.getDefault().licenseHasBeenModified();
                listener.licenseChanged(new LicenseChangeEvent(ViperCore.getDefault()
						.getLicenseValidator(), type, errorCode));
			} catch (Throwable t) {
				// do nothing
			}
		}
	}

	public void notifyLicenseChanged() {
		notifyListeners(ILicenseChangeEvent.LICENSE_CHANGED, 0);
	}

	public void notifyPersonalActivationRecieved() {
		notifyListeners(
				ILicenseChangeEvent.PERSONAL_ACTIVATION_RECORD_RECIEVED, 0);
	}

	public void notifyPersonalActivationFailed(int code) {
		notifyListeners(ILicenseChangeEvent.PERSONAL_ACTIVATION_RECORD_FAILED,
				code);
	}

	public void notifyPersonalAuthenticationReceived() {
		notifyListeners(ILicenseChangeEvent.PERSONAL_AUTHENTICATION_KEY_RECEIVED, 0);
	}

	public void notifyPersonalAuthenticationFailed(int code) {
        notifyListeners(ILicenseChangeEvent.PERSONAL_AUTHENTICATION_KEY_FAILED, code);
	}

	public void dispose() {
		// After dispose the registry must not be used: add, remove and notify all use the list,
		// which is now null.
		this.listeners = null;
	}
}
