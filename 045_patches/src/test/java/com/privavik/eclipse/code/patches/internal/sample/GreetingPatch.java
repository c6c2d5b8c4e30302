package com.privavik.eclipse.code.patches.internal.sample;

import com.privavik.eclipse.code.patches.AbstractMessagesPatch;

/** A class-weaver of the test bundle: gives sample.Messages.GREETING a new value. */
public class GreetingPatch extends AbstractMessagesPatch {
	@Override
	protected String[] getReplacements() {
		return new String[] { "GREETING", "woven" };
	}
}
