/*
 * Models a tsconfig-style JSON document as an ordered set of named options, read from disk through
 * TypeScriptConfigDeserializer and written back through TypeScriptConfigSerializer. Loading parses
 * one file, then follows its "extends" value recursively and records each parent path in an
 * ordered set, which also ends the recursion once a path repeats. Options missing from the child
 * are copied from the parent and marked inherited. Nested objects present in both are merged key
 * by key, so store can leave inherited values out of the written file. A file that fails to parse
 * yields an empty config flagged as not valid.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The representation of "tsconfig.json" file. 
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class TypeScriptConfig extends JsonObject {

    public static final String COMPILER_OPTIONS = "compilerOptions";
    public static final String COMPILE_ON_SAVE = "compileOnSave";
    public static final String FILES = "files";
    public static final String EXCLUDE = "exclude";
    public static final String INCLUDE = "include";
    public static final String EXTENDS = "extends";
    public static final String TSCONFIG_JSON = "tsconfig.json";
    private static final String TSCONFIG_NAME_PREFIX = "tsconfig.";
    private static final String JSON_EXTENSION = ".json";

	/**
	 * Starts true and is cleared only by the private load when Jackson throws while reading the
	 * file.
	 */
	private boolean valid=true;	
    /**
     * Canonical filesystem paths of the parent configs reached through "extends", in the order
     * they were visited; the public load replaces this set, and it stays empty on instances built
     * any other way.
     */
    private LinkedHashSet<IPath> inheritanceChain = new LinkedHashSet<>();
	
    public String[] getExclude() {
		return getStringArray(EXCLUDE);
	}

	public void setInclude(String[] include) {
		setStringArray(INCLUDE, include);
	}

	public String[] getInclude() {
		return getStringArray(INCLUDE);
	}

	public void setExclude(String[] exclude) {
		setStringArray(EXCLUDE, exclude);
	}

	public String[] getFiles() {
		return getStringArray(FILES);
	}

	public void setFiles(String[] files) {
		setStringArray(FILES, files);
	}

	public boolean isCompileOnSave() {
		return getBoolean(COMPILE_ON_SAVE);
	}

	public void setCompileOnSave(boolean compileOnSave) {
		setBoolean(COMPILE_ON_SAVE, compileOnSave);
	}


	/**
	 * Creates and stores an empty CompilerOptions on first access, so edits made through the
	 * returned object stay in this config; the cast relies on the deserializer always building a
	 * CompilerOptions for this key.
	 */
	public CompilerOptions getCompilerOptions() {
		Object object = getObject(COMPILER_OPTIONS);
		CompilerOptions compilerOptions = null;
		if (object != null)
			compilerOptions = (CompilerOptions) object;
		else {
			compilerOptions = new CompilerOptions();
			setObject(COMPILER_OPTIONS,compilerOptions);
		}			
		return compilerOptions;
	}

	public void setCompilerOptions(CompilerOptions compilerOptions) {
		setObject(COMPILER_OPTIONS, compilerOptions);
	}
	
	public String getExtends() {
		return getString(EXTENDS);
	}
	
	public void setExtends(String extendsValue) {
		setString(EXTENDS, extendsValue);	
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The serializer is bound to the file's parent folder so that typeRoots entries are written
	 * relative to it. An existing file gets its contents replaced with force and keep-history both
	 * true, and only that resource is refreshed afterwards. IOException and CoreException are
	 * rethrown unchecked.
	 */
	public void store(IFile tsConfigFile, TypeScriptVersion version, IProgressMonitor monitor) {
		ObjectMapper mapper = new ObjectMapper();			
        SimpleModule module = new SimpleModule();
        module.addSerializer(TypeScriptConfig.class, new TypeScriptConfigSerializer(tsConfigFile.getParent(), version));
        mapper.registerModule(module);           
        
        InputStream contentStream;
		try {
			contentStream = new ByteArrayInputStream(mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(this));
			if (!tsConfigFile.exists()) {
				tsConfigFile.create(contentStream, true, monitor);
			} else {				
				tsConfigFile.setContents(contentStream, true, true, monitor);    	 			
			}				
			tsConfigFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (IOException e) {
			// this should never happen
			throw new RuntimeException(e);
		} catch (CoreException e) {
			// this should never happen
			throw new RuntimeException(e);
		}					
	} 
	
    /**
     * Registers no module, so TypeScriptConfigSerializer is not used here, and the output is
     * compact, unlike toString.
     */
    public String toJsonString() {
		ObjectMapper mapper = new ObjectMapper();			
        try {
			return  mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			//this should never happen  
			throw new RuntimeException(e);
		}
    }
	
    /**
     * Returns true, if the {@link IPath} is pointing to a configuration file this one inherits from
     * @param parentConfigPath the path
     * @return true if the path is part of the inheritance chain
     */
    public boolean isParentConfigurationFile(IPath parentConfigPath){
		// Lookup uses IPath equality against canonical paths built from File strings, so callers
		// must pass an absolute filesystem path in the same form.
		return inheritanceChain.contains(parentConfigPath);
    }
	
    @Override
    public String toString(){
		ObjectMapper mapper = new ObjectMapper();			
        try {
			return  mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			//this should never happen  
			throw new RuntimeException(e);
		}
    }
	
	/**
	 * Uses the file's parent folder as the root for resolving typeRoots, including for every
	 * parent config, and then attaches the chain gathered during the recursive load.
	 */
	public static TypeScriptConfig load(IFile file,TypeScriptVersion version) {	
		LinkedHashSet<IPath> inheritanceChain = new LinkedHashSet<>();
		TypeScriptConfig config = load(file.getLocation().toFile(),version,file.getParent(), inheritanceChain);
		config.inheritanceChain = inheritanceChain;
		return config;
	}
	
	/**
	 * Maps each parent path back to a workspace file through its location URI, takes the first
	 * match when several resources share a location, and drops parents that lie outside the
	 * workspace.
	 */
	public List<IFile> getInheritedWorkspaceConfigFiles(){
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return inheritanceChain.stream()
			.map((IPath path)->{
				IFile[] res = root.findFilesForLocationURI(path.toFile().toURI());
				return res.length == 0 ? null: res[0];
			})
			.filter(file -> file != null)
			.collect(Collectors.toList());
	}
	
	/**
	 * A missing file gives an empty, valid config. Comments in both the // and # styles are
	 * accepted because tsconfig files often contain them.
	 */
	private static TypeScriptConfig load(File file,TypeScriptVersion version, IContainer root, LinkedHashSet<IPath> inheritanceChain) {
		if (file.exists()) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
			mapper.configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true);
	        SimpleModule module = new SimpleModule();
	        module.addDeserializer(TypeScriptConfig.class, new TypeScriptConfigDeserializer(root, version));
	        mapper.registerModule(module);            
			TypeScriptConfig config = null;

			try {
				config = mapper.readValue(file, TypeScriptConfig.class);
			} catch (IOException e) {
				config = new TypeScriptConfig();
				config.valid = false;
			}
			
			
			
			// The parent is loaded first, with its own ancestors already merged into it, so values
			// from a grandparent reach the child through the parent.
			String extendsValue = config.getExtends();
			if (extendsValue != null) {
				// Example: "../base" becomes "../base.json", while "base.json" is left unchanged.
				if (!extendsValue.endsWith(JSON_EXTENSION)) {
					extendsValue = extendsValue + JSON_EXTENSION;
				}
				File parentConfigFile = new File(extendsValue);
				// A relative value is resolved against the directory of the file being read, not
				// against root. Making it canonical removes "..", so that /p/../base.json and
				// /base.json give one chain entry.
				if (!parentConfigFile.isAbsolute()) {
					try {
						parentConfigFile = new File (file.getParentFile(), extendsValue);
						parentConfigFile = parentConfigFile.getCanonicalFile();
					} catch (IOException e) {
						// On a resolution failure the child is returned without any parent
						// options.
						TypeScriptPlugin.getDefault().log("Could not find parent tsconfig file: " + parentConfigFile.toString());
						return config;
					}
				}
				// add returns false for a path already in the chain, which stops extends cycles; a
				// parent that does not exist is skipped without a log entry.
				if (parentConfigFile.exists() && inheritanceChain.add(new Path(parentConfigFile.toString()))) {
					TypeScriptConfig parentConfig = load(parentConfigFile,version, root, inheritanceChain);
					applyParentOptions(config,parentConfig);
				}
			}
			return config;
		}
		return new TypeScriptConfig();		        
	}
	
	/**
	 * Child values always win. For each parent key the child lacks, the parent value is copied
	 * into the child.
	 */
	private static void applyParentOptions(JsonObject childObject, JsonObject parentObject) {
		Map<String, Option> parentOptions = parentObject.getOptions();
		Set<String> parentKeys = parentOptions.keySet();
		for (String parentKey: parentKeys) {			
			if (childObject.getOption(parentKey) == null) {
				Object parentValue = parentOptions.get(parentKey).getValue();
				if (parentValue instanceof JsonObject) {
					childObject.setObject(parentKey, parentValue);					
					// Only the leaves of a copied object are flagged, not the option itself. For
					// example, when a child has no compilerOptions and its parent has {target},
					// target is flagged, and the serializer then omits compilerOptions because it
					// holds nothing of the child's own.
					setInherited((JsonObject) parentValue);					
				} else {
					childObject.setOption(parentKey, parentValue);
					childObject.getOption(parentKey).setInherited(true);
				}
			} else {
				// When both sides hold the key, they are merged recursively only if both values
				// are objects; for a scalar conflict the child's value is kept.
				Object parentValue = parentOptions.get(parentKey).getValue();
				if (parentValue instanceof JsonObject) {
					Object childValue = childObject.getOption(parentKey).getValue();
					if (childValue instanceof JsonObject) {						
						applyParentOptions((JsonObject)childValue, (JsonObject) parentValue);
					}
				}
			}			
		}
				
	}
	
	/**
	 * Descends into nested objects and flags only the leaf options.
	 */
	private static void setInherited(JsonObject obj) {
		Map<String, Option> options = obj.getOptions();
		Set<String> keys = options.keySet();		
		for (String key: keys) {
			Option option = options.get(key);			
			if (option.getValue() instanceof JsonObject) {
				setInherited((JsonObject) option.getValue());
			} else {
				option.setInherited(true);
			}
		}
	}
	
	/**
	 * The test is case-sensitive; "tsconfig.json" and "tsconfig.base.json" match, and
	 * "jsconfig.json" does not.
	 */
	public static boolean isTSConfigLikeName(String name) {
		if (name.startsWith(TSCONFIG_NAME_PREFIX) && name.endsWith(JSON_EXTENSION)) {
			return true;
		}
		return false;
	}

}
