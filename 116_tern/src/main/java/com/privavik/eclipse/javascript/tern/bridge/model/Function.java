/*
 * Exposes one tern JSON node of type function or method as a JSDT IFunction. Parameter names and
 * types are parsed lazily from the node's "params" list into two parallel cached arrays, which are
 * filled on the first call of any parameter accessor. The other accessors read keys of the JSON
 * node directly on each call. updatePosition writes back into that same node, so later
 * source-range reads see the new offsets.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;

import tern.server.protocol.IJSONObjectHelper;

public class Function extends NamedMember implements IFunction {

	/**
	 * Null until initParams runs and non-null afterwards, which is what marks the cache as filled;
	 * index i here matches index i in types.
	 */
	private String[] names;
	private String[] types;

	public Function(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent, IJavaScriptElement[] children) {
		super(context, jsonObjectHelper, jsonObject, parent, children);
	}

	public int getElementType() {
		return 9;
	}

	public int getNumberOfParameters() {
		initParams();
		return names.length;
	}

	/**
	 * Keeps a parameter only when both its "name" and "type" are present, so the two arrays stay
	 * aligned: params [{name:"a",type:"number"},{name:"b"}] yield names ["a"] and types
	 * ["number"]. With no "params" list both arrays are empty.
	 */
	private void initParams() {
		if (names == null) {
			Iterable<Object> params = jsonObjectHelper.getList(jsonObject, "params");
			if (params != null) {
				List<String> names = new ArrayList<String>();
				List<String> types = new ArrayList<String>();
				for (Object o : params) {
					String name = jsonObjectHelper.getText(o, "name");
					String type = jsonObjectHelper.getText(o, "type");
					if (name != null && type != null) {
						names.add(name);
						types.add(type);
					}
				}
				this.names = names.toArray(new String[names.size()]);
				this.types = types.toArray(new String[types.size()]);
			} else {
				this.names = new String[0];
				this.types = new String[0];
			}
		}
	}

	/**
	 * Falls back to a fixed key when the node has no "key" text.
	 */
	public String getKey() {
		String key = jsonObjectHelper.getText(jsonObject, "key");
		if (key != null) {
			return key;
		}
		return "no-key";
	}

	/**
	 * Returns the cached array itself, so changes made by a caller are seen by later calls.
	 */
	public String[] getParameterNames() throws JavaScriptModelException {
		initParams();
		return names;
	}

	public String[] getParameterTypes() {
		initParams();
		return types;
	}

	public String[] getRawParameterNames() throws JavaScriptModelException {
		initParams();
		return names;
	}

	public String getReturnType() throws JavaScriptModelException {
		return jsonObjectHelper.getText(jsonObject, "returnType");
	}

	public String getSignature() throws JavaScriptModelException {
		return jsonObjectHelper.getText(jsonObject, "signature");
	}

	/**
	 * Reports false when "isConstructor" is absent from the node.
	 */
	public boolean isConstructor() throws JavaScriptModelException {
		return jsonObjectHelper.getBoolean(jsonObject, "isConstructor", false);
	}

	public boolean isResolved() {
		return true;
	}

	public boolean isSimilar(IFunction method) {
		return false;
	}

	public IFunction getFunction(String selector, String[] parameterTypeSignatures) {
		return null;
	}

	/**
	 * Requires the node to be a minimal-json JsonObject, or the cast throws; offset 10 with length
	 * 5 stores start 10 and end 15.
	 */
	public void updatePosition(Position position) {
		JsonObject json = (JsonObject) jsonObject;
		json.set("start", position.getOffset());
		json.set("end", position.getOffset() + position.getLength());
	}

}
