/*
 * Writes Hibernate mapping files for the persistent classes whose tables are not in the skip set,
 * and records each accepted class's relative file path so callers can read the list through
 * getMappingFiles. exportPersistentClass filters each class through startPersistentClass before
 * delegating to the superclass, and the general configuration hook returns false. setupTemplates
 * picks the XML encoding from the WST XML core preference outputCodeset, falling back to UTF-8,
 * and puts it into the template context; getWriter and getDefaultTidy then use the same encoding,
 * so setupTemplates has to run before any file is written.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.ExporterException;
import org.hibernate.tool.hbm2x.HibernateMappingExporter;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.w3c.tidy.Tidy;

public class MEHibernateMappingExporter extends HibernateMappingExporter
{
	private List mappingFileList = new ArrayList();

	private boolean hib2;

    /** tables which must be skipped */
    private HashSet skipTableNames;

    private String xmlEncoding;

    public MEHibernateMappingExporter(boolean hib2, HashSet skipTableNames)
    {
		this.hib2 = hib2;
        this.skipTableNames = skipTableNames;
        
    }
    
    /**
     * @return true if persistent class is available for code generation
     */
    public boolean startPersistentClass(org.hibernate.mapping.PersistentClass clazz)
    {
        // Skipped classes return false and get no mapping file entry.
        if (skipTableNames != null) {
            Table table = clazz.getTable();
            if (table != null && skipTableNames.contains(table.getName())) {
                return false;
            }
        }
		// For example, entity com.x.Person gives com/x/Person.hbm.xml.
		mappingFileList.add(clazz.getEntityName().replace('.', '/') + ".hbm.xml");
		return true;
    }

    protected Writer getWriter(File file) throws IOException {
        // Files are written in the encoding chosen by setupTemplates, so the encoding in the file
        // matches the encoding declared in the template.
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), xmlEncoding));
    }

    protected Tidy getDefaultTidy() throws IOException
    {
        Tidy tidy = new Tidy();
        // Tidy reads and writes in the same encoding, so reformatting leaves the characters
        // unchanged.
        tidy.setInputEncoding(xmlEncoding);
        tidy.setOutputEncoding(xmlEncoding);
        return tidy;
    }

    /**
     * Exports the mapping file of each class that startPersistentClass accepts.
     */
    protected void exportPersistentClass(Map additionalContext, POJOClass element)
    {
        if (startPersistentClass((PersistentClass) element.getDecoratedObject())) {
            super.exportPersistentClass(additionalContext, element);
        }
    }

	public List getMappingFiles() {
		return mappingFileList;
	}
	
	public boolean startGeneralConfiguration(Configuration cfg) throws ExporterException {
		// Returning false turns off the general configuration step for this exporter.
		return false;
	}
	public void endGeneralConfiguration(Configuration cfg) throws ExporterException {		
	}
	
    protected void setupTemplates() {
        super.setupTemplates();
        if (hib2) {
            // The hib2 flag is put into the template context only when it is true.
            getTemplateHelper().putInContext("hib2", new Boolean(hib2));
        }
        xmlEncoding = XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset");
        if (Util.isNullOrEmpty(xmlEncoding)) {
            // An unset or empty preference falls back to UTF-8.
            xmlEncoding = "UTF-8";
        }
        getTemplateHelper().putInContext("encoding", xmlEncoding);
    }
}
