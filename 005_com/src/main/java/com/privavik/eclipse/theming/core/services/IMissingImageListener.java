/*
 * Callbacks for tracking image replacement candidates: a new candidate, a new icon definition for
 * one, a change in its access count, and events for definitions received from and synced with a
 * server.
 */
package com.privavik.eclipse.theming.core.services;

import com.privavik.eclipse.webicons.IconDefinition;

public interface IMissingImageListener {
	public void imageDetected(ImageReplacementCandidate aCandidate);
	public void imageReplacementUpdated(ImageReplacementCandidate aCandidate, IconDefinition anIconDefinition);
	public void accessCountChanged(ImageReplacementCandidate aCandidate);
	public void definitonFromServerReceived();
	public void definitionsSyncedWithServer();
}
