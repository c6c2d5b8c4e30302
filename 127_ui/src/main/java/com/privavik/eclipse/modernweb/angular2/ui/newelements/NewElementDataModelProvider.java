/*
 * Backs a wizard data model that generates an Angular CLI element (component, pipe or service) and
 * turns its fields into an "ng g" terminal command. Property keys are plain strings registered in
 * getPropertyNames. propertySet sends change notifications so that values derived from other
 * fields (project, app path, generated class, command) are recomputed through getDefaultProperty.
 * validate checks the source folder, type and name. validAppPaths reads the project's Angular CLI
 * config file to find the app folders that both validation and command building rely on, and the
 * operation that runs the command is built from the same model.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectUtil;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class NewElementDataModelProvider extends AbstractDataModelProvider implements IElementWizardModelProperties
{

    /**
     * Element type values compared against ELEMENT_TYPE. getDefaultProperty matches them
     * case-sensitively, while command building and isPropertyEnabled ignore case.
     */
    String COMPONENT = "Component";
    String PIPE = "Pipe";
    String SERVICE = "Service";
    
    @Override
    public IDataModelOperation getDefaultOperation() {
        // The operation receives this provider's model, so it reads TERMINAL_COMMANDS and the
        // other values computed here when it runs.
        return new NewElementOperation(getDataModel());
	}

	@Override
	public Set getPropertyNames() {
		// Every key is a literal string, so the same text must be used wherever a key is read, set
		// or notified, or it will not match the registered name.
		Set names = super.getPropertyNames();
		names.add("IModernwebDataModelProperties.PROJECT");
		names.add("IModernwebDataModelProperties.ELEMENT_TYPE");
		names.add("IModernwebDataModelProperties.ELEMENT_NAME");
		names.add("IModernwebDataModelProperties.PREFIX_PARAMETER");
		names.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		names.add("IModernwebDataModelProperties.SOURCE_FOLDER");
		names.add("IModernwebDataModelProperties.VALID_APP_PATH");
		names.add("IModernwebDataModelProperties.SOURCE_FOLDER");
		names.add("IModernwebDataModelProperties.ADVANCED_FLAT");
		names.add("IModernwebDataModelProperties.ADVANCED_ROUTE");
		names.add("IModernwebDataModelProperties.ADVANCED_TEMPLATE");
		names.add("IModernwebDataModelProperties.ADVANCED_STYLE");
		names.add("IModernwebDataModelProperties.ADVANCED_NOSPEC");
		names.add("AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL");
		names.add("IModernwebDataModelProperties.GENERATED_CLASS");
		return names;
	}
	
	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// A new element type changes which defaults apply and which advanced options are enabled,
		// so dependent fields are told to refresh their defaults (DEFAULT_CHG) or their enablement
		// (ENABLE_CHG).
		if (propertyName.equals("IModernwebDataModelProperties.ELEMENT_TYPE")) {
	        model.notifyPropertyChange("IModernwebDataModelProperties.PREFIX_PARAMETER", IDataModel.DEFAULT_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_FLAT", IDataModel.DEFAULT_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_NOSPEC", IDataModel.ENABLE_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.PREFIX_PARAMETER", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_ROUTE", IDataModel.ENABLE_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_STYLE", IDataModel.ENABLE_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_TEMPLATE", IDataModel.ENABLE_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.GENERATED_CLASS", IDataModel.DEFAULT_CHG);
		} 
		
		// PROJECT and VALID_APP_PATH both take their defaults from the source folder, so they are
		// refreshed when it changes.
		if (propertyName.equals("IModernwebDataModelProperties.SOURCE_FOLDER")) {
	        model.notifyPropertyChange("IModernwebDataModelProperties.PROJECT", IDataModel.DEFAULT_CHG);
	        model.notifyPropertyChange("IModernwebDataModelProperties.VALID_APP_PATH", IDataModel.DEFAULT_CHG);
		}
		
		if (propertyName.equals("IModernwebDataModelProperties.ELEMENT_NAME")) {
			model.notifyPropertyChange("IModernwebDataModelProperties.GENERATED_CLASS", IDataModel.DEFAULT_CHG);
		}

		// Runs for every property, so the previewed command follows any edit in the wizard.
		model.notifyPropertyChange("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS", IDataModel.DEFAULT_CHG);
		return super.propertySet(propertyName, propertyValue);
	}

    @Override
    public Object getDefaultProperty(String propertyName)
    {
    	// Prefix defaults to true only for the exact type "Component". For other types the lookup
    	// falls through to the base default.
    	if (propertyName.equals("IModernwebDataModelProperties.PREFIX_PARAMETER") 
    			&& getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(COMPONENT)) {
    		return true;
    	}
    	
    	// Both branches return true, so the spec option defaults to on for Component, Pipe and
    	// Service alike. Any other type falls through.
    	if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
    		if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(COMPONENT)) {
    			return true;
    		} else if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(PIPE)
    				|| getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(SERVICE)) {
    			return true;
    		}
    	}
    	
    	if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_FLAT")) {
    		if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(PIPE)
    				|| getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(SERVICE)) {
    			return true;
    		}
    	}
    	
    	// The project name is the first path segment, so "/proj/src/app" gives "proj". An empty
    	// folder falls through to the base default.
    	if (propertyName.equals("IModernwebDataModelProperties.PROJECT")) {
    		String sourceFolder = getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER");
    		
    		if (!sourceFolder.isEmpty()) {
				IPath path = new Path(sourceFolder);
				return path.segment(0);
    		}
    	}

    	if (propertyName.equals("IModernwebDataModelProperties.VALID_APP_PATH")) {
    		// Uses the first app path found in the project's CLI config as the valid root.
    		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getStringProperty("IModernwebDataModelProperties.PROJECT"));
    		return validAppPaths(project).get(0).toString();
    	}
    	
    	if (propertyName.equals("IModernwebDataModelProperties.GENERATED_CLASS")) {
			return nameToClase();
    	}

        // Example: type "Component", valid path "/proj/src/app", source "/proj/src/app/shared" and
        // name "foo", with options at their defaults, gives "ng g component shared/foo".
        if (propertyName.equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS")) {
        	StringBuilder command = new StringBuilder();
        	command.append("ng g ");
        	command.append(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").toLowerCase() + " ");
        	
			IPath validPath = new Path(getStringProperty("IModernwebDataModelProperties.VALID_APP_PATH"));
			IPath selectedPath = new Path(getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER"));
			
			// The subfolder is added only when the source lies strictly below the app root. Here
			// removeFirstSegments(3) turns "/proj/src/app/shared" into "shared". A source equal to
			// or outside the root adds nothing.
			if (!validPath.toString().equals(selectedPath.toString()) && validPath.isPrefixOf(selectedPath)) {
				command.append(selectedPath.removeFirstSegments(validPath.segmentCount()) + "/");
			}
			
        	command.append(getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME"));
        	
			// Boolean options are written in one direction only. Checked flat, route, template and
			// style each add "true", while prefix and spec appear only as "false" when unchecked.
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(COMPONENT)) {
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT")) {
					command.append(" --flat true");
				}
				
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_ROUTE")) {
					command.append(" --route true");
				}
				
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_TEMPLATE")) {
					command.append(" --inline-template true");
				}
				
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_STYLE")) {
					command.append(" --inline-style true");
				}
				
				if (!getBooleanProperty("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
					command.append(" --prefix false");
				}
				
				if (!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
					command.append(" --spec false");
				}
			} 
			
			// For pipes and services, flat and spec are written only when turned off; for example,
			// an unchecked flat adds " --flat false".
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(PIPE)
					|| getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(SERVICE)) {
				if (!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT")) {
					command.append(" --flat false");
				}
				
				if (!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
					command.append(" --spec false");
				}
			}
			
        	// Wraps the built string in a one-element list of Command, which is the value
        	// TERMINAL_COMMANDS holds.
        	return Arrays.asList(new Command(command.toString(), "ng generate"));
        }
    
		return super.getDefaultProperty(propertyName);
    }
    
    @Override
    public IStatus validate(String name) {

    	if (name.equals("IModernwebDataModelProperties.SOURCE_FOLDER")) {
    		String sourceFolder = getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER");
			// An empty folder is rejected before any path parsing.
			if (sourceFolder.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Source folder is required");
			} 
			
			IPath path = new Path(sourceFolder);
			IProject project = null;
			
			// A path with no segments, such as "/", leaves project null and is reported as not
			// belonging to an Angular CLI project.
			if (path.segment(0) != null) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
			} 
			
			if (project == null || !AngularProjectUtil.isAngularCLIProject(project)) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Selected source folder does not belong to a valid Angular-cli project");
			} else if (path.segmentCount() > 1) {
				IPath validPath = validAppPaths(project).get(0);
				
				if (!validPath.isPrefixOf(path)) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Selected source folder must be a valid apps location");
				}
			} 
		}
    	
    	if (name.equals("IModernwebDataModelProperties.ELEMENT_TYPE")) {
    		if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").isEmpty()) {
    			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "A element type is required.");
    		}
    	}
    	
    	if (name.equals("IModernwebDataModelProperties.ELEMENT_NAME")) {
    		String elementName = getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");
    		
    		if (elementName.isEmpty()) {
    			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "A element name is required.");
    		}
    		
    		// A name must start with a lowercase letter followed by word characters or hyphens:
    		// "my-widget" and "user_list" pass, while "MyWidget" and "1widget" fail.
    		String regex = "[a-z](\\w|-|$)*";
    		if (!elementName.matches(regex)) {
    			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Invalid name");
    		}
    		
    	}
    
 		return super.validate(name);		
	} 
    
	@Override
    public boolean isPropertyEnabled(String propertyName) {
    	
		if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_ROUTE") 
				|| propertyName.equals("IModernwebDataModelProperties.ADVANCED_TEMPLATE") 
				|| propertyName.equals("IModernwebDataModelProperties.ADVANCED_STYLE") 
				|| propertyName.equals("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
			// The route, template, style and prefix options only apply to components, so they are
			// disabled for any other type.
			return getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase("component");
		}
		
		return super.isPropertyEnabled(propertyName);
    }
    
    /**
     * Returns an empty list when the config file is missing. On a read or parse error the
     * exception is logged and the paths gathered so far are returned.
     */
    public static ArrayList<IPath> validAppPaths(IProject project) {
    	File angularCLIFile = AngularProjectUtil.getAngularCLIConfigFile(project.getLocation().toString());
    	ArrayList<IPath> validPaths = new ArrayList<IPath>();
		
    	if (angularCLIFile.exists()) {
			//Read the file json
			try (FileReader fr = new FileReader(angularCLIFile)) {
				// The cast relies on the file's top level being a JSON object; anything else
				// throws and is caught below.
				JsonObject packageConfig = (JsonObject) Json.parse(fr);

				JsonValue apps = packageConfig.get("apps");
				
				//Config with an "apps" array
				if (apps != null) {
					// Each app entry gives one path. Full path "/proj", root "src" and main
					// "main.ts" give "/proj/src/main.ts"; dropping the file name and adding "app"
					// gives "/proj/src/app".
					JsonArray ja = apps.asArray();
					for (int i = 0; i < ja.size(); i++) {
						JsonObject jo = (JsonObject) ja.get(i);
						IPath appPath = new Path(project.getFullPath().toString())
								.append(jo.getString("root", ""))
								.append(jo.getString("main", "")).removeLastSegments(1)
								.append("app");
						validPaths.add(appPath);
					}
				//Config with a "projects" map keyed by project name
				} else {
					// Without "apps", only the entry under "projects" whose key matches the
					// Eclipse project name is used, so root "" and sourceRoot "src" give
					// "/proj/src/app".
					String projectName = project.getName();
					JsonValue projectsMap = packageConfig.get("projects");
					if (projectsMap instanceof JsonObject) {
						JsonObject projects = (JsonObject) projectsMap;
						JsonValue projectEntry = projects.get(projectName);
						if (projectEntry instanceof JsonObject) {
							JsonObject projectObject = (JsonObject) projectEntry;
							IPath appPath = new Path(project.getFullPath().toString())
									.append(projectObject.getString("root",""))
									.append(projectObject.getString("sourceRoot", ""))
									.append("app");
							validPaths.add(appPath);

						}
					}
				}
				//TODO Calculate some default if values not found
			} catch (Exception e) {
				Angular2UIPlugin.getDefault().log(e);
			}
		}
    	
		return validPaths;
	}
    
    /**
     * Builds the class name shown in the wizard by camel-casing the element name and appending the
     * type.
     */
    private String nameToClase() {
    	String nameClass = "";
		String elementName = getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");
		String elementType = getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");

		// Underscores are treated as hyphens so both separate words: "my_cool-widget" with type
		// "Component" becomes "MyCoolWidgetComponent".
		elementName = elementName.replaceAll("_", "-");
		String[] splitName = elementName.split("-");
		
		if (elementName != null && !elementName.isEmpty()) {
			for (String part : splitName) {
				// consecutive separators yield empty parts
				if (part.isEmpty()) {
					continue;
				}
				// Only the first letter of each part is capitalized and the rest is kept as typed,
				// so "a--b" gives "AB".
				nameClass += part.substring(0, 1).toUpperCase() + part.substring(1);
			}
			
			// The type is appended as stored, so its casing carries into the class name. An empty
			// element name yields "".
			nameClass += elementType;
		}
		
		return nameClass;
		
    }
    
}
