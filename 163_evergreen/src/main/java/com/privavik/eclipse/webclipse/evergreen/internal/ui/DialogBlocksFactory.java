/*
 * Turns a JSON array of block definitions into styled blocks, keeping the array's order and
 * leaving out items whose visibility conditions fail.
 */
package com.privavik.eclipse.webclipse.evergreen.internal.ui;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.condition.VisibilityChecker;
import com.privavik.eclipse.webicons.InvalidIconDefinition;
import com.privavik.eclipse.webicons.styled.IStyledBlock;
import com.privavik.eclipse.webicons.styled.JSONStyledBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings({"rawtypes","unchecked"})
public class DialogBlocksFactory {
	public static IStyledBlock[] getVisibleBlocks(JSONArray array) {
		if (array == null)
			return new IStyledBlock[0];
		boolean show = false;
		List<IStyledBlock> result = new ArrayList<IStyledBlock>();
		// Walks from the end so that show records whether any later block passed; adding at index
		// 0 restores the original order.
		for (int i = array.size() - 1; i >= 0; i--) {
			JSONObject item = (JSONObject) array.get(i);
			// The first item is skipped only when it has no conditions and no later block passed,
			// so [plain, failing] yields nothing.
			if ((i != 0 || !(!VisibilityChecker.areConditionsPresent(item) & !show))) {
				if (VisibilityChecker.areConditionsFullfiled(item)) {
					// Set before construction, so a block that fails to build still counts as
					// shown.
					show = true;
					try {
						result.add(0, new JSONStyledBlock(item));
					} catch (InvalidIconDefinition e) {
						EvergreenPlugin.getDefault().log(e);
					}
				}
			}
		}
		return result.toArray(new IStyledBlock[0]);
	}

}
