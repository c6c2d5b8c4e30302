/*
 * Shows the tables chosen earlier in a tree, optionally widened to the tables they reference or
 * that reference them, and lets the user edit per-table and per-column reverse-engineering
 * settings in a detail panel. Edits are written into the DOM reverse-engineering definition held
 * by the type-mapping page, and reItems caches which definition element belongs to each tree node.
 * The pair activeNode/activeNodeChanged tracks unsaved edits, which are flushed before the
 * selection changes, before the tree input is replaced, and in save(). refreshPage must run before
 * the page is used, since it loads the two force options from the preference store and drops the
 * cache when the definition instance changes.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.KeyColumnNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;
import com.privavik.eclipse.sqlexplorer.views.DatabaseLabelProvider;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngPrimaryKey;
import org.hibernate.eclipse.console.model.IRevEngTable;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;
import org.hibernate.eclipse.mapper.model.RevEngPrimaryKeyAdapter;

public class NewHibernateREWizardPage extends NewHibernateWizardPage implements ISelectionChangedListener {
	
	/**
	 * Created once when the class loads and shared by every page instance; the tree's label
	 * provider returns it for tables that were added by the related-table search.
	 */
	private static final Image closureTableImage = ImageDescriptor.createFromURL(SQLExplorerImages.getClosureTableIcon()).createImage();

    protected static final String PAGE_NAME = "NEW_HIBERNATE_RE_SETTINGS";

    public static final String HIBERNATE_RE_INCLUDE_IMPORTED = "com.privavik.eclipse.hibernate.INCLUDE_IMPORTED";
    public static final String HIBERNATE_RE_INCLUDE_EXPORTED = "com.privavik.eclipse.hibernate.INCLUDE_EXPORTED";

    /**
     * Preference keys for the two force checkboxes; save() writes them and refreshPage reads them
     * on its first call.
     */
    public static final String HIBERNATE_RE_FORCE_FOREIGN = "com.privavik.eclipse.hibernate.FORCE_FOREIGN";
    public static final String HIBERNATE_RE_FORCE_PRIMARY = "com.privavik.eclipse.hibernate.FORCE_PRIMARY";

    /**
     * Base selection from the table selection page; getRelatedTables uses the parent of the first
     * entry, so it must not be empty once an include checkbox is on.
     */
    private TableNode[] tables;
    /**
     * Last computed closure, returned as long as the checkbox state equals
     * cachedImported/cachedExported.
     */
    private TableNode[] closedTables;
    /**
     * Only the nodes found by the related-table search, not the base selection; cleared at the
     * start of each new search.
     */
    private HashSet closureTables = new HashSet(); //<TableNode>
    
    private TreeViewer dbTree;
    private Composite detailsComposite;
    private StackLayout detailsLayout;
    
    private Composite columnDetail;
    private Composite tableDetail;
    
    private StringDialogField jdbcTypeDF;
    private StringDialogField columnPropertyDF;
    private StringDialogField hibernateTypeDF;
    private Label catalogDF;
    private Label schemaDF;
    private StringDialogField classNameDF;

    
    private Label columnName;
    private Label tableName;
    private ComboDialogField generatorTypeDF;
    
    /**
     * Maps a TableNode or ColumnNode to its IRevEngTable or IRevEngColumn so later lookups skip
     * the linear search; cleared in refreshPage when the definition instance changes.
     */
    private HashMap reItems = new HashMap();
    /**
     * Definition instance last seen, compared by identity in refreshPage to detect that the
     * mapping page now holds a different definition.
     */
    private DOMReverseEngineeringDefinition treDefinition;
    /**
     * Node whose details are on screen; saveDetails writes the fields back to it, so it must still
     * be the old node when the selection changes.
     */
    private IDatabaseModelElement activeNode;
    
    /**
     * Dirty flag set by the detail field listeners and cleared after each new node is loaded or
     * the tree input is replaced, so unchanged nodes never get definition entries.
     */
    private boolean activeNodeChanged;
    private Composite infoComposite;

	private NewHibernateRETypeMappingWizardPage reMappingPage;
    
    /**
     * Captured by initTableDetails from the table info, null when blank, and written to the table
     * entry by saveDetails(TableNode).
     */
    private String catalogName;
    private String schemaName;

	private SelectionButtonDialogField includeImportedDF;
	private SelectionButtonDialogField includeExportedDF;
	
	private boolean pageRefreshed;
    private boolean pageInited;
    /**
     * Checkbox state for which closedTables was built; set only after a search completes and reset
     * by setTables, forcing the next call to search again.
     */
    private boolean cachedImported;
    private boolean cachedExported;
	private SelectionButtonDialogField forceForeignDF;
	private SelectionButtonDialogField forcePrimaryDF;

    /**
     * Widgets are created later in createControl, which is why setTables checks dbTree for null
     * before touching the tree.
     */
    public NewHibernateREWizardPage(HibernateProject theHibProject, TableNode[] tables, NewHibernateRETypeMappingWizardPage mappingPage)
    {
        super(PAGE_NAME, theHibProject);
        this.tables = tables;
        this.reMappingPage = mappingPage;
        setTitle( Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
        setDescription( Messages.NewHibernateREWizardPage_dialog_description_configure_re_details);
    }

    /**
     * Takes the tables chosen on the table selection page; the related tables are searched again.
     */
    public void setTables(TableNode[] tables) {
        // the wizard asks for the next page whenever it updates its buttons
        if (Arrays.equals(this.tables, tables))
            return;
        // Both flags are reset so the next getRelatedTables call rebuilds the closure for the new
        // selection instead of returning the old one.
        this.tables = tables;
        cachedImported = false;
        cachedExported = false;
        if (dbTree != null) {
            // Pending edits go to the current node before the input is replaced, since that node
            // may not be in the new tree.
            saveDetails();
            dbTree.setInput( getRelatedTables() );
            detailsLayout.topControl = infoComposite;
            activeNodeChanged = false;
            detailsComposite.layout();
        }
    }

    /**
     * Hook method for creating this page's SWT widget.
     * 
     * @see WizardPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {    	
        // Two-column grid: the table tree on the left and a stack of detail panels on the right,
        // with the checkboxes spanning both columns below.
        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout( 2, false);
        composite.setLayout( layout );
                
        Label label = new Label(composite, SWT.NONE);
        label.setText( Messages.NewHibernateREWizardPage_label_generate_artifacts_for);
        DialogField.createEmptySpace(composite);
        
        dbTree = new TreeViewer( composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
        dbTree.setContentProvider(new DatabaseContentProvider());
        // Tables added by the related-table search get a distinct icon; every other element keeps
        // the default database image.
        dbTree.setLabelProvider(new DatabaseLabelProvider(SQLExplorerPlugin.getDefault().getExtensionManager()){
        	public Image getImage(Object element) {
        		if (closureTables.contains(element)) {
        			return closureTableImage;
        		}
        		return super.getImage(element);
        	}
        });
        // Starts with the base tables; the closure is only computed when setTables runs or an
        // include checkbox changes.
        dbTree.setInput(tables);
        dbTree.addSelectionChangedListener(this);
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.heightHint = 300;
        gd.verticalAlignment = SWT.FILL;
        dbTree.getTree().setLayoutData( gd );

        // Holds the column panel, the table panel and the info panel; the StackLayout shows only
        // topControl, switched in selectionChanged.
        detailsComposite = new Composite(composite, SWT.NONE);
        detailsLayout = new StackLayout();
        detailsComposite.setLayout( detailsLayout );
        gd = new GridData( GridData.FILL_BOTH );
        detailsComposite.setLayoutData( gd );
        
        columnDetail = new Composite( detailsComposite, SWT.NONE );
        columnDetail.setLayout( new GridLayout( 2, false ) );
        
        label = new Label(columnDetail, SWT.NONE);
        label.setText( Messages.NewHibernateREWizardPage_label_column_details);
        DialogField.createEmptySpace(columnDetail);
        Separator sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
        sep.doFillIntoGrid( columnDetail, 2 );
            
        new Label(columnDetail, SWT.NONE).setText( Messages.NewHibernateREWizardPage_label_name);
        columnName = new Label(columnDetail, SWT.NONE);
        columnName.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
        
        jdbcTypeDF = new StringDialogField();
        jdbcTypeDF.setLabelText( Messages.NewHibernateREWizardPage_label_jdbc_type);
        jdbcTypeDF.doFillIntoGrid( columnDetail, 2 );
        // Each detail field reports through the adapter to typePageDialogFieldChanged, which marks
        // the active node as changed.
        jdbcTypeDF.setDialogFieldListener( getAdapter() );

        columnPropertyDF = new StringDialogField();
        columnPropertyDF.setLabelText( Messages.NewHibernateREWizardPage_label_property_name);
        columnPropertyDF.doFillIntoGrid( columnDetail, 2 );
        columnPropertyDF.setDialogFieldListener( getAdapter() );

        hibernateTypeDF = new StringDialogField();
        hibernateTypeDF.setLabelText( Messages.NewHibernateREWizardPage_label_hibernate_type);
        hibernateTypeDF.doFillIntoGrid( columnDetail, 2 );
        hibernateTypeDF.setDialogFieldListener( getAdapter() );
        
        tableDetail = new Composite( detailsComposite, SWT.NONE );
        tableDetail.setLayout( new GridLayout( 2, false ) );
        label = new Label(tableDetail, SWT.NONE);
        label.setText( Messages.NewHibernateREWizardPage_label_table_details);
        DialogField.createEmptySpace(tableDetail);
        sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
        sep.doFillIntoGrid( tableDetail, 2 );
        
        new Label(tableDetail, SWT.NONE).setText( Messages.NewHibernateREWizardPage_label_name);
        tableName = new Label(tableDetail, SWT.NONE);
        tableName.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
        
        new Label(tableDetail, SWT.NONE).setText( Messages.NewHibernateREWizardPage_label_catalog);
        catalogDF = new Label(tableDetail, SWT.NONE);
        catalogDF.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
        
        new Label(tableDetail, SWT.NONE).setText( Messages.NewHibernateREWizardPage_label_schema);
        schemaDF = new Label(tableDetail, SWT.NONE);
        schemaDF.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
        
        classNameDF = new StringDialogField();
        classNameDF.setLabelText( Messages.NewHibernateREWizardPage_label_class_name);
        classNameDF.doFillIntoGrid( tableDetail, 2 );
        classNameDF.setDialogFieldListener( getAdapter() );

        // A drop-down combo, so a generator class can be typed as well as picked from the list;
        // blank text means no generator in saveDetails.
        generatorTypeDF = new ComboDialogField(SWT.DROP_DOWN);
        generatorTypeDF.setLabelText( Messages.NewHibernateREWizardPage_label_id_generator);
        generatorTypeDF.setItems( HibernateUtils.IDENTIFIER_GENERATOR_TYPES );
        generatorTypeDF.doFillIntoGrid( tableDetail, 2 );
        generatorTypeDF.setDialogFieldListener( getAdapter() );
        
        infoComposite = new Composite( detailsComposite, SWT.NONE );
        infoComposite.setLayout( new FillLayout(  ) );
        label = new Label(infoComposite, SWT.NONE);
        label.setText( Messages.NewHibernateREWizardPage_label_select_column);

        // Selection of relevant tables
        includeImportedDF = new SelectionButtonDialogField(SWT.CHECK);
        // Toggling either include box goes through typePageDialogFieldChanged, which rebuilds the
        // tree with the related tables.
        includeImportedDF.setLabelText( Messages.NewHibernateREWizardPage_check_include_referenced_tables);
        includeImportedDF.doFillIntoGrid(composite, 2);
        includeImportedDF.setDialogFieldListener(getAdapter());
        includeExportedDF = new SelectionButtonDialogField(SWT.CHECK);
        includeExportedDF.setLabelText( Messages.NewHibernateREWizardPage_label_include_referencing_tables);
        includeExportedDF.doFillIntoGrid(composite, 2);
        includeExportedDF.setDialogFieldListener(getAdapter());

        // Nothing is selected yet, so the hint panel is shown first.
        detailsLayout.topControl = infoComposite;

        sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
        sep.doFillIntoGrid( composite, 2 );

        label = new Label(composite, SWT.WRAP );
        label.setText( Messages.NewHibernateREWizardPage_label_mapping_strategy_unlisted_tables);
        gd = new GridData( GridData.FILL_BOTH );
        gd.horizontalSpan = 2;
        gd.widthHint = 300;
		label.setLayoutData( gd );

		// The force checkboxes have no listener; their state is read only in
		// getTableSetsForConfiguration and save(), and their initial value comes from preferences
		// in refreshPage.
		forceForeignDF = new SelectionButtonDialogField(SWT.CHECK);
		forceForeignDF.setLabelText( Messages.NewHibernateREWizardPage_label_generate_support_listed_to_unlisted);
		forceForeignDF.doFillIntoGrid(composite, 2);
		
        forcePrimaryDF = new SelectionButtonDialogField(SWT.CHECK);
        forcePrimaryDF.setLabelText( Messages.NewHibernateREWizardPage_label_generate_support_unlisted_to_listed);
		forcePrimaryDF.doFillIntoGrid(composite, 2);
		
		setControl( composite );
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged( SelectionChangedEvent event ) {
    	// Must run before the new node is loaded: activeNode still points at the previous node
    	// here, and loading first would write the new node's values onto the old one.
    	saveDetails();
        ISelection sel = event.getSelection();
        if ( sel instanceof IStructuredSelection ) {
            Object element = ( (IStructuredSelection) sel ).getFirstElement();
            if ( element instanceof ColumnNode ) {
                initColumnDetails( (ColumnNode) element );
                detailsLayout.topControl = columnDetail;
            } else if ( element instanceof TableNode ) {
                initTableDetails( (TableNode) element );
                detailsLayout.topControl = tableDetail;
            }
            // On an empty selection the element is null, so no panel switches and activeNode
            // becomes null, which makes a later saveDetails do nothing.
            activeNode = (IDatabaseModelElement) element;
            // The fields were just filled from the definition, so the new node starts unchanged.
            activeNodeChanged = false;
            detailsComposite.layout();
        }
    }

    /**
     * Labels cannot take null text, so null becomes an empty string.
     */
    private void setLabelText(Label field, String text) {
        if ( text == null )
            text = ""; //$NON-NLS-1$
        field.setText( text );
    }
    
    /**
     * Uses setTextWithoutUpdate so loading a value does not fire the field listener and mark the
     * node as changed.
     */
    private void setFieldText(StringDialogField field, String text) {
        if ( text == null )
            text = ""; //$NON-NLS-1$
        field.setTextWithoutUpdate( text );
    }

    private void setComboText(ComboDialogField field, String text) {
        if ( text == null )
            text = ""; //$NON-NLS-1$
        field.setTextWithoutUpdate( text );
    }

    /**
     * Writes only when the dirty flag is set, dispatching on the node's type; any other node type
     * is ignored.
     */
    void saveDetails() {
    	if (activeNodeChanged) {
			if (activeNode instanceof TableNode)
				saveDetails( (TableNode) activeNode );
			else if (activeNode instanceof ColumnNode)
				saveDetails( (ColumnNode) activeNode );
    	}
    }
    
    /**
     * Flushes pending detail edits first so the mapping page saves a definition that contains
     * them, then persists the two force options.
     */
    public void save() {
    	saveDetails();
    	reMappingPage.save();

    	IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
    	store.setValue(HIBERNATE_RE_FORCE_FOREIGN, forceForeignDF.isSelected());
    	store.setValue(HIBERNATE_RE_FORCE_PRIMARY, forcePrimaryDF.isSelected());
	}

	/**
	 * Creates the column entry if none exists; setExcluded(false) keeps an edited column in the
	 * mapping, and empty field texts are stored as they are.
	 */
	private void saveDetails( ColumnNode node ) {
        String jdbcType = jdbcTypeDF.getText();
        String columnProperty = columnPropertyDF.getText();
        String hibernateType = hibernateTypeDF.getText();
        IRevEngColumn reColumn = getRevEngColumn(node, node.toString(), true);
        reColumn.setExcluded( false );
        reColumn.setJDBCType( jdbcType );
        reColumn.setPropertyName( columnProperty );
        reColumn.setType( hibernateType );
    }

    /**
     * Blank generator becomes null and blank class name becomes an empty string; catalog and
     * schema come from initTableDetails, which ran for this same node when it was selected.
     */
    private void saveDetails( TableNode node ) {
        String generator = generatorTypeDF.getText();
        String className = classNameDF.getText();
        if ( Util.isNullOrEmpty( generator ) )
            generator = null;
        if ( Util.isNullOrEmpty( className ) )
            className = ""; //$NON-NLS-1$
        IRevEngTable reTable = getRevEngTable( node, true );
        reTable.setClassname( className );
        reTable.setCatalog( catalogName );
        reTable.setSchema( schemaName );
        
        // A primary key element is added only when a generator was entered, so saving a table with
        // a blank generator does not create an empty key.
        IRevEngPrimaryKey rePrimaryKey = reTable.getPrimaryKey();
        if ( rePrimaryKey == null && generator != null) {
            reTable.addPrimaryKey();
            rePrimaryKey = reTable.getPrimaryKey();
        }
        if ( rePrimaryKey != null ) {
            IRevEngGenerator reGenerator = rePrimaryKey.getGenerator();
            if ( reGenerator == null && generator != null) {
                rePrimaryKey.addGenerator();
                reGenerator = rePrimaryKey.getGenerator();
            }
            // Clearing the combo removes an existing generator: e.g. a key with generator "native"
            // and blank combo text gives generator null, so removeGenerator runs while the key
            // element itself stays.
            if ( reGenerator != null ) {
                if (generator != null)
                    reGenerator.setGeneratorClassName( generator );
                else
                    ((RevEngPrimaryKeyAdapter)rePrimaryKey).removeGenerator();
            }
        }
    }

    /**
     * Looks up without creating, so merely viewing a column never adds an entry to the definition;
     * with no entry the three fields are cleared.
     */
    private void initColumnDetails(ColumnNode element) {
        String columnN = element.toString();
        setLabelText(columnName, columnN);

        IRevEngColumn reColumn = getRevEngColumn( element, columnN, false );
        if ( reColumn != null ) {
            setFieldText(jdbcTypeDF, reColumn.getJDBCType());
            setFieldText(columnPropertyDF, reColumn.getPropertyName());
            setFieldText(hibernateTypeDF, reColumn.getType());
        } else {
            jdbcTypeDF.setTextWithoutUpdate(""); //$NON-NLS-1$
            columnPropertyDF.setTextWithoutUpdate(""); //$NON-NLS-1$
            hibernateTypeDF.setTextWithoutUpdate(""); //$NON-NLS-1$
        }
    }

    /**
     * Checks the cache first, then searches by name in the primary key columns for a KeyColumnNode
     * or in the table's columns otherwise; a hit is cached. Only with create set is a missing
     * column added, and the table is then created too, so reTable is not null in that branch.
     */
    private IRevEngColumn getRevEngColumn( ColumnNode column, String name, boolean create) {
        IRevEngColumn reColumn = (IRevEngColumn) reItems.get( column );
        IRevEngTable reTable = null;
        IRevEngPrimaryKey rePrimaryKey = null;
        if ( reColumn == null ) {
            // The column's parent is taken to be its TableNode.
            reTable = getRevEngTable( (TableNode) column.getParent(), create );
            if ( reTable != null ) {
                IRevEngColumn[] reColumns = null;
                if ( column instanceof KeyColumnNode ) {
                    rePrimaryKey = reTable.getPrimaryKey();
                    if ( rePrimaryKey != null )
                        reColumns = rePrimaryKey.getColumns();
                } else {
                    reColumns = reTable.getColumns();
                }
                if ( reColumns != null ) {
                    for ( int i = 0; i < reColumns.length; i++ ) {
                        if ( name.equals( reColumns[ i ].getName() ) ) {
                            reColumn = reColumns[ i ];
                            reItems.put( column, reColumn );
                            break;
                        }
                    }
                }
            }
        }
        if ( reColumn == null && create ) {
            if ( column instanceof KeyColumnNode ) {
                // The key element may be missing, either because the table has none yet or because
                // the table was just created.
                if ( rePrimaryKey == null ) {
                    reTable.addPrimaryKey();
                    rePrimaryKey = reTable.getPrimaryKey();
                }
                rePrimaryKey.addColumn();
                IRevEngColumn[] columns = rePrimaryKey.getColumns();
                // The new column is read as the last one returned after addColumn, so this relies
                // on addColumn appending.
                reColumn = columns[ columns.length - 1 ];
                reColumn.setName( name );
            } else {
                // Passing false demands a definition and also records it as treDefinition.
                reColumn = getDOMReverseEngineeringDefinition( false ).createColumn();
                reColumn.setName( name );
                reTable.addColumn( reColumn );
            }
            reItems.put( column, reColumn );
        }
        return reColumn;
    }

    /**
     * Catalog and schema come from the table info; blank values are stored as null so the labels
     * show empty and the table entry gets no value.
     */
    private void initTableDetails(TableNode element) {
        String tableN = element.toString();
        tableName.setText( tableN );
        
        ITableInfo tableInfo = element.getTableInfo();
        if (tableInfo != null) {
        	this.catalogName = tableInfo.getCatalogName();
        	this.schemaName = tableInfo.getSchemaName();
        	if (Util.isNullOrEmpty( this.catalogName))
        		this.catalogName = null;
        	if (Util.isNullOrEmpty( this.schemaName))
        		this.schemaName = null;
        } else {
        	this.catalogName = null;
        	this.schemaName = null;
        }
        
        setLabelText(catalogDF, catalogName);
        setLabelText(schemaDF, schemaName);
        
        // Read-only lookup, so selecting a table without editing it leaves the definition
        // untouched.
        IRevEngTable reTable = getRevEngTable( element, false );
        if ( reTable != null ) {
            IRevEngPrimaryKey rePrimaryKey = reTable.getPrimaryKey();
            String genTypeText = null;
            if ( rePrimaryKey != null ) {
                IRevEngGenerator gen = rePrimaryKey.getGenerator();
                if ( gen != null )
                    genTypeText = gen.getGeneratorClassName();
            }
            setComboText(generatorTypeDF, genTypeText);
            setFieldText(classNameDF, reTable.getClassname());
        } else {
            generatorTypeDF.setTextWithoutUpdate(""); //$NON-NLS-1$
            classNameDF.setTextWithoutUpdate(""); //$NON-NLS-1$
            
        }
    }

    /**
     * With create false the definition may be null, in which case only the cache is consulted and
     * null is returned. Otherwise the definition's tables are scanned with tableEquals, and if
     * none matches a new entry is added with the name and, depending on the parent node type,
     * either the catalog or the schema.
     */
    private IRevEngTable getRevEngTable( TableNode table, boolean create) {
        IRevEngTable reTable = (IRevEngTable) reItems.get( table );
        String name = null;
        DOMReverseEngineeringDefinition reDefinition = getDOMReverseEngineeringDefinition( !create );
        String schemaCatalog = null;
        boolean catalog = false;
        if ( reTable == null && reDefinition != null ) {
            name = table.toString();
            // The parent of a table node is expected to be a schema or catalog node; without one,
            // matching is by name only.
            AbstractSchemaCatalogNode scNode = (AbstractSchemaCatalogNode)table.getSchemaOrCatalog();
            if ( scNode != null ) {
                schemaCatalog = scNode.getName();
                catalog = scNode instanceof CatalogNode;
            }
            IRevEngTable[] reTables = reDefinition.getTables();
            for ( int i = 0; i < reTables.length; i++ ) {
                if ( tableEquals( reTables[ i ], name, schemaCatalog, catalog ) ) {
                    reTable = reTables[ i ];
                    reItems.put( table, reTable );
                    break;
                }
            }
        }
      
        if ( reTable == null && create ) {
            reTable = reDefinition.createTable();
            reTable.setName( name );
            if (schemaCatalog != null) {
                if ( catalog )
                    reTable.setCatalog( schemaCatalog );
                else
                    reTable.setSchema( schemaCatalog );
            }
            reDefinition.addTable( reTable );
            reItems.put( table, reTable );
        }
        return reTable;
    }

    /**
     * Names must match exactly; with no schema or catalog any entry of that name matches. Example:
     * node ORDERS under schema SALES against an entry ORDERS with no schema compares "SALES" with
     * null and fails.
     */
    private boolean tableEquals( IRevEngTable table, String name, String schemaCatalog, boolean catalog ) {
        if ( !name.equals( table.getName() ) )
            return false;
        if (schemaCatalog == null)
            return true;
        String compare = catalog 	? table.getCatalog() : table.getSchema();
        return schemaCatalog.equals( compare );
    }

    public void typePageChangeControlPressed(DialogField field) {
    }

    public void typePageCustomButtonPressed(DialogField field, int index) {
    }

    public void typePageDialogFieldChanged(DialogField field) {
    	// Every detail field listener sets the dirty flag; the two include checkboxes do not.
    	if (field != includeImportedDF && field != includeExportedDF)
    		activeNodeChanged = true;
    	// The include boxes change the tree input instead of a detail: pending edits are saved,
    	// the closure is recomputed and the details revert to the hint panel.
    	if (field == includeImportedDF || field == includeExportedDF) {
    		saveDetails();
    		dbTree.setInput( getRelatedTables() );
    		detailsLayout.topControl = infoComposite;
            activeNodeChanged = false;
            detailsComposite.layout();
    	}    		
    }

    public void listAdapterSelectionChanged(DialogField field) {
    }

    /**
     * A different definition instance makes every cached node mapping stale, so the cache and the
     * tree selection are cleared; the preference values are loaded only on the first call so later
     * refreshes keep the user's choices.
     */
    public void refreshPage() {
        DOMReverseEngineeringDefinition tReDef = getDOMReverseEngineeringDefinition( true );
        if ( tReDef != treDefinition ) {
            detailsLayout.topControl = infoComposite;
            detailsComposite.layout();
            dbTree.setSelection(null);
            reItems.clear();
            treDefinition = tReDef;
        }
        
        if (!pageRefreshed) {
			IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
			forceForeignDF.setSelection( store.getBoolean( HIBERNATE_RE_FORCE_FOREIGN ) );
			forcePrimaryDF.setSelection( store.getBoolean( HIBERNATE_RE_FORCE_PRIMARY ) );

			pageRefreshed = true;
        }
    }

    /**
     * With nullOK false the returned definition is recorded, so the next refreshPage sees the same
     * instance and keeps the cache.
     */
    public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition( boolean nullOK ) {
        DOMReverseEngineeringDefinition reDef = reMappingPage.getDOMReverseEngineeringDefinition(nullOK);
        if ( !nullOK )
            treDefinition = reDef;
        return reDef;
    }

    /**
     * Returns two name sets: all names to configure and, among them, the extra names pulled in
     * only by the force options. Example: ORDERS references CUSTOMERS, force foreign on, include
     * referenced off, giving configure {ORDERS, CUSTOMERS} and skip {CUSTOMERS}.
     */
    public HashSet[] getTableSetsForConfiguration() {
	    HashSet configTableNames = new HashSet(); //<String>
	    HashSet skipTableNames = new HashSet(); //<String>
	    TableNode[] reTables = getRelatedTables();
        for (int i = 0; i < reTables.length; i++) {
            configTableNames.add( reTables[ i ].toString() );
        }
    	for (int i = 0; i < reTables.length; i++) {
			// Skipped when referenced tables are already in the tree, because the closure already
			// lists them.
			if (forceForeignDF.isSelected() && !includeImportedDF.isSelected()) {
	    		try {
					ResultSet keys = reTables[i].getFK();
					while (keys != null && keys.next()) {
						// Column label from the JDBC DatabaseMetaData key result set; add returns
						// false for names already present, so listed tables never enter the skip
						// set.
						String pkTable = keys.getString( "PKTABLE_NAME" );
						if (configTableNames.add( pkTable )) {
							skipTableNames.add(pkTable);
						}
					}
	    		} catch (Exception e) {
	    			HibernateCore.getDefault().log("Could not read referenced tables", e);
	    		}
			}
	    	
			if (forcePrimaryDF.isSelected() && !includeExportedDF.isSelected()) {
	    		try {
					ResultSet keys = reTables[i].getExportedKeys();
					while (keys != null && keys.next()) {
						String fkTable = keys.getString( "FKTABLE_NAME" );
						if (configTableNames.add( fkTable )) {
							skipTableNames.add(fkTable);
						}
					}
	    		} catch (Exception e) {
	    			HibernateCore.getDefault().log("Could not read referencing tables", e);
	    		}
			}
		}
    	
    	return new HashSet[] { configTableNames, skipTableNames };
	}

	/**
	 * With no include box checked the base tables are returned; with an unchanged state the cached
	 * closure is returned; otherwise a breadth-first search runs. Example: A references B and B
	 * references C, include referenced on, gives [A, B, C] with B and C marked as added.
	 */
	private TableNode[] getRelatedTables() {
    	boolean includeImported = includeImportedDF.isSelected();
    	boolean includeExported = includeExportedDF.isSelected();
    	if (!includeImported && !includeExported)
    		return tables;
    	
    	if (includeImported == cachedImported && includeExported == cachedExported)
    		return closedTables;
    	
    	closureTables.clear();
    	final List closure = new ArrayList( );
    	final HashSet tablesInList = new HashSet( );
    	for (int i = 0; i < tables.length; i++) {
    		closure.add(tables[i]);
    		tablesInList.add(tables[i].toString());
    	}

    	// Related tables are looked up only among the children of the first table's parent, so a
    	// table referenced elsewhere is not added.
    	final TableObjectTypeNode tObjectNode = (TableObjectTypeNode)tables[0].getParent();
    	
		try {
			// Runs the search in a separate thread behind a modal progress dialog that cannot be
			// cancelled, and returns only when it has finished.
			new ProgressMonitorDialog( getShell() ).run( true, false, new IRunnableWithProgress() {
				public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
					// Total work is unknown (-1), so the monitor shows an indeterminate bar.
					monitor.beginTask( Messages.NewHibernateREWizardPage_taskname_searching_for_related_tables, -1 );
					// The size is re-read on each pass, so tables appended by processTable are
					// themselves expanded and the search is transitive.
					for (int i = 0; i < closure.size(); i++) {
						TableNode node = (TableNode)closure.get(i);
						
			    		try {
			    			if (includeImported) {
				    			ResultSet keys = node.getFK();
								while (keys != null && keys.next()) {
									processTable(tObjectNode, keys.getString( "PKTABLE_NAME" ), closure, tablesInList, monitor);
								}
			    			}
			    			if (includeExported) {
				    			ResultSet keys = node.getExportedKeys();
								while (keys != null && keys.next()) {
									processTable(tObjectNode, keys.getString( "FKTABLE_NAME" ), closure, tablesInList, monitor);
								}
			    			}
			    		} catch (Exception e) {
			    			HibernateCore.getDefault().log("Could not find all related tables", e);
			    		}
					}
					// Set only after the loop ends; if run throws, the flags keep their old
					// values, so the next call searches again while closedTables still holds
					// whatever was found.
					cachedImported = includeImported;
					cachedExported = includeExported;
				}
			} );
		} catch ( InvocationTargetException e1 ) {
			HibernateCore.getDefault().log(e1);
		} catch ( InterruptedException e1 ) {
			HibernateCore.getDefault().log(e1);
		}

		closedTables = (TableNode[]) closure.toArray( new TableNode[closure.size()] ); 
		return closedTables;
	}

	/**
	 * Ignores blank names and names already listed, then matches the name against each child's
	 * text; a match is appended to the work list, recorded by name and marked for the icon.
	 */
	private void processTable(TableObjectTypeNode objectNode, String tableName, List closure, HashSet tablesInList, IProgressMonitor monitor) {
		if (Util.isNullOrEmpty( tableName ) || tablesInList.contains( tableName ))
			return;
		
		Object[] children = objectNode.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++) {
			TableNode tableNode = (TableNode)children[i];
			if (tableName.equals( tableNode.toString() )) {
				closure.add( tableNode );
				tablesInList.add( tableName );
				closureTables.add(tableNode);
				monitor.subTask( MessageFormat.format( Messages.NewHibernateREWizardPage_taskname_found_table, tableName ) );
			}
		}
	}
}
