package com.privavik.eclipse.javascript.jsdt.patches;

import com.privavik.eclipse.patches.AbstractClassPatch;

import org.objectweb.asm.Opcodes;

/**
 * Package-local base for bytecode patches: AbstractClassPatch with the ASM opcodes in scope.
 */
public abstract class AbstractPatch extends AbstractClassPatch implements Opcodes
{

}
