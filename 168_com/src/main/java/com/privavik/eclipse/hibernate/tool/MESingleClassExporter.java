/*
 * Writes one Java source file for the first class mapping of the configuration through a single
 * template, at {package-name}/ClassName.java. Extra template variables are stored by addToContext
 * and pushed into the template context when setupTemplates runs. With overwrite off, an existing
 * file is left untouched. setAttributes, or the three-argument constructor, must set the template
 * and file pattern before export.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.hibernate.tool.hbm2x.VPOJOExporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.hibernate.util.StringHelper;

public class MESingleClassExporter extends VPOJOExporter {
	private boolean overwrite;

	private String filePattern;

	private HashMap contextMap = new HashMap();

	public MESingleClassExporter() {
	}

	public MESingleClassExporter(String templateName, String className,
			boolean overwrite) {
		setAttributes(templateName, className, overwrite);
	}

	public void setAttributes(String templateName, String className,
			boolean overwrite) {
		setTemplateName(templateName);
		// E.g. className Customer gives {package-name}/Customer.java; the pattern is also kept for
		// resolvePackageFilename.
		filePattern = new StringBuffer("{package-name}/").append(className)
				.append(".java").toString();
		setFilePattern(filePattern);
		this.overwrite = overwrite;
	}

	public void addToContext(String variable, Object value) {
		contextMap.put(variable, value);
	}

	protected void setupTemplates() {
		super.setupTemplates();
		Iterator iter = contextMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			// Null values are skipped, and variables added after setupTemplates has run are not
			// pushed by it.
			if (value != null) {
				getTemplateHelper().putInContext((String) entry.getKey(), value);
			}
		}
	}

	protected void init() {
	}

	public void doStart() {
		// Only the first mapping is exported; any further mappings are ignored.
		PersistentClass pClass = (PersistentClass)getConfiguration().getClassMappings().next();
		EntityPOJOClass ePClass = new EntityPOJOClass(pClass, getCfg2JavaTool());
		exportPersistentClass(new HashMap(), ePClass);
	}

	protected void exportPOJO(Map additionalContext, POJOClass element) {
		// The target path is rebuilt from the pattern, e.g. package com.acme gives
		// com/acme/Customer.java under the output folder.
		if (!overwrite) {
			File outFile = new File(getOutputDirectory(),
					resolvePackageFilename(element));
			if (outFile.exists()) {
				return;
			}
		}
		super.exportPOJO(additionalContext, element);
	}

	private String resolvePackageFilename(POJOClass element) {
		String packageLocation = StringHelper.replace(
				element.getPackageName(), ".", "/");
		if (org.hibernate.util.StringHelper.isEmpty(packageLocation)) {
			// The default package maps to ".", giving ./Customer.java.
			packageLocation = ".";
		}
		String filename = StringHelper.replace(filePattern,
				"{package-name}", packageLocation);
		return filename;
	}
}
