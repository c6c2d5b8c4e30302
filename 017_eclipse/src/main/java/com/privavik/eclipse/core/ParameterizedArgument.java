package com.privavik.eclipse.core;

import java.io.File;
import java.util.StringTokenizer;

import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * One command line argument built from fixed text and the value of a preference key.
 */
public class ParameterizedArgument
{
    public static final int STATIC_IS_FIRST = 0;
    public static final int PARAM_IS_FIRST = 1;
    
    private String staticPortion;
    private String preferenceKey;
    private boolean staticIsFirst;
    private boolean isPath;

    public ParameterizedArgument( String theStaticPortion, String thePreferenceKey, int theOrder, boolean isPathFlag )
    {
        // Nulls become empty strings, so later lookups and concatenation never see null.
        staticPortion = theStaticPortion != null ? theStaticPortion : "";
        preferenceKey = thePreferenceKey != null ? thePreferenceKey : "";
        // Any order value other than STATIC_IS_FIRST puts the preference value first.
        staticIsFirst = theOrder == STATIC_IS_FIRST;
        isPath = isPathFlag;
    }
    
    public ParameterizedArgument( String theStaticPortion, String thePreferenceKey, int theOrder )
    {
        this( theStaticPortion, thePreferenceKey, theOrder, false );
    }

    /**
     * This method will construct an argument by looking up the
     * parameter and prepending/appending with the static text, as configured.
     *
     * @return null if an empty string or null for preference value
     */
    public String getParameterString( IPreferenceStore thePreferenceStore )
    {
        String thePrefKey = preferenceKey;
        // An empty key means a purely static argument, returned even when it is empty.
        if ( thePrefKey.length() == 0 )
            return staticPortion;
        String preferenceValue = thePreferenceStore.getString( thePrefKey ).trim();
        // A blank preference value drops the whole argument, static text included.
        if ( preferenceValue.length() == 0 )
            return null;
        // E.g. static "-Xmx", value "512m", static first gives "-Xmx512m".
        return staticIsFirst ? staticPortion + preferenceValue : preferenceValue + staticPortion;
    }

    public boolean isPath() {
		return isPath;
	}

	/**
     * This method will convert preference keys to command line arguments.
     * @param theArguments Array of {@link ParameterizedArgument} objects to
     *  be converted to a String array.
     * @param thePrefStore The PreferenceStore to use for obtaining values.
     * @return String[] array (never null)
     */
    public static String[] convertToStringArray( ParameterizedArgument[] theArguments, IPreferenceStore thePrefStore )
    {
        StringBuffer buf = new StringBuffer( 128 );
        int max = theArguments.length;
        for ( int i = 0; i < max; i++ )
        {
            if ( theArguments[ i ] == null )
                continue;
            String paramString = theArguments[ i ].getParameterString( thePrefStore );
            // Path values are split on ';' and each entry is quoted on its own, so spaces inside a
            // path stay in one argument.
            if (theArguments[ i ].isPath() && paramString != null) {
            	StringTokenizer toker = new StringTokenizer(paramString, ";");
            	while (toker.hasMoreTokens()) {
            		paramString = toker.nextToken();
            		// An entry ending in "*.jar" expands to the jar files of that directory.
            		if (paramString.endsWith("*.jar")) {
            			// we got a path entry
            			createJarEntries(paramString, buf);
            		}
            		else {
            			buf.append('"');
            			buf.append(paramString);
            			buf.append('"');
            			buf.append(' ');
            		}
            	}
            }
            else {
	            // A null from getParameterString means the argument is left out entirely.
	            if ( paramString == null )
	                continue;
	            // Single quotes become double quotes, because parseArguments groups words only
	            // inside double quotes.
	            paramString = paramString.replace( '\'', '"' );
	            buf.append( paramString );
	            buf.append( ' ' );
            }
        }
        try {
        	// Variables are substituted first; false means undefined variables raise no error. If
        	// substitution fails, the line is parsed unsubstituted below.
        	return DebugPlugin.parseArguments(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(buf.toString().trim(), false));
        }
        catch (Exception e) {
        	CommonUI.getDefault().log("Error while processing program arguments.", e);
        }
        return DebugPlugin.parseArguments(buf.toString().trim());
    }

    /**
     * Appends every jar file of the directory named by a "*.jar" path entry
     * to the buffer, each quoted and followed by a space.
     */
    protected static void createJarEntries(String paramString, StringBuffer buf)
    {
    	paramString = paramString.replace("*.jar", "");
    	File file = new File(paramString);
    	if (file != null && file.exists() && file.isDirectory()) {
    		File[] files = file.listFiles();
    		for (File jarFile : files != null ? files : new File[0]) {
    			if (jarFile.exists() && jarFile.isFile() && jarFile.getPath().endsWith(".jar")) {
    				buf.append('"');
    				buf.append(jarFile.toString());
    				buf.append('"');
    				buf.append(' ');
    			}
    		}
    	}
    }

    /**
     * This will take a String containing a command line and return a String
     * array containing the args broken out as individual elements.  Spaces
     * inside single or double quotes do not split an argument; double quotes
     * are turned into single quotes.
     */
    private static String[] processEnspacedArgumentString( String theArgument )
    {
        if ( theArgument == null || theArgument.length() == 0 || theArgument.trim().length() == 0 )
            return new String[ 0 ];
        char[] arg = theArgument.trim().toCharArray();
        boolean[] breakAt = new boolean[ arg.length ];
        int numBreaks = 0;
        boolean insideDblQuote = false;
        boolean insideSglQuote = false;
        int max = arg.length;
        for ( int i = 0; i < max; i++ )
        {
            if ( arg[ i ] == '\'' )
                insideSglQuote = !insideSglQuote;
            else if ( arg[ i ] == '"' ) {
            	insideDblQuote = !insideDblQuote;
            	arg[i] = '\'';
            }
            else if ( arg[ i ] == ' ' && !insideSglQuote && !insideDblQuote )
            {
                breakAt[ i ] = true;
                numBreaks++;
            }
        }
        String[] retArray = new String[ numBreaks + 1 ];
        int subStartIndex = 0;
        int subEndIndex = 0;
        int retIndex = 0;
        int charMax = breakAt.length;
        for ( int charIndex = 0; charIndex < charMax; charIndex++ )
        {
            if ( breakAt[ charIndex ] )
            {
                subEndIndex = charIndex;
                retArray[ retIndex++ ] = new String( arg, subStartIndex, ( subEndIndex - subStartIndex ) );
                subStartIndex = subEndIndex + 1;
            }
        }
        // Append the last index
        retArray[ retArray.length - 1 ] = new String( arg, subStartIndex, ( breakAt.length - subStartIndex ) );
        return retArray;
    }

    /**
     * Returns the staticPortion.
     *
     * @return String
     */
    public String getStaticPortion()
    {
        return staticPortion;
    }

    /**
     * Returns the preferenceKey.
     *
     * @return String
     */
    public String getPreferenceKey()
    {
        return preferenceKey;
    }

    /**
     * Returns the staticIsFirst.
     *
     * @return boolean
     */
    public boolean isStaticIsFirst()
    {
        return staticIsFirst;
    }

}
