/*
 * Mutable description of one quick-open result: label, description and detail texts with their
 * highlight lists, plus icon, ids, resource and range. StringFields lets code handle the three
 * texts uniformly, and compareByHiglightsOrder uses it to rank results by which text carries
 * matches. The highlight getters never return null, which that ordering relies on.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Collections;
import java.util.List;

public class QuickOpenResult extends IApiBase.Top {
	private String resource;
	private String description;
	private String icon;
	private String detail;
	private String label;
	private IconData iconData;
	private String descriptorId;
	private String id;
	private List<Highlight> descriptionHighlights;
	private List<Highlight> detailHighlights;
	private List<Highlight> labelHighlights;
	private Range range;

	/**
	 * Marked transient, so Java serialization and Gson in its default setup skip it; it holds
	 * whatever object a caller attaches.
	 */
	private transient Object data;

	
	/**
	 * Each constant maps to one text field with its getter and highlight accessors, so callers can
	 * loop over values() instead of switching; declaration order LABEL 0, DETAIL 1, DESCRIPTION 2
	 * sets the ranking below.
	 */
	public enum StringFields {
		LABEL {
			@Override
			public String get(QuickOpenResult result) {
				return result.getLabel();
			}
			@Override
			public List<Highlight> getHightlights(QuickOpenResult result) {
				return result.getLabelHighlights();
			}
			@Override
			public void setHightlights(QuickOpenResult result, List<Highlight> highlights) {
				result.setLabelHighlights(highlights);
			}
		},
		DETAIL {
			@Override
			public String get(QuickOpenResult result) {
				return result.getDetail();
			}
			@Override
			public List<Highlight> getHightlights(QuickOpenResult result) {
				return result.getDetailHighlights();
			}
			@Override
			public void setHightlights(QuickOpenResult result, List<Highlight> highlights) {
				result.setDetailHighlights(highlights);
			}
		}, 
		DESCRIPTION {
			@Override
			public String get(QuickOpenResult result) {
				return result.getDescription();
			}
			@Override
			public List<Highlight> getHightlights(QuickOpenResult result) {
				return result.getDescriptionHighlights();
			}
			@Override
			public void setHightlights(QuickOpenResult result, List<Highlight> hightlights) {
				result.setDescriptionHighlights(hightlights);				
			}
		};
		public abstract String get(QuickOpenResult result);
		public abstract List<Highlight> getHightlights(QuickOpenResult result);
		public abstract void setHightlights(QuickOpenResult result, List<Highlight>highlights);
	}
	
	/**
	 * Ranks ascending by the ordinal of the first field, in declaration order, whose highlights
	 * are non-empty. A result with label highlights keys 0, one matched only in its description
	 * keys 2, and one with no highlights keys values().length+1, which is 4, so it sorts after
	 * every matched result.
	 */
	public static Ordering<QuickOpenResult> compareByHiglightsOrder = Ordering.natural().onResultOf(new Function<QuickOpenResult, Integer>() {

		@Override
		public Integer apply(QuickOpenResult input) {
			for(StringFields f: StringFields.values()) {
				// Cannot hit a null list, because every highlight getter substitutes an empty one.
				if(f.getHightlights(input).size()>0) {
					return f.ordinal();
				}
			}
			return StringFields.values().length+1;
		}
	});

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getDescription() {
		return description;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public List<Highlight> getDescriptionHighlights() {
		// When unset, the returned Collections.emptyList() is immutable, so callers must use the
		// setter rather than add to what they get back.
		if(descriptionHighlights == null) {
			return Collections.emptyList();
		}
		return descriptionHighlights;
	}
	
	public void setDescriptionHighlights(List<Highlight> descriptionHighlights) {
		this.descriptionHighlights = descriptionHighlights;
	}
	
	public List<Highlight> getDetailHighlights() {
		if(detailHighlights == null) {
			return Collections.emptyList();
		}
		return detailHighlights;
	}
	
	public void setDetailHighlights(List<Highlight> detailHighlights) {
		this.detailHighlights = detailHighlights;
	}
	
	public List<Highlight> getLabelHighlights() {
		if(labelHighlights == null) {
			return Collections.emptyList();
		}
		return labelHighlights;
	}
	
	public void setLabelHighlights(List<Highlight> labelHighlights) {
		this.labelHighlights = labelHighlights;
	}

	@Override
	public String toString() {
		// Missing parts print as "null", e.g. label "Open" with no description gives "Open-null".
		return getLabel()+"-"+getDescription();
	}

	public void setData(Object data) {
		this.data = data;		
	}
	
	public Object getData() {
		return data;
	}
	
	public String getDescriptorId() {
		return this.descriptorId;
	}
	
	public void setDescriptorId(String desciptorId) {
		this.descriptorId = desciptorId;
	}
	
	public IconData getIconData() {
		return iconData;
	}
	
	public void setIconData(IconData iconData) {
		this.iconData = iconData;
	}
	
	public Range getRange() {
		return range;
	}
	
	public void setRange(Range range) {
		this.range = range;
	}
	
}
