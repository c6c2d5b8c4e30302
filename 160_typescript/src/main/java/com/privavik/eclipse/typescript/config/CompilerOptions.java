/*
 * Maps the TypeScript compiler options, one JSON key each, onto typed Java properties that Jackson
 * can read and write. Each option is a getter and setter pair. Both methods of a pair carry the
 * same key constant, so Jackson reads and writes the same JSON name. Each accessor passes its key
 * to one of the inherited helper pairs: getBoolean/setBoolean, getString/setString,
 * getInteger/setInteger or getStringArray/setStringArray. The values live in whatever storage
 * JsonObject keeps. The class needs no order of calls: any setter may run at any time, and every
 * option is independent of the others here.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Every getter returns a boxed type or an array, so any of them can return null. With NON_NULL
 * inclusion, a getter that returns null leaves its key out of the serialized JSON instead of
 * writing a null value. An explicit Boolean.FALSE or an empty string is still written, because
 * only null is skipped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CompilerOptions extends JsonObject {

	/**
	 * Each constant is the exact JSON key. It is used both in the Jackson annotations and as the
	 * argument to the storage helpers. Renaming a constant's Java identifier is harmless, but
	 * changing its string value changes the key that is read, written and stored. The constants
	 * are public, so other code can refer to option keys without repeating the literals.
	 */
	public static final String ALLOW_JS = "allowJs";
	public static final String ALLOW_SYNTHETIC_DEFAULT_IMPORTS = "allowSyntheticDefaultImports";
	public static final String ALLOW_UNREACHABLE_CODE = "allowUnreachableCode";
	public static final String ALLOW_UNUSED_LABELS = "allowUnusedLabels";
	@Deprecated
	public static final String ALLOW_NON_TS_EXTENSIONS = "allowNonTsExtensions";
	public static final String BASE_URL = "baseUrl";
	public static final String CHARSET = "charset";
	public static final String DECLARATION = "declaration";
	public static final String DECLARATION_DIR = "declarationDir";
	@Deprecated
	public static final String DIAGNOSTICS = "diagnostics";
	public static final String DISABLE_SIZE_LIMIT = "disableSizeLimit";
	public static final String EMIT_BOM = "emitBOM";
	public static final String EMIT_DECORATOR_METADATA = "emitDecoratorMetadata";
	@Deprecated
	public static final String EXPERIMENTAL_ASYNC_FUNCTIONS = "experimentalAsyncFunctions";
	public static final String EXPERIMENTAL_DECORATORS = "experimentalDecorators";
	public static final String FORCE_CONSISTENT_CASING_IN_FILE_NAMES = "forceConsistentCasingInFileNames";
	public static final String INLINE_SOURCE_MAP = "inlineSourceMap";
	public static final String INLINE_SOURCES = "inlineSources";
	public static final String ISOLATED_MODULES = "isolatedModules";
	public static final String JSX = "jsx";
	public static final String LIB = "lib";
	@Deprecated
	public static final String LIST_FILES = "listFiles";
	public static final String LOCALE = "locale";
	public static final String MAP_ROOT = "mapRoot";
	public static final String MAX_NODE_MODULE_JS_DEPTH = "maxNodeModuleJsDepth";
	public static final String MODULE = "module";
	public static final String MODULE_RESOLUTION = "moduleResolution";
	public static final String NEW_LINE = "newLine";
	public static final String NO_EMIT = "noEmit";
	public static final String NO_EMIT_HELPERS = "noEmitHelpers";
	public static final String NO_EMIT_ON_ERROR = "noEmitOnError";
	public static final String NO_ERROR_TRUNCATION = "noErrorTruncation";
	public static final String NO_FALLTHROUGH_CASES_IN_SWITCH = "noFallthroughCasesInSwitch";
	public static final String NO_IMPLICIT_ANY = "noImplicitAny";
	public static final String NO_IMPLICIT_RETURNS = "noImplicitReturns";
	public static final String NO_IMPLICIT_THIS = "noImplicitThis";
	public static final String NO_UNUSED_LOCALS = "noUnusedLocals";
	public static final String NO_UNUSED_PARAMETERS = "noUnusedParameters";
	public static final String NO_IMPLICIT_USE_STRICT = "noImplicitUseStrict";
	public static final String NO_LIB = "noLib";
	public static final String NO_RESOLVE = "noResolve";
	public static final String OUT = "out";
	public static final String OUT_DIR = "outDir";
	public static final String OUT_FILE = "outFile";
	public static final String PATHS = "paths";
	public static final String PRESERVE_CONST_ENUMS = "preserveConstEnums";
	public static final String PROJECT = "project";
	public static final String REACT_NAMESPACE = "reactNamespace";
	public static final String REMOVE_COMMENTS = "removeComments";
	public static final String ROOT_DIR = "rootDir";
	public static final String ROOT_DIRS = "rootDirs";
	public static final String SKIP_LIB_CHECK = "skipLibCheck";
	public static final String SKIP_DEFAULT_LIB_CHECK = "skipDefaultLibCheck";
	public static final String SOURCE_MAP = "sourceMap";
	public static final String SOURCE_ROOT = "sourceRoot";
	public static final String STRICT_NULL_CHECKS = "strictNullChecks";
	public static final String SUPPRESS_EXCESS_PROPERTY_ERRORS = "suppressExcessPropertyErrors";
	public static final String SUPPRESS_IMPLICIT_ANY_INDEX_ERRORS = "suppressImplicitAnyIndexErrors";
	public static final String TARGET = "target";
	/**
	 * The Java identifier is spelled TRACE_RESOUTION, while its value is the key traceResolution.
	 * Only the string value reaches JSON, so code must name the constant by this exact spelling.
	 */
	public static final String TRACE_RESOUTION = "traceResolution";
	public static final String TYPES = "types";
	public static final String TYPE_ROOTS = "typeRoots";
	public static final String ALWAYS_STRICT = "alwaysStrict";
	public static final String IMPORT_HELPERS = "importHelpers";
	public static final String JSX_FACTORY = "jsxFactory";
	public static final String CHECK_JS = "checkJs";
	public static final String DOWNLEVEL_ITERATION = "downlevelIteration";
	public static final String STRICT = "strict";
	public static final String NO_STRICT_GENERIC_CHECKS = "noStrictGenericChecks";
	public static final String PRESERVE_SYMLINKS = "preserveSymlinks";	

	/**
	 * The getter can return null, which lets callers tell an absent option from an explicit false.
	 * Unboxing the result straight into a primitive boolean without a null check would throw
	 * NullPointerException when the option is unset.
	 */
	@JsonGetter(ALLOW_JS)
	public Boolean getAllowJs() {
		return getBoolean(ALLOW_JS);
	}

	/**
	 * Jackson calls this setter when it meets the allowJs key while reading JSON, after converting
	 * the value to Boolean. A JSON null arrives as a null argument and is passed to setBoolean as
	 * is.
	 */
	@JsonSetter(ALLOW_JS)
	public void setAllowJs(Boolean allowJs) {
		setBoolean(ALLOW_JS, allowJs);
	}

	/**
	 * This pair's key constant is deprecated, yet both methods stay fully annotated.
	 * Configurations that still contain allowNonTsExtensions are therefore read into and written
	 * from this object like any other boolean option.
	 */
	@JsonGetter(ALLOW_NON_TS_EXTENSIONS)
	public Boolean getAllowNonTsExtensions() {
		return getBoolean(ALLOW_NON_TS_EXTENSIONS);
	}

	@JsonSetter(ALLOW_NON_TS_EXTENSIONS)
	public void setAllowNonTsExtensions(Boolean allowNonTsExtensions) {
		setBoolean(ALLOW_NON_TS_EXTENSIONS, allowNonTsExtensions);
	}

	@JsonGetter(ALLOW_SYNTHETIC_DEFAULT_IMPORTS)
	public Boolean getAllowSyntheticDefaultImports() {
		return getBoolean(ALLOW_SYNTHETIC_DEFAULT_IMPORTS);
	}

	@JsonSetter(ALLOW_SYNTHETIC_DEFAULT_IMPORTS)
	public void setAllowSyntheticDefaultImports(Boolean allowSyntheticDefaultImports) {
		setBoolean(ALLOW_SYNTHETIC_DEFAULT_IMPORTS, allowSyntheticDefaultImports);
	}

	@JsonGetter(ALLOW_UNREACHABLE_CODE)
	public Boolean getAllowUnreachableCode() {
		return getBoolean(ALLOW_UNREACHABLE_CODE);
	}

	@JsonSetter(ALLOW_UNREACHABLE_CODE)
	public void setAllowUnreachableCode(Boolean allowUnreachableCode) {
		setBoolean(ALLOW_UNREACHABLE_CODE, allowUnreachableCode);
	}

	@JsonGetter(ALLOW_UNUSED_LABELS)
	public Boolean getAllowUnusedLabels() {
		return getBoolean(ALLOW_UNUSED_LABELS);
	}

	@JsonSetter(ALLOW_UNUSED_LABELS)
	public void setAllowUnusedLabels(Boolean allowUnusedLabels) {
		setBoolean(ALLOW_UNUSED_LABELS, allowUnusedLabels);
	}

	
	/**
	 * String options go through getString and setString. The class does no trimming or validation,
	 * so whatever string Jackson binds, including an empty one, is forwarded to the helper
	 * unchanged.
	 */
	@JsonGetter(CHARSET)
	public String getCharset() {
		return getString(CHARSET);
	}

	@JsonSetter(CHARSET)
	public void setCharset(String charset) {
		setString(CHARSET, charset);
	}
	
	/**
	 * declaration and declarationDir further down are separate keys. Setting one here neither
	 * reads nor changes the other.
	 */
	@JsonGetter(DECLARATION)
	public Boolean getDeclaration() {
		return getBoolean(DECLARATION);
	}

	@JsonSetter(DECLARATION)
	public void setDeclaration(Boolean declaration) {
		setBoolean(DECLARATION, declaration);
	}

	/**
	 * diagnostics is another deprecated key that keeps a full accessor pair, so it is still bound
	 * by Jackson in both directions.
	 */
	@JsonGetter(DIAGNOSTICS)
	public Boolean getDiagnostics() {
		return getBoolean(DIAGNOSTICS);
	}

	@JsonSetter(DIAGNOSTICS)
	public void setDiagnostics(Boolean diagnostics) {
		setBoolean(DIAGNOSTICS, diagnostics);
	}

	/**
	 * The method name keeps BOM in capitals, and the annotation fixes the JSON key to the EMIT_BOM
	 * value whatever name Jackson would derive from the method.
	 */
	@JsonGetter(EMIT_BOM)
	public Boolean getEmitBOM() {
		return getBoolean(EMIT_BOM);
	}

	@JsonSetter(EMIT_BOM)
	public void setEmitBOM(Boolean emitBOM) {
		setBoolean(EMIT_BOM, emitBOM);
	}

	@JsonGetter(EMIT_DECORATOR_METADATA)
	public Boolean getEmitDecoratorMetadata() {
		return getBoolean(EMIT_DECORATOR_METADATA);
	}

	@JsonSetter(EMIT_DECORATOR_METADATA)
	public void setEmitDecoratorMetadata(Boolean emitDecoratorMetadata) {
		setBoolean(EMIT_DECORATOR_METADATA, emitDecoratorMetadata);
	}
	
	/**
	 * experimentalAsyncFunctions is a deprecated key, kept bound the same way as
	 * allowNonTsExtensions and diagnostics.
	 */
	@JsonGetter(EXPERIMENTAL_ASYNC_FUNCTIONS)
	public Boolean getExperimentalAsyncFunctions() {
		return getBoolean(EXPERIMENTAL_ASYNC_FUNCTIONS);
	}

	@JsonSetter(EXPERIMENTAL_ASYNC_FUNCTIONS)
	public void setExperimentalAsyncFunctions(Boolean experimentalAsyncFunctions) {
		setBoolean(EXPERIMENTAL_ASYNC_FUNCTIONS, experimentalAsyncFunctions);
	}
	
	@JsonGetter(EXPERIMENTAL_DECORATORS)
	public Boolean getExperimentalDecorators() {
		return getBoolean(EXPERIMENTAL_DECORATORS);
	}

	@JsonSetter(EXPERIMENTAL_DECORATORS)
	public void setExperimentalDecorators(Boolean experimentalDecorators) {
		setBoolean(EXPERIMENTAL_DECORATORS, experimentalDecorators);
	}

	@JsonGetter(FORCE_CONSISTENT_CASING_IN_FILE_NAMES)
	public Boolean getForceConsistentCasingInFileNames() {
		return getBoolean(FORCE_CONSISTENT_CASING_IN_FILE_NAMES);
	}

	@JsonSetter(FORCE_CONSISTENT_CASING_IN_FILE_NAMES)
	public void setForceConsistentCasingInFileNames(Boolean forceConsistentCasingInFileNames) {
		setBoolean(FORCE_CONSISTENT_CASING_IN_FILE_NAMES, forceConsistentCasingInFileNames);
	}
	
	/**
	 * inlineSourceMap, inlineSources and sourceMap are three independent boolean keys. No accessor
	 * here enforces or implies a combination of them.
	 */
	@JsonGetter(INLINE_SOURCE_MAP)
	public Boolean getInlineSourceMap() {
		return getBoolean(INLINE_SOURCE_MAP);
	}

	@JsonSetter(INLINE_SOURCE_MAP)
	public void setInlineSourceMap(Boolean inlineSourceMap) {
		setBoolean(INLINE_SOURCE_MAP, inlineSourceMap);
	}

	@JsonGetter(INLINE_SOURCES)
	public Boolean getInlineSources() {
		return getBoolean(INLINE_SOURCES);
	}

	@JsonSetter(INLINE_SOURCES)
	public void setInlineSources(Boolean inlineSources) {
		setBoolean(INLINE_SOURCES, inlineSources);
	}
	
	@JsonGetter(ISOLATED_MODULES)
	public Boolean getIsolatedModules() {
		return getBoolean(ISOLATED_MODULES);
	}

	@JsonSetter(ISOLATED_MODULES)
	public void setIsolatedModules(Boolean isolatedModules) {
		setBoolean(ISOLATED_MODULES, isolatedModules);
	}

	/**
	 * listFiles is the fourth deprecated key with an accessor pair. Only its constant carries the
	 * deprecation, not these methods.
	 */
	@JsonGetter(LIST_FILES)
	public Boolean getListFiles() {
		return getBoolean(LIST_FILES);
	}

	@JsonSetter(LIST_FILES)
	public void setListFiles(Boolean listFiles) {
		setBoolean(LIST_FILES, listFiles);
	}

	@JsonGetter(LOCALE)
	public String getLocale() {
		return getString(LOCALE);
	}

	@JsonSetter(LOCALE)
	public void setLocale(String locale) {
		setString(LOCALE, locale);
	}

	@JsonGetter(MAP_ROOT)
	public String getMapRoot() {
		return getString(MAP_ROOT);
	}

	@JsonSetter(MAP_ROOT)
	public void setMapRoot(String mapRoot) {
		setString(MAP_ROOT, mapRoot);
	}
	
	/**
	 * noEmit, noEmitHelpers and noEmitOnError are independent keys. Each setter forwards only its
	 * own value, so contradictory combinations are accepted and written out as given.
	 */
	@JsonGetter(NO_EMIT)
	public Boolean getNoEmit() {
		return getBoolean(NO_EMIT);
	}

	@JsonSetter(NO_EMIT)
	public void setNoEmit(Boolean noEmit) {
		setBoolean(NO_EMIT, noEmit);
	}

	@JsonGetter(NO_EMIT_HELPERS)
	public Boolean getNoEmitHelpers() {
		return getBoolean(NO_EMIT_HELPERS);
	}

	@JsonSetter(NO_EMIT_HELPERS)
	public void setNoEmitHelpers(Boolean noEmitHelpers) {
		setBoolean(NO_EMIT_HELPERS, noEmitHelpers);
	}

	@JsonGetter(NO_EMIT_ON_ERROR)
	public Boolean getNoEmitOnError() {
		return getBoolean(NO_EMIT_ON_ERROR);
	}

	@JsonSetter(NO_EMIT_ON_ERROR)
	public void setNoEmitOnError(Boolean noEmitOnError) {
		setBoolean(NO_EMIT_ON_ERROR, noEmitOnError);
	}
	
	@JsonGetter(NO_ERROR_TRUNCATION)
	public Boolean getNoErrorTruncation() {
		return getBoolean(NO_ERROR_TRUNCATION);
	}

	@JsonSetter(NO_ERROR_TRUNCATION)
	public void setNoErrorTruncation(Boolean noErrorTruncation) {
		setBoolean(NO_ERROR_TRUNCATION, noErrorTruncation);
	}
	
	@JsonGetter(NO_FALLTHROUGH_CASES_IN_SWITCH)
	public Boolean getNoFallthroughCasesInSwitch() {
		return getBoolean(NO_FALLTHROUGH_CASES_IN_SWITCH);
	}

	@JsonSetter(NO_FALLTHROUGH_CASES_IN_SWITCH)
	public void setNoFallthroughCasesInSwitch(Boolean noFallthroughCasesInSwitch) {
		setBoolean(NO_FALLTHROUGH_CASES_IN_SWITCH, noFallthroughCasesInSwitch);
	}

	@JsonGetter(NO_IMPLICIT_ANY)
	public Boolean getNoImplicitAny() {
		return getBoolean(NO_IMPLICIT_ANY);
	}

	@JsonSetter(NO_IMPLICIT_ANY)
	public void setNoImplicitAny(Boolean noImplicitAny) {
		setBoolean(NO_IMPLICIT_ANY, noImplicitAny);
	}
	
	@JsonGetter(NO_IMPLICIT_RETURNS)
	public Boolean getNoImplicitReturns() {
		return getBoolean(NO_IMPLICIT_RETURNS);
	}

	@JsonSetter(NO_IMPLICIT_RETURNS)
	public void setNoImplicitReturns(Boolean noImplicitReturns) {
		setBoolean(NO_IMPLICIT_RETURNS, noImplicitReturns);
	}

	@JsonGetter(NO_IMPLICIT_USE_STRICT)
	public Boolean getNoImplicitUseStrict() {
		return getBoolean(NO_IMPLICIT_USE_STRICT);
	}

	@JsonSetter(NO_IMPLICIT_USE_STRICT)
	public void setNoImplicitUseStrict(Boolean noImplicitUseStrict) {
		setBoolean(NO_IMPLICIT_USE_STRICT, noImplicitUseStrict);
	}
	
	@JsonGetter(NO_LIB)
	public Boolean getNoLib() {
		return getBoolean(NO_LIB);
	}

	@JsonSetter(NO_LIB)
	public void setNoLib(Boolean noLib) {
		setBoolean(NO_LIB, noLib);
	}
	
	@JsonGetter(NO_RESOLVE)
	public Boolean getNoResolve() {
		return getBoolean(NO_RESOLVE);
	}

	@JsonSetter(NO_RESOLVE)
	public void setNoResolve(Boolean noResolve) {
		setBoolean(NO_RESOLVE, noResolve);
	}
	
	/**
	 * out, outDir and outFile are three separate keys. Setting one here does not touch the others,
	 * so any mix of them can appear in the produced JSON.
	 */
	@JsonGetter(OUT)
	public String getOut() {
		return getString(OUT);
	}

	@JsonSetter(OUT)
	public void setOut(String out) {
		setString(OUT, out);
	}
	
	@JsonGetter(OUT_DIR)
	public String getOutDir() {
		return getString(OUT_DIR);
	}

	@JsonSetter(OUT_DIR)
	public void setOutDir(String outDir) {
		setString(OUT_DIR, outDir);
	}

	@JsonGetter(OUT_FILE)
	public String getOutFile() {
		return getString(OUT_FILE);
	}

	@JsonSetter(OUT_FILE)
	public void setOutFile(String outFile) {
		setString(OUT_FILE, outFile);
	}
	
	@JsonGetter(PRESERVE_CONST_ENUMS)
	public Boolean getPreserveConstEnums() {
		return getBoolean(PRESERVE_CONST_ENUMS);
	}

	@JsonSetter(PRESERVE_CONST_ENUMS)
	public void setPreserveConstEnums(Boolean preserveConstEnums) {
		setBoolean(PRESERVE_CONST_ENUMS, preserveConstEnums);
	}
	
	/**
	 * project is held as a plain string. The class does not resolve it, check that it exists or
	 * relate it to rootDir or outDir.
	 */
	@JsonGetter(PROJECT)
	public String getProject() {
		return getString(PROJECT);
	}

	@JsonSetter(PROJECT)
	public void setProject(String project) {
		setString(PROJECT, project);
	}
	
	@JsonGetter(REACT_NAMESPACE)
	public String getReactNamespace() {
		return getString(REACT_NAMESPACE);
	}

	@JsonSetter(REACT_NAMESPACE)
	public void setReactNamespace(String reactNamespace) {
		setString(REACT_NAMESPACE, reactNamespace);
	}
	
	@JsonGetter(REMOVE_COMMENTS)
	public Boolean getRemoveComments() {
		return getBoolean(REMOVE_COMMENTS);
	}

	@JsonSetter(REMOVE_COMMENTS)
	public void setRemoveComments(Boolean removeComments) {
		setBoolean(REMOVE_COMMENTS, removeComments);
	}
	
	@JsonGetter(ROOT_DIR)
	public String getRootDir() {
		return getString(ROOT_DIR);
	}

	@JsonSetter(ROOT_DIR)
	public void setRootDir(String rootDir) {
		setString(ROOT_DIR, rootDir);
	}
	
	@JsonGetter(SOURCE_MAP)
	public Boolean getSourceMap() {
		return getBoolean(SOURCE_MAP);
	}

	@JsonSetter(SOURCE_MAP)
	public void setSourceMap(Boolean sourceMap) {
		setBoolean(SOURCE_MAP, sourceMap);
	}
	
	@JsonGetter(SOURCE_ROOT)
	public String getSourceRoot() {
		return getString(SOURCE_ROOT);
	}

	@JsonSetter(SOURCE_ROOT)
	public void setSourceRoot(String sourceRoot) {
		setString(SOURCE_ROOT, sourceRoot);
	}
	
	@JsonGetter(SUPPRESS_EXCESS_PROPERTY_ERRORS)
	public Boolean getSuppressExcessPropertyErrors() {
		return getBoolean(SUPPRESS_EXCESS_PROPERTY_ERRORS);
	}

	@JsonSetter(SUPPRESS_EXCESS_PROPERTY_ERRORS)
	public void setSuppressExcessPropertyErrors(Boolean suppressExcessPropertyErrors) {
		setBoolean(SUPPRESS_EXCESS_PROPERTY_ERRORS, suppressExcessPropertyErrors);
	}
	
	@JsonGetter(SUPPRESS_IMPLICIT_ANY_INDEX_ERRORS)
	public Boolean getSuppressImplicitAnyIndexErrors() {
		return getBoolean(SUPPRESS_IMPLICIT_ANY_INDEX_ERRORS);
	}

	@JsonSetter(SUPPRESS_IMPLICIT_ANY_INDEX_ERRORS)
	public void setSuppressImplicitAnyIndexErrors(Boolean suppressImplicitAnyIndexErrors) {
		setBoolean(SUPPRESS_IMPLICIT_ANY_INDEX_ERRORS, suppressImplicitAnyIndexErrors);
	}
	
	/**
	 * jsx is held as an Integer, so the JSON carries it as a number rather than a name. No range
	 * check happens here: any integer Jackson can bind is forwarded to setInteger.
	 */
	@JsonGetter(JSX)
	public Integer getJsx() {
		return getInteger(JSX);
	}

	@JsonSetter(JSX)
	public void setJsx(Integer jsx) {
		setInteger(JSX, jsx);
	}
	
	/**
	 * Like jsx, module, moduleResolution, newLine and target below are plain Integers with no
	 * range or enumeration check. This class does no translation between numbers and names.
	 */
	@JsonGetter(MODULE)
	public Integer getModule() {
		return getInteger(MODULE);
	}

	@JsonSetter(MODULE)
	public void setModule(Integer module) {
		setInteger(MODULE, module);
	}

	@JsonGetter(MODULE_RESOLUTION)
	public Integer getModuleResolution() {
		return getInteger(MODULE_RESOLUTION);
	}

	@JsonSetter(MODULE_RESOLUTION)
	public void setModuleResolution(Integer moduleResolution) {
		setInteger(MODULE_RESOLUTION, moduleResolution);
	}
	
	
	@JsonGetter(NEW_LINE)
	public Integer getNewLine() {
		return getInteger(NEW_LINE);
	}

	@JsonSetter(NEW_LINE)
	public void setNewLine(Integer newLine) {
		setInteger(NEW_LINE, newLine);
	}
	
	@JsonGetter(TARGET)
	public Integer getTarget() {
		return getInteger(TARGET);
	}

	@JsonSetter(TARGET)
	public void setTarget(Integer target) {
		setInteger(TARGET, target);
	}

	@JsonGetter(DECLARATION_DIR)
	public String getDeclarationDir() {
		return getString(DECLARATION_DIR);
	}

	@JsonSetter(DECLARATION_DIR)
	public void setDeclarationDir(String declarationDir) {
		setString(DECLARATION_DIR, declarationDir);
	}
	
	/**
	 * This pair and the next three declare the setter before the getter. Jackson pairs the two
	 * methods by the key in their annotations, not by their order in the source, so the ordering
	 * has no effect on binding.
	 */
	@JsonSetter(NO_UNUSED_LOCALS)
	public void setNoUnusedLocals(Boolean noUnusedLocals) {
		setBoolean(NO_UNUSED_LOCALS, noUnusedLocals);
	}

	@JsonGetter(NO_UNUSED_LOCALS)
	public Boolean getNoUnusedLocals() {
		return getBoolean(NO_UNUSED_LOCALS);
	}

	@JsonSetter(NO_UNUSED_PARAMETERS)
	public void setNoUnusedParameters(Boolean noUnusedParameters) {
		setBoolean(NO_UNUSED_PARAMETERS, noUnusedParameters);
	}

	@JsonGetter(NO_UNUSED_PARAMETERS)
	public Boolean getNoUnusedParameters() {
		return getBoolean(NO_UNUSED_PARAMETERS);
	}

	@JsonSetter(SKIP_LIB_CHECK)
	public void setSkipLibCheck(Boolean skipLibCheck) {
		setBoolean(SKIP_LIB_CHECK, skipLibCheck);
	}

	@JsonGetter(SKIP_LIB_CHECK)
	public Boolean getSkipLibCheck() {
		return getBoolean(SKIP_LIB_CHECK);
	}

	/**
	 * strictNullChecks is stored under its own key, separate from strict and alwaysStrict. This
	 * class derives none of these options from another.
	 */
	@JsonSetter(STRICT_NULL_CHECKS)
	public void setStrictNullChecks(Boolean strictNullChecks) {
		setBoolean(STRICT_NULL_CHECKS, strictNullChecks);
	}

	@JsonGetter(STRICT_NULL_CHECKS)
	public Boolean getStrictNullChecks() {
		return getBoolean(STRICT_NULL_CHECKS);
	}
	
	/**
	 * String array options use getStringArray and setStringArray. A JSON array of strings is bound
	 * to the String[] parameter. A null array is forwarded like any other null, and if the getter
	 * then returns null, NON_NULL drops the key on output.
	 */
	@JsonGetter(TYPE_ROOTS)
	public String[] getTypeRoots() {
		return getStringArray(TYPE_ROOTS);
	}

	@JsonSetter(TYPE_ROOTS)
	public void setTypeRoots(String[] typeRoots) {
		setStringArray(TYPE_ROOTS, typeRoots);
	}

	@JsonGetter(TYPES)
	public String[] getTypes() {
		return getStringArray(TYPES);
	}

	@JsonSetter(TYPES)
	public void setTypes(String[] types) {
		setStringArray(TYPES, types);
	}
	
	@JsonGetter(LIB)
	public String[] getLib() {
		return getStringArray(LIB);
	}
	
	/**
	 * The parameter is named libs, but the key is the singular lib. Jackson takes the JSON name
	 * from the annotation constant, never from a parameter name.
	 */
	@JsonSetter(LIB)
	public void setLib(String[] libs) {
		setStringArray(LIB, libs);
	}
	
	/**
	 * importHelpers is bound independently of noEmitHelpers above. Nothing here checks whether
	 * both are set.
	 */
	@JsonGetter(IMPORT_HELPERS)
	public Boolean getImportHelpers() {
		return getBoolean(IMPORT_HELPERS);
	}

	@JsonSetter(IMPORT_HELPERS)
	public void setImportHelpers(Boolean importHelpers) {
		setBoolean(IMPORT_HELPERS, importHelpers);
	}
	
	@JsonGetter(ALWAYS_STRICT)
	public Boolean getAlwaysStrict() {
		return getBoolean(ALWAYS_STRICT);
	}

	@JsonSetter(ALWAYS_STRICT)
	public void setAlwaysStrict(Boolean alwaysStrict) {
		setBoolean(ALWAYS_STRICT, alwaysStrict);
	}
	
	@JsonGetter(JSX_FACTORY)
	public String getJsxFactory() {
		return getString(JSX_FACTORY);
	}
	
	@JsonSetter(JSX_FACTORY)
	public void setJsxFactory(String jsxFactory) {
		setString(JSX_FACTORY, jsxFactory);
	}

	/**
	 * The method names say CheckJS while the key is checkJs. Without the explicit annotations,
	 * Jackson would derive the property name checkJS from getCheckJS, a different key from the
	 * CHECK_JS value. Both annotations must therefore stay on this pair.
	 */
	@JsonGetter(CHECK_JS)
	public Boolean getCheckJS() {
		return getBoolean(CHECK_JS);
	}

	@JsonSetter(CHECK_JS)
	public void setCheckJS(Boolean checkJs) {
		setBoolean(CHECK_JS, checkJs);
	}
	
	@JsonGetter(DOWNLEVEL_ITERATION)
	public Boolean getDownlevelIteration() {
		return getBoolean(DOWNLEVEL_ITERATION);
	}

	@JsonSetter(DOWNLEVEL_ITERATION)
	public void setDownlevelIteration(Boolean downlevelIteration) {
		setBoolean(DOWNLEVEL_ITERATION, downlevelIteration);
	}
	
	/**
	 * strict is one boolean key like any other here. Setting it does not change what the getters
	 * for strictNullChecks, alwaysStrict or noImplicitAny delegate to.
	 */
	@JsonGetter(STRICT)
	public Boolean getStrict() {
		return getBoolean(STRICT);
	}

	@JsonSetter(STRICT)
	public void setStrict(Boolean strict) {
		setBoolean(STRICT, strict);
	}

	@JsonGetter(NO_STRICT_GENERIC_CHECKS)
	public Boolean getNoStrictGenericChecks() {
		return getBoolean(NO_STRICT_GENERIC_CHECKS);
	}

	/**
	 * The generic parameter name value has no effect on binding. Jackson uses the
	 * NO_STRICT_GENERIC_CHECKS string as the key.
	 */
	@JsonSetter(NO_STRICT_GENERIC_CHECKS)
	public void setNoStrictGenericChecks(Boolean value) {
		setBoolean(NO_STRICT_GENERIC_CHECKS, value);
	}
		
	@JsonGetter(PRESERVE_SYMLINKS)
	public Boolean getPreserveSymlinks() {
		return getBoolean(PRESERVE_SYMLINKS);
	}

	/**
	 * A new option follows the same shape: a key constant, then a getter and a setter annotated
	 * with it that call the getter and setter of one helper kind. That way the read and write
	 * sides agree on both the key and the value type.
	 */
	@JsonSetter(PRESERVE_SYMLINKS)
	public void setPreserveSymlinks(Boolean value) {
		setBoolean(PRESERVE_SYMLINKS, value);
	}	
}
