package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.InfoBuilder;

import java.lang.reflect.InvocationTargetException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows what the database and driver of the session selected in the Database view say about
 * themselves (product, versions, URL, user, limits, supported features), one property a row.
 */
public class ConnectionInfo extends ViewPart {

	/** Each row: its label and the DatabaseMetaData method that gives its value. */
	private static final String[][] ITEMS = {
		{ Messages.ConnectionInfo_item_all_procedures_are_callable, "allProceduresAreCallable" },
		{ Messages.ConnectionInfo_item_all_tables_are_selectable, "allTablesAreSelectable" },
		{ Messages.ConnectionInfo_item_catalog_separator, "getCatalogSeparator" },
		{ Messages.ConnectionInfo_item_catalog_term, "getCatalogTerm" },
		{ Messages.ConnectionInfo_item_data_definition_causes_transaction_commit, "dataDefinitionCausesTransactionCommit" },
		{ Messages.ConnectionInfo_item_data_definition_ignored_in_transaction, "dataDefinitionIgnoredInTransactions" },
		{ Messages.ConnectionInfo_item_database_major_version, "getDatabaseMajorVersion" },
		{ Messages.ConnectionInfo_item_database_minor_version, "getDatabaseMinorVersion" },
		{ Messages.ConnectionInfo_item_database_product_name, "getDatabaseProductName" },
		{ Messages.ConnectionInfo_item_database_product_version, "getDatabaseProductVersion" },
		{ Messages.ConnectionInfo_item_default_transaction_isolation, "getDefaultTransactionIsolation" },
		{ Messages.ConnectionInfo_item_driver_major_version, "getDriverMajorVersion" },
		{ Messages.ConnectionInfo_item_driver_minor_version, "getDriverMinorVersion" },
		{ Messages.ConnectionInfo_item_driver_name, "getDriverName" },
		{ Messages.ConnectionInfo_item_driver_version, "getDriverVersion" },
		{ Messages.ConnectionInfo_item_extra_name_characters, "getExtraNameCharacters" },
		{ Messages.ConnectionInfo_item_identifier_quote, "getIdentifierQuoteString" },
		{ Messages.ConnectionInfo_item_is_catalog_at_start, "isCatalogAtStart" },
		{ Messages.ConnectionInfo_item_is_read_only, "isReadOnly" },
		{ Messages.ConnectionInfo_item_jdbc_major_version, "getJDBCMajorVersion" },
		{ Messages.ConnectionInfo_item_jdbc_minor_version, "getJDBCMinorVersion" },
		{ Messages.ConnectionInfo_item_locators_update_copy, "locatorsUpdateCopy" },
		{ Messages.ConnectionInfo_item_max_binary_literal_length, "getMaxBinaryLiteralLength" },
		{ Messages.ConnectionInfo_item_max_catalog_name_length, "getMaxCatalogNameLength" },
		{ Messages.ConnectionInfo_item_max_char_literal_length, "getMaxCharLiteralLength" },
		{ Messages.ConnectionInfo_item_max_column_in_table, "getMaxColumnsInTable" },
		{ Messages.ConnectionInfo_item_max_column_name_length, "getMaxColumnNameLength" },
		{ Messages.ConnectionInfo_item_max_columns_in_group_by, "getMaxColumnsInGroupBy" },
		{ Messages.ConnectionInfo_item_max_columns_in_index, "getMaxColumnsInIndex" },
		{ Messages.ConnectionInfo_item_max_columns_in_order_by, "getMaxColumnsInOrderBy" },
		{ Messages.ConnectionInfo_item_max_columns_in_select, "getMaxColumnsInSelect" },
		{ Messages.ConnectionInfo_item_max_connections, "getMaxConnections" },
		{ Messages.ConnectionInfo_item_max_cursor_name_length, "getMaxCursorNameLength" },
		{ Messages.ConnectionInfo_item_max_index_length, "getMaxIndexLength" },
		{ Messages.ConnectionInfo_item_max_procedure_name_length, "getMaxProcedureNameLength" },
		{ Messages.ConnectionInfo_item_max_row_size, "getMaxRowSize" },
		{ Messages.ConnectionInfo_item_max_row_size_include_blobs, "doesMaxRowSizeIncludeBlobs" },
		{ Messages.ConnectionInfo_item_max_schemas_name_length, "getMaxSchemaNameLength" },
		{ Messages.ConnectionInfo_item_max_statement_length, "getMaxStatementLength" },
		{ Messages.ConnectionInfo_item_max_statements, "getMaxStatements" },
		{ Messages.ConnectionInfo_item_max_table_name_length, "getMaxTableNameLength" },
		{ Messages.ConnectionInfo_item_max_tables_in_select, "getMaxTablesInSelect" },
		{ Messages.ConnectionInfo_item_max_user_name_length, "getMaxUserNameLength" },
		{ Messages.ConnectionInfo_item_null_are_sorted_at_end, "nullsAreSortedAtEnd" },
		{ Messages.ConnectionInfo_item_null_are_sorted_at_start, "nullsAreSortedAtStart" },
		{ Messages.ConnectionInfo_item_null_are_sorted_high, "nullsAreSortedHigh" },
		{ Messages.ConnectionInfo_item_null_are_sorted_low, "nullsAreSortedLow" },
		{ Messages.ConnectionInfo_item_null_plus_non_null_is_null, "nullPlusNonNullIsNull" },
		{ Messages.ConnectionInfo_item_procedure_term, "getProcedureTerm" },
		{ Messages.ConnectionInfo_item_result_set_holdability, "getResultSetHoldability" },
		{ Messages.ConnectionInfo_item_schema_term, "getSchemaTerm" },
		{ Messages.ConnectionInfo_item_search_string_escape, "getSearchStringEscape" },
		{ Messages.ConnectionInfo_item_sql_state_type, "getSQLStateType" },
		{ Messages.ConnectionInfo_item_store_lower_case_identifiers, "storesLowerCaseIdentifiers" },
		{ Messages.ConnectionInfo_item_store_mixed_case_identifiers, "storesMixedCaseIdentifiers" },
		{ Messages.ConnectionInfo_item_store_upper_case_identifiers, "storesUpperCaseIdentifiers" },
		{ Messages.ConnectionInfo_item_stores_lower_case_quoted_identifiers, "storesLowerCaseQuotedIdentifiers" },
		{ Messages.ConnectionInfo_item_stores_mixed_case_quoted_identifiers, "storesMixedCaseQuotedIdentifiers" },
		{ Messages.ConnectionInfo_item_stores_upper_case_quoted_identifiers, "storesUpperCaseQuotedIdentifiers" },
		{ Messages.ConnectionInfo_item_support_mixed_case_identifiers, "supportsMixedCaseIdentifiers" },
		{ Messages.ConnectionInfo_item_support_mixed_quoted_identifiers, "supportsMixedCaseQuotedIdentifiers" },
		{ Messages.ConnectionInfo_item_support_union, "supportsUnion" },
		{ Messages.ConnectionInfo_item_support_union_all, "supportsUnionAll" },
		{ Messages.ConnectionInfo_item_supports_alter_table_with_add_column, "supportsAlterTableWithAddColumn" },
		{ Messages.ConnectionInfo_item_supports_alter_table_with_drop_column, "supportsAlterTableWithDropColumn" },
		{ Messages.ConnectionInfo_item_supports_ans92_full_sql, "supportsANSI92FullSQL" },
		{ Messages.ConnectionInfo_item_supports_ansi92_entry_level_sql, "supportsANSI92EntryLevelSQL" },
		{ Messages.ConnectionInfo_item_supports_ansi92_intermediate_sql, "supportsANSI92IntermediateSQL" },
		{ Messages.ConnectionInfo_item_supports_batch_updates, "supportsBatchUpdates" },
		{ Messages.ConnectionInfo_item_supports_catalogs_in_data_manipulation, "supportsCatalogsInDataManipulation" },
		{ Messages.ConnectionInfo_item_supports_catalogs_in_index_definitions, "supportsCatalogsInIndexDefinitions" },
		{ Messages.ConnectionInfo_item_supports_catalogs_in_privilege_definitions, "supportsCatalogsInPrivilegeDefinitions" },
		{ Messages.ConnectionInfo_item_supports_catalogs_in_procedure_calls, "supportsCatalogsInProcedureCalls" },
		{ Messages.ConnectionInfo_item_supports_catalogs_in_table_definitions, "supportsCatalogsInTableDefinitions" },
		{ Messages.ConnectionInfo_item_supports_column_aliasing, "supportsColumnAliasing" },
		{ Messages.ConnectionInfo_item_supports_convert, "supportsConvert" },
		{ Messages.ConnectionInfo_item_supports_core_sql_grammar, "supportsCoreSQLGrammar" },
		{ Messages.ConnectionInfo_item_supports_correlated_subqueries, "supportsCorrelatedSubqueries" },
		{ Messages.ConnectionInfo_item_supports_data_definition_and_data_manipulation_transaction, "supportsDataDefinitionAndDataManipulationTransactions" },
		{ Messages.ConnectionInfo_item_supports_data_manipulation_transaction_only, "supportsDataManipulationTransactionsOnly" },
		{ Messages.ConnectionInfo_item_supports_different_table_correlation_names, "supportsDifferentTableCorrelationNames" },
		{ Messages.ConnectionInfo_item_supports_expressions_in_order_by, "supportsExpressionsInOrderBy" },
		{ Messages.ConnectionInfo_item_supports_extended_sql_grammar, "supportsExtendedSQLGrammar" },
		{ Messages.ConnectionInfo_item_supports_full_outer_joins, "supportsFullOuterJoins" },
		{ Messages.ConnectionInfo_item_supports_get_generated_keys, "supportsGetGeneratedKeys" },
		{ Messages.ConnectionInfo_item_supports_group_by, "supportsGroupBy" },
		{ Messages.ConnectionInfo_item_supports_group_by_beyond_select, "supportsGroupByBeyondSelect" },
		{ Messages.ConnectionInfo_item_supports_group_by_unrelated, "supportsGroupByUnrelated" },
		{ Messages.ConnectionInfo_item_supports_integrity_enhancement_facility, "supportsIntegrityEnhancementFacility" },
		{ Messages.ConnectionInfo_item_supports_like_escape_clause, "supportsLikeEscapeClause" },
		{ Messages.ConnectionInfo_item_supports_limited_outer_joins, "supportsLimitedOuterJoins" },
		{ Messages.ConnectionInfo_item_supports_minimun_sql_grammar, "supportsMinimumSQLGrammar" },
		{ Messages.ConnectionInfo_item_supports_multiple_open_results, "supportsMultipleOpenResults" },
		{ Messages.ConnectionInfo_item_supports_multiple_result_sets, "supportsMultipleResultSets" },
		{ Messages.ConnectionInfo_item_supports_multiple_transaction, "supportsMultipleTransactions" },
		{ Messages.ConnectionInfo_item_supports_named_parameters, "supportsNamedParameters" },
		{ Messages.ConnectionInfo_item_supports_non_nullable_column, "supportsNonNullableColumns" },
		{ Messages.ConnectionInfo_item_supports_open_cursors_across_commit, "supportsOpenCursorsAcrossCommit" },
		{ Messages.ConnectionInfo_item_supports_open_cursors_across_rollback, "supportsOpenCursorsAcrossRollback" },
		{ Messages.ConnectionInfo_item_supports_open_statements_across_commit, "supportsOpenStatementsAcrossCommit" },
		{ Messages.ConnectionInfo_item_supports_open_statements_across_rollback, "supportsOpenStatementsAcrossRollback" },
		{ Messages.ConnectionInfo_item_supports_order_by_unrelated, "supportsOrderByUnrelated" },
		{ Messages.ConnectionInfo_item_supports_outer_joins, "supportsOuterJoins" },
		{ Messages.ConnectionInfo_item_supports_positioned_delete, "supportsPositionedDelete" },
		{ Messages.ConnectionInfo_item_supports_positioned_update, "supportsPositionedUpdate" },
		{ Messages.ConnectionInfo_item_supports_savepoints, "supportsSavepoints" },
		{ Messages.ConnectionInfo_item_supports_schemas_in_data_manipulation, "supportsSchemasInDataManipulation" },
		{ Messages.ConnectionInfo_item_supports_schemas_in_index_definitions, "supportsSchemasInIndexDefinitions" },
		{ Messages.ConnectionInfo_item_supports_schemas_in_privilege_definitions, "supportsSchemasInPrivilegeDefinitions" },
		{ Messages.ConnectionInfo_item_supports_schemas_in_procedure_calls, "supportsSchemasInProcedureCalls" },
		{ Messages.ConnectionInfo_item_supports_schemas_in_table_definitions, "supportsSchemasInTableDefinitions" },
		{ Messages.ConnectionInfo_item_supports_statement_pooling, "supportsStatementPooling" },
		{ Messages.ConnectionInfo_item_supports_stored_procedures, "supportsStoredProcedures" },
		{ Messages.ConnectionInfo_item_supports_subqueries_in_comparisons, "supportsSubqueriesInComparisons" },
		{ Messages.ConnectionInfo_item_supports_subqueries_in_exists, "supportsSubqueriesInExists" },
		{ Messages.ConnectionInfo_item_supports_subqueries_in_IN_statements, "supportsSubqueriesInIns" },
		{ Messages.ConnectionInfo_item_supports_table_correlation_names, "supportsTableCorrelationNames" },
		{ Messages.ConnectionInfo_item_supports_transactions, "supportsTransactions" },
		{ Messages.ConnectionInfo_item_URL, "getURL" },
		{ Messages.ConnectionInfo_item_user_name, "getUserName" },
		{ Messages.ConnectionInfo_item_uses_local_file_per_table, "usesLocalFilePerTable" },
		{ Messages.ConnectionInfo_item_uses_local_files, "usesLocalFiles" },		{ Messages.ConnectionInfo_item_supports_subqueries_in_quantified_expressions, "supportsSubqueriesInQuantifieds" }
	};

