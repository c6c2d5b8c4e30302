/*
 * Orders annotations for hover selection. Higher layer comes first, then type and text in
 * descending order with nulls last, then hash code.
 */
package com.privavik.eclipse.typescript.text;

import java.util.Comparator;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;

/**
 * Comparator for annotations
 */
public class AnnotationComparator implements Comparator<Annotation> {
	private IAnnotationAccessExtension annotAccesExt;

	public AnnotationComparator(IAnnotationAccessExtension annotAccesExt) {
		this.annotAccesExt = annotAccesExt;
	}

	@Override
	public int compare(Annotation o1, Annotation o2) {
		// compare layers
		int val1 = annotAccesExt.getLayer(o1);
		int val2 = annotAccesExt.getLayer(o2);

		// reverse the order
		int res = val2 - val1;

		if (res == 0) {
			res = safeCompare(o1.getType(), o2.getType());
		}

		if (res == 0) {
			res = safeCompare(o1.getText(), o2.getText());
		}

		if (res == 0) {
			// The last tie-break compares hash codes, also in reverse order.
			res = o2.hashCode() - o1.hashCode();
		}

		return res;
	}

	/**
	 * A null string sorts after any non-null string.
	 */
	private int safeCompare(String str1, String str2) {
		if (str1 == null) {
			if (str2 == null) {
				return 0;
			}
			return 1;
		} else {
			if (str2 == null) {
				return -1;
			}
		}

		// reverse the order
		return str2.compareTo(str1);
	}
}
