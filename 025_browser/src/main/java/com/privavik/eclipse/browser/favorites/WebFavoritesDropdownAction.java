package com.privavik.eclipse.browser.favorites;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.privavik.eclipse.browser.BrowserPlugin;
import com.privavik.eclipse.browser.HTMLView;
import com.privavik.eclipse.browser.Messages;

/**
 * Favorites button of the browser view's toolbar. Pressing it opens the favorites manager; its
 * drop-down adds the current page to the favorites, opens the manager, and lists each favorite,
 * which the view then shows. Favorites live in the plug-in's preference store
 * (see {@link WebFavoritesModel}).
 */
public class WebFavoritesDropdownAction extends Action implements IMenuCreator {

	private final HTMLView view;
	private Menu menu;

	public WebFavoritesDropdownAction(HTMLView view) {
		super(Messages.WebFavoritesDropdownAction_tooltip_manage_favorites, AS_DROP_DOWN_MENU);
		this.view = view;
		setToolTipText(Messages.WebFavoritesDropdownAction_tooltip_manage_favorites);
		ImageRegistry images = BrowserPlugin.getDefault().getImageRegistry();
		setImageDescriptor(images.getDescriptor("favorites.gif")); //$NON-NLS-1$
		setHoverImageDescriptor(images.getDescriptor("favorites_hover.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(images.getDescriptor("favorites_disabled.gif")); //$NON-NLS-1$
		setMenuCreator(this);
	}

	/** Opens the favorites manager; its changes are saved when it closes with OK. */
	public void run() {
		manageFavorites();
	}

	void manageFavorites() {
		WebFavoritesModel model = newModel();
		FavoritesManagerDialog dialog = new FavoritesManagerDialog(view.getSite().getShell(), model);
		if (dialog.open() == Window.OK)
			model.saveFavorites();
	}

	/** Asks for a name for the page the view shows and stores it at the end of the favorites. */
	void addCurrentPage() {
		String url = view.getViewer().getBrowser().getUrl();
		if (url == null || url.length() == 0)
			return;
		WebLocation location = new WebLocation(url, url);
		if (new EditFavoriteDialog(view.getSite().getShell(), location).open() != Window.OK)
			return;
		addFavorite(newModel(), location);
	}

	/** Adds the location unless an equal one is stored already, and saves the list. */
	static boolean addFavorite(WebFavoritesModel model, WebLocation location) {
		if (model.getFavorites().contains(location))
			return false;
		model.getFavorites().add(location);
		model.saveFavorites();
		return true;
	}

	private static WebFavoritesModel newModel() {
		return new WebFavoritesModel(BrowserPlugin.getDefault().getPreferenceStore());
	}

	public Menu getMenu(Control parent) {
		dispose();
		menu = new Menu(parent);
		ImageRegistry images = BrowserPlugin.getDefault().getImageRegistry();

		Action add = new Action(Messages.WebFavoritesDropdownAction_title_add_to_favorites_action) {
			public void run() {
				addCurrentPage();
			}
		};
		add.setToolTipText(Messages.WebFavoritesDropdownAction_tooltip_add_to_favorites_action);
		add.setImageDescriptor(images.getDescriptor("add_favorite.gif")); //$NON-NLS-1$
		add.setHoverImageDescriptor(images.getDescriptor("add_favorite_hover.gif")); //$NON-NLS-1$
		add.setDisabledImageDescriptor(images.getDescriptor("add_favorite_disabled.gif")); //$NON-NLS-1$
		new ActionContributionItem(add).fill(menu, -1);

		Action manage = new Action(Messages.WebFavoritesDropdownAction_title_manage_favorites_action) {
			public void run() {
				manageFavorites();
			}
		};
		manage.setToolTipText(Messages.WebFavoritesDropdownAction_tooltip_manage_favorites_action);
		manage.setImageDescriptor(images.getDescriptor("favorites_dlg.gif")); //$NON-NLS-1$
		new ActionContributionItem(manage).fill(menu, -1);

		java.util.List favorites = newModel().getFavorites();
		if (!favorites.isEmpty())
			new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
		for (Iterator it = favorites.iterator(); it.hasNext();) {
			final WebLocation location = (WebLocation) it.next();
			Action open = new Action(location.getName()) {
				public void run() {
					view.getViewer().setInput(location.getUrl());
				}
			};
			open.setToolTipText(location.getUrl());
			open.setImageDescriptor(images.getDescriptor("favorite.gif")); //$NON-NLS-1$
			new ActionContributionItem(open).fill(menu, -1);
		}
		return menu;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}
}
