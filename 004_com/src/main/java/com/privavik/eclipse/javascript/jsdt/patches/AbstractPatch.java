package com.privavik.eclipse.javascript.jsdt.patches;

import com.privavik.eclipse.patches.AbstractClassPatch;

/**
 * Package-local base for bytecode patches; it adds nothing to AbstractClassPatch.
 */
public abstract class AbstractPatch extends AbstractClassPatch 
{

}
