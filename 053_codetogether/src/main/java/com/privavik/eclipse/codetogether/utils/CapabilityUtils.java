/*
 * Works out which editing capability names a workspace file supports, caching each answer by file
 * extension or default editor id plus the readonly flag. Java and class files get every
 * capability, Python files get none, and other files are judged by their default editor, which is
 * looked up on the UI thread; generic editor files are handed to LSPCapabilitiesUtils. Refactor is
 * never part of a result computed here.
 */
package com.privavik.eclipse.codetogether.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

public class CapabilityUtils {
    public enum Capability {
        FORMAT("format"),
        DECLARATION("declaration"),
        DEFINITION("definition"),
        TYPE_DEFINITION("typeDefinition"),
        TYPE_HIERARCHY("typeHierarchy"),
        CALL_HIERARCHY("callHierarchy"),
        IMPLEMENTATION("implementation"),
        REFERENCES("references"),
        RENAME("rename"),
        REFACTOR("refactor");
        
        final String name;
    	
    	Capability(String name) {
    		this.name = name;
		}
    	
    	public static List< String > getAll() {
    		return Arrays.stream(Capability.values()).map(Capability::getName).collect(Collectors.toList());
    	}
    	
    	public String getName() {
    		return name;
    	}
    	
    	/**
    	 * Matches on the camel case string, e.g. "typeDefinition" finds TYPE_DEFINITION but
    	 * "TYPE_DEFINITION" finds nothing; no match gives null.
    	 */
    	public static Capability forName(String name) {
    		return Arrays.stream(Capability.values()).filter(c -> c.name.equals(name)).findFirst().orElse(null);
    	}
    }
	
	/**
	 * Keyed by file extension, or by default editor id for other file types, plus the readonly
	 * flag; entries are never
	 * removed.
	 */
	private static final Map<String, String[]> cache = Collections.synchronizedMap(new HashMap<>());
	
	private CapabilityUtils() {}
	
    public static String[] getFor(IFile file, boolean readonly) {
    	String extension = file.getFullPath().getFileExtension();
		// The cached array is returned as is, so every caller with the same key shares one array.
		String[] capabilities = cache.get(extension + ":" + readonly);
		if(capabilities != null)
			return capabilities;
		Set<String> supportedCapabilities = new HashSet<>();
		if(!readonly)
			supportedCapabilities.add(Capability.FORMAT.name);
		if("java".equals(extension) || "class".equals(extension)) {
			supportedCapabilities.addAll(Capability.getAll());
			if(readonly)
				supportedCapabilities.remove(Capability.FORMAT.name);
		}
		else if("py".equals(extension) || "pyi".equals(extension) ||
				"pyc".equals(extension) || "pyd".equals(extension) ||
				"pyo".equals(extension) || "pyw".equals(extension) ||
				"pyz".equals(extension)
				) {
			// FORMAT may have been added above for a writable file; removing it leaves Python
			// files with an empty set.
			supportedCapabilities.remove(Capability.FORMAT.name);
		}
		else {
			String id = getDefaultEditorId(file);
			if(id == null) {
				// No default editor available. 
				return new String[0];
			}
			// Other file types are cached under their editor id, so files with different
			// extensions but the same default editor share one entry.
			capabilities = cache.get(id + ":" + readonly);
			if(capabilities != null)
				return capabilities;
			// Generic editor answers come from LSPCapabilitiesUtils and are not cached here.
			if("org.eclipse.ui.genericeditor.GenericEditor".equals(id))
				return LSPCapabilitiesUtils.getFor(file, readonly);
			else if(id.startsWith("com.privavik.eclipse.code.")) {
				supportedCapabilities.add(Capability.DEFINITION.name);
				supportedCapabilities.add(Capability.REFERENCES.name);
			}
			extension = id;
		}
		supportedCapabilities.remove(Capability.REFACTOR.name);
		capabilities = supportedCapabilities.toArray(new String[0]);
		cache.put(extension + ":" + readonly, capabilities);
		return capabilities;
	}

	private static String getDefaultEditorId(IFile file) {
		AtomicReference<String> id = new AtomicReference<>();
		// syncExec runs the registry lookup on the display thread and waits for it; any exception
		// leaves the id null, which getFor answers with an empty array that is not cached.
		Display.getDefault().syncExec(() ->{
			try {
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
				if(desc != null)
					id.set(desc.getId());
			} catch (Exception e) {
			}
		}); 
		return id.get();
	}
}
