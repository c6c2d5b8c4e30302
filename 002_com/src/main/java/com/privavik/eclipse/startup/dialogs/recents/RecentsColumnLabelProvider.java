/*
 * Supplies text, icons and tooltips for a recent-files table whose rows are file entries. Each
 * instance serves one column, fixed by the constructor index: column 0 shows name and icon, 1 the
 * time since last change, 3 the parent workspace. Icons come from the workbench editor registry
 * and are cached per instance until dispose. Failing that, shared icons picked by file suffix are
 * used, then a generic file icon. Tooltips combine workspace, full location and age, whatever the
 * column.
 */
package com.privavik.eclipse.startup.dialogs.recents;

import com.privavik.eclipse.startup.dialogs.tabs.TimeUtils;
import com.privavik.eclipse.startup.model.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RecentsColumnLabelProvider extends ColumnLabelProvider {
	
	private static List<Image> toDispose = new ArrayList<Image>();
	
	private static final int MAX_LENGTH = 25;
	
	/**
	 * Pairs a file-name suffix with an icon file under ICON_PATH_PREFFIX. getImage tests the
	 * suffixes in this order and the first match wins, e.g. "index.xhtml" skips ".html" and gets
	 * the ".xhtml" entry.
	 */
	private static final String[][] FILE_ICONS = new String[][] {
		{".java", "java.gif"},
		{".ts", "typeScript.png"},
		{".js", "javascript.gif"},
		{".html", "html.gif"},
		{".htm", "html.gif"},
		{".xml", "xml.gif"},
		{".xhtml", "html.gif"},
		{".json", "json.png"},
		{".css", "html.gif"},
	};
	
	private static final String ICON_PATH_PREFFIX = "icons/fileTypes/";
	
	/**
	 * Keyed by icon file name rather than suffix, so the four suffixes that use html.gif share one
	 * entry.
	 */
	private static Map<String,Image> typeImages = new HashMap<String,Image>();
	
	/**
	 * Used when the workbench gives no image and no suffix matches; created when the class loads.
	 */
	private static Image DEFAULT_FILE_ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "icons/fileTypes/file.png").createImage();
	
	private int columnIdx;
	
	/**
	 * Editor-registry images owned by this instance and released in dispose.
	 */
	private Map<ImageDescriptor,Image> registryImages = new HashMap<ImageDescriptor,Image>();
	
	public RecentsColumnLabelProvider(int columnIdx) {
		this.columnIdx = columnIdx;
	}
	
	static {
		// Loads each listed icon once. These icons are shared and live as long as the class.
		for (int i = 0; i < FILE_ICONS.length; i++) {
			Image image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", ICON_PATH_PREFFIX + FILE_ICONS[i][1]).createImage();
			toDispose.add(image);
			typeImages.put(FILE_ICONS[i][1], image);
		}
	}
	
	@Override
	public Point getToolTipShift(Object object) {
		return new Point(5, 5);
	}

	@Override
    public int getToolTipDisplayDelayTime(Object object) {
        return 100;
    }
	
	@Override
	public String getToolTipText(Object element) {
		if (element instanceof FileEntry) {
			StringBuilder builder = new StringBuilder();
			builder.append("Workspace:  ");
			// Both paths go through getCorrectPath, so they show the platform's separator without
			// a leading one.
			builder.append(getCorrectPath(((FileEntry)element).getParentWorkspace()));
			builder.append('\n');		
			builder.append("Location:      ");
			builder.append(getCorrectPath(((FileEntry)element).getPath()
					+File.separator+((FileEntry)element).getName()));
			// An empty age means no usable modification time, and then the Changed line is left
			// out.
			String changedStr = getChangedStr((FileEntry)element);
			if(!changedStr.isEmpty()){
				builder.append('\n');
				builder.append("Changed:     ");
				builder.append(changedStr);
			}
			return builder.toString();
		}
		return super.getToolTipText(element);
	}
	
	@Override
	public void dispose() {
		for (Image image : registryImages.values()) {
			image.dispose();
		}
		registryImages.clear();
		super.dispose();
	}

	@Override
	public String getText(Object element) {
        if (element instanceof FileEntry) {
        	FileEntry fileEntry = (FileEntry) element;
        	// Column 2 has no case here, so it and any other index fall back to the superclass
        	// text.
        	switch (columnIdx) {
        		case 0:
        			return ((FileEntry) element).getName();
        		case 1:
        			return getChangedStr(fileEntry);
        		case 3:
        			return ((FileEntry) element).getParentWorkspace();
        	}
        }
        return super.getText(element);
	}

	protected String getChangedStr(FileEntry fileEntry) {
		long lastModified = fileEntry.getLastModified();
		// A time of zero or less counts as unknown; otherwise the elapsed milliseconds are
		// formatted, e.g. a change 90 seconds ago formats 90000 ms and appends " ago".
		if (lastModified > 0) { 
			return TimeUtils.getDurationString(System.currentTimeMillis() - lastModified) + " ago";
		}
		return "";
	}

	@Override
	public Image getImage(Object element) {
		if(columnIdx==0 && element instanceof FileEntry){
			String fileName = ((FileEntry)element).getName();
			// The editor registry is consulted only while a workbench exists; without one the
			// suffix table decides.
			if(Workbench.getInstance() != null){
				IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
				// One image is created per descriptor and disposed together with this provider.
				ImageDescriptor descriptor = editorRegistry.getImageDescriptor(fileName);
				Image img = registryImages.get(descriptor);
				// A descriptor seen before reuses its cached image, so repeated refreshes create
				// no new ones.
				if (img == null) {
					img = descriptor.createImage();
				}
				if(img != null) {
					registryImages.put(descriptor, img);
					return img;
				}
			} 			
			// The match is case-sensitive, so "A.JAVA" gets the default icon.
			for(String[] item:FILE_ICONS) {
				if(fileName.endsWith(item[0])){
					return typeImages.get(item[1]);
				}
			}
			return DEFAULT_FILE_ICON;
		} 
		return super.getImage(element);
	}

	/**
	 * Converts to the OS separator and drops one leading separator, e.g. "/work/app" with "/" as
	 * separator becomes "work/app".
	 */
	private String getCorrectPath(String path){
		String pathStr = new Path(path).toOSString();
		if(pathStr.startsWith(File.separator)){
			pathStr = pathStr.substring(1);
		}
		return pathStr;
	}
}
