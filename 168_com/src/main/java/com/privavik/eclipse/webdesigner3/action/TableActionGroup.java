/*
 * Builds a Table submenu with eight table actions in insert, edit and properties groups.
 * setContext binds each action to the new editor and records whether any of them is enabled.
 * fillContextMenu adds the submenu only when that flag is set. setContext therefore has to run
 * before the menu is filled for the flag to match the current selection.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

public class TableActionGroup extends ActionGroup {
    private static final String TABLE_GROUP = "table";
    /**
     * Separator ids inside the submenu. Each appendToGroup call names one of these, so the
     * matching Separator is added first.
     */
    private static final String INSERT = "table.insert";
    private static final String EDIT = "table.edit";
    private static final String PROPERTIES = "table.properties";

    private MozillaEditorAction insertRowAbove;
    private MozillaEditorAction insertRowBelow;
    private MozillaEditorAction deleteRows;

    private MozillaEditorAction insertCellRight;
    private MozillaEditorAction insertCellLeft;
    private MozillaEditorAction deleteCells;

    private MozillaEditorAction tableProperties;
    private MozillaEditorAction cellProperties;
    
    /**
     * The array fixes the order in which setContext rebinds and checks the actions. An action
     * missing from it keeps its old editor and does not count toward shouldContribute.
     */
    private MozillaEditorAction[] actions;

    /**
     * Starts false, so no submenu appears until a setContext with a MozillaEditor input finds at
     * least one enabled action.
     */
    private boolean shouldContribute;

    public TableActionGroup(MozillaEditor editor) {
        insertRowAbove = new InsertRowAboveAction(editor);
        insertRowBelow = new InsertRowBelowAction(editor);
        insertCellRight = new InsertCellRightAction(editor);
        insertCellLeft = new InsertCellLeftAction(editor);
        deleteCells = new DeleteCellsAction(editor);
        deleteRows = new DeleteRowsAction(editor);
        cellProperties = new CellPropertiesAction(editor);
        tableProperties = new TablePropertiesAction(editor);

        actions = new MozillaEditorAction[] { 
                insertRowAbove, 
                insertRowBelow,
                insertCellLeft, 
                insertCellRight, 
                deleteCells, 
                deleteRows,
                cellProperties,
                tableProperties
        };
    }

    public void fillContextMenu(IMenuManager menu) {
        // When every table action is disabled, the whole submenu is left out rather than shown
        // with greyed entries.
        if (!shouldContribute) {
            return;
        }

        // A fresh submenu is built on every fill, with the "table" id and its title from Messages.
        MenuManager menuManager = new MenuManager(Messages.TableActionGroup_title, TABLE_GROUP);

        menuManager.add(new Separator(INSERT));
        menuManager.appendToGroup(INSERT, insertRowAbove);
        menuManager.appendToGroup(INSERT, insertRowBelow);
        menuManager.appendToGroup(INSERT, insertCellLeft);
        menuManager.appendToGroup(INSERT, insertCellRight);
        
        menuManager.add(new Separator(EDIT));
        menuManager.appendToGroup(EDIT, deleteCells);
        menuManager.appendToGroup(EDIT, deleteRows);
        
        menuManager.add(new Separator(PROPERTIES));
        menuManager.appendToGroup(PROPERTIES, cellProperties);
        menuManager.appendToGroup(PROPERTIES, tableProperties);

        // menu.add places the finished submenu after whatever the menu already contains.
        menu.add(menuManager);
    }

    public void setContext(ActionContext context) {
        super.setContext(context);

        Object input = context.getInput();
        // Other inputs leave both the bindings and shouldContribute as they were after the
        // previous call.
        if (!(input instanceof MozillaEditor)) {
            return;
        }

        // The flag is reset so it reflects only this editor. For example, if only insertRowAbove
        // is enabled, false |= true gives true, and if all eight are disabled it stays false.
        shouldContribute = false;
        MozillaEditor mozillaEditor = (MozillaEditor) input;
        for (int i = 0; i < actions.length; i++) {
            MozillaEditorAction action = actions[i];
            action.setEditor(mozillaEditor);
            // This reads isEnabled right after setEditor, relying on setEditor's updateEnablement
            // call to refresh the state first.
            shouldContribute |= action.isEnabled();
        }
    }

    /**
     * The action references and the array are set to null, so setContext must not be called after
     * dispose.
     */
    public void dispose() {
        super.dispose();

        insertRowAbove = null;
        insertRowBelow = null;
        deleteRows = null;
        insertCellRight = null;
        insertCellLeft = null;
        deleteCells = null;
        
        actions = null;
    }
}
