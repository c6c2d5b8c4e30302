/*
 * Writes a TypeScriptConfig back as JSON and emits only the options not marked inherited, so a
 * config loaded with "extends" keeps just its own settings when stored. Enum integers are turned
 * back into names, and typeRoots container names are made relative to the root folder. A nested
 * compilerOptions object is written only when at least one of its leaves is set and not inherited.
 * Each option that reaches writeOption is flushed afterwards, whether or not anything was written
 * for it.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;

/**
 * {@link JsonSerializer} for {@link TypeScriptConfig} class
 * 
 * 
 *
 */
@SuppressWarnings("rawtypes")
class TypeScriptConfigSerializer extends JsonSerializer<TypeScriptConfig> {

	private IContainer root;
	private TypeScriptVersion version;

	/**
	 * Replaces DefaultPrettyPrinter's " : " separator with ": " and puts each array element on its
	 * own line.
	 */
	private class JsonPrinter extends DefaultPrettyPrinter {

		private static final long serialVersionUID = 1L;

		public JsonPrinter() {
			_arrayIndenter = DefaultIndenter.SYSTEM_LINEFEED_INSTANCE;
		}

		@Override
		public void writeObjectFieldValueSeparator(JsonGenerator jg)
				throws IOException {
			jg.writeRaw(": ");
		}
	}

	public TypeScriptConfigSerializer(IContainer root,TypeScriptVersion version) {
		this.root = root;
		this.version = version;
	}

	@Override
	public void serialize(TypeScriptConfig value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		// Installed here, this printer overrides whatever printer the caller's writer set up, such
		// as the one from writerWithDefaultPrettyPrinter in store.
		jgen.setPrettyPrinter(new JsonPrinter());
		jgen.writeStartObject();
		Map<String, Option> options = value.getOptions();
		writeOptions(jgen, provider, options);

		jgen.writeEndObject();
	}

	private void writeCompilerOptions(CompilerOptions value,
			JsonGenerator jgen, SerializerProvider provider) throws IOException {		
		Map<String, Option> options = value.getOptions();
		writeOptions(jgen, provider, options);
	}

	private void writeOptions(JsonGenerator jgen, SerializerProvider provider,
			Map<String, Option> options) throws IOException {
		Set<String> optionNames = options.keySet();
		for (String optionName : optionNames) {
			Option option = options.get(optionName);
			// An object copied from a parent is not itself flagged inherited, only its leaves are,
			// so it still reaches writeOption and is filtered there.
			if (!option.isInherited()) {
				writeOption(option, jgen, provider);
			}
		}
	}

	private void writeOption(Option option, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {
		Object value = option.getValue();
		String name = option.getName();
		if (value instanceof CompilerOptions) {
			CompilerOptions compilerOptions = (CompilerOptions) value;
			// Example: if compilerOptions holds only an inherited target, nothing is written for
			// it, not even an empty object.
			if (hasAnyNoninheritedOption(compilerOptions)) {
				jgen.writeObjectFieldStart(name);
				writeCompilerOptions((CompilerOptions) value, jgen, provider);
				jgen.writeEndObject();
			}
		} else {
			// A null value skips the enum branch and matches none of the type checks below, so
			// nothing is written for it.
			if (value != null && JsonObject.isEnumOption(name)) {
				String enumValue = getEnumValue(option);
				if (enumValue != null) {
					jgen.writeStringField(name, enumValue);					
				}				
			} else {
				if (value instanceof Boolean) {
					jgen.writeBooleanField(name, (Boolean) value);
				} else {
					if (value instanceof String) {
						jgen.writeStringField(name, (String) value);
					} else {
						if (value instanceof Integer) {
							jgen.writeNumberField(name, (Integer) value);
						} else {
							if (value instanceof ArrayNode) {
								ArrayNode arrayNode = (ArrayNode) value;
								// Reverses the deserializer's rewrite: each stored name is
								// resolved under the workspace root and then made relative to
								// root. For example, folder /proj/sub/types with root /proj/sub is
								// written as "types".
								if ("typeRoots".equals(option.getName())) {	
									ArrayNode newValue = new ArrayNode(JsonNodeFactory.instance);
									IContainer workspaceRoot = root.getProject().getParent();
									for (int i = 0; i < arrayNode.size(); i++ ) {
										IFolder folder = workspaceRoot.getFolder(new Path(EclipseResources.getFileName(arrayNode.get(i).asText())));
										newValue.add(folder.getFullPath().makeRelativeTo(root.getFullPath()).toString());
									}
									arrayNode = newValue;
								}
								jgen.writeFieldName(name);
								arrayNode.serialize(jgen, provider);
							}
							else if (value instanceof JsonNode) {
								jgen.writeFieldName(name);
								((JsonNode) value).serialize(jgen, provider);
							}
						}
					}
				}
			}
		}
		// Called for every option passed in here, including ones that produced no output.
		option.flush();
	}

	private String getEnumValue(Option option) {
		String optionValue = null;
		String name = option.getName();
		// The cast relies on enum options holding the Integer that createEnumOption stored.
		int value = (Integer) option.getValue();
		if ("jsx".equals(name)) {
			optionValue = JsxEmit.byValue(value).getName();
		}
		if ("module".equals(name)) {
			optionValue = ModuleKind.byValue(value).getName();
		}
		if ("moduleResolution".equals(name)) {
			optionValue = ModuleResolutionKind.byValue(value).getName();
		}
		if ("newLine".equals(name)) {
			optionValue = NewLineKind.byValue(value).getName();
		}
		if ("target".equals(name)) {
			optionValue = ScriptTarget.byValue(value,version).getName();			
		}
		return optionValue;
	}

	/**
	 * A nested object counts when any leaf below it qualifies; a leaf must be both set and not
	 * inherited.
	 */
	private boolean hasAnyNoninheritedOption(JsonObject obj) {
		Map<String, Option> options = obj.getOptions();		
		Set<String> keys = options.keySet();		
		for (String key: keys) {
			Option option = options.get(key);			
			if (option.getValue() instanceof JsonObject) {
				if (hasAnyNoninheritedOption((JsonObject) option.getValue())) {
					return true;						
				}
			} else {
				if ((!option.isInherited()) && option.isSet()) {
					return true;
				}
			}
		}
		return false;
	}




}
