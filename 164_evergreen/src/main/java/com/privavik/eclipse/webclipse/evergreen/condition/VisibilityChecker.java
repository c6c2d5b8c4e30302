/*
 * Turns the hide-if or show-if block of a JSON item into visibility conditions and evaluates them.
 * areConditionsFullfiled builds bundle, metrics and shown-release-notes conditions from the
 * block's known keys, ORs them when there are several, and negates the result for hide-if.
 * areConditionsPresent only reports whether such a block exists.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class VisibilityChecker{

	private static final String BUNDLES = "bundles";
	private static final String SHOW_IF = "show-if";
	private static final String HIDE_IF = "hide-if";
	private static final String METRICS = "metrics";
	private static final String SHOWED_NOTES = "showed-release-notes";

	@SuppressWarnings("unchecked")
	public static boolean areConditionsFullfiled(JSONObject object){
		boolean hide = false;
		JSONObject conditionObject = (JSONObject) object.get(HIDE_IF);
		// hide-if takes precedence: when it is present, show-if is never read. A value that is not
		// a JSON object throws ClassCastException.
		if(conditionObject != null) hide = true;
		if(conditionObject == null){
			conditionObject = (JSONObject) object.get(SHOW_IF);
		}
		if(conditionObject != null){
			List<IVisibilityCondition> visibilityConditions = new ArrayList<>();

			// Unknown keys are skipped. Each known key may hold a single value or a JSON array of
			// them, and other value types are ignored.
			for(Object key: conditionObject.keySet()){
				Object obj = conditionObject.get(key);
				if(BUNDLES.equals(key)){
					if(obj instanceof JSONArray){
						for(Object current: ((JSONArray)obj)){
							visibilityConditions.add(new BundleVisibilityCondition(current.toString()));
						}
					}else if(obj instanceof String){
						visibilityConditions.add(new BundleVisibilityCondition(obj.toString()));
					}
				}
				if(METRICS.equals(key)){
					if(obj instanceof JSONArray){
						for(Object current: ((JSONArray)obj)){
							visibilityConditions.add(new MetricsVisibilityCondition((Map) current));
						}
					}else if(obj instanceof JSONObject){
						visibilityConditions.add(new MetricsVisibilityCondition((Map) obj));
					}
				}
				if(SHOWED_NOTES.equals(key)){
					if(obj instanceof JSONArray){
						String[] ids = new String[((JSONArray)obj).size()];
						for(int i = 0; i<ids.length;i++){
							ids[i] = ((JSONArray)obj).get(i).toString();
						}
						// All shown-release-notes IDs form one condition, which passes if any ID
						// matches.
						visibilityConditions.add(new ReleaseNotesShownVisibilityCondition(ids));
					}else if(obj instanceof String){
						visibilityConditions.add(new ReleaseNotesShownVisibilityCondition((String)obj));
					}
				}

			}
			IVisibilityCondition result;
			// Example: bundles [a, b] plus one metrics object give three conditions, so one true
			// member makes the result true.
			if(visibilityConditions.size()>1){
				result = new CompositeVisibilityCondition(visibilityConditions.toArray(new IVisibilityCondition[0]));
			}else if (visibilityConditions.size() == 1){
				result = visibilityConditions.get(0);
			}else{
				// A block with no recognised entries counts as satisfied, even under hide-if.
				return  true;
			}
			// For hide-if the OR is negated, so the item is hidden when any member holds.
			if(hide) result = new NotCondition(result);
			return result.isVisible();
		}
		return true;
	}

	/**
	 * Applies the same hide-if before show-if lookup but evaluates nothing.
	 */
	public static boolean areConditionsPresent(JSONObject object){
		JSONObject conditionObject = (JSONObject) object.get(HIDE_IF);
		if(conditionObject == null){
			conditionObject = (JSONObject) object.get(SHOW_IF);
		}
		if(conditionObject != null){
			return true;
		}

		return false;
	}





}
