/*
 * Groups the SyncItem entries collected for one workspace file; addSyncItem both stores an item
 * and sets its parent to this resource, which SyncItem.getDescription needs to reach the file
 * path.
 */
package com.privavik.eclipse.reporting.sync;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Contains links to reporting resources unable to sync.
 */
public class SyncResource {

	private final IFile resource;
	private List syncItems = new ArrayList();
	
	public SyncResource(IFile resource) {
		this.resource = resource;
	}
	
	public IFile getResource() {
		return resource;
	}

	public List getSyncItems() {
		return syncItems;
	}

	public void addSyncItem(SyncItem newItem) {
		syncItems.add(newItem);
		newItem.setParent(this);
	}

	public String getResourcePath() {
		return resource.getRawLocation().toOSString();
	}

}
