package com.privavik.eclipse.code.core.engine.model;

/**
 * Plain bean of twenty independent boolean switches, one per language feature such as hover,
 * rename, formatting, code lens or validation, each with its own getter and setter. Nothing is
 * computed and no flag depends on another, so the object only records which features are on.
 * Unlike most model classes here, it does not extend the API base type.
 */
public class LanguageIntelligence  {

	/**
	 * Every flag starts false, so a new instance reports all features off until the matching
	 * setter is called.
	 */
	private boolean snippets;
	private boolean language;
	private boolean hoverProvider;
	private boolean typeDefinition;
	private boolean implementation;
	private boolean declaration;
	private boolean documentHighlight;
	private boolean reference;
	private boolean codeAction;
	/**
	 * Whole-document, on-type and range formatting are three separate flags; turning on one leaves
	 * the other two unchanged.
	 */
	private boolean documentFormattingEdit;
	private boolean onTypeFormattingEdit;
	private boolean documentRangeFormattingEdit;
	private boolean rename;
	private boolean suggest;
	private boolean signatureHelp;
	private boolean link;
	private boolean codeLens;
	private boolean color;
	private boolean documentSymbol;
	/**
	 * Validation is kept apart from the editor features above and is switched on and off only
	 * through its own setter.
	 */
	private boolean validation;

	
	/**
	 * This flag and snippets are read with get-prefixed methods, while all other flags use an is
	 * prefix.
	 */
	public boolean getLanguage() {
		return language;
	}

	public void setLanguage(boolean language) {
		this.language = language;
	}

	public boolean getSnippets() {
		return snippets;
	}

	public void setSnippets(boolean snippets) {
		this.snippets = snippets;
	}

	public boolean isHoverProvider() {
		return hoverProvider;
	}

	public void setHoverProvider(boolean hoverProvider) {
		this.hoverProvider = hoverProvider;
	}

	public boolean isTypeDefinition() {
		return typeDefinition;
	}

	public void setTypeDefinition(boolean typeDefinition) {
		this.typeDefinition = typeDefinition;
	}

	public boolean isImplementation() {
		return implementation;
	}

	public void setImplementation(boolean implementation) {
		this.implementation = implementation;
	}

	public boolean isDeclaration() {
		return declaration;
	}

	public void setDeclaration(boolean declaration) {
		this.declaration = declaration;
	}

	public boolean isDocumentHighlight() {
		return documentHighlight;
	}

	public void setDocumentHighlight(boolean documentHighlight) {
		this.documentHighlight = documentHighlight;
	}

	public boolean isReference() {
		return reference;
	}

	public void setReference(boolean reference) {
		this.reference = reference;
	}

	public boolean isCodeAction() {
		return codeAction;
	}

	public void setCodeAction(boolean codeAction) {
		this.codeAction = codeAction;
	}

	public boolean isDocumentFormattingEdit() {
		return documentFormattingEdit;
	}

	public void setDocumentFormattingEdit(boolean documentFormattingEdit) {
		this.documentFormattingEdit = documentFormattingEdit;
	}

	public boolean isOnTypeFormattingEdit() {
		return onTypeFormattingEdit;
	}

	public void setOnTypeFormattingEdit(boolean onTypeFormattingEdit) {
		this.onTypeFormattingEdit = onTypeFormattingEdit;
	}

	public boolean isDocumentRangeFormattingEdit() {
		return documentRangeFormattingEdit;
	}

	public void setDocumentRangeFormattingEdit(boolean documentRangeFormattingEdit) {
		this.documentRangeFormattingEdit = documentRangeFormattingEdit;
	}

	public boolean isRename() {
		return rename;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public boolean isSuggest() {
		return suggest;
	}

	public void setSuggest(boolean suggest) {
		this.suggest = suggest;
	}

	public boolean isSignatureHelp() {
		return signatureHelp;
	}

	public void setSignatureHelp(boolean signatureHelp) {
		this.signatureHelp = signatureHelp;
	}

	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}

	public boolean isCodeLens() {
		return codeLens;
	}

	public void setCodeLens(boolean codeLens) {
		this.codeLens = codeLens;
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
		this.color = color;
	}

	public boolean isDocumentSymbol() {
		return documentSymbol;
	}

	public void setDocumentSymbol(boolean documentSymbol) {
		this.documentSymbol = documentSymbol;
	}

	public boolean isValidation() {
		return validation;
	}

	public void setValidation(boolean validation) {
		this.validation = validation;
	}
	
}
