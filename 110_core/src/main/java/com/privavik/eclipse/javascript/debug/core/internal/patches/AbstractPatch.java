package com.privavik.eclipse.javascript.debug.core.internal.patches;

import com.privavik.eclipse.code.core.patches.AbstractWeaverExtension;

import org.objectweb.asm.Opcodes;

/**
 * Package-local base for the debugger's bytecode patches: the weaver extension base with the ASM opcodes in scope.
 */
public abstract class AbstractPatch extends AbstractWeaverExtension implements Opcodes
{

}
