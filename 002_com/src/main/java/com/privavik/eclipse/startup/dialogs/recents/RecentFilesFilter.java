/*
 * Keeps only the file entries whose name contains the filter text, ignoring case; other elements,
 * and every row while the filter is empty, pass through.
 */
package com.privavik.eclipse.startup.dialogs.recents;

import com.privavik.eclipse.startup.model.FileEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class RecentFilesFilter extends ViewerFilter {

	private String filterStr = "";
	
	public RecentFilesFilter() {
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof FileEntry){
			if(!filterStr.isEmpty()){
				FileEntry entry = (FileEntry)element;
				return entry.getName().toLowerCase().contains(filterStr);
			}
		}
		return true;
	}
	
	public String getFilterStr() {
		return filterStr;
	}

	public void setFilterStr(String filterStr) {
		// The text is stored lowercased, so select only has to lowercase the entry name.
		this.filterStr = filterStr.toLowerCase();
	}

}
