/*
 * Wraps a JDT method parameter as a REST parameter, accepted only when one of its annotations is
 * named after a ParamType constant, either plainly or prefixed with "javax.ws.rs."; that
 * annotation supplies the kind and name, and an optional DefaultValue annotation supplies the
 * default. create returns null instead of throwing for parameters without such an annotation.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.patches.InitException;
import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.ParamType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.ILocalVariable;

public class JaxRsMethodParameter extends JaxRsAnnotable implements
		IRestMethodParameter {

	private static final Map<String, ParamType> typesMap;
	static {
		typesMap = new HashMap<String, ParamType>();
		for (ParamType t : ParamType.values()) {
			String name = t.name();
			// Only the first letter is upper-cased, so a constant spelled fooParam yields the keys
			// FooParam and javax.ws.rs.FooParam.
			name = new StringBuilder(name.length())
					.append(Character.toUpperCase(name.charAt(0)))
					.append(name.subSequence(1, name.length())).toString();
			typesMap.put(name, t);
			typesMap.put(new StringBuilder("javax.ws.rs").append('.')
					.append(name).toString(), t);
		}
	}

	private String name;
	private ParamType type;
	private String defaultValue;

	private JaxRsMethodParameter(ILocalVariable model) throws InitException {
		super(model);
		// If several annotations match, the last one wins.
		for (IJaxRsAnnotation a : getAnnotations()) {
			ParamType annotationType = typesMap.get(a.getName());
			if (annotationType != null) {
				type = annotationType;
				name = a.getValue();
			}
		}
		// A matching annotation with a null value also rejects the parameter.
		if (type == null || name == null)
			throw new InitException();

		IJaxRsAnnotation ann = getAnnotation("javax.ws.rs", "DefaultValue");
		if (ann != null)
			defaultValue = ann.getValue();
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public ParamType getParamType() {
		return type;
	}

	public static JaxRsMethodParameter create(ILocalVariable jdtModel) {
		try {
			return new JaxRsMethodParameter(jdtModel);
		} catch (InitException e) {
			return null;
		}
	}
}
