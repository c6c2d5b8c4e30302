/*
 * Shows the favorites list from a WebFavoritesModel in a two-column table and lets the user edit,
 * remove, reorder and pick a home page. The dialog holds the model's own list, so each button acts
 * on that list in place, then refreshes the TableViewer and recomputes which buttons are enabled.
 * Selection drives the actions: each one reads getSelection()[0], and enableButtons disables an
 * action when its selection precondition fails. Edits go through EditFavoriteDialog, which changes
 * the selected WebLocation object itself. The home button writes straight to the plugin preference
 * store, and a resize listener makes the column widths follow the composite's size.
 */
package com.privavik.eclipse.browser.favorites;

import com.privavik.eclipse.browser.BrowserPlugin;
import com.privavik.eclipse.browser.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Utility dialog for modifying, selecting and reordering favorite postions
 */
public class FavoritesManagerDialog extends TitleAreaDialog {
    /**
     * Created once when the class loads and shared by every instance of the dialog.
     */
    private static Image favoritesImage = BrowserPlugin.getDefault()
            .getImageRegistry().getDescriptor("favorites_dlg.gif") //$NON-NLS-1$
            .createImage();

    /**
     * The same list instance the model returns, so removals and moves here change the model's
     * contents directly.
     */
    private List favorites;
    private TableViewer favoritesViewer;
    private Button editButton, removeButton, upButton, downButton,
            setHomeButton;

    public FavoritesManagerDialog(Shell parentShell, WebFavoritesModel model) {
        super(parentShell);
        favorites = model.getFavorites();
    }

