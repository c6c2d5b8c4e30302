package com.privavik.eclipse.migration.core;

/**
 * An object (a project) seen by the migration: its state and the candidate that migrates it.
 */
public interface IMigratingObject<T> {

	T getObject();

	MigratingObjectState getState();

	IMigrationCandidate getMigrationCandidate();
}
