// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a copy of a validator whose groups can be changed before they are saved.
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.model.FilterGroup;

public class ValidatorMutable {
	private final Validator validator;
	private final List<FilterGroup> groups;

	public ValidatorMutable(Validator validator) {
		this.validator = validator;
		this.groups = new ArrayList<FilterGroup>(Arrays.asList(validator.getGroups()));
	}

	public String getId() {
		return validator.getId();
	}

	public boolean isV2Validator() {
		return validator.isV2Validator();
	}

	public String getDelegatingId() {
		return validator.getDelegatingId();
	}

	public FilterGroup[] getGroups() {
		return groups.toArray(new FilterGroup[groups.size()]);
	}

	public void add(FilterGroup group) {
		groups.add(group);
	}

	public void replaceFilterGroup(FilterGroup existing, FilterGroup merged) {
		int i = groups.indexOf(existing);
		if (i >= 0) {
			groups.set(i, merged);
		} else {
			groups.add(merged);
		}
	}
}
