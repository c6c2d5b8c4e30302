package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.KeyColumnNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the nodes of the Database view: a node's text, and a picture by its kind (profile,
 * session, database, catalog or schema, object type, table, key or column); a node that a
 * contribution adds gets the contribution's icon. The pictures are disposed with the provider.
 */
public class DatabaseLabelProvider extends LabelProvider {

	private final Map _contributedImages;

	private final Map _images = new HashMap();

	public DatabaseLabelProvider(ContributionManager contributions) {
		_contributedImages = contributions == null ? new HashMap() : contributions.getImageDescriptorsMap();
	}

	public String getText(Object element) {
		if (element instanceof IConnectionProfile) {
			return ((IConnectionProfile) element).getName();
		}
		return String.valueOf(element);
	}

	public Image getImage(Object element) {
		ImageDescriptor contributed = (ImageDescriptor) _contributedImages.get(element.getClass());
		if (contributed != null) {
			return image(contributed);
		}
		URL url = null;
		if (element instanceof IConnectionProfile) {
			url = SQLExplorerImages.getDatabaseIcon();
		} else if (element instanceof SessionTreeNode) {
			url = SQLExplorerImages.getSessionIcon();
		} else if (element instanceof DatabaseNode) {
			url = SQLExplorerImages.getDatabaseIcon();
		} else if (element instanceof AbstractSchemaCatalogNode) {
			url = SQLExplorerImages.getModelIcon();
		} else if (element instanceof AbstractTypeNode) {
			url = SQLExplorerImages.getShowTablesIcon();
		} else if (element instanceof TableNode) {
			url = SQLExplorerImages.getTableIcon();
		} else if (element instanceof KeyColumnNode) {
			url = SQLExplorerImages.getKeyIcon();
		} else if (element instanceof ColumnNode) {
			url = SQLExplorerImages.getNullIcon();
		}
		return url == null ? null : image(ImageDescriptor.createFromURL(url));
	}

	private Image image(ImageDescriptor descriptor) {
		Image image = (Image) _images.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			_images.put(descriptor, image);
		}
		return image;
	}

	public void dispose() {
		for (Iterator it = _images.values().iterator(); it.hasNext();) {
			((Image) it.next()).dispose();
		}
		_images.clear();
		super.dispose();
	}
}
