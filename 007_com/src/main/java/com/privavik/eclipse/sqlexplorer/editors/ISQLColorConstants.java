package com.privavik.eclipse.sqlexplorer.editors;

/**
 * Symbolic keys for SQL syntax colors. The string values are the lookup keys, so changing one
 * breaks colors already bound under the old value.
 */
public interface ISQLColorConstants {

	/** The color of multi line SQL comments in SQL files. */
    public final static String SQL_MULTILINE_COMMENT = "sql_multi_line_comment"; //$NON-NLS-1$

    /** The color of single line SQL comments in SQL files. */
    public final static String SQL_SINGLE_LINE_COMMENT = "sql_single_line_comment"; //$NON-NLS-1$

    /** The color of keywords in SQL files. */
    public final static String SQL_KEYWORD = "sql_keyword"; //$NON-NLS-1$

    /** The color of strings in SQL files. */
    public final static String SQL_STRING = "sql_string"; //$NON-NLS-1$

    /** The color of tables in SQL files. */
    public final static String SQL_TABLE = "sql_table"; //$NON-NLS-1$

    /** The color of table columns in SQL files. */
    public final static String SQL_COLUMS = "sql_columns"; //$NON-NLS-1$

    /** The color of default in SQL files. */
    public final static String SQL_DEFAULT = "sql_default"; //$NON-NLS-1$

    /** The color of types in SQL files. */
    public final static String SQL_TYPE = "sql_type"; //$NON-NLS-1$
}
