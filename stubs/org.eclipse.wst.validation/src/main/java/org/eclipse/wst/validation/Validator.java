// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a validator of the validatorV2 extension point, with its include and exclude groups.
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.eclipse.wst.validation.internal.model.FilterRule;

public class Validator {
	private final String id;
	private final String name;
	private final List<FilterGroup> groups;

	protected Validator(String id, String name, List<FilterGroup> groups) {
		this.id = id;
		this.name = name;
		this.groups = groups;
	}

	/** The validator declared by a validatorV2 extension, with the groups its include and exclude elements give. */
	public static Validator create(IConfigurationElement config) {
		List<FilterGroup> groups = new ArrayList<FilterGroup>();
		for (String kind : new String[] { "include", "exclude" }) {
			for (IConfigurationElement group : config.getChildren(kind)) {
				List<FilterRule> rules = new ArrayList<FilterRule>();
				for (IConfigurationElement ruleSet : group.getChildren("rules")) {
					for (IConfigurationElement rule : ruleSet.getChildren("file")) {
						String type = rule.getAttribute("type");
						rules.add(FilterRule.createFile(rule.getAttribute("name"), !"false".equals(rule.getAttribute("caseSensitive")),
								"folder".equals(type) ? FilterRule.FILE_TYPE_FOLDER : "full".equals(type) ? FilterRule.FILE_TYPE_FULL : FilterRule.FILE_TYPE_FILE));
					}
				}
				groups.add(FilterGroup.create("exclude".equals(kind), rules.toArray(new FilterRule[rules.size()])));
			}
		}
		String extId = config.getDeclaringExtension().getUniqueIdentifier();
		String extName = config.getDeclaringExtension().getLabel();
		return new Validator(extId, extName == null || extName.isEmpty() ? extId : extName, groups);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Every validator of this stand-in is of the second API. */
	public boolean isV2Validator() {
		return true;
	}

	public String getDelegatingId() {
		return null;
	}

	public FilterGroup[] getGroups() {
		return groups.toArray(new FilterGroup[groups.size()]);
	}
}
