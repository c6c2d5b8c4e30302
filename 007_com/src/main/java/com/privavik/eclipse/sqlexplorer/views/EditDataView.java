/*
 * Shows the rows of one database table in an editable grid inside a workbench view, and writes
 * cell edits, inserted rows and deletions back through an updatable JDBC row set. The table name
 * comes from the view's secondary id, and setSessionAndNode must supply the session before
 * createEditArea loads anything, because getRowSet reads sessionNode. Every reload runs getRowSet,
 * which releases the previous result set and row set, and then showRowSet, which rebuilds the
 * column names, metadata and table model that modify, canModify and getValue read. An unsaved row
 * is kept in newRow and shown as an extra item after the database rows; while it exists, the save
 * action is enabled instead of the add action.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.directedit.SQLCompositeView;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ISessionTreeClosedListener;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.sun.rowset.JdbcRowSetImpl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.RowSet;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.JdbcRowSet;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class EditDataView extends ViewPart {

	public static final String ID = "com.privavik.eclipse.sqlexplorer.views.EditDataView"; //$NON-NLS-1$
	private static final ImageDescriptor ADD_IMAGE= ImageDescriptor.createFromURL(SQLExplorerImages.getAddIcon());

	/**
	 * Session whose connection every reload uses; set by setSessionAndNode.
	 */
	SessionTreeNode sessionNode;
	TableNode node;
    /**
     * Column names in result order, so index i corresponds to JDBC column i+1; getColumnIndex
     * searches this array.
     */
    String[] columns;

    SQLCompositeView sqlComp;

    /**
     * Model rebuilt by each showRowSet; its elements are the row value lists, indexed the same way
     * as the table items.
     */
    com.privavik.eclipse.sqlexplorer.actions.directedit.SqlTableModel mo;

    ResultSetMetaData metaData;

    RowSet rowSet;
    ResultSet rs;

    /**
     * Catalog that was active before setSessionAndNode switched it; dispose restores it when it is
     * non-null.
     */
    String oldCatalog = null;
    /**
     * Filter text that getWhereCondition appends; null or blank means no where clause.
     */
    String whereCondition = "";

    /**
     * Table name used in the select statement; taken from the view's secondary id.
     */
    private String qualifiedName;

    private Composite parent;
	private ISessionTreeClosedListener listener;

    private static Image readOnlyImage = ImageDescriptor.createFromURL(SQLExplorerImages.getReadOnlyIcon()).createImage();

    /**
     * Row added in the grid but not yet inserted; null when none is pending.
     */
    private RowData newRow;

	private AddRowAction addRowAction;

	private SaveRowAction saveRowAction;

	private DeleteRowAction deleteAction;
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // The secondary id serves as both the title argument and the table name that later queries
        // use.
        qualifiedName= site.getSecondaryId();
		String title= Messages.format(Messages.EditTableView_title, qualifiedName);
		setPartName(title);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        vU.A__111164asdfae2342fa(true);
        this.parent = parent;
        createToolBar();
    }    

	/**
	 * All three actions start disabled. createEditArea enables add once the grid exists, and
	 * delete follows the table selection.
	 */
	private void createToolBar() {
		IToolBarManager mgr= getViewSite().getActionBars().getToolBarManager();
		addRowAction= new AddRowAction();
		addRowAction.setEnabled(false);
		mgr.add(addRowAction);
		saveRowAction= new SaveRowAction();
		saveRowAction.setEnabled(false);
		mgr.add(saveRowAction);
		deleteAction= new DeleteRowAction();
		deleteAction.setEnabled(false);
		mgr.add(deleteAction);
	}

	/**
	 * Add and save are always opposite. Add is enabled when no new row is pending, and save only
	 * while one is.
	 */
	private void enableAddAction(boolean enable) {
		addRowAction.setEnabled(enable);
		saveRowAction.setEnabled(!enable);
	}

	/* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
    }
    
    /**
     * Builds the grid once; a second call returns the parent unchanged because sqlComp is already
     * set. If loading fails, rowSet is cleared and the error goes to the status line, but the add
     * action is still enabled below.
     */
    public Control createEditArea() {
        if(sqlComp != null) return parent;
        sqlComp = new SQLCompositeView(parent, SWT.NONE, this);
        sqlComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            public void run() {
                try {
                    rowSet = getRowSet(sessionNode.getConnection(), qualifiedName);
                    showRowSet();
					sqlComp.getStatusLineManager().setMessage("");//$NON-NLS-1$
				} catch (Throwable e) {
					rowSet= null;
					sqlComp.getStatusLineManager().setMessage(Messages.format(Messages.EditDataView_error_cant_edit, e.getMessage()));
    				SQLExplorerPlugin.error(Messages.EditDataView_error_opening_edit_dialog, e);
                }
            }
        });
        
		// getSelectionIndex gives -1 with no selection, so delete is enabled only while some row
		// is selected.
		sqlComp.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				deleteAction.setEnabled(getSelectedRowIndex()>=0);
			}
        	
        });
		enableAddAction(true);
        return parent;
    }

    /**
     * Linear search that returns -1 for an unknown name; for example, with columns {"ID","NAME"},
     * "NAME" yields 1.
     */
    int getColumnIndex(String property) {
        int index = -1;

		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(property)) {
				index= i;
				break;
			}
		}
		return index;
	}
    
    /**
     * Cell editor callback. If the edited row is the pending new row, only its in-memory value
     * changes. Otherwise the matching database row is updated, and the cached model row is updated
     * as well.
     */
    public void modify(final Object element, final String property, final Object value) {
    	BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				int index= getColumnIndex(property);
				Object newValue= value;
				// The literal text <NULL> is stored as SQL null; value must not be null here,
				// since equals is called on it.
				if(newValue.equals("<NULL>")) //$NON-NLS-1$
					newValue= null;
				if(isNewRow()) {
					newRow.set(index, newValue);
					refresh();
				} else if (element != null) {
					TableItem item= (TableItem) element;
					ArrayList rowValues= (ArrayList) mo.getElements()[item.getParent().indexOf(item)];
					Object originalVal= rowValues.get(index);
					// An equal non-null value skips the database write; when the original value is
					// null, the update always runs.
					if(originalVal != null && originalVal.equals(value)) {
						sqlComp.getStatusLineManager().setMessage(Messages.EditDataView_no_change);
						return;
					}
					try {
			            // first() followed by relative(n) lands on the zero-based row n; for
			            // example, table item 2 reaches the third row.
			            rowSet.first();
			            rowSet.relative(item.getParent().indexOf(item));
			            rowSet.updateObject(property, newValue);
			            rowSet.updateRow();
						// The cached value changes only after updateRow succeeds, so on failure
						// the grid keeps showing the old value.
						rowValues.set(index, newValue);
			            refresh();
					} catch (Throwable e) {
						sqlComp.getStatusLineManager().setMessage(Messages.format(Messages.EditDataView_error_updating, e.getMessage()));
						return;
					}          
					sqlComp.getStatusLineManager().setMessage(Messages.EditDataView_cell_updated_successfully);
	            }				
			}
		});
    }

    /**
     * Maps the property to its zero-based column and lets the type check decide.
     */
    public boolean canModify(Object element, String property) {
    	int index= getColumnIndex(property);
        return canModify(index, metaData);
    }

	/**
	 * index is zero-based while JDBC metadata is one-based, hence the +1. Any failure, including a
	 * -1 index or missing metadata, makes the column read-only. Only the listed numeric, character
	 * and DATE types are editable; others, such as TIMESTAMP, are not.
	 */
	private boolean canModify(int index, ResultSetMetaData resultMetaData) {
		int type= 0;
        try {
			type = resultMetaData.getColumnType(index+1);
        } catch (Throwable e) {
            return false;
        }
        if (
                (type == Types.BIGINT) || 
                (type == Types.CHAR   ) || 
                (type == Types.DATE ) || 
                (type == Types.DECIMAL) || 
                (type == Types.DOUBLE ) || 
                (type == Types.FLOAT  ) || 
                (type == Types.INTEGER) || 
                (type == Types.NUMERIC) || 
                (type == Types.REAL   ) || 
                (type == Types.SMALLINT) || 
                (type == Types.TINYINT) || 
                (type == Types.VARCHAR )
           ){
        	return true;
        } 
        return false;
	}
    
    /**
     * element is a row list from the model. A null value is shown as an empty string, and any
     * other value through toString.
     */
    public Object getValue(Object element, String property) {
        ArrayList row = (ArrayList)element;
        int index= getColumnIndex(property);
        Object val = row.get(index);
        if ( val == null )
            return ""; //$NON-NLS-1$
        else
            return val.toString();
    }      

    /**
     * los drivers JDBC que soporten scrollable deberían funcionar
     * 
     * @param conn
     * @param baseTable
     * @return Un JdbcRowSet actualizable sobre la tabla base
     * @throws SQLException
     */
    RowSet getRowSet(SQLConnection conn, String baseTable) throws SQLException {
        Statement stmt = null;
        
        String sql = constructSql(conn, baseTable);
        if(rs != null) {
            try {
                Statement oldStmt = rs.getStatement();
                rs.close();
                oldStmt.close();
            } catch (Throwable e) {
                //ignore
            }
        }
        
        if(rowSet != null) {
            try {
                rowSet.close();
                rowSet.getStatement().close();
            } catch (Throwable e) {
                //ignore
            }
        }

        // Scrolling is required by the first/relative positioning, and updatability by updateRow,
        // insertRow and deleteRow.
        stmt = conn.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
        		ResultSet.CONCUR_UPDATABLE);
        
        // The same preference limits both the number of rows returned and the fetch size; under
        // JDBC, 0 means no row limit and the driver's default fetch size.
        int maxRowSql = SQLExplorerPlugin.getDefault().getPreferenceStore().getInt("maxSQLRows"); //$NON-NLS-1$
        stmt.setMaxRows(maxRowSql);
        stmt.setFetchSize(maxRowSql);

        try {
            rs = stmt.executeQuery(sql);
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
        // A driver may return a read-only result set even when updatable was requested; failing
        // here keeps the view from opening a grid whose edits cannot be saved.
        if(rs.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
        	throw new SQLException(Messages.EditDataView_error_result_set_not_updatable); 
        }

        /*
         * initMetaData se sobrescribe para copiar los metadatos columna por columna,
         * ignorando los valores que el driver no puede entregar
         */
        JdbcRowSet crs = new JdbcRowSetImpl(rs) {
            protected void initMetaData(RowSetMetaData rowSetMetaData, ResultSetMetaData resultSetMetaData) throws SQLException {

                int numCols = resultSetMetaData.getColumnCount(); 
                rowSetMetaData.setColumnCount(numCols);
        
                for (int col = 1; col <= numCols; col++) {
        
                    // Each attribute is copied in its own try block, so one failing getter leaves
                    // the rest intact. Only RuntimeException is caught here, so an SQLException
                    // from a getter still escapes, except for the display size, whose block
                    // catches any Exception.
                    try {
                        rowSetMetaData.setAutoIncrement(col, resultSetMetaData.isAutoIncrement(col));
                    } catch (RuntimeException e) {
                        rowSetMetaData.setAutoIncrement(col, false);
                    }
                    try {
                        rowSetMetaData.setCaseSensitive(col, resultSetMetaData.isCaseSensitive(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setCurrency(col, resultSetMetaData.isCurrency(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setNullable(col, resultSetMetaData.isNullable(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setSigned(col, resultSetMetaData.isSigned(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setSearchable(col, resultSetMetaData.isSearchable(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setColumnDisplaySize(col, resultSetMetaData.getColumnDisplaySize(col));
                    } catch (Exception e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setColumnLabel(col, resultSetMetaData.getColumnLabel(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setColumnName(col, resultSetMetaData.getColumnName(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setSchemaName(col, resultSetMetaData.getSchemaName(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    // A negative precision reported by the driver, such as -1, becomes 0, and a
                    // RuntimeException also yields 0; scale below is handled the same way.
                    try {
                        int prec = resultSetMetaData.getPrecision(col);
                        if ( prec < 0 )
                           prec = 0;
                        rowSetMetaData.setPrecision(col, prec);
                    } catch (RuntimeException e) {
                        rowSetMetaData.setPrecision(col, 0);
                    }
                    try {
                        int scale = resultSetMetaData.getScale(col);
                        if ( scale < 0 )
                            scale = 0;
                        rowSetMetaData.setScale(col, scale);
                    } catch (RuntimeException e) {
                        rowSetMetaData.setScale(col, 0);
                    }
                    try {
                        rowSetMetaData.setTableName(col, resultSetMetaData.getTableName(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setCatalogName(col, resultSetMetaData.getCatalogName(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setColumnType(col, resultSetMetaData.getColumnType(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                    try {
                        rowSetMetaData.setColumnTypeName(col, resultSetMetaData.getColumnTypeName(col));
                    } catch (RuntimeException e) {
                        //ignore
                    }
                }
            }
        };
        
        // Without this the row set would reject the update, insert and delete calls.
        crs.setReadOnly(false);
        return crs;      
    }

    /**
     * Oracle product names get an alias and an alias.* select list; other databases get a plain
     * select *. For example, table T with the filter "ID > 5" on a non-Oracle database gives
     * "select * from T where ID > 5".
     */
    private String constructSql(SQLConnection conn, String baseTable) throws SQLException {
        String sql;
        if( conn.getSQLMetaData().getDatabaseProductName().toLowerCase().startsWith("oracle") ) { //$NON-NLS-1$
            sql = new StringBuilder("select aaalias.* from ").append(baseTable).append(" aaalias").append(getWhereCondition()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            sql = new StringBuilder("select * from ").append(baseTable).append(getWhereCondition()).toString(); //$NON-NLS-1$
        }
        return sql;
    }

    /**
     * The condition text is appended verbatim after " where "; a null or whitespace-only condition
     * adds nothing.
     */
    private String getWhereCondition() {
        if(whereCondition == null || whereCondition.trim().equals("")) //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        return new StringBuilder(" where ").append(whereCondition).toString(); //$NON-NLS-1$
    }

    /**
     * Rereads the column names and metadata and builds a new model from rowSet. The table columns,
     * cell editors and label provider are created only while the table has no columns; later
     * reloads reuse them and just replace the input. A null rowSet empties the grid.
     */
    public void showRowSet() throws Exception {
        if(rowSet != null) {
            metaData = rowSet.getMetaData();
            int count = metaData.getColumnCount();
            columns= new String[count];
            for (int i = 0; i < count; i++) {
            	columns[i]= metaData.getColumnName(i + 1);
            }
            
            mo = new com.privavik.eclipse.sqlexplorer.actions.directedit.SqlTableModel(rowSet, metaData);
            
            TableViewer tv = sqlComp.getTableViewer();
            Table table = tv.getTable();
            if(table.getColumnCount() == 0) {
                for (int i = 0; i < count; i++) {
                    TableColumn tc = new TableColumn(table, SWT.NONE);
                    tc.setText(columns[i]);
                }
        
                tv.setColumnProperties(columns);
        
                CellEditor[] cellEditors = new CellEditor[count];
                for (int i = 0; i < cellEditors.length; i++) {
                    cellEditors[i] = new TextCellEditor(table);
                }
        
                tv.setCellEditors(cellEditors);
                tv.setLabelProvider(new com.privavik.eclipse.sqlexplorer.actions.directedit.SqlTableLabelProvider(mo) {

                	// Marks columns that canModify rejects with the read-only icon; it reads the
                	// metaData field, so it reflects the latest load.
                	public Image getColumnImage(Object element, int columnIndex) {
                		if(!canModify(columnIndex, metaData))
                			return readOnlyImage;
                		return null;
                	}
                	
                });
            }
            tv.setInput(mo);
            // Packing after the input is set sizes each column to the loaded data.
            for (int i = 0; i < count; i++) {
                table.getColumn(i).pack();
            }
            table.layout();
            table.redraw();
            tv.refresh();
        } else {
            sqlComp.getTableViewer().setInput(null);
            sqlComp.getTableViewer().refresh();
        }
    }    

    /**
     * Stores the filter and reloads the rows. On success, any pending new row is discarded and add
     * is re-enabled. On failure, rowSet is cleared, the toolbar state is left as it was, and the
     * new condition stays stored.
     */
    public void updateWhereCondition(String condition) {
        whereCondition = condition;
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            public void run() {
                try {
                    rowSet = getRowSet(sessionNode.getConnection(), qualifiedName);
                    showRowSet();
                    sqlComp.getStatusLineManager().setMessage(""); //$NON-NLS-1$
                    enableAddAction(true);
					newRow= null;
                } catch (Throwable e) {
					rowSet= null;
					sqlComp.getStatusLineManager().setMessage(Messages.format(Messages.EditDataView_error_not_valid_sql_statement, e.getMessage()));
    				SQLExplorerPlugin.error(Messages.EditDataView_error_in_where_condition, e);
                }
            }
        });
    }

    /**
     * Does nothing when given the same node object again. When the session supports catalogs, it
     * switches to the table's catalog and remembers the previous one for dispose. Call it before
     * createEditArea and setListener.
     */
    public void setSessionAndNode(TableNode node, SessionTreeNode sessionNode) throws SQLException {
		if(this.node == node)
			return;
        this.node = node;
        this.sessionNode = sessionNode;
        if(sessionNode.supportsCatalogs()) {
            oldCatalog = sessionNode.getCatalog();
            sessionNode.setCatalog(node.getTableInfo().getCatalogName());
        }
    }

	/**
	 * Each release step ignores its own errors, so the later steps (restoring the catalog and
	 * removing the listener) still run.
	 */
	public void dispose() {
		super.dispose();
		if(rs != null) {
			try {
				Statement oldStmt= rs.getStatement();
				rs.close();
				oldStmt.close();
			} catch (Throwable e) {
				//ignore
			}
		}
		if(rowSet != null) {
			try {
				rowSet.close();
			} catch (Throwable e) {
				//ignore
			}
		}
		if(sessionNode != null && oldCatalog != null) {
			try {
				sessionNode.setCatalog(oldCatalog);
			} catch (Throwable e) {
				//ignore
			}
		}
		if(sessionNode != null)
			sessionNode.removeListener(listener);
	}

	/**
	 * The listener is registered and remembered only when a session is already set; otherwise the
	 * call has no effect.
	 */
	public void setListener(ISessionTreeClosedListener listener) {
		if(sessionNode != null) {
			sessionNode.addListener(listener);
			this.listener = listener;
		}
	}

	public ISessionTreeClosedListener getListener() {
		return listener;
	}

	/**
	 * A viewer refresh redraws only the model rows, and the pending new row is not in the model,
	 * so it has to be added again after every refresh.
	 */
	private void refresh() {
		sqlComp.getTableViewer().refresh();
		if(newRow != null)
			addNewRowToTable();
	}
    
    /**
     * Values of the unsaved row together with the table index it occupies; that index equals the
     * item count at the time the row was created.
     */
    class RowData {
    	private int rowIndex;
        private ArrayList<Object> values;

        public RowData(int rowIndex, int columnCount) {
            this.rowIndex = rowIndex;
            String[] emptyRow= new String[columnCount];
            Arrays.fill(emptyRow, null);
            // A mutable copy of all-null cells, so set can replace entries; getValues hands this
            // same list to the viewer.
            values = new ArrayList<Object>(Arrays.asList(emptyRow));
        }
        
        public List<Object> getValues() {
			return values;
		}

		public void set(int index, Object value) {
			// The cast accepts only strings or null, which is what the text cell editors and the
			// <NULL> mapping supply.
			values.set(index, (String) value);
		}

		public Object get(int index) {
			return values.get(index);
		}

		public int getRowIndex() {
			return rowIndex;
		}
    }

	private int getSelectedRowIndex() {
		return sqlComp.getTableViewer().getTable().getSelectionIndex();
	}

	/**
	 * True only when the selection is the pending row's index; with no selection the index is -1,
	 * so the result is false.
	 */
	private boolean isNewRow() {
		int rowIndex= getSelectedRowIndex();
		if(newRow != null && newRow.getRowIndex() == rowIndex)
			return true;
		else
			return false;
	}

	/**
	 * Appends the pending row after the model rows and selects it, so the next cell edit goes to
	 * it.
	 */
	private void addNewRowToTable() {
		sqlComp.getTableViewer().add(newRow.getValues());
		sqlComp.getTableViewer().getTable().select(newRow.getRowIndex());
	}

	/**
	 * A pending new row is simply dropped. Otherwise the selected database row is deleted and the
	 * whole row set reloaded; a surviving pending row moves to the new end. For example, with 5
	 * database rows the pending row sits at 5; after one deletion it moves to 4.
	 */
	public void deleteRow() {
		if(isNewRow()) {
			newRow= null;
			enableAddAction(true);
			refresh();
		} else {
			try {
	            rowSet.first();
	            rowSet.relative(getSelectedRowIndex());
	            rowSet.deleteRow();
	        	rowSet= getRowSet(sessionNode.getConnection(), qualifiedName);
	            showRowSet();
	            if(newRow != null) {
	            	newRow.rowIndex= sqlComp.getTableViewer().getTable().getItemCount();
	            	addNewRowToTable();
	            }
				sqlComp.getStatusLineManager().setMessage(Messages.EditDataView_row_deleted_successfully);
			} catch (Throwable e) {
	    		String message = Messages.format(Messages.EditDataView_error_deleting, e.getMessage());
				sqlComp.getStatusLineManager().setMessage(message);
	    		log(e, message);
			}          
		}
	}

	/**
	 * Writes an ERROR status with the plugin id and code 0 to the plugin log.
	 */
	private void log(Throwable e, String message) {
		IStatus status= new Status(Status.ERROR, "com.privavik.eclipse.sqlexplorer", 0, message, e);
		ILog log= SQLExplorerPlugin.getDefault().getLog();
		log.log(status);
	}

	/**
	 * The new row goes after the last item, with one null cell per table column, and save replaces
	 * add in the toolbar.
	 */
	public void createNewRow() {
        Table table = sqlComp.getTableViewer().getTable();
		int columnCount= table.getColumnCount();
		int rowIndex= table.getItemCount();
		newRow= new RowData(rowIndex, columnCount);
		addNewRowToTable();
		enableAddAction(false);
	}

	/**
	 * Only non-null cells are set, by one-based column position; null cells are left unset on the
	 * insert row. newRow is cleared before the reload so that refresh does not add it again. On
	 * failure, newRow is kept and save stays enabled, so the insert can be retried.
	 */
	public void saveNewRow() {
		try {
	        rowSet.moveToInsertRow();
            for (int i = 0; i < newRow.getValues().size(); i++) {
                if (newRow.get(i) != null)
                    rowSet.updateObject(i+1, newRow.get(i));
            }
	        rowSet.insertRow();
			newRow= null;
	        rowSet= getRowSet(sessionNode.getConnection(), qualifiedName);
	        showRowSet();
			sqlComp.getStatusLineManager().setMessage(Messages.EditDataView_row_saved_successfully);          
			enableAddAction(true);
		} catch (Throwable e) {
    		String message = Messages.format(Messages.EditDataView_error_updating, e.getMessage());
			sqlComp.getStatusLineManager().setMessage(message);
    		log(e, message);
		}          
	}
	
	class AddRowAction extends Action {

		public AddRowAction() {
			super(Messages.EditDataView_add_action, ADD_IMAGE);
		}

		public void run() {
			createNewRow();
		}
	}
	
	class SaveRowAction extends Action {

		public SaveRowAction() {
			super(Messages.EditDataView_save_action, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		}

		public void run() {
			saveNewRow();
		}
	}
	
	/**
	 * Deletes only if the user confirms the dialog, which is opened without a parent shell.
	 */
	class DeleteRowAction extends Action {

		public DeleteRowAction() {
			super(Messages.EditDataView_delete_action, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		}

		public void run() {
			if(MessageDialog.openConfirm(null, Messages.EditDataView_comfirm_delete_action_title, Messages.EditDataView_comfirm_delete_action_message)) {
				deleteRow();
			}
		}
	}
}
