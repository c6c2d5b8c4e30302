package com.privavik.eclipse.webclipse.devsearch.ui.context;

/**
 * These strings are the map keys shared by contexts and calculators, so changing one breaks values
 * stored under the old name. DevSearchContext drops calculator output under part, selection,
 * auto-search and search-engine-ids; engines are added to the live set instead. It stores
 * auto-search as a Boolean, defaults search-phrase to an empty string, and leaves selection out of
 * contextChanged.
 */
public interface IDevSearchContextConstants {
	/**
	 * Output value for context properties. The following read-only properties
	 * are supplied by the context manager:
	 * Flag property "auto-search": Is this search being run automatically.
	 */
	public static final String PROP_AUTO_SEARCH= "auto-search";
	/**
	 * Output value for context properties. The following read-only properties are supplied by the context manager:
	 * "selection": the selection object that was used to create the context.
	 */
	public static final String PROP_SELECTION= "selection";
	/**
	 * Output value for context properties. The following read-only properties are supplied by the context manager:
	 * "part": the part used to create the context.
	 */
	public static final String PROP_PART= "part";
	/**
	 * Output value for context properties. The following properties can be set and read in contextProperties:
	 * "resource": an IResource whose URI can be used to get additional information
	 */
	public static final String PROP_RESOURCE= "resource";
	/**
	 * Output value for context properties. The following properties can be set and read in contextProperties:
	 * "search-phrase": the string to be searched 
	 */
	public static final String PROP_SEARCH_PHRASE= "search-phrase";
	/**
	 * Output value for context properties. The following properties can be set and read in contextProperties:
	 * "search-engine-ids": Set&lt;String&gt; A set of search engine ids
	 */
	public static final String PROP_SEARCH_ENGINE_IDS= "search-engine-ids";
	/**
	 * Input value for context properties. The following properties can be set and read in contextProperties:
	 * "facets": Set&lt;String&gt; In automatic search (on part change) contains a set of facets to create the search scope  
	 */
	public static final String PROP_FACETS= "facets";
	/**
	 * Output value for context properties. The following properties can be set and read in contextProperties:
	 * "exception": Throwable if the selection contains an exception 
	 */
	public static final String PROP_EXCEPTION= "exception";

	/**
	 * Flag property "has-errors".
	 */
	public static final String FLAG_HAS_ERRORS= "has-errors";
	/**
	 * Flag property "is-exception".
	 */
	public static final String FLAG_IS_EXCEPTION= "is-exception";
	/**
	 * Id of the standard local help search engine, for use in
	 * <code>SearchEngineBaseCalculator</code>.
	 */
	public static final String SEARCH_ENGINE_LOCAL_HELP_ID= "org.eclipse.help.ui.localSearch";
	/**
	 * Id of the StackOverflow search engine, for use in
	 * <code>SearchEngineBaseCalculator</code>.
	 */
	public static final String SEARCH_ENGINE_STACKOVERFLOW_ID= "com.privavik.stackoverflowSearch";
	/**
	 * Id of the GitHub search engine, for use in
	 * <code>SearchEngineBaseCalculator</code>.
	 */
	public static final String SEARCH_ENGINE_GITHUB_ID= "com.privavik.githubSearch";

}
