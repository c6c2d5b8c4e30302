/*
 * Rewrites the SWT Display class at load time on macOS by deleting its
 * applicationWillFinishLaunching(long, long, long) method and emitting a new body for it,
 * instruction by instruction, with ASM. weave is the entry point: it returns early on other
 * systems, removes the old method first and only then calls generatePatch. generatePatch writes
 * the body as a straight run of visitor calls, with explicit stack map frames and a local variable
 * table whose slot numbers must agree with every load and store it emits. The generated code may
 * strip some menu items, loads a nib through a chain of fallbacks, then rewrites the titles, tags
 * and Quit action of the application menu.
 */
package com.privavik.eclipse.code.patches.swt;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Bytecode patch for the SWT Display class that acts only on macOS. It swaps
 * applicationWillFinishLaunching(long, long, long) for a method built here with ASM.
 * It is also a weaver of the patches plug-in, whose InstrumentationManager runs it on Display.
 */
public class FixDisplayMenuDisabledOnMac extends AbstractClassPatch
        implements com.privavik.eclipse.patches.IWeavingExtension {

    /**
     * Returns true, leaving the class unchanged, on systems other than macOS. Returns false only
     * when removeMethod reports that the (JJJ)V method could not be removed, and true once the
     * replacement has been generated. Removal has to come first: ClassNode.visitMethod simply
     * appends a method, and the JVM rejects a class that declares two methods with the same name
     * and descriptor.
     */
    @Override
    protected boolean weave(ClassNode wovenClass)
            throws PartiallyAppliedPatchException {
        // CUR_OS and OS.MAC come from the inherited patch support and are not the cocoa OS class
        // named in the emitted bytecode; on any other system the class keeps its loaded form.
        if (CUR_OS != OS.MAC)
            return true;

        // delete method
        if (!removeMethod(wovenClass, "applicationWillFinishLaunching", //$NON-NLS-1$
                "(JJJ)V")) //$NON-NLS-1$
            return false;

        // generate the replacement method
        generatePatch(wovenClass);

        // Reached only after removal succeeded and generatePatch has appended the new method node.
        return true;
    }

    /**
     * Generates a replacement for
     * Display.applicationWillFinishLaunching(long id, long sel, long notification).
     * When embedded, the 'hide', 'hido', 'shal', 'quit' and 'serv' command
     * items are removed from the menu. Then the DefaultApp nib of the
     * com.apple.JavaVM bundle is loaded (for the current language, then for
     * English, then from java.home); if nothing was loaded the main menu is
     * created. Finally the titles and tags of the application menu items are
     * fixed up and the Quit item is redirected to
     * applicationShouldTerminate.
     */
    void generatePatch(ClassNode wovenClass) {
        MethodVisitor mv;
        {
            // Access flags 0 make the method package-private and non-static, so slot 0 holds the
            // Display instance. The three long parameters take two slots each (1-2, 3-4, 5-6),
            // which makes 7 the first free local. ClassNode.visitMethod adds the returned
            // MethodNode to wovenClass.methods, so every call below writes straight into the woven
            // class.
            mv = wovenClass.visitMethod(0,
                    "applicationWillFinishLaunching", "(JJJ)V", null, null); //$NON-NLS-1$//$NON-NLS-2$
            // Opens the code body; every instruction, label, frame and local entry that follows
            // belongs to this single method until visitEnd.
            mv.visitCode();

            // boolean loaded = false;
            Label label0 = new Label();
            mv.visitLabel(label0);
            // Each visitLineNumber call ties the next instructions to a source position that stack
            // traces and debuggers report for the generated method; execution does not depend on
            // them.
            mv.visitLineNumber(6007, label0);
            // loaded lives in slot 7 and starts false; it is the only value carried across the
            // three nib-loading attempts and the createMainMenu decision below.
            mv.visitInsn(ICONST_0);
            mv.visitVarInsn(ISTORE, 7);

            // if (isEmbedded) {
            Label label1 = new Label();
            mv.visitLabel(label1);
            mv.visitLineNumber(6018, label1);
            // Reads the isEmbedded field of this Display; the whole menu-stripping block depends
            // on it alone.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Display", "isEmbedded", "Z"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            Label label2 = new Label();
            // When isEmbedded is false, control skips every lookup and delete by jumping to
            // label2, where the locale code starts; that jump is why label2's frame has to drop
            // slots 8 to 10 again.
            mv.visitJumpInsn(IFEQ, label2);

            // long[] outMenu = new long[1];
            Label label3 = new Label();
            mv.visitLabel(label3);
            mv.visitLineNumber(6019, label3);
            // A one-element long array in slot 8 serves as an out-parameter: the native lookup
            // writes the menu it found into index 0, which the delete below reads.
            mv.visitInsn(ICONST_1);
            mv.visitIntInsn(NEWARRAY, T_LONG);
            mv.visitVarInsn(ASTORE, 8);

            // short[] outIndex = new short[1];
            Label label4 = new Label();
            mv.visitLabel(label4);
            mv.visitLineNumber(6020, label4);
            // Slot 9 receives the item index as a short, matching the short parameter of
            // DeleteMenuItem's (JS)V signature used after each lookup.
            mv.visitInsn(ICONST_1);
            mv.visitIntInsn(NEWARRAY, T_SHORT);
            mv.visitVarInsn(ASTORE, 9);

            // int status = OS.GetIndMenuItemWithCommandID(0, 'hide', 1,
            // outMenu, outIndex);
            Label label5 = new Label();
            mv.visitLabel(label5);
            mv.visitLineNumber(6021, label5);
            // Arguments are pushed in descriptor order (JII[J[S): a long zero, the command ID
            // constant, the int 1, then the two out arrays. A long counts as two stack slots, so
            // this reaches 2+1+1+1+1 = 6, the deepest the operand stack gets and the max stack
            // passed to visitMaxs.
            mv.visitInsn(LCONST_0);
            // The command ID is pushed as an Integer constant through LDC; the five lookups differ
            // only in this value.
            mv.visitLdcInsn(new Integer(0x68696465));
            mv.visitInsn(ICONST_1);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "GetIndMenuItemWithCommandID", "(JII[J[S)I", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ISTORE, 10);

            // if (status == 0)
            // OS.DeleteMenuItem(outMenu[0], outIndex[0]);
            Label label6 = new Label();
            mv.visitLabel(label6);
            mv.visitLineNumber(6022, label6);
            // Only a status of 0 leads to DeleteMenuItem; any other status jumps to label7, so the
            // next command is looked up without deleting anything.
            mv.visitVarInsn(ILOAD, 10);
            Label label7 = new Label();
            mv.visitJumpInsn(IFNE, label7);

            Label label8 = new Label();
            mv.visitLabel(label8);
            mv.visitLineNumber(6023, label8);
            // outMenu[0] and outIndex[0] are read with LALOAD and SALOAD, whose result types match
            // DeleteMenuItem's long and short parameters exactly, so no conversion instruction is
            // needed.
            mv.visitVarInsn(ALOAD, 8);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(LALOAD);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(SALOAD);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "DeleteMenuItem", "(JS)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // status = OS.GetIndMenuItemWithCommandID(0, 'hido', 1, outMenu,
            // outIndex);
            mv.visitLabel(label7);
            mv.visitLineNumber(6025, label7);
            // label7 is the first jump target inside the block and needs a full frame, because
            // slots 8 to 10 now hold the two arrays and status, which the method's initial frame
            // lacks. Each long counts as one frame entry, so 8 entries describe 11 slots.
            mv.visitFrame(Opcodes.F_FULL, 8, new Object[] { "org/eclipse/swt/widgets/Display", Opcodes.LONG, //$NON-NLS-1$
                    Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER, "[J", //$NON-NLS-1$
                    "[S", Opcodes.INTEGER }, 0, new Object[] {}); //$NON-NLS-1$
            // The same array pair serves every lookup; each delete reads index 0 only after its
            // own lookup returned 0.
            mv.visitInsn(LCONST_0);
            mv.visitLdcInsn(new Integer(0x6869646F));
            mv.visitInsn(ICONST_1);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "GetIndMenuItemWithCommandID", "(JII[J[S)I", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ISTORE, 10);

            // if (status == 0)
            // OS.DeleteMenuItem(outMenu[0], outIndex[0]);
            Label label9 = new Label();
            mv.visitLabel(label9);
            mv.visitLineNumber(6026, label9);
            // Same test as the first lookup: a non-zero status jumps to label10 and skips this
            // delete.
            mv.visitVarInsn(ILOAD, 10);
            Label label10 = new Label();
            mv.visitJumpInsn(IFNE, label10);

            Label label11 = new Label();
            mv.visitLabel(label11);
            mv.visitLineNumber(6027, label11);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(LALOAD);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(SALOAD);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "DeleteMenuItem", "(JS)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // status = OS.GetIndMenuItemWithCommandID(0, 'shal', 1, outMenu,
            // outIndex);
            mv.visitLabel(label10);
            mv.visitLineNumber(6029, label10);
            // The locals are unchanged since label7's full frame, so F_SAME is enough here and at
            // the next join points of this block.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Third lookup, with the same array pair and the same argument order; only the command
            // constant changes.
            mv.visitInsn(LCONST_0);
            mv.visitLdcInsn(new Integer(0x7368616C));
            mv.visitInsn(ICONST_1);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "GetIndMenuItemWithCommandID", "(JII[J[S)I", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ISTORE, 10);

            // if (status == 0)
            // OS.DeleteMenuItem(outMenu[0], outIndex[0]);
            Label label12 = new Label();
            mv.visitLabel(label12);
            mv.visitLineNumber(6030, label12);
            mv.visitVarInsn(ILOAD, 10);
            Label label13 = new Label();
            mv.visitJumpInsn(IFNE, label13);

            Label label14 = new Label();
            mv.visitLabel(label14);
            mv.visitLineNumber(6031, label14);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(LALOAD);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(SALOAD);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "DeleteMenuItem", "(JS)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // status = OS.GetIndMenuItemWithCommandID(0, 'quit', 1, outMenu,
            // outIndex);
            mv.visitLabel(label13);
            mv.visitLineNumber(6033, label13);
            // Fourth join point; the stack is empty and the locals still match label7's frame.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(LCONST_0);
            mv.visitLdcInsn(new Integer(0x71756974));
            mv.visitInsn(ICONST_1);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "GetIndMenuItemWithCommandID", "(JII[J[S)I", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ISTORE, 10);

            // if (status == 0)
            // OS.DeleteMenuItem(outMenu[0], outIndex[0]);
            Label label15 = new Label();
            mv.visitLabel(label15);
            mv.visitLineNumber(6034, label15);
            mv.visitVarInsn(ILOAD, 10);
            Label label16 = new Label();
            mv.visitJumpInsn(IFNE, label16);

            Label label17 = new Label();
            mv.visitLabel(label17);
            mv.visitLineNumber(6035, label17);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(LALOAD);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(SALOAD);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "DeleteMenuItem", "(JS)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // status = OS.GetIndMenuItemWithCommandID(0, 'serv', 1, outMenu,
            // outIndex);
            mv.visitLabel(label16);
            mv.visitLineNumber(6037, label16);
            // Fifth and last lookup of the embedded block.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(LCONST_0);
            mv.visitLdcInsn(new Integer(0x73657276));
            mv.visitInsn(ICONST_1);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "GetIndMenuItemWithCommandID", "(JII[J[S)I", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ISTORE, 10);

            // if (status == 0)
            // OS.DeleteMenuItem(outMenu[0], outIndex[0]);
            Label label18 = new Label();
            mv.visitLabel(label18);
            mv.visitLineNumber(6038, label18);
            mv.visitVarInsn(ILOAD, 10);
            // A failed last lookup jumps straight to label2, the end of the embedded block, so the
            // final delete needs no label of its own after it and simply falls through into the
            // locale code.
            mv.visitJumpInsn(IFNE, label2);

            Label label19 = new Label();
            mv.visitLabel(label19);
            mv.visitLineNumber(6039, label19);
            mv.visitVarInsn(ALOAD, 8);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(LALOAD);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(SALOAD);
            mv
                    .visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "DeleteMenuItem", "(JS)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // Locale loc = Locale.getDefault();
            mv.visitLabel(label2);
            mv.visitLineNumber(6047, label2);
            // F_CHOP 3 removes outMenu, outIndex and status, so this frame fits both paths that
            // reach label2: the fall-through after the last delete and the isEmbedded jump, on
            // which slots 8 to 10 were never set.
            mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
            mv.visitMethodInsn(INVOKESTATIC, "java/util/Locale", "getDefault", //$NON-NLS-1$//$NON-NLS-2$
                    "()Ljava/util/Locale;", false); //$NON-NLS-1$
            // Slot 8 now holds the Locale, because outMenu's range ended at label2, as the local
            // variable table below records.
            mv.visitVarInsn(ASTORE, 8);

            // String languageISOValue = loc.getLanguage();
            Label label20 = new Label();
            mv.visitLabel(label20);
            mv.visitLineNumber(6048, label20);
            mv.visitVarInsn(ALOAD, 8);
            // The language code comes from the JVM default locale; a default of de_DE, for
            // instance, gives "de". It feeds both the English display name below and the second
            // path attempt.
            mv.visitMethodInsn(INVOKEVIRTUAL, "java/util/Locale", "getLanguage", "()Ljava/lang/String;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 9);

            // NSLocale englishLocale = (NSLocale) new NSLocale().alloc();
            Label label21 = new Label();
            mv.visitLabel(label21);
            mv.visitLineNumber(6049, label21);
            // NEW, DUP and the no-argument constructor build a Java wrapper, and alloc is then
            // called on it.
            mv
                    .visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSLocale"); //$NON-NLS-1$
            mv.visitInsn(DUP);
            mv
                    .visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/cocoa/NSLocale", "<init>", "()V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSLocale", "alloc", "()Lorg/eclipse/swt/internal/cocoa/NSObject;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // The CHECKCAST is required because alloc is declared to return NSObject, while slot
            // 10 is typed as NSLocale in the frames.
            mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/internal/cocoa/NSLocale"); //$NON-NLS-1$
            mv.visitVarInsn(ASTORE, 10);

            // englishLocale = new NSLocale(englishLocale.initWithLocaleIdentifier(NSString.stringWith("en_US")));
            Label label22 = new Label();
            mv.visitLabel(label22);
            mv.visitLineNumber(6050, label22);
            // After NEW and DUP the stack holds the new reference twice; the allocated locale and
            // the en_US string are pushed on top. initWithLocaleIdentifier turns them into an id,
            // the constructor consumes one copy of the reference together with that id, and ASTORE
            // keeps the other copy in slot 10.
            mv
                    .visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSLocale"); //$NON-NLS-1$
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 10);
            mv.visitLdcInsn("en_US"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // The allocated object is initialised with the en_US identifier; the fresh wrapper
            // built from the returned id replaces the first wrapper in slot 10.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSLocale", "initWithLocaleIdentifier", "(Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/id;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/cocoa/NSLocale", "<init>", "(Lorg/eclipse/swt/internal/cocoa/id;)V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 10);

            // NSString languageDisplayName =
            // englishLocale.displayNameForKey(OS.NSLocaleLanguageCode,
            // NSString.stringWith(languageISOValue));
            Label label23 = new Label();
            mv.visitLabel(label23);
            mv.visitLineNumber(6051, label23);
            // The en_US locale is asked for the display name that belongs to the default language
            // code, so languageDisplayName in slot 11 is that language's name as shown in US
            // English rather than its ISO code.
            mv.visitVarInsn(ALOAD, 10);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS", "NSLocaleLanguageCode", "Lorg/eclipse/swt/internal/cocoa/NSString;"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // The result becomes the localization argument of the first pathForResource call
            // below.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSLocale", "displayNameForKey", "(Lorg/eclipse/swt/internal/cocoa/id;Lorg/eclipse/swt/internal/cocoa/id;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 11);

            // if (englishLocale != null) englishLocale.release();
            Label label24 = new Label();
            mv.visitLabel(label24);
            mv.visitLineNumber(6052, label24);
            // englishLocale is released right after the display name is obtained; nothing after
            // this point reads slot 10 again.
            mv.visitVarInsn(ALOAD, 10);
            Label skipRelease = new Label();
            mv.visitJumpInsn(IFNULL, skipRelease);
            Label label26 = new Label();
            mv.visitLabel(label26);
            mv.visitLineNumber(6053, label26);
            // release is reached only when the reference in slot 10 is non-null.
            mv.visitVarInsn(ALOAD, 10);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSLocale", "release", "()V", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            // NSBundle bundle =
            // NSBundle.bundleWithIdentifier(NSString.stringWith("com.apple.JavaVM"));
            mv.visitLabel(skipRelease);
            mv.visitLineNumber(6062, skipRelease);
            // Two paths meet here, with or without the release, and slots 8 to 11 hold types that
            // no earlier frame listed, so a full frame with 9 entries is written.
            mv.visitFrame(Opcodes.F_FULL, 9, new Object[] { "org/eclipse/swt/widgets/Display", Opcodes.LONG, //$NON-NLS-1$
                    Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER, "java/util/Locale", "java/lang/String", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSLocale", "org/eclipse/swt/internal/cocoa/NSString" }, 0, //$NON-NLS-1$ //$NON-NLS-2$
                    new Object[] {});
            // The nib is looked up in the bundle whose identifier is com.apple.JavaVM; the
            // reference in slot 12 is the receiver of every later pathForResource call.
            mv.visitLdcInsn("com.apple.JavaVM"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSBundle", "bundleWithIdentifier", "(Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSBundle;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 12);

            // NSDictionary dict = NSDictionary.dictionaryWithObject(applicationDelegate, NSString.stringWith("NSOwner"));
            Label label27 = new Label();
            mv.visitLabel(label27);
            mv.visitLineNumber(6063, label27);
            // The owner dictionary maps the key NSOwner to the static applicationDelegate. The
            // same dict in slot 13 goes to each loadNibFile call, so whichever attempt succeeds
            // loads with that owner.
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "applicationDelegate", "Lorg/eclipse/swt/internal/cocoa/SWTApplicationDelegate;"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("NSOwner"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSDictionary", "dictionaryWithObject", "(Lorg/eclipse/swt/internal/cocoa/id;Lorg/eclipse/swt/internal/cocoa/id;)Lorg/eclipse/swt/internal/cocoa/NSDictionary;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 13);

            // NSString path = bundle.pathForResource(
            // NSString.stringWith("DefaultApp"),
            // NSString.stringWith("nib"), null,
            // languageDisplayName);
            Label label28 = new Label();
            mv.visitLabel(label28);
            mv.visitLineNumber(6064, label28);
            // First path attempt: resource DefaultApp of type nib, with the localization taken
            // from languageDisplayName.
            mv.visitVarInsn(ALOAD, 12);
            mv.visitLdcInsn("DefaultApp"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("nib"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // The null third argument leaves the subdirectory unspecified in the four-argument
            // pathForResource.
            mv.visitInsn(ACONST_NULL);
            mv.visitVarInsn(ALOAD, 11);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSBundle", "pathForResource", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            // if (path == null) path = bundle.pathForResource(
            // NSString.stringWith("DefaultApp"), NSString.stringWith("nib"),
            // null, NSString.stringWith(languageISOValue));
            Label labelLoadPath = new Label();
            mv.visitLabel(labelLoadPath);
            mv.visitLineNumber(6065, labelLoadPath);
            // Only a null path triggers the retry with the ISO code; for a default locale of de_DE
            // that second call passes "de" as the localization.
            mv.visitVarInsn(ALOAD, 14);
            Label loadPathEnd = new Label();
            mv.visitJumpInsn(IFNONNULL, loadPathEnd);

            Label labelLoadPathBody = new Label();
            mv.visitLabel(labelLoadPathBody);
            mv.visitLineNumber(6066, labelLoadPathBody);
            // Second attempt: same name and type, localized by the raw language code from slot 9,
            // converted to an NSString.
            mv.visitVarInsn(ALOAD, 12);
            mv.visitLdcInsn("DefaultApp");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("nib");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(ACONST_NULL);
            mv.visitVarInsn(ALOAD, 9);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSBundle", "pathForResource", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            // if (path == null) path = bundle.pathForResource(
            // NSString.stringWith("DefaultApp"), NSString.stringWith("nib"));
            mv.visitLabel(loadPathEnd);
            mv.visitLineNumber(6068, loadPathEnd);
            // F_APPEND 3 adds bundle, dict and path to the frame declared at skipRelease; both the
            // null and non-null outcomes of the ISO-code retry arrive here with those three slots
            // set.
            mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] { "org/eclipse/swt/internal/cocoa/NSBundle", //$NON-NLS-1$
                    "org/eclipse/swt/internal/cocoa/NSDictionary", "org/eclipse/swt/internal/cocoa/NSString" }, 0, null); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitVarInsn(ALOAD, 14);
            Label pathValidEnd = new Label();
            mv.visitJumpInsn(IFNONNULL, pathValidEnd);

            Label nullPath = new Label();
            mv.visitLabel(nullPath);
            mv.visitLineNumber(6069, nullPath);
            // Third attempt uses the two-argument pathForResource with name and type only, giving
            // no localization at all.
            mv.visitVarInsn(ALOAD, 12);
            mv.visitLdcInsn("DefaultApp"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("nib"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSBundle", "pathForResource", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            // if (!loaded) loaded = path != null && NSBundle.loadNibFile(path, dict, 0);
            mv.visitLabel(pathValidEnd);
            mv.visitLineNumber(6071, pathValidEnd);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // loaded is still false at this point, since slot 7 has only been written by the
            // initial store, so control always enters this first load.
            mv.visitVarInsn(ILOAD, 7);
            Label loadJobDone = new Label();
            mv.visitJumpInsn(IFNE, loadJobDone);

            Label loadJob = new Label();
            mv.visitLabel(loadJob);
            mv.visitLineNumber(6072, loadJob);
            // path != null && loadNibFile(...) becomes branches that leave 1 or 0 on the stack: a
            // null path or a false result jumps to loadFailed, which pushes 0; success pushes 1
            // and jumps over it. Both meet at loadJobEnd, where ISTORE writes the value into slot
            // 7.
            mv.visitVarInsn(ALOAD, 14); //path
            Label loadFailed = new Label();
            mv.visitJumpInsn(IFNULL, loadFailed);
            mv.visitVarInsn(ALOAD, 14);
            mv.visitVarInsn(ALOAD, 13); //dict
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSBundle", "loadNibFile", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSDictionary;J)Z", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // The long zero pushed just before fills loadNibFile's J parameter; IFEQ treats a
            // false return exactly like a null path.
            mv.visitJumpInsn(IFEQ, loadFailed);
            //success
            mv.visitInsn(Opcodes.ICONST_1);
            Label loadJobEnd = new Label();
            mv.visitJumpInsn(GOTO, loadJobEnd);
            //fail
            mv.visitLabel(loadFailed);
            // loadFailed is reached only by jumps, with an empty stack and the same locals as
            // before, so F_SAME fits.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(loadJobEnd);
            // F_SAME1 records that both incoming paths carry exactly one int on the operand stack
            // with unchanged locals; the verifier needs a frame at this join point.
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(ISTORE, 7);

            // if (!loaded) {
            //     path = bundle.pathForResource(NSString.stringWith("DefaultApp"),
            //             NSString.stringWith("nib"), null, NSString.stringWith("English"));
            //     if (path == null) {
            //         path = bundle.pathForResource(NSString.stringWith("DefaultApp"),
            //                 NSString.stringWith("nib"), null, NSString.stringWith("en"));
            //     }
            mv.visitLabel(loadJobDone);
            mv.visitLineNumber(6074, loadJobDone);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The English fallback runs only when the first load failed; a success jumps straight
            // to englishLoadDone and leaves path as it was found.
            mv.visitVarInsn(ILOAD, 7); // loaded
            Label englishLoadDone = new Label();
            mv.visitJumpInsn(IFNE, englishLoadDone);

            Label englishLoad = new Label();
            mv.visitLabel(englishLoad);
            mv.visitLineNumber(6075, englishLoad);
            // First English try: the localization named English.
            mv.visitVarInsn(ALOAD, 12); // bundle
            mv.visitLdcInsn("DefaultApp");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("nib");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(ACONST_NULL);
            mv.visitLdcInsn("English");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSBundle", "pathForResource", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            Label englishCheckPath = new Label();
            mv.visitLabel(englishCheckPath);
            mv.visitLineNumber(6076, englishCheckPath);
            mv.visitVarInsn(ALOAD, 14);// path
            Label englishPathDone = new Label();
            // Only when the English lookup returns null is the shorter code en tried next.
            mv.visitJumpInsn(IFNONNULL, englishPathDone);

            Label englishPathEN = new Label();
            mv.visitLabel(englishPathEN);
            mv.visitLineNumber(6077, englishPathEN);
            mv.visitVarInsn(ALOAD, 12);// bundle
            mv.visitLdcInsn("DefaultApp");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("nib");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(ACONST_NULL);
            mv.visitLdcInsn("en");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSBundle", "pathForResource", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            //     loaded = path != null && NSBundle.loadNibFile(path, dict, 0);
            // }
            mv.visitLabel(englishPathDone);
            mv.visitLineNumber(6079, englishPathDone);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Same null-then-load sequence as the first attempt: slot 7 becomes 1 only when path
            // is non-null and loadNibFile returns true, and 0 otherwise.
            mv.visitVarInsn(ALOAD, 14);
            Label englishPathFail = new Label();
            mv.visitJumpInsn(IFNULL, englishPathFail);
            mv.visitVarInsn(ALOAD, 14);// path
            mv.visitVarInsn(ALOAD, 13);// dict
            mv.visitInsn(Opcodes.LCONST_0);//0
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSBundle", "loadNibFile", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSDictionary;J)Z", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitJumpInsn(IFEQ, englishPathFail);
            //success
            mv.visitInsn(Opcodes.ICONST_1);
            Label englishLoadEnd = new Label();
            mv.visitJumpInsn(GOTO, englishLoadEnd);
            //fail
            mv.visitLabel(englishPathFail);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(englishLoadEnd);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(ISTORE, 7);

            // if (!loaded) {
            mv.visitLabel(englishLoadDone);
            mv.visitLineNumber(6081, englishLoadDone);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The java.home fallback is reached only when neither bundle-based attempt loaded the
            // nib.
            mv.visitVarInsn(ILOAD, 7);
            Label javaLoadDone = new Label();
            mv.visitJumpInsn(IFNE, javaLoadDone);

            Label javaPath = new Label();
            mv.visitLabel(javaPath);
            mv.visitLineNumber(6082, javaPath);

            //     path = NSString.stringWith(System.getProperty("java.home") +
            //             "/../Resources/English.lproj/DefaultApp.nib");
            mv.visitTypeInsn(NEW, "java/lang/StringBuilder");//$NON-NLS-1$
            mv.visitInsn(DUP);
            mv.visitLdcInsn("java.home");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "java/lang/System", "getProperty", "(Ljava/lang/String;)Ljava/lang/String;", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // String.valueOf(Object) turns a null property into the text "null", so the builder is
            // always seeded with a string.
            mv.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn("/../Resources/English.lproj/DefaultApp.nib");//$NON-NLS-1$
            mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 14);

            //     loaded = path != null && NSBundle.loadNibFile(path, dict, 0);
            // }
            Label javaLoad = new Label();
            mv.visitLabel(javaLoad);
            mv.visitLineNumber(6083, javaLoad);
            // Same load-and-store sequence once more; after it, slot 7 tells whether any of the
            // three attempts loaded the nib.
            mv.visitVarInsn(ALOAD, 14);// path
            Label javaLoadFail = new Label();
            mv.visitJumpInsn(IFNULL, javaLoadFail);
            mv.visitVarInsn(ALOAD, 14);// path
            mv.visitVarInsn(ALOAD, 13);// dict
            mv.visitInsn(Opcodes.LCONST_0);//0
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSBundle", "loadNibFile", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSDictionary;J)Z", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitJumpInsn(IFEQ, javaLoadFail);
            //success
            mv.visitInsn(Opcodes.ICONST_1);
            Label javaLoadEnd = new Label();
            mv.visitJumpInsn(GOTO, javaLoadEnd);
            //fail
            mv.visitLabel(javaLoadFail);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(javaLoadEnd);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(ISTORE, 7);
            
            // if (!loaded) createMainMenu();
            mv.visitLabel(javaLoadDone);                
            mv.visitLineNumber(6085, javaLoadDone);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // When none of the attempts succeeded, Display.createMainMenu builds the menu instead,
            // so the fix-ups below run on either a loaded or a created main menu.
            mv.visitVarInsn(ILOAD, 7);
            Label labelMainMenuDone = new Label();
            mv.visitJumpInsn(IFNE, labelMainMenuDone);

            Label labelCreateMainMenu = new Label();
            mv.visitLabel(labelCreateMainMenu);
            mv.visitLineNumber(6086, labelCreateMainMenu);
            // createMainMenu is an instance method of Display, hence the load of this from slot 0.
            mv.visitVarInsn(ALOAD, 0);// this
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "createMainMenu", "()V", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // NSMenu mainmenu = this.application.mainMenu();
            mv.visitLabel(labelMainMenuDone);
            mv.visitLineNumber(6090, labelMainMenuDone);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The fix-ups read the main menu through the Display's application field, whichever
            // path produced it; slot 15 keeps it until the end of the method.
            mv.visitVarInsn(ALOAD, 0);// this
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Display", "application", "Lorg/eclipse/swt/internal/cocoa/NSApplication;");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSApplication", "mainMenu", "()Lorg/eclipse/swt/internal/cocoa/NSMenu;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 15); // mainmenu

            // NSMenuItem appitem = mainmenu.itemAtIndex(0);
            Label label61 = new Label();
            mv.visitLabel(label61);
            mv.visitLineNumber(6091, label61);
            // The item at index 0 of the main menu is treated as the application item; its index
            // is passed as a long, as itemAtIndex's (J) descriptor requires.
            mv.visitVarInsn(ALOAD, 15);
            mv.visitInsn(LCONST_0);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenu", "itemAtIndex", "(J)Lorg/eclipse/swt/internal/cocoa/NSMenuItem;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 16); // appitem

            // if (appitem != null) {
            Label label62 = new Label();
            mv.visitLabel(label62);
            mv.visitLineNumber(6092, label62);
            mv.visitVarInsn(ALOAD, 16);// appitem
            Label skipLabel = new Label();
            // A null application item jumps to skipLabel and skips every fix-up, including the
            // Quit redirection.
            mv.visitJumpInsn(IFNULL, skipLabel);

            // NSString name = Display.getApplicationName();
            Label label63 = new Label();
            mv.visitLabel(label63);
            mv.visitLineNumber(6093, label63);
            // getApplicationName is static on Display, so no receiver is pushed before the call;
            // the name in slot 17 serves both as the item title and as the replacement text.
            mv
                    .visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Display", "getApplicationName", "()Lorg/eclipse/swt/internal/cocoa/NSString;", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 17); // name

            // NSString match = NSString.stringWith("%@");
            Label label64 = new Label();
            mv.visitLabel(label64);
            mv.visitLineNumber(6094, label64);
            // match holds the %@ placeholder that each submenu title has replaced by the
            // application name.
            mv.visitLdcInsn("%@"); //$NON-NLS-1$
            mv
                    .visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 18); // match

            // appitem.setTitle(name);
            Label label65 = new Label();
            mv.visitLabel(label65);
            mv.visitLineNumber(6095, label65);
            // The application item's own title is set to the name before its submenu is processed.
            mv.visitVarInsn(ALOAD, 16);// appitem
            mv.visitVarInsn(ALOAD, 17);// name
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "setTitle", //$NON-NLS-1$ //$NON-NLS-2$
                            "(Lorg/eclipse/swt/internal/cocoa/NSString;)V", false); //$NON-NLS-1$

            // NSMenu sm = appitem.submenu();
            Label label66 = new Label();
            mv.visitLabel(label66);
            mv.visitLineNumber(6096, label66);
            // sm in slot 19 is the application item's submenu; both the title loop and the Quit
            // lookup work on it.
            mv.visitVarInsn(ALOAD, 16);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "submenu", "()Lorg/eclipse/swt/internal/cocoa/NSMenu;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 19); // sm

            // NSArray ia = sm.itemArray();
            Label label67 = new Label();
            mv.visitLabel(label67);
            mv.visitLineNumber(6097, label67);
            // ia is the item array of sm, taken once before the loop; the count is read from ia on
            // every test.
            mv.visitVarInsn(ALOAD, 19);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenu", "itemArray", "()Lorg/eclipse/swt/internal/cocoa/NSArray;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 20); // ia

            // for (int i = 0; i < ia.count(); i++) {
            Label label68 = new Label();
            mv.visitLabel(label68);
            mv.visitLineNumber(6098, label68);
            // i starts at 0 in slot 21.
            mv.visitInsn(ICONST_0);
            mv.visitVarInsn(ISTORE, 21);

            Label label69 = new Label();
            mv.visitLabel(label69);
            Label label70 = new Label();
            // The loop tests its condition at the bottom: control first jumps to label70 to check
            // i < ia.count(), and the body starts at label71. With an empty item array the first
            // test fails and the body never runs.
            mv.visitJumpInsn(GOTO, label70);

            // NSMenuItem ni = new NSMenuItem(ia.objectAtIndex(i));
            Label label71 = new Label();
            mv.visitLabel(label71);
            mv.visitLineNumber(6099, label71);
            // Full frame for the loop body, a backward jump target that also follows an
            // unconditional GOTO: 19 entries covering slots 0 to 21, with i last.
            mv.visitFrame(Opcodes.F_FULL, 19, new Object[] { "org/eclipse/swt/widgets/Display", Opcodes.LONG, //$NON-NLS-1$
                    Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER, "java/util/Locale", "java/lang/String", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSLocale", "org/eclipse/swt/internal/cocoa/NSString", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSBundle", "org/eclipse/swt/internal/cocoa/NSDictionary", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSString", "org/eclipse/swt/internal/cocoa/NSMenu", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSMenuItem", "org/eclipse/swt/internal/cocoa/NSString", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSString", "org/eclipse/swt/internal/cocoa/NSMenu", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSArray", Opcodes.INTEGER }, 0, new Object[] {}); //$NON-NLS-1$
            mv
                    .visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSMenuItem"); //$NON-NLS-1$
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 20); // ia
            mv.visitVarInsn(ILOAD, 21);
            // i is widened with I2L because objectAtIndex takes a long index; the element is
            // wrapped in a new NSMenuItem stored in slot 22.
            mv.visitInsn(I2L);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSArray", "objectAtIndex", "(J)Lorg/eclipse/swt/internal/cocoa/id;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv
                    .visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "<init>", //$NON-NLS-1$//$NON-NLS-2$
                            "(Lorg/eclipse/swt/internal/cocoa/id;)V", false); //$NON-NLS-1$
            mv.visitVarInsn(ASTORE, 22);

            // NSString title = ni.title().stringByReplacingOccurrencesOfString(match, name);
            Label label72 = new Label();
            mv.visitLabel(label72);
            mv.visitLineNumber(6100, label72);
            // title is the item's title with every %@ replaced by name; an item titled "Hide %@"
            // in an application named Foo gets "Hide Foo".
            mv.visitVarInsn(ALOAD, 22);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "title", "()Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ALOAD, 18);
            mv.visitVarInsn(ALOAD, 17);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSString", "stringByReplacingOccurrencesOfString", "(Lorg/eclipse/swt/internal/cocoa/NSString;Lorg/eclipse/swt/internal/cocoa/NSString;)Lorg/eclipse/swt/internal/cocoa/NSString;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 23);

            // ni.setTitle(title);
            Label label73 = new Label();
            mv.visitLabel(label73);
            mv.visitLineNumber(6101, label73);
            // Every item's title is reset, including one without a placeholder, which receives the
            // same text back.
            mv.visitVarInsn(ALOAD, 22);
            mv.visitVarInsn(ALOAD, 23);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "setTitle", //$NON-NLS-1$ //$NON-NLS-2$
                            "(Lorg/eclipse/swt/internal/cocoa/NSString;)V", false); //$NON-NLS-1$

            // long newTag = 0;
            Label label74 = new Label();
            mv.visitLabel(label74);
            mv.visitLineNumber(6102, label74);
            // newTag is a long in slots 24 and 25, the highest slots used, which is why visitMaxs
            // declares 26 locals. It is reset to 0 on each pass, so positions without a case keep
            // their existing tag.
            mv.visitInsn(LCONST_0);
            mv.visitVarInsn(LSTORE, 24); // newTag

            // switch (i) {
            Label label75 = new Label();
            mv.visitLabel(label75);
            mv.visitLineNumber(6103, label75);
            // The switch key is the item position i, not any property of the item.
            mv.visitVarInsn(ILOAD, 21);
            Label labelSwitchDefault = new Label();
            Label labelSwitch0 = new Label();
            Label labelSwitch2 = new Label();
            Label labelSwitch6 = new Label();
            Label labelSwitch7 = new Label();
            Label labelSwitch8 = new Label();
            Label labelSwitch10 = new Label();
            // The tableswitch covers keys 0 to 10. Positions 0, 2, 6, 7, 8 and 10 have their own
            // case; positions 1, 3, 4, 5 and 9, and any i above 10, go to the default. The default
            // label is also the code after the switch, because the default case has no body.
            mv.visitTableSwitchInsn(0, 10, labelSwitchDefault, new Label[] {
                    labelSwitch0, labelSwitchDefault, labelSwitch2,
                    labelSwitchDefault, labelSwitchDefault, labelSwitchDefault,
                    labelSwitch6, labelSwitch7, labelSwitch8, labelSwitchDefault,
                    labelSwitch10 });

            // case 0: newTag = -1;
            mv.visitLabel(labelSwitch0);
            mv.visitLineNumber(6105, labelSwitch0);
            // F_APPEND 3 adds ni, title and newTag on top of the loop-body frame; this case label
            // is the first jump target after those three locals were stored.
            mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] { "org/eclipse/swt/internal/cocoa/NSMenuItem", //$NON-NLS-1$
                    "org/eclipse/swt/internal/cocoa/NSString", Opcodes.LONG }, 0, null); //$NON-NLS-1$
            // For i = 0 the switch lands here, newTag becomes -1, and the jump below leads to the
            // test that calls ni.setTag(-1).
            mv.visitLdcInsn(new Long(-1L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // break;
            Label label77 = new Label();
            mv.visitLabel(label77);
            mv.visitLineNumber(6106, label77);
            // Each break is a GOTO to labelSwitchDefault, which is both the default target and the
            // statement after the switch.
            mv.visitJumpInsn(GOTO, labelSwitchDefault);

            // case 2: newTag = -2;
            mv.visitLabel(labelSwitch2);
            mv.visitLineNumber(6108, labelSwitch2);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Position 2 gets -2; the tags count down in the order of the listed positions.
            mv.visitLdcInsn(new Long(-2L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // break;
            Label label79 = new Label();
            mv.visitLabel(label79);
            mv.visitLineNumber(6109, label79);
            mv.visitJumpInsn(GOTO, labelSwitchDefault);

            // case 6: newTag = -3;
            mv.visitLabel(labelSwitch6);
            mv.visitLineNumber(6111, labelSwitch6);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Position 6 gets -3.
            mv.visitLdcInsn(new Long(-3L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // break;
            Label label81 = new Label();
            mv.visitLabel(label81);
            mv.visitLineNumber(6112, label81);
            mv.visitJumpInsn(GOTO, labelSwitchDefault);

            // case 7: newTag = -4;
            mv.visitLabel(labelSwitch7);
            mv.visitLineNumber(6114, labelSwitch7);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitLdcInsn(new Long(-4L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // break;
            Label label83 = new Label();
            mv.visitLabel(label83);
            mv.visitLineNumber(6115, label83);
            mv.visitJumpInsn(GOTO, labelSwitchDefault);

            // case 8: newTag = -5;
            mv.visitLabel(labelSwitch8);
            mv.visitLineNumber(6117, labelSwitch8);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Position 8 gets -5.
            mv.visitLdcInsn(new Long(-5L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // break;
            Label label85 = new Label();
            mv.visitLabel(label85);
            mv.visitLineNumber(6118, label85);
            mv.visitJumpInsn(GOTO, labelSwitchDefault);

            // case 10: newTag = -6;
            mv.visitLabel(labelSwitch10);
            mv.visitLineNumber(6120, labelSwitch10);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Position 10 gets -6; as the last case it falls straight into labelSwitchDefault
            // without a GOTO.
            mv.visitLdcInsn(new Long(-6L));
            mv.visitVarInsn(LSTORE, 24); // newTag=

            // if (newTag != 0)
            mv.visitLabel(labelSwitchDefault);
            // Every case and the default arrive here with an empty stack and the same locals, so
            // F_SAME fits.
            mv.visitLineNumber(6123, labelSwitchDefault);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // LCMP pushes 0 when newTag equals 0, and IFEQ then skips setTag. For i = 7, newTag is
            // -4, LCMP yields a non-zero value and ni.setTag(-4) runs.
            mv.visitVarInsn(LLOAD, 24); // newTag
            mv.visitInsn(LCONST_0);
            mv.visitInsn(LCMP);
            Label labelSetTagEnd = new Label();
            mv.visitJumpInsn(IFEQ, labelSetTagEnd);
            
            // ni.setTag(newTag);
            Label labelSetTag = new Label();
            mv.visitLabel(labelSetTag);
            mv.visitLineNumber(6124, labelSetTag);
            // setTag takes the long tag from slots 24 and 25 together with ni as receiver.
            mv.visitVarInsn(ALOAD, 22); // ni
            mv.visitVarInsn(LLOAD, 24);//newTag
          
            mv
                  .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "setTag", //$NON-NLS-1$ //$NON-NLS-2$
                                      "(J)V", false); //$NON-NLS-1$

            // i++;
            mv.visitLabel(labelSetTagEnd);
            mv.visitLineNumber(6098, labelSetTagEnd);
            // F_CHOP 3 drops ni, title and newTag, so this frame matches the loop-body frame minus
            // those three locals. The point is reached both after setTag and directly from the
            // IFEQ above.
            mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
            // IINC adds 1 to i in slot 21 without touching the operand stack.
            mv.visitIincInsn(21, 1);

            // }
            mv.visitLabel(label70);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Loop condition: i is widened to long and compared with ia.count() through LCMP, and
            // IFLT jumps back to label71 while i is smaller.
            mv.visitVarInsn(ILOAD, 21);
            mv.visitInsn(I2L);
            mv.visitVarInsn(ALOAD, 20); // ia
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSArray", "count", "()J", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(LCMP);
            mv.visitJumpInsn(IFLT, label71);

            // long quitIndex = sm.indexOfItemWithTarget(applicationDelegate,
            // OS.sel_terminate_);
            Label label86 = new Label();
            mv.visitLabel(label86);
            mv.visitLineNumber(6128, label86);
            // quitIndex is looked up in sm by indexOfItemWithTarget, with the static
            // applicationDelegate and the selector value sel_terminate_.
            mv.visitVarInsn(ALOAD, 19); // sm
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "applicationDelegate", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/internal/cocoa/SWTApplicationDelegate;"); //$NON-NLS-1$
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS", "sel_terminate_", "J"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenu", "indexOfItemWithTarget", "(Lorg/eclipse/swt/internal/cocoa/id;J)J", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // quitIndex is stored as a long into slots 21 and 22, reusing i's slot now that the
            // loop has ended and ni's range is over.
            mv.visitVarInsn(LSTORE, 21); // quitIndex

            // if (quitIndex != -1) {
            Label label87 = new Label();
            mv.visitLabel(label87);
            mv.visitLineNumber(6130, label87);
            // A result of -1 jumps to skipLabel and leaves the menu unchanged; any other index is
            // used to fetch the item.
            mv.visitVarInsn(LLOAD, 21); // quitIndex
            mv.visitLdcInsn(new Long(-1L));
            mv.visitInsn(LCMP);
            mv.visitJumpInsn(IFEQ, skipLabel);

            // NSMenuItem quitItem = sm.itemAtIndex(quitIndex);
            Label label88 = new Label();
            mv.visitLabel(label88);
            mv.visitLineNumber(6131, label88);
            // quitItem reuses slot 23, the former title slot, whose range ended with the loop
            // body.
            mv.visitVarInsn(ALOAD, 19);
            mv.visitVarInsn(LLOAD, 21);
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenu", "itemAtIndex", "(J)Lorg/eclipse/swt/internal/cocoa/NSMenuItem;", false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(ASTORE, 23); // quitItem

            // quitItem.setAction(OS.sel_applicationShouldTerminate_);
            Label label89 = new Label();
            mv.visitLabel(label89);
            mv.visitLineNumber(6132, label89);
            // The Quit item's action becomes sel_applicationShouldTerminate_; only the action is
            // set here.
            mv.visitVarInsn(ALOAD, 23); // quitItem
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS", //$NON-NLS-1$
                    "sel_applicationShouldTerminate_", "J"); //$NON-NLS-1$ //$NON-NLS-2$
            mv
                    .visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/NSMenuItem", "setAction", //$NON-NLS-1$ //$NON-NLS-2$
                            "(J)V", false); //$NON-NLS-1$

            // }
            // }
            mv.visitLabel(skipLabel);
            mv.visitLineNumber(6135, skipLabel);
            // Shared exit reached from three places: a null appitem, a quitIndex of -1, and the
            // fall-through after setAction. The frame lists only slots 0 to 16, because slots 17
            // onward are unset on the null-appitem path.
            mv.visitFrame(Opcodes.F_FULL, 14, new Object[] { "org/eclipse/swt/widgets/Display", Opcodes.LONG, //$NON-NLS-1$
                    Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER, "java/util/Locale", "java/lang/String", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSLocale", "org/eclipse/swt/internal/cocoa/NSString", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSBundle", "org/eclipse/swt/internal/cocoa/NSDictionary", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSString", "org/eclipse/swt/internal/cocoa/NSMenu", //$NON-NLS-1$ //$NON-NLS-2$
                    "org/eclipse/swt/internal/cocoa/NSMenuItem" }, 0, new Object[] {}); //$NON-NLS-1$
            // Every path, embedded or not and loaded or not, ends at this single RETURN.
            mv.visitInsn(RETURN);
            Label label92 = new Label();
            mv.visitLabel(label92);
            // The local variable table only supplies names and types to debuggers: each entry
            // gives the label range in which a slot holds that variable, so slots reused for
            // different variables (8 to 10, 21, 23) show up with ranges that do not overlap.
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Display;", null, label0, label92, 0); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("id", "J", null, label0, label92, 1); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("sel", "J", null, label0, label92, 3); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("notification", "J", null, label0, label92, 5); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("loaded", "Z", null, label1, label92, 7); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("outMenu", "[J", null, label4, label2, 8); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("outIndex", "[S", null, label5, label2, 9); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("status", "I", null, label6, label2, 10); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("loc", "Ljava/util/Locale;", null, label20, label92, 8); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("languageISOValue", "Ljava/lang/String;", null, label21,//$NON-NLS-1$  //$NON-NLS-2$
                    label92, 9);
            mv
                    .visitLocalVariable("englishLocale", "Lorg/eclipse/swt/internal/cocoa/NSLocale;", null, label22, label92, 10); //$NON-NLS-1$ //$NON-NLS-2$
            mv
                    .visitLocalVariable("languageDisplayName", "Lorg/eclipse/swt/internal/cocoa/NSString;", null, label24, label92, 11); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("bundle", "Lorg/eclipse/swt/internal/cocoa/NSBundle;", null, label27, label92, 12); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("dict", "Lorg/eclipse/swt/internal/cocoa/NSDictionary;", null, label28, label92, 13); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("path", "Lorg/eclipse/swt/internal/cocoa/NSString;", null, labelLoadPath, label92, 14); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("mainmenu", "Lorg/eclipse/swt/internal/cocoa/NSMenu;", null, label61, label92, 15); //$NON-NLS-1$//$NON-NLS-2$
            mv
                    .visitLocalVariable("appitem", "Lorg/eclipse/swt/internal/cocoa/NSMenuItem;", null, label62, label92, 16); //$NON-NLS-1$ //$NON-NLS-2$
            mv
                    .visitLocalVariable("name", "Lorg/eclipse/swt/internal/cocoa/NSString;", null, label64, skipLabel, 17); //$NON-NLS-1$ //$NON-NLS-2$
            mv
                    .visitLocalVariable("match", "Lorg/eclipse/swt/internal/cocoa/NSString;", null, label65, skipLabel, 18); //$NON-NLS-1$//$NON-NLS-2$
            mv
                    .visitLocalVariable("sm", "Lorg/eclipse/swt/internal/cocoa/NSMenu;", null, label67, skipLabel, 19); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("ia", "Lorg/eclipse/swt/internal/cocoa/NSArray;", null, label68, skipLabel, 20); //$NON-NLS-1$//$NON-NLS-2$
            // i's range, label69 to label86, ends before quitIndex takes over slot 21.
            mv.visitLocalVariable("i", "I", null, label69, label86, 21); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("ni", "Lorg/eclipse/swt/internal/cocoa/NSMenuItem;", null, label72, labelSetTagEnd, 22); //$NON-NLS-1$//$NON-NLS-2$
            mv
                    .visitLocalVariable("title", "Lorg/eclipse/swt/internal/cocoa/NSString;", null, label73, labelSetTagEnd, 23); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("newTag", "J", null, label75, labelSetTagEnd, 24); //$NON-NLS-1$//$NON-NLS-2$
            // quitIndex, a long, shares slot 21 with i and also covers slot 22, which ni used only
            // inside the loop body.
            mv.visitLocalVariable("quitIndex", "J", null, label87, skipLabel, 21); //$NON-NLS-1$//$NON-NLS-2$
            mv
                    .visitLocalVariable("quitItem", "Lorg/eclipse/swt/internal/cocoa/NSMenuItem;", null, label89, skipLabel, 23); //$NON-NLS-1$ //$NON-NLS-2$
            // Max stack 6 comes from the GetIndMenuItemWithCommandID call (a long, two ints, two
            // arrays); max locals 26 comes from newTag in slots 24 and 25. These values, like the
            // frames above, are given explicitly and describe the code exactly as emitted here.
            mv.visitMaxs(6, 26);
            // Closes the method body; the MethodNode was already placed in wovenClass by
            // visitMethod.
            mv.visitEnd();
        }
    }

}
