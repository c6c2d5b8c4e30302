package com.privavik.eclipse.code.core.util;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the setting descriptions and provides methods to validate setting values.
 * @see {@link SettingsGroup}
 *
 */
public class SettingsValidationService {

	private static final String NULL_STR = "null";
	private static SettingsValidationService instance;
	
	
	private Map<String, Setting> extendedSettings;
	private Set<String> settingsToFilterOut = new HashSet<String>();
	
	private SettingsValidationService(){
		init();
	}
	
	private void init(){
		try{
			// Read failures are only logged, leaving extendedSettings unset.
			String settingsJson = CodeCore.readFromFile(CodeCore.getResource("settings-description.json"));
			extendedSettings = JsonUtil.getSettingsFromJson(settingsJson);
			for(Setting next : extendedSettings.values()){
				// Collects every name listed as the same as another setting, so callers can hide
				// those duplicates.
				settingsToFilterOut.addAll( next.getSameAsSettings() );
			}
		} catch(URISyntaxException | IOException e){
			CodeCore.getDefault().log(e);
		}
	}
	
	/**
	 * Lazily creates the single instance, which reads the description file on first use.
	 */
	public static SettingsValidationService getInstance(){
		if(instance == null){
			instance = new SettingsValidationService();
		}
		return instance;
	}
	
	public Map<String, Setting> getSettings(){
		return extendedSettings;
	}
	
	/**
	 * Get the set with Setting names that should not be included
	 */
	public Set<String> getSettingsToFilterOut(){
		return settingsToFilterOut;
	}
	
	/**
	 * Get a {@link Setting} from extendedSettings
	 * @param key the setting name
	 * @return {@link Setting}
	 */
	public Setting getSetting(String key){
		return this.extendedSettings.get(key);
	}
	
	/**
	 * Validate all the {@link SettingsGroup}s in the given Language Pack
	 * @param pack {@link AvailablePack}
	 * @return The map with the invalid Setting Groups
	 */
	public Map<SettingsGroup, Map<String, String>> getInvalidSettings(AvailablePack pack){
		// Groups without errors are left out, so an empty map means every group is valid.
		Map<SettingsGroup, Map<String, String>> invalidSettings = new HashMap<>();
		List<SettingsGroup> settingsGroups = pack.getSettingsGroups();
		settingsGroups.forEach( group -> {
			Map<String, String> settingsErrors = validate( group.getSettings() );
			if(!settingsErrors.isEmpty()) {
				invalidSettings.put(group, settingsErrors);
			}
		});
		return invalidSettings;
	}
		