    protected Control createDialogArea(Composite theParent) {
        getShell().setText(Messages.FavoritesManagerDialog_label_favourites);
        // TitleAreaDialog's area gets an extra composite so that a three-column grid can hold the
        // label, the two-column-wide table and the button column.
        Composite parentComposite = (Composite) super
                .createDialogArea(theParent);
        Font font = parentComposite.getFont();
        // create composite
        Composite composite = new Composite(parentComposite, SWT.NULL);
        composite.setFont(font);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.numColumns = 3;
        composite.setLayout(layout);
        GridData gd1 = new GridData();
        gd1.heightHint = 300;
        gd1.widthHint = 500;
        composite.setLayoutData(gd1);
        GridData gd = new GridData();
        gd.widthHint = 150;
        // label above the favorites list
        Label tableLabel = new Label(composite, SWT.NONE);
        tableLabel.setText(Messages.FavoritesManagerDialog_label_favourites);
        gd = new GridData();
        gd.horizontalSpan = 3;
        tableLabel.setLayoutData(gd);
        tableLabel.setFont(font);
        // create the table to view the favorites
        Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 2;
        table.setLayoutData(gd);
        table.setFont(font);
        // initialize the table
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);
        TableColumn column0 = new TableColumn(table, SWT.NONE);
        column0.setText(Messages.FavoritesManagerDialog_column_name);
        TableColumn column1 = new TableColumn(table, SWT.NONE);
        column1.setText(Messages.FavoritesManagerDialog_column_location);
        // create the viewer
        favoritesViewer = new TableViewer(table);
        favoritesViewer.setLabelProvider(new FavoritesLabelProvider());
        favoritesViewer.setContentProvider(new ListContentProvider());
        // The list itself is the input, so refresh() reads it again after each in-place change.
        favoritesViewer.setInput(favorites);
        favoritesViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent evt) {
                        enableButtons();
                    }
                });
        // A double-click opens the same edit dialog as the Edit button.
        favoritesViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent evt) {
                editFavorite();
            }
        });
        Composite buttons = new Composite(composite, SWT.NONE);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
        buttons.setLayoutData(gd);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);
        editButton = new Button(buttons, SWT.PUSH);
        setButtonLayoutData(editButton);
        editButton.setFont(font);
        editButton.setText(Messages.FavoritesManagerDialog_button_edit);
        editButton.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event evt) {
                editFavorite();
            }

        });
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setFont(font);
        setButtonLayoutData(removeButton);
        removeButton.setText(Messages.FavoritesManagerDialog_button_remove);
        removeButton.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event evt) {
                removeFavorite();
            }

        });
        upButton = new Button(buttons, SWT.PUSH);
        upButton.setFont(font);
        setButtonLayoutData(upButton);
        upButton.setText(Messages.FavoritesManagerDialog_button_move_up);
        upButton.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event evt) {
                moveFavoriteUp();
            }

        });
        downButton = new Button(buttons, SWT.PUSH);
        downButton.setFont(font);
        setButtonLayoutData(downButton);
        downButton.setText(Messages.FavoritesManagerDialog_button_move_down);
        downButton.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event evt) {
                moveFavoriteDown();
            }

        });
        setHomeButton = new Button(buttons, SWT.PUSH);
        setHomeButton.setFont(font);
        setButtonLayoutData(setHomeButton);
        setHomeButton.setText(Messages.FavoritesManagerDialog_button_set_home);
        setHomeButton.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event evt) {
                setHome();
            }

        });
        // enableButtons runs once here with nothing selected; selecting the first item then fires
        // the selection listener, which runs it again.
        configureTableResizing(composite, buttons, table, column0, column1);
        enableButtons();
        setTitleImage(favoritesImage);
        setTitle(Messages.FavoritesManagerDialog_title);
        setMessage(Messages.FavoritesManagerDialog_description);
        // An empty list leaves nothing selected, so all action buttons stay disabled.
        if (favorites.size() > 0) {
            favoritesViewer.setSelection(new StructuredSelection(favorites.get(0)));
        }
        return theParent;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Edit and Remove need at least one selected item and Set Home exactly one; Up and Down need
     * exactly one and are turned off at the top and bottom of the list. For example, with [A, B,
     * C] and B selected both moves are on, and with C selected only Up is. The comparison uses
     * WebLocation.equals, so a row whose name and URL equal those of the first or last entry is
     * treated the same way.
     */
    private void enableButtons() {
        WebLocation[] selection = getSelection();
        int selectionCount = selection.length;
        editButton.setEnabled(selectionCount > 0);
        removeButton.setEnabled(selectionCount > 0);
        setHomeButton.setEnabled(selectionCount == 1);
        if (selectionCount == 0 || selectionCount > 1) {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            upButton.setEnabled(!selection[0].equals(favorites.get(0)));
            downButton.setEnabled(!selection[0].equals(favorites.get(favorites
                    .size() - 1)));
        }
    }

    /**
     * Opens a modal editor on the selected object; on OK that object has already been changed, so
     * a refresh is all the table needs, and Cancel changes neither.
     */
    private void editFavorite() {
        WebLocation selection = getSelection()[0];
        EditFavoriteDialog editDialog = new EditFavoriteDialog(getShell(),
                selection);
        int result = editDialog.open();
        if (result == Window.OK) {
            favoritesViewer.refresh();
        }
    }

    /**
     * Chooses the row to select after removal: the item that moves into the removed slot, or the
     * new last item when the last one was removed. With 3 items, removing index 1 selects the new
     * index 1, removing index 2 selects index 1, and removing the only item gives -1, so nothing
     * is selected.
     */
    private void removeFavorite() {
        WebLocation selection = getSelection()[0];
        int maxIndex = favorites.size() - 1;
        // indexOf and remove match by equals, so when several entries share a name and URL, the
        // first one is found and removed.
        int location = favorites.indexOf(selection);
        int selectIndex = location == maxIndex ? maxIndex - 1 : location;
        favorites.remove(selection);
        if (selectIndex > -1) {
            favoritesViewer.setSelection(new StructuredSelection(favorites
                    .get(selectIndex)), true);
        }
        // The refresh and the button update come after the change, so the table and buttons match
        // the shortened list.
        favoritesViewer.refresh();
        enableButtons();
    }

    /**
     * Removing first shifts later items down, so inserting at location - 1 places the item before
     * its old predecessor: [A, B, C] with C selected becomes [A, C, B]. Up is disabled for the
     * first item, so location - 1 is not negative when this runs from the button.
     */
    private void moveFavoriteUp() {
        WebLocation selection = getSelection()[0];
        int location = favorites.indexOf(selection);
        favorites.remove(selection);
        favorites.add(location - 1, selection);
        favoritesViewer.refresh();
        enableButtons();
    }

    /**
     * After removal the old successor sits at location, so inserting at location + 1 places the
     * item just after it: [A, B, C] with A selected becomes [B, A, C].
     */
    private void moveFavoriteDown() {
        WebLocation selection = getSelection()[0];
        int location = favorites.indexOf(selection);
        favorites.remove(selection);
        favorites.add(location + 1, selection);
        favoritesViewer.refresh();
        enableButtons();
    }

    /**
     * Stores the selected URL under the "browser.home" preference key and leaves the favorites
     * list unchanged.
     */
    private void setHome() {
        WebLocation selection = getSelection()[0];
        BrowserPlugin.getDefault().getPreferenceStore().setValue("browser.home", selection.getUrl()); //$NON-NLS-1$
        enableButtons();
    }

    /**
     * Keeps the table filling the composite's client area minus the button column, with one fifth
     * of the width for the name column and the rest for the location. For example, an area 600
     * wide with a 2-pixel border, no scrollbar and 100-pixel buttons gives width 600 - 4 - 100 =
     * 496, so column0 is 99 and column1 is 397.
     */
    private void configureTableResizing(final Composite parent,
            final Composite buttons, final Table table, final TableColumn column0,
            final TableColumn column1) {
        parent.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Rectangle area = parent.getClientArea();
                Point preferredSize = table.computeSize(SWT.DEFAULT,SWT.DEFAULT);
                // The table's border is subtracted on both sides.
                int width = area.width - 2 * table.getBorderWidth();
                if (preferredSize.y > area.height) {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = table.getVerticalBar().getSize();
                    width -= vBarSize.x;
                }
                width -= buttons.getSize().x; // adjust for the buttons width
                Point oldSize = table.getSize();
                if (oldSize.x > width) {
                    // table is getting smaller so make the columns
                    // smaller first and then resize the table to
                    // match the client area width
                    column0.setWidth(width / 5);
                    column1.setWidth(width - width / 5);
                    table.setSize(width, area.height);
                } else {
                    // table is getting bigger so make the table
                    // bigger first and then make the columns wider
                    // to match the client area width
                    table.setSize(width, area.height);
                    column0.setWidth(width / 5);
                    column1.setWidth(width - column0.getWidth());
                }
            }
        });
    }
    
    /**
     * Copies the viewer selection into a typed array; an empty selection gives a zero-length array
     * rather than null, so callers can test its length.
     */
    private WebLocation[] getSelection() {
        IStructuredSelection curSel = (IStructuredSelection) favoritesViewer
                .getSelection();
        return (curSel.size() > 0) ? (WebLocation[]) curSel.toList().toArray(
                new WebLocation[curSel.size()]) : new WebLocation[0];
    }

}
