/*
 * Turns a parsed JSON object into an Options map keyed by field name, in document order. The
 * compilerOptions field becomes a nested CompilerOptions built by the same routine. The five
 * enum-valued keys become integers through their enum lookups, and typeRoots entries are rewritten
 * as container names resolved under the root folder. Booleans, ints, strings and other arrays are
 * stored as they are, and any other node is kept as a JsonNode.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;

/**
 * {@link JsonDeserializer} for {@link TypeScriptConfig} class
 * 
 *
 */
class TypeScriptConfigDeserializer extends JsonDeserializer<TypeScriptConfig> {

	/**
	 * Folder under which typeRoots paths are resolved into workspace folders.
	 */
	private IContainer root;
	/**
	 * Passed only to the ScriptTarget lookup, the one enum mapping here that depends on the
	 * version.
	 */
	private TypeScriptVersion version;

	public TypeScriptConfigDeserializer(IContainer root,TypeScriptVersion version) {
		this.root = root;
		this.version = version;
	}

	@Override
	public TypeScriptConfig deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		// Reads the whole object as a tree first, so getOptions can walk its fields and recurse
		// into compilerOptions.
		JsonNode node = jp.getCodec().readTree(jp);
		TypeScriptConfig config = new TypeScriptConfig();
		config.setOptions(getOptions(node));
		return config;
	}

	private CompilerOptions createCompilerOptions(JsonNode node) {
		CompilerOptions compilerOptions = new CompilerOptions();
		compilerOptions.setOptions(getOptions(node));
		return compilerOptions;
	}

	/**
	 * The checks run in a fixed order: compilerOptions, then enum keys, then value types. A number
	 * that is not an int, such as 2.5, falls through to the last branch and is stored as a raw
	 * JsonNode.
	 */
	private Map<String, Option> getOptions(JsonNode node) {
		Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
		Map<String, Option> options = new LinkedHashMap<>();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			Option option = null;
			if (TypeScriptConfig.COMPILER_OPTIONS.equals(field.getKey())) {
				option = new Option(field.getKey(), createCompilerOptions(
						field.getValue()));
			} else if (JsonObject.isEnumOption(field.getKey())) {
				// in this case the value is supposed to be string
				option = createEnumOption(field.getKey(), field.getValue().asText());
			} else {
				if (field.getValue().isBoolean()) {
					option = new Option(field.getKey(), field.getValue()
							.asBoolean());
				} else {
					if (field.getValue().isInt()) {
						option = new Option(field.getKey(), field.getValue()
								.asInt());
					} else {
						if (field.getValue().isTextual()) {
							option = new Option(field.getKey(), field.getValue()
									.asText());
						} else {
							if (field.getValue().isArray()) {
								if ("typeRoots".equals(field.getKey())) {
									ArrayNode arrayNode = (ArrayNode) field.getValue();
									ArrayNode newValue = 
											new ArrayNode(JsonNodeFactory.instance);
									for (int i = 0; i < arrayNode.size(); i++ ) {
										// Example: "./types" is resolved as a folder under root
										// and then stored by its container name; the serializer
										// reverses this.
										IFolder folder = root.getFolder(new Path(arrayNode.get(i).asText()));
										newValue.add(EclipseResources.getContainerName(folder));
									}
									option = new Option(field.getKey(), newValue);
								} else {
									option = new Option(field.getKey(), (ArrayNode)field.getValue());
								}
							}
							else {
								option = new Option(field.getKey(), field
										.getValue());
							}

						}
					}
				}
			}

			options.put(field.getKey(), option);
		}
		return options;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Option createEnumOption(String key, String value) {
		Integer optionValue = null;
		if ("jsx".equals(key)) {
			optionValue = JsxEmit.byName(value).getValue();
		}
		if ("module".equals(key)) {
			optionValue = ModuleKind.byName(value).getValue();
		}
		if ("moduleResolution".equals(key)) { 
			optionValue = ModuleResolutionKind.byName(value).getValue();
		}
		if ("newLine".equals(key)) { 
			optionValue = NewLineKind.byName(value).getValue();
		}
		if ("target".equals(key)) {
			// ScriptTarget mappings depend on the TypeScript version, so the same name may resolve
			// differently across versions.
			optionValue = ScriptTarget.byName(value,version).getValue();			
		}
		return (optionValue != null) ? new Option(key, optionValue) : null;
	}
}
