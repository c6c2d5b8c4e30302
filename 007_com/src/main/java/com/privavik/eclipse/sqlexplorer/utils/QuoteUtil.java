/*
 * Builds table and column names for generated SQL, controlled by the plugin preference
 * "quotenames". When it is on, column and table names are wrapped in the identifier quote string
 * reported by the connection's metadata, and qualified table names come from the table info's own
 * qualified name. When it is off, names pass through unchanged and the qualified name is assembled
 * from catalog, schema and simple name according to what the metadata says the database allows in
 * data manipulation.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.SQLException;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDatabaseMetaData;

public class QuoteUtil {

	public static String getColumnName(String name, SQLConnection connection) {
		if (quoteNames()) {
			String quoteString = getQuoteString(connection);
			if (quoteString != null) {
				// With quote string " and name ORDERS the result is "ORDERS"; the same string is
				// used on both sides.
				return quoteString + name + quoteString;
			}
			return name;
		}

		return name;
	}

	public static String getQualifiedTableName(ITableInfo tableInfo,
			SQLConnection connection) {
		if (quoteNames()) {
			return tableInfo.getQualifiedName();
		}
		return getUnquotedQualifiedTableName(tableInfo, connection);
	}

	public static String getTableName(String name, SQLConnection connection) {
		if (quoteNames()) {
			String quoteString = getQuoteString(connection);
			if (quoteString != null) {
				return quoteString + name + quoteString;
			}
			return name;
		}

		return name;
	}

	private static boolean quoteNames() {
		return SQLExplorerPlugin.getDefault().getPreferenceStore()
				.getBoolean("quotenames");
	}

	public static String getQuoteString(SQLConnection connection) {
        String quoteString = null;
        try {
            // A NullPointerException, such as from missing metadata, is logged and handled like a
            // missing quote string.
            quoteString = connection.getSQLMetaData().getIdentifierQuoteString();
        } catch (SQLException e) {
            SQLExplorerPlugin.error(
                    Messages.QuoteUtil_could_not_get_quote_string, e);
        } catch (NullPointerException e) {
			SQLExplorerPlugin.error(Messages.QuoteUtil_could_not_get_quote_string, e);
		}

        // A null or empty result is returned as null, so callers fall back to the bare name.
        if (Util.isNullOrEmpty(quoteString)) {
            return null;
        }

        return quoteString;
    }

	private static String getUnquotedQualifiedTableName(ITableInfo tableInfo,
			SQLConnection connection) {

		SQLDatabaseMetaData metaData = connection.getSQLMetaData();

		boolean supportsSchemasInDataManipulation = false;
		boolean supportsCatalogsInDataManipulation = false;
		String catSep = null;

		// Each capability query fails on its own to false or null, so a failing call only drops
		// that part of the name instead of aborting.
		try {
			supportsSchemasInDataManipulation = metaData
					.supportsSchemasInDataManipulation();
		} catch (SQLException ignore) {
		}

		try {
			supportsCatalogsInDataManipulation = metaData
					.supportsCatalogsInDataManipulation();
		} catch (SQLException ignore) {
		}

		if (supportsCatalogsInDataManipulation) {
			try {
				catSep = metaData.getCatalogSeparator();
			} catch (SQLException ignore) {
			}
		}

		StringBuffer quotedName = new StringBuffer();

		// With separator ".", catalog db, schema app and name t the result is db.app.t; without
		// catalog support it is app.t, and without either just t.
		if (!Util.isNullOrEmpty(catSep)) {
			String catalog = tableInfo.getCatalogName();
			if (!Util.isNullOrEmpty(catalog)) {
				quotedName.append(catalog);
				quotedName.append(catSep);
			}
		}

		if (supportsSchemasInDataManipulation) {
			String schema = tableInfo.getSchemaName();
			if (!Util.isNullOrEmpty(schema)) {
				quotedName.append(schema);
				quotedName.append(".");
			}
		}

		quotedName.append(tableInfo.getSimpleName());
		return quotedName.toString();
	}

}
