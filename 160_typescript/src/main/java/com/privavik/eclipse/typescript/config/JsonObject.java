/*
 * Keeps a set of named configuration options, each wrapped in an Option that remembers its initial
 * value, and offers typed getters and setters over them. setOption picks a typed setter from the
 * runtime class of the value. The typed setters create the Option on first write and update it
 * after that. String arrays are stored as Jackson ArrayNode values and converted back on read.
 * isDirty and restore go through every option, so they can detect edits or undo them, and equals
 * compares the option maps entry by entry.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class JsonObject {

	/**
	 * Names of options whose values are enumerations; isEnumOption only checks whether a name is
	 * in this list.
	 */
	private static final List<String> enumOptions = new ArrayList<String>();
	
	static {
		enumOptions.add("jsx");
		enumOptions.add("module");
		enumOptions.add("moduleResolution");
		enumOptions.add("newLine");
		enumOptions.add("target");
	}
	
	/**
	 * Insertion-ordered map from option name to Option; it is excluded from Jackson's default
	 * property serialization, and it is the only state that equality, dirtiness and toMap look at.
	 */
	@JsonIgnore
	private Map<String, Option> options = new LinkedHashMap<String, Option>();

	public JsonObject() {
	}
	
	public boolean isEmpty() {
		return options.isEmpty();
	}
	
	public Option getOption(String name) {
		return options.get(name);
	}

	/**
	 * Chooses the typed setter from the value's runtime class, so an Integer goes to setInteger
	 * and a String[] goes to setStringArray. Any other class goes to setObject. A null value only
	 * clears an option that already exists and never creates a new one.
	 */
	public void setOption(String name, Object value) {
		if(value == null) {
			Option option = options.get(name);
			
			if(option != null) {
				option.setValue(value);
			}
		} else if(value instanceof Integer) {
			setInteger(name, (Integer)value);
		} else if(value instanceof String) {
			setString(name, (String)value);
		} else if(value instanceof Boolean) {
			setBoolean(name, (Boolean)value);
		} else if(value instanceof String[]) {
			setStringArray(name, (String[])value);
		} else {
			setObject(name, value);
		}
	}
	
	public static boolean isEnumOption(String name) {
		return enumOptions.contains(name);
	}
	
	public boolean isDirty() {
		Set<String> keys = this.options.keySet();
		
		for(String key : keys) {
			Option option = this.options.get(key);
			
			// A single dirty option is enough to make the whole object dirty, so the loop returns
			// as soon as it finds one.
			if(option != null && option.isDirty()) {
				return true;
			}
		}
		
		return false;
	}
	
	public void restore() {
		Set<String> keys = this.options.keySet();

		for(String key : keys) {
			Option option = this.options.get(key);

			if(option != null) {
				option.restore();
			}
		}
	}
	
	protected Map<String, Option> getOptions() {
		return options;
	}

	/**
	 * Replaces the map reference itself, so later changes through this object also change the
	 * caller's map.
	 */
	protected void setOptions(Map<String, Option> options) {
		this.options = options;
	}

	protected Integer getInteger(String name) {
		Option option = options.get(name);
		
		if(option != null) {
			// The stored value must be an Integer here, otherwise the cast throws
			// ClassCastException.
			return (Integer)option.getValue();
		} else {
			return null;
		}
	}

	protected void setInteger(String name, Integer value) {
		Option option = options.get(name);

		if(option == null) {
			option = new Option<Integer>(name);
			option.setValue(value);

			options.put(name, option);
		} else {
			option.setValue(value);
		}
	}

	protected String getString(String name) {
		Option option = options.get(name);

		if(option != null) {
			return (String)option.getValue();
		} else {
			return null;
		}
	}

	protected void setString(String name, String value) {
		Option option = options.get(name);

		if(option == null) {
			option = new Option<String>(name);
			option.setValue(value);

			options.put(name, option);
		} else {
			option.setValue(value);
		}
	}

	protected Boolean getBoolean(String name) {
		Option option = options.get(name);
		
		// An absent option and a null value both read as false rather than null, so callers cannot
		// tell an unset flag from an explicit false.
		if(option != null && option.getValue() != null) {
			return ((Boolean)option.getValue()).booleanValue();
		} else {
			return false;
		}
	}

	protected void setBoolean(String name, Boolean value) {
		Option option = options.get(name);

		if(option == null) {
			option = new Option<Boolean>(name);
			option.setValue(value);

			options.put(name, option);
		} else {
			option.setValue(value);
		}
	}

	protected String[] getStringArray(String name) {
		Option option = options.get(name);

		if(option != null) {
			ArrayNode arrayNode = (ArrayNode)option.getValue();
			
			// An empty array is reported as null, the same as a missing option.
			if(arrayNode != null && arrayNode.size() > 0) {
				String[] result = new String[arrayNode.size()];
				
				for(int i=0; i<result.length; i++) {
					result[i] = arrayNode.get(i).asText();
				}
				
				return result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	protected void setStringArray(String name, String[] value) {
		Option option = options.get(name);

		// A null array clears an existing option's value without creating a new entry.
		if(value == null) {
			if(option != null) {
				option.setValue(null);
			}
		} else {
			// A new ArrayNode is built on every call, so the previous contents are replaced rather
			// than appended to; for example {"a","b"} becomes the JSON array ["a","b"].
			ArrayNode arrayNode = new ArrayNode(JsonNodeFactory.instance);
			
			if(option == null) {
				option = new Option<ArrayNode>(name);
				
				options.put(name, option);
			}
			
			for(String v : value) {
				arrayNode.add(v);
			}
			
			option.setValue(arrayNode);
		}
	}

	protected Object getObject(String name) {
		Option option = options.get(name);

		if(option != null) {
			return option.getValue();
		} else {
			return null;
		}
	}

	protected void setObject(String name, Object value) {
		Option option = options.get(name);

		if(option == null) {
			option = new Option<Object>(name);
			option.setValue(value);

			options.put(name, option);
		} else {
			option.setValue(value);
		}
	}

	/**
	 * Flattens the options to name-to-value pairs in a HashMap, so the insertion order of the
	 * option map is not kept.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> result = new HashMap<String, Object>();

		for(Map.Entry<String, Option> option : options.entrySet()) {
			result.put(option.getKey(), option.getValue().getValue());
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Only the option names are hashed, which agrees with equals because equal objects always
		// have the same name set.
		return Objects.hashCode(options.keySet());
	}
	

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof JsonObject) {
			JsonObject other = (JsonObject) obj;
			
			// A copy of this object's names is used so that the names matched below can be removed
			// from it without touching the real map.
			Set<String> thisOptionNames = new HashSet<String>(getOptions().keySet());
			
			Set<String> otherOptionNames = other.getOptions().keySet();
			for(String otherOptionName : otherOptionNames) {
				if(!thisOptionNames.contains(otherOptionName)) {
					return false;
				} else {
					thisOptionNames.remove(otherOptionName);
					
					Option thisOption = getOption(otherOptionName);
					Option otherOption = other.getOption(otherOptionName);
					
					if(!thisOption.equals(otherOption)) {
						return false;
					}
				}
			}
			
			// Any names left over exist only in this object; for example, this {a,b} against other
			// {a} leaves {b}, so the result is false.
			return (thisOptionNames.isEmpty());
		} else {
			return false;
		}
	}
}