	private TableViewer _viewer;

	public void createPartControl(Composite parent) {
		TabFolder folder = new TabFolder(parent, SWT.NONE);
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(Messages.ConnectionInfo_column_property);
		_viewer = InfoBuilder.createInfoViewer(folder, item);
		_viewer.setContentProvider(new ArrayContentProvider());
	}

	public void setInput(SessionTreeNode session) {
		List rows = new ArrayList();
		setContentDescription(session.toString());
		try {
			rows.add(new String[] { Messages.ConnectionInfo_item_autocommit_mode,
					String.valueOf(session.getConnection().getAutoCommit()) });
		} catch (SQLException e) {
			rows.add(new String[] { Messages.ConnectionInfo_item_autocommit_mode, Messages.ConnectionInfo_error_getting_autocommit_mode });
		}
		try {
			DatabaseMetaData md = session.getConnection().getConnection().getMetaData();
			for (int i = 0; i < ITEMS.length; i++) {
				String value;
				try {
					value = String.valueOf(DatabaseMetaData.class.getMethod(ITEMS[i][1]).invoke(md));
				} catch (InvocationTargetException e) {
					value = String.valueOf(e.getCause().getMessage());
				} catch (ReflectiveOperationException e) {
					value = String.valueOf(e.getMessage());
				} catch (AbstractMethodError e) {
					value = ""; //$NON-NLS-1$
				}
				rows.add(new String[] { ITEMS[i][0], value });
			}
		} catch (SQLException e) {
			rows.add(new String[] { Messages.ConnectionInfo_dialog_no_database_metadata_title, e.getMessage() });
		}
		_viewer.setInput(rows.toArray());
	}

	public void setFocus() {
		_viewer.getControl().setFocus();
	}
}
