/*
 * Holds the deserialized template list and a map from recommendation key to template keys, and
 * chooses templates from them. getRecommended keeps templates whose key appears under the given
 * recommendation key, in templateList order and up to a count. getRest returns the templates not
 * in a given list.
 */
package com.privavik.eclipse.dashboard.templates.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplatesHolder {
	private String id;
	private String version;
	private List<Template> templateList;
	private Map<String, String[]> recommendations;
	
	public TemplatesHolder(){
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public List<Template> getTemplateList() {
		return templateList;
	}
	public void setTemplateList(List<Template> templatesList) {
		this.templateList = templatesList;
	}
	
	public List<Template> getRecommended(String recommKey, int number){
		// Both recommendations and templateList must already be set, or this throws
		// NullPointerException.
		String[] recomm = recommendations.get(recommKey); 
		// A count of 0 means use the default. With 5 templates and a 3-key recommendation that
		// gives min(3, 5) = 3, and with no recommendation it gives all 5.
		if(number == 0)
			number = recomm == null ? templateList.size() : Math.min(recomm.length, templateList.size());
		else
			number = Math.min(number, templateList.size());
		List<Template> theList = new ArrayList<Template>(number);
		if(recomm == null || recomm.length == 0)
			return  templateList.subList(0, number);
		for(int k = 0; k < templateList.size(); k ++){
			Template template = templateList.get(k);
			// The result follows templateList order, not recomm order. The break stops a template
			// being added twice when recomm holds a key more than once.
			for(String key : recomm){
				if(key.equals(template.getKey())){
					theList.add(template);
					if(theList.size() == number)
						return theList;
					break;
				}
			}
		}
		return theList;
	}
	
	public List<Template> getRest(List<Template> exclude) {
		// Copies templateList so that removeAll, which matches with Template.equals, leaves it
		// unchanged.
		List<Template> theList = new ArrayList<Template>(templateList);
		theList.removeAll(exclude);
		return theList;
	}
}
