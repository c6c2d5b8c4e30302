/*
 * Carries one database object's identity (catalog, schema, name and type) and switches that say
 * which parts of its DDL to generate. The constructors set the identity once and then apply the
 * switch defaults. After that, only the switches and the quoting flag can change, through their
 * setters. Dialects read it: the view and table paths branch on getType, and the MySQL table DDL
 * appends indexes only when isGenerateIndexes is true.
 */
package com.privavik.sqldialect;

public class DDLInfo {

	/** catalog */
	private String catalog;

	/** name */
	private String name;

	/** schema */
	private String schema;

	/** type, TABLE for instance */
	private String type;

	/** use quote */
	private boolean useQuote;

	/** generate tablespace */
	private boolean generateTablespace;

	/** generate storage */
	private boolean generateStorage;

	/** generate segment */
	private boolean generateSegment;

	/** generate tables type */
	private boolean generateType;

	/** generate imported keys */
	private boolean generateImportedKeys;

	/** generate comment */
	private boolean generateComment;

	/** generate indexes */
	private boolean generateIndexes;

	/**
	 * Uses the type TABLE, so this three-argument form always describes a table.
	 */
	public DDLInfo(String catalog, String schema, String name) {
		this(catalog, schema, name, "TABLE");
	}

	public DDLInfo(String catalog, String schema, String name, String type) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		// Runs after type is assigned because the defaults step reads the type and may rewrite it.
		// A null type fails there with a NullPointerException.
		setDefaultProperties();
	}

	/**
	 * set default properties
	 */
	private void setDefaultProperties() {
		// Rewrites the spaced form with an underscore, so a type of "PACKAGE BODY" is later
		// returned by getType as PACKAGE_BODY. Any other type string is left unchanged.
		if (type.equals("PACKAGE BODY"))
			type = "PACKAGE_BODY";
		// Type, imported keys, indexes and comments start enabled, while tablespace, storage and
		// segment clauses start disabled. useQuote is not set here, so it keeps the Java default
		// false.
		generateType = true;
		generateImportedKeys = true;
		generateIndexes = true;
		generateComment = true;
		generateTablespace = false;
		generateStorage = false;
		generateSegment = false;
	}

	public boolean isGenerateComment() {
		return generateComment;
	}

	public void setGenerateComment(boolean generateComment) {
		this.generateComment = generateComment;
	}

	public boolean isGenerateImportedKeys() {
		return generateImportedKeys;
	}

	public void setGenerateImportedKeys(boolean generateImportedKeys) {
		this.generateImportedKeys = generateImportedKeys;
	}

	public boolean isGenerateIndexes() {
		return generateIndexes;
	}

	public void setGenerateIndexes(boolean generateIndexes) {
		this.generateIndexes = generateIndexes;
	}

	public boolean isGenerateSegment() {
		return generateSegment;
	}

	public void setGenerateSegment(boolean generateSegment) {
		this.generateSegment = generateSegment;
	}

	public boolean isGenerateStorage() {
		return generateStorage;
	}

	public void setGenerateStorage(boolean generateStorage) {
		this.generateStorage = generateStorage;
	}

	public boolean isGenerateTablespace() {
		return generateTablespace;
	}

	public void setGenerateTablespace(boolean generateTablespace) {
		this.generateTablespace = generateTablespace;
	}

	public boolean isGenerateType() {
		return generateType;
	}

	public void setGenerateType(boolean generateType) {
		this.generateType = generateType;
	}

	/**
	 * use quote
	 */
	public boolean isUseQuote() {
		return useQuote;
	}

	/**
	 * use quote
	 */
	public void setUseQuote(boolean useQuote) {
		this.useQuote = useQuote;
	}

	/**
	 * Returns the catalog.
	 * 
	 * @return String
	 */
	public String getCatalog() {
		return catalog;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the schema.
	 * 
	 * @return String
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Returns the type.
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

}
