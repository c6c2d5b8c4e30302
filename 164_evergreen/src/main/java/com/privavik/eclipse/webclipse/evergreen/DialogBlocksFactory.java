/*
 * Filters a JSON array of release-note blocks down to the styled blocks whose visibility
 * conditions hold, keeping array order. Blocks that fail to build are logged and dropped.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.webclipse.evergreen.condition.VisibilityChecker;
import com.privavik.eclipse.webicons.InvalidIconDefinition;
import com.privavik.eclipse.webicons.styled.IStyledBlock;
import com.privavik.eclipse.webicons.styled.JSONStyledBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DialogBlocksFactory {

  public static IStyledBlock[] getVisibleBlocks(JSONArray notes) {
    if (notes == null) {
      return new IStyledBlock[0];
    }
    boolean firstTime = false;
    List<IStyledBlock> res = new ArrayList<IStyledBlock>();

    // Walking backward lets firstTime know, on reaching index 0, whether any later block passed.
    for (int i = notes.size() - 1; i >= 0; i--) {
      JSONObject block = (JSONObject) notes.get(i);
      // the first block without conditions is only shown when a later block is shown
      if (i == 0 && !VisibilityChecker.areConditionsPresent(block) & !firstTime) {
        continue;
      }
      if (VisibilityChecker.areConditionsFullfiled(block)) {
        firstTime = true;
        try {
          // Inserting at the front undoes the backward walk, so the output keeps the array order.
          res.add(0, new JSONStyledBlock(block));
        } catch (InvalidIconDefinition e) {
          EvergreenPlugin.getDefault().log(e);
        }
      }
    }

    return res.toArray(new IStyledBlock[0]);
  }

}
