package com.privavik.eclipse.code.livepreview.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Knows which files are being saved: from the moment a file buffer starts to change its state (a
 * save begins) until the buffer is clean again or the change fails. Registered with the file buffer
 * manager when first used.
 */
public class LPCodeSaveListener implements IFileBufferListener {

	public static final LPCodeSaveListener INSTANCE = new LPCodeSaveListener();

	private final Set<IPath> saving = Collections.synchronizedSet(new HashSet<IPath>());

	private LPCodeSaveListener() {
		FileBuffers.getTextFileBufferManager().addFileBufferListener(this);
	}

	public boolean isAboutToBeSaved(IFile file) {
		return saving.contains(file.getFullPath());
	}

	@Override
	public void stateChanging(IFileBuffer buffer) {
		if (buffer.isDirty() && ResourcesPlugin.getWorkspace().getRoot().findMember(buffer.getLocation()) != null) {
			saving.add(buffer.getLocation());
		}
	}

	@Override
	public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
		if (!isDirty) {
			saving.remove(buffer.getLocation());
		}
	}

	@Override
	public void stateChangeFailed(IFileBuffer buffer) {
		saving.remove(buffer.getLocation());
	}

	@Override
	public void bufferCreated(IFileBuffer buffer) {
	}

	@Override
	public void bufferDisposed(IFileBuffer buffer) {
		saving.remove(buffer.getLocation());
	}

	@Override
	public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
	}

	@Override
	public void bufferContentReplaced(IFileBuffer buffer) {
	}

	@Override
	public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
	}

	@Override
	public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
	}

	@Override
	public void underlyingFileDeleted(IFileBuffer buffer) {
	}
}