	/**
	 * Validate the settings in the group against the current values in the engine
	 * @param groupSettings setting names mapped to whether they are required
	 * @return map with settingName->errorMessage for all errors found
	 */
	public Map<String, String> validate( Map<String, Boolean> groupSettings){
		Map<String, String> errors = new HashMap<String, String>();
		List<String> missingSettings = new ArrayList<>();
		// 1. first look in the workspace
		SettingsScope settingScope = new SettingsScope();
		settingScope.setScope(SettingsScope.Scope.workspace);
		CompletableFuture<Map<String, Object>> requestSettings = EngineService.getEngine().getSettings( settingScope );
		try {
			// If this wait fails, nothing has been added to missingSettings yet, so the later
			// steps are skipped and no errors are returned.
			Map<String, Object> requestedSettings = requestSettings.get(10, TimeUnit.SECONDS );			
			// Lookup order is workspace, then user scope, then the engine's programmatic default.
			// Only settings absent from a scope move on to the next one.
			for(Map.Entry<String, Boolean> nextEntry : groupSettings.entrySet()){
				if( !requestedSettings.containsKey( nextEntry.getKey() )){
					missingSettings.add( nextEntry.getKey() );
					continue;
				}
				// Optional settings found in the workspace are not validated.
				if( nextEntry.getValue() ){
					// the setting is required. This scope is fine (that of the workspace)
					Setting setting = this.extendedSettings.get(nextEntry.getKey());
					if(setting == null) continue;
					// String.valueOf turns a null value into "null", which the nullable types
					// accept.
					String errorMessage = validate( setting, String.valueOf( requestedSettings.get( nextEntry.getKey() )) );
					if( errorMessage != null ) errors.put(nextEntry.getKey(), errorMessage);
				}
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			CodeCore.getDefault().log(e);
		}
		// 2. look for missing settings in the user scope
		if( !missingSettings.isEmpty() ){		
			settingScope = new SettingsScope();
			settingScope.setScope(SettingsScope.Scope.user);
			CompletableFuture<Map<String, Object>> requestUserSettings = EngineService.getEngine().getSettings( settingScope );
			try {
				Map<String, Object> requestedSettings = requestUserSettings.get(10, TimeUnit.SECONDS);
				// In this step optional settings are validated too. A valid value, or one with no
				// description, is settled here. An invalid value is not reported here and stays
				// missing, so the default decides.
				for( Iterator<String> iterator = missingSettings.iterator(); iterator.hasNext(); ) {
					String next = iterator.next();
					if( requestedSettings.containsKey(next) ){
						Object val = requestedSettings.get( next );
						Setting setting = this.extendedSettings.get(next);
						if(setting == null){
							iterator.remove();
							continue;
						}
						String errorMessage = validate( setting, val != null ? String.valueOf( val ) : null );
						if( errorMessage == null) iterator.remove();
					}
				}
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeCore.getDefault().log(e);
			}
			// 3. finally ask the engine for the default (programatic)
			if( !missingSettings.isEmpty() ){
				try {
					// Definitions take longer to fetch, hence the wider 20 second limit. A setting
					// without a definition produces no error.
					List<SettingsDefinition> settingsDefinitions = EngineService.getEngine().getSettingsDefinitions().get(20, TimeUnit.SECONDS); // a bit slower
					outerLoop:
					for( String next : missingSettings ){
						for(SettingsDefinition nextDefinition : settingsDefinitions ){
							if( nextDefinition.getName().equals(next)){
								String val = null;
								Object defaultValue = nextDefinition.getDefault();
								if( defaultValue != null ){
									val = String.valueOf( defaultValue );
								}
								Setting setting = this.extendedSettings.get(next);
								if(setting == null) continue;
								String errorMessage = validate( setting, val );
								if( errorMessage != null ) errors.put(next, errorMessage);
								continue outerLoop;
							}
						}
					}
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					// ignored, the errors found so far are returned
				}
			}
		}
		return errors;
	}
	
	public String validate(Setting setting, String value){
		return validate(value, setting.getType(), setting.getValidationArgs(), setting.getProgrammaticDefault() );
	}
	
	/**
	 * Validates the given string using the rules for the given setting type
	 * @param value the given string
	 * @param type the setting type
	 * @param validationArgs the validation args
	 * @param defaultValue the programmatic default of the setting
	 * @return an error message, null if no errors
	 */
	public String validate(String value, String type, String validationArgs, String defaultValue){
		// An unknown or null type is always valid.
		if ( type != null ){
			if( value == null && !"executable".equals(type) ){
				value = NULL_STR;
			}
			switch (type) {
			case "number":
				// Accepts "-3" and "2.5". Rejects "+1", ".5" and "1e3".
				if(!value.matches("-?\\d+(\\.\\d+)?")){
					return MessageFormat.format("{0} is not a Number", value);
				}
				break;
			case "nullable-number":{
				// Any prefix of "null" is checked here. For example, "nu" and "" are errors, while
				// "null" passes.
				if( NULL_STR.startsWith(value) ){
					if(value.length() != NULL_STR.length()){
						return MessageFormat.format("{0} is not a valid Number or null value", value);
					}				
				}
				else if(!value.matches("-?\\d+(\\.\\d+)?")){
					return MessageFormat.format("{0} is not a Number", value);
				}
				break;
			}
			case "boolean":
				// Case-insensitive, so "TRUE" passes.
				if(!("true".equals(value.toLowerCase()) || 
					 "false".equals(value.toLowerCase()))){
					return MessageFormat.format("{0} is not a Boolean. Expected \"true\" or \"false\"", value);
				}
				break;
			case "integer":
				// In effect "-?\\d+": "-12" passes and "1.0" fails.
				if(!value.matches("-?\\d+(\\d+)?")){
					return MessageFormat.format("{0} is not an Integer Number", value);
				}
				break;
			case "nullable-integer":
				if( NULL_STR.startsWith(value) ){
					if(value.length() != NULL_STR.length()){
						return MessageFormat.format("{0} is not a valid Number or null value", value);
					}				
				}		
				else if(!value.matches("-?\\d+(\\d+)?")){
					return MessageFormat.format("{0} is not an Integer Number", value);
				}
				break;
			case "directory":
				// Relative paths resolve against the process working directory.
				File dir = new File(value);
				if(!dir.isDirectory()){
					return MessageFormat.format("{0} is not a Directory", value);				
				}
				break;
			case "file":
				File file = new File(value);
				if(!file.isFile() ){
					return MessageFormat.format("{0} is not a file", value);				
				}
				break;
			case "executable":
				// With no programmatic default, an unset value is valid. With a default, null is
				// an error, while an empty string goes on to the executable check below.
				if(value == null || value.isEmpty() ){
					if(defaultValue == null){
						// value is not set, there is no programatic default so it's not required
						// consider it valid here
						return null;
					} else {
						// valid if it is actually set
						if(value == null){ // null means required but not set
							return "A value is not set for this required setting";
						}
					}
				}
				// Without validation args, any non-empty value passes.
				if( validationArgs != null){
					try{
						boolean valid = ExecutableLocator.validateExecutable(value, validationArgs);
						if(!valid) return MessageFormat.format("{0} is not a valid executable", value);
					} catch (Exception e){
						return MessageFormat.format("{0} is not a valid executable", value);
					}
				}
			}
		}
		return null;
	}

}
