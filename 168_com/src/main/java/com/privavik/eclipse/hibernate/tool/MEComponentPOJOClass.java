/*
 * Adjusts how a Hibernate tools component class is declared, based on an integer mode: mode 1 adds
 * an "Abstract" prefix to the name and marks the class abstract, and mode 2 makes the plain-named
 * class extend that abstract one.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;

import java.util.List;

import org.hibernate.mapping.Component;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.ComponentPOJOClass;

public class MEComponentPOJOClass extends ComponentPOJOClass {
	private String baseClass;

	private int mode;

	public MEComponentPOJOClass(Component component, Cfg2JavaTool cfg,
			String baseClass, int mode) {
		super(component, cfg);
		this.baseClass = baseClass;
		this.mode = mode;
	}

	public String getDeclarationName() {
		// mode 1 generates the abstract base class
		if (mode == 1) {
			return new StringBuffer("Abstract").append(
					super.getDeclarationName()).toString();
		} else
			return super.getDeclarationName();
	}

	public String getClassModifiers() {
		String mod = super.getClassModifiers();
		if (mode == 1
				&& "class".equals(getDeclarationType())
				&& mod.indexOf("abstract") == -1) {
			mod = new StringBuffer(mod).append(" abstract").toString();
		}

		return mod;
	}

	/**
	 * In mode 2 getDeclarationName returns the plain name, so a component named Address extends
	 * AbstractAddress.
	 */
	public String getExtends() {
		// mode 2 generates the concrete class extending the abstract base
		if (mode != 2) {
			String extendsClass = super.getExtends();

			// With no inherited superclass the configured base class is used; if that is null or
			// empty too, the result is null.
			if (Util.isNullOrEmpty(extendsClass)) {
				if (!Util.isNullOrEmpty(baseClass)) {
					extendsClass = baseClass;
				} else
					extendsClass = null;
			}
			return extendsClass;
		} else
			return new StringBuffer("Abstract").append(getDeclarationName())
					.toString();
	}

	/**
	 * True exactly when the full-constructor property closure holds at least one property.
	 */
	public boolean needsFullConstructor() {
		List propClosure = getPropertyClosureForFullConstructor();
		if (propClosure.isEmpty()) {
			return false;
		} else
			return true;
	}

}
