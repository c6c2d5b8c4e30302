/*
 * Generates POJO source files from a Hibernate configuration, adding a class mode, skipping of
 * tables by name, and registration of newly generated entities in a persistence file.
 * setFilePattern must be called before doStart. doStart loads the existing entity set, exports
 * persistent classes and then their components through MEPOJOCfg2JavaTool, and finally adds any
 * new entity names to the persistence model on the display thread. exportPOJO is where each class
 * is filtered, recorded in the class lists and, in concrete mode, left alone if its file already
 * exists.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.tool.MEComponentPOJOClass;
import com.privavik.eclipse.hibernate.tool.hbm2x.VPOJOExporter;
import com.privavik.eclipse.hibernate.util.PersistenceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.mapping.Component;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.ConfigurationNavigator;
import org.hibernate.tool.hbm2x.ExporterException;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.hibernate.util.StringHelper;

public class MEPOJOExporter extends VPOJOExporter {
	/**
	 * The mode is passed to each generated POJO class and into the template context as "pojoMode";
	 * CONCRETE_CLASS_MODE also selects the concrete template.
	 */
	public final static int SINGLE_CLASS_MODE = 0;
	public final static int ABSTRACT_CLASS_MODE = 1;
	public final static int CONCRETE_CLASS_MODE = 2;
	
	private MEPOJOCfg2JavaTool c2j;
	private int mode;
	private String filePattern;
	/**
	 * Names of tables whose classes and components are not exported; null disables the filter.
	 */
	private HashSet skipTableNames;
	/**
	 * Fully qualified names of the exported persistent classes, excluding components, read back
	 * through getMappingClassList.
	 */
	private List mappingClass = new ArrayList();
	private PersistenceFile pModel;
	private Set entities;
	/**
	 * Entity names exported in this run that the persistence model did not already list. They are
	 * added to the model at the end of doStart.
	 */
	private List newEntityList = new ArrayList();

	public MEPOJOExporter(String baseClass, int mode, HashSet skipTableNames) {
		this.mode = mode;
		this.skipTableNames = skipTableNames;
		init();
		c2j = new MEPOJOCfg2JavaTool(baseClass);
		if(mode == CONCRETE_CLASS_MODE) 
			setTemplateName("pojo/ConcretePojo");		
	}
	
	public void setPersistenceModel(PersistenceFile model) {
		this.pModel = model;
	}
	
	/**
	 * Example: pattern "{package-name}/{class-name}.java" with class com.example.Customer gives
	 * "com/example/Customer.java"; a class in the default package gives "./Customer.java".
	 */
	protected String resolveFilename(POJOClass element) {
		String filename = StringHelper.replace(filePattern, "{class-name}", element
				.getDeclarationName());
		String packageLocation = StringHelper.replace(element.getPackageName(), ".", "/");
		 
		if (StringHelper.isEmpty(packageLocation)) {
			packageLocation = ".";
		}

		filename = StringHelper.replace(filename, "{package-name}", packageLocation);
		
		return filename;
	}

	/**
	 * Skipped tables return before any list is updated, so their classes appear in none of the
	 * lists.
	 */
	protected void exportPOJO(Map additionalContext, POJOClass element) {
		Object pClass = element.getDecoratedObject();
		if(skipTableNames != null) {
			Table table = null;
			if(pClass instanceof PersistentClass) 
				table = ((PersistentClass)pClass).getTable();
			else if(pClass instanceof Component)
				table = ((Component)pClass).getTable();
			if(table != null && skipTableNames.contains(table.getName()))
				return;
		}
		String declName = element.getDeclarationName();
		if(pClass instanceof PersistentClass)
			mappingClass.add(getFQN(element, declName));
		classList.add(declName);
		// entities is loaded in doStart before any class is exported, so it is set whenever pModel
		// is not null here.
		if(pModel != null) {
			String entityName = getFQN(element, declName);
			if(!entities.contains(entityName))
				newEntityList.add(entityName);
		}
		
		// In concrete mode an existing file is kept as is, but the class is still recorded in the
		// lists above.
		if(mode == CONCRETE_CLASS_MODE) {
			File outFile = new File(getOutputDirectory(), resolveFilename(element));
			if(outFile.exists())
				return;
		}
		
		super.exportPOJO(additionalContext, element);
	}
	
	private String getFQN(POJOClass element, String declName) {
		String pkgName = element.getPackageName();
		String entityName = Util.isNullOrEmpty(pkgName) ? declName : pkgName + "." + declName;
		return entityName;
	}

	protected void setupContext() {
		// Put into the properties before super.setupContext so the templates can read the mode.
		getProperties().put("pojoMode", new Integer(mode));
		super.setupContext();
	}
	
	public void setFilePattern(String filePattern) {
		super.setFilePattern(filePattern);
		// Also kept locally because doStart and resolveFilename read it directly.
		this.filePattern = filePattern;
	}
	
	public org.hibernate.tool.hbm2x.Cfg2JavaTool getCfg2JavaTool() {
		return c2j;
	}

	public void doStart() {
		// Patterns with "{class-name}" use exportClasses, which goes through MEPOJOCfg2JavaTool;
		// any other pattern falls back to the superclass export.
		if (filePattern == null) {
			throw new ExporterException("File pattern not set on GenericExporter");
		}

		if(pModel != null) 
			entities = pModel.getEntityClasses();
		if (filePattern.indexOf("{class-name}") >= 0) {
			exportClasses();
		}
		else {
			super.doStart();
		}
		if(pModel != null) {
			// The model update and save run on the UI thread after all files are written, so
			// newEntityList is complete by then.
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					pModel.addEntities(newEntityList);
					pModel.save();
				}
			});
		}
	}
	
	
	private void exportClasses() {
		// Components are gathered while the persistent classes are exported, then exported as a
		// second pass so each distinct component is handled once.
		Map components = new HashMap();
		MEPOJOCfg2JavaTool cfg2Java = (MEPOJOCfg2JavaTool) getCfg2JavaTool();
		Iterator iterator = cfg2Java.getPOJOIterator(getConfiguration().getClassMappings());
		Map additionalContext = new HashMap();
		while (iterator.hasNext()) {
			POJOClass element = (POJOClass) iterator.next();
			ConfigurationNavigator.collectComponents(components, element);
			exportPersistentClass(additionalContext, element);
		}

		//components are not exported for EJB3 in concrete class mode
		if(!ejb3 || mode != CONCRETE_CLASS_MODE) {
			iterator = cfg2Java.getPOJOComponentIterator(components.values().iterator());
			while (iterator.hasNext()) {
				POJOClass element = (POJOClass) iterator.next();
				exportComponent(additionalContext, element);
			}			
		}
	}
	
	public List getMappingClassList() {
		return mappingClass;
	}
	
	public class MEPOJOCfg2JavaTool extends MECfg2JavaTool {
		private String baseClass;
		public MEPOJOCfg2JavaTool(String baseClass) {
			this.baseClass = baseClass;
		}
		public POJOClass getPOJOClass(PersistentClass comp) {
			return new MEEntityPOJOClass(comp, this, baseClass, mode);
		}
		
		public POJOClass getPOJOClass(Component comp) {
			// With EJB3 on, components are always built in SINGLE_CLASS_MODE whatever the
			// exporter's mode.
			return new MEComponentPOJOClass(comp, this, baseClass, !ejb3 ? mode : SINGLE_CLASS_MODE);		
		}

      /**
       * Wraps the component iterator lazily, turning each Component into its POJO class only when
       * next is called.
       */
      public Iterator getPOJOComponentIterator(final Iterator components) {
      	return new Iterator() {
      		
				public Object next() {
					return getPOJOClass( (Component) components.next() );
				}

				public boolean hasNext() {
					return components.hasNext();
				}

				public void remove() {
					components.remove();	
				}
      		
      	};
      }		
		
	}

}
