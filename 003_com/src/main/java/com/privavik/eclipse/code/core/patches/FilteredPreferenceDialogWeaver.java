/*
 * Rewrites the preference dialog class with ASM so a small SWT link can appear under its title
 * area and point to different settings when certain preference pages are chosen. weave adds two
 * fields and renames the existing createTitleArea and showPage to _createTitleArea and _showPage.
 * It then emits new methods under the old names that call the renamed ones. The new
 * createTitleArea builds a hidden link when the shared static handler is set. The new showPage
 * walks the chosen node's labeled ancestors, shows or hides the link by their labels, calls
 * _showPage, and puts the link back as it was if that call returns false. A reflective
 * validator-permission helper is also emitted, and the common superclass of a few fixed types is
 * pinned to Object.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Hooks into AbstractWeaverExtension through two overrides. weave edits the parsed ClassNode in
 * place, and getCommonSuperClass answers type-merge questions for a few fixed types.
 */
public class FilteredPreferenceDialogWeaver extends AbstractWeaverExtension
{
	/**
	 * Edits run in a fixed order: fields first, then the createTitleArea wrapper, then the
	 * showPage wrapper, then the reflective helper. The emitted instructions name
	 * org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog as the owner of the new fields and
	 * renamed methods, so the ClassNode must be that class for the references to resolve to the
	 * members added here.
	 */
	@Override
	protected void weave(ClassNode classNode)
	{
		// The _cmLink field doubles as a marker. Once a class has it, every later step is skipped,
		// so weaving the same class twice adds no duplicate fields or methods. The check matches
		// name and descriptor together, so a _cmLink field of another type would not stop the
		// weave.
		if ( findField(classNode,"_cmLink", "Lorg/eclipse/swt/widgets/Link;" ) != null )
			return;

		// Per-dialog slot for the link widget. It stays null unless the new createTitleArea builds
		// the link, and the new showPage treats null as a signal to pass straight through to
		// _showPage.
		FieldVisitor fv = classNode.visitField(
				Opcodes.ACC_PRIVATE,
				"_cmLink",	//name
				"Lorg/eclipse/swt/widgets/Link;",	//type
				null,	//signature
				null );
		fv.visitEnd();

		// Public and static, so one handler is shared by every dialog instance and can be assigned
		// from outside the class. The new createTitleArea reads it once per dialog, and a null
		// value at that moment means no link is built for that dialog.
		fv = classNode.visitField(
				Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC,
				"_cmLinkHandler",	//name
				"Lorg/eclipse/swt/events/SelectionListener;",	//type
				null,	//signature
				null );
		fv.visitEnd();

		// Name and descriptor must both match. If the class lacks this exact method, the
		// title-area part is skipped and _cmLink is never assigned, so the new showPage falls back
		// to _showPage every time.
		final MethodNode titleArea = findMethod( classNode, "createTitleArea", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Composite;" );
		if ( titleArea != null ) //only patch if method is there
		{
			// Renaming keeps the original body callable as _createTitleArea and frees the old name
			// for the wrapper emitted below; the renamed method keeps its own access flags.
			titleArea.name = "_createTitleArea";

			// The wrapper first delegates to the original and keeps the returned composite in
			// local 2. It returns that same composite at the end, so callers see the original
			// result and the link is only an addition to the parent.
			MethodVisitor mv = classNode
					.visitMethod( Opcodes.ACC_PROTECTED,
							"createTitleArea",
							"(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Composite;",
							null,
							null );
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel( l0 );
			mv.visitLineNumber( 805, l0 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitVarInsn( Opcodes.ALOAD, 1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_createTitleArea",
					"(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Composite;",
					false );
			mv.visitVarInsn( Opcodes.ASTORE, 2 );
			Label l1 = new Label();
			mv.visitLabel( l1 );
			mv.visitLineNumber( 807, l1 );
			mv.visitFieldInsn( Opcodes.GETSTATIC,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLinkHandler",
					"Lorg/eclipse/swt/events/SelectionListener;" );
			Label l2 = new Label();
			// When no handler is set, this jump skips link creation entirely and goes to the
			// return at l2, which leaves _cmLink null for this dialog.
			mv.visitJumpInsn( Opcodes.IFNULL, l2 );
			Label l3 = new Label();
			mv.visitLabel( l3 );
			mv.visitLineNumber( 808, l3 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			// The link is created on the parent passed to createTitleArea, not on the composite
			// returned by the original, with style 0 (SWT.NONE). It is stored in _cmLink before
			// any further setup reads it back.
			mv.visitTypeInsn( Opcodes.NEW, "org/eclipse/swt/widgets/Link" );
			mv.visitInsn( Opcodes.DUP );
			mv.visitVarInsn( Opcodes.ALOAD, 1 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitMethodInsn( Opcodes.INVOKESPECIAL,
					"org/eclipse/swt/widgets/Link",
					"<init>",
					"(Lorg/eclipse/swt/widgets/Composite;I)V",
					false );
			mv.visitFieldInsn( Opcodes.PUTFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			Label l4 = new Label();
			mv.visitLabel( l4 );
			mv.visitLineNumber( 809, l4 );
			// Pushes the six GridData arguments: SWT.FILL (4) for horizontal and vertical
			// alignment, grab extra horizontal space true, grab extra vertical space false, span 2
			// columns and 1 row.
			mv.visitTypeInsn( Opcodes.NEW, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.DUP );
			mv.visitInsn( Opcodes.ICONST_4 );
			mv.visitInsn( Opcodes.ICONST_4 );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitInsn( Opcodes.ICONST_2 );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKESPECIAL,
					"org/eclipse/swt/layout/GridData",
					"<init>",
					"(IIZZII)V",
					false );
			mv.visitVarInsn( Opcodes.ASTORE, 3 );
			Label l5 = new Label();
			mv.visitLabel( l5 );
			mv.visitLineNumber( 810, l5 );
			mv.visitVarInsn( Opcodes.ALOAD, 3 );
			// exclude set to true makes a grid layout skip the link, so the hidden link takes no
			// space; showPage flips this flag together with visibility.
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitFieldInsn( Opcodes.PUTFIELD,
					"org/eclipse/swt/layout/GridData",
					"exclude",
					"Z" );
			Label l6 = new Label();
			mv.visitLabel( l6 );
			mv.visitLineNumber( 811, l6 );
			mv.visitVarInsn( Opcodes.ALOAD, 3 );
			// Indents the link 16 pixels inside its cell.
			mv.visitIntInsn( Opcodes.BIPUSH, 16 );
			mv.visitFieldInsn( Opcodes.PUTFIELD,
					"org/eclipse/swt/layout/GridData",
					"horizontalIndent",
					"I" );
			Label l7 = new Label();
			mv.visitLabel( l7 );
			mv.visitLineNumber( 812, l7 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			mv.visitVarInsn( Opcodes.ALOAD, 3 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Link",
					"setLayoutData",
					"(Ljava/lang/Object;)V",
					false );
			Label l8 = new Label();
			mv.visitLabel( l8 );
			mv.visitLineNumber( 813, l8 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			// The link starts hidden; in this weave only the new showPage makes it visible, when a
			// matching page is selected.
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Link",
					"setVisible",
					"(Z)V",
					false );
			Label l9 = new Label();
			mv.visitLabel( l9 );
			mv.visitLineNumber( 814, l9 );
			// Reads the dialog font from the JFace font registry and keeps its FontData array in
			// local 4. Only element 0 is used below.
			mv.visitMethodInsn( Opcodes.INVOKESTATIC,
					"org/eclipse/jface/resource/JFaceResources",
					"getFontRegistry",
					"()Lorg/eclipse/jface/resource/FontRegistry;",
					false );
			mv.visitLdcInsn( "org.eclipse.jface.dialogfont" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/jface/resource/FontRegistry",
					"get",
					"(Ljava/lang/String;)Lorg/eclipse/swt/graphics/Font;",
					false );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Font",
					"getFontData",
					"()[Lorg/eclipse/swt/graphics/FontData;",
					false );
			mv.visitVarInsn( Opcodes.ASTORE, 4 );
			Label l10 = new Label();
			mv.visitLabel( l10 );
			mv.visitLineNumber( 815, l10 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			// The font comes from a resource manager owned by the link, so it is freed when the
			// link is disposed.
			mv.visitTypeInsn( Opcodes.NEW, "org/eclipse/jface/resource/LocalResourceManager" );
			mv.visitInsn( Opcodes.DUP );
			mv.visitMethodInsn( Opcodes.INVOKESTATIC,
					"org/eclipse/jface/resource/JFaceResources",
					"getResources",
					"()Lorg/eclipse/jface/resource/ResourceManager;",
					false );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKESPECIAL,
					"org/eclipse/jface/resource/LocalResourceManager",
					"<init>",
					"(Lorg/eclipse/jface/resource/ResourceManager;Lorg/eclipse/swt/widgets/Control;)V",
					false );
			// fd[0] supplies both the font name here and the height below, so only the first
			// FontData entry shapes the link font.
			mv.visitVarInsn( Opcodes.ALOAD, 4 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitInsn( Opcodes.AALOAD );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/FontData",
					"getName",
					"()Ljava/lang/String;",
					false );
			mv.visitVarInsn( Opcodes.ALOAD, 4 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitInsn( Opcodes.AALOAD );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/FontData",
					"getHeight",
					"()I",
					false );
			// Subtracting 1 makes the link one point smaller than the dialog font; for example, a
			// 9-point dialog font gives an 8-point link. The following 0 is the style SWT.NORMAL.
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitMethodInsn( Opcodes.INVOKESTATIC,
					"org/eclipse/jface/resource/FontDescriptor",
					"createFrom",
					"(Ljava/lang/String;II)Lorg/eclipse/jface/resource/FontDescriptor;",
					false );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/jface/resource/LocalResourceManager",
					"createFont",
					"(Lorg/eclipse/jface/resource/FontDescriptor;)Lorg/eclipse/swt/graphics/Font;",
					false );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Link",
					"setFont",
					"(Lorg/eclipse/swt/graphics/Font;)V",
					false );
			Label l11 = new Label();
			mv.visitLabel( l11 );
			mv.visitLineNumber( 816, l11 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLink",
					"Lorg/eclipse/swt/widgets/Link;" );
			// The handler is read again here and attached once. Replacing the static field later
			// does not affect links that already exist.
			mv.visitFieldInsn( Opcodes.GETSTATIC,
					"org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog",
					"_cmLinkHandler",
					"Lorg/eclipse/swt/events/SelectionListener;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Link",
					"addSelectionListener",
					"(Lorg/eclipse/swt/events/SelectionListener;)V",
					false );
			// Both paths meet here: the null-handler jump and the fall-through after setup. The
			// frame appends only titleComposite to the initial locals (this, parent), because gd
			// and fd exist only on the fall-through path.
			mv.visitLabel( l2 );
			mv.visitLineNumber( 819, l2 );
			mv.visitFrame( Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/widgets/Composite" }, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 2 );
			mv.visitInsn( Opcodes.ARETURN );
			Label l12 = new Label();
			mv.visitLabel( l12 );
			// Local variable entries only feed debuggers. gd and fd end at l2 because they are not
			// defined on the path that skips link creation.
			mv.visitLocalVariable( "this",
					"Lorg/eclipse/ui/internal/dialogs/FilteredPreferenceDialog;",
					null,
					l0,
					l12,
					0 );
			mv.visitLocalVariable( "parent",
					"Lorg/eclipse/swt/widgets/Composite;",
					null,
					l0,
					l12,
					1 );
			mv.visitLocalVariable( "titleComposite",
					"Lorg/eclipse/swt/widgets/Composite;",
					null,
					l1,
					l12,
					2 );
			mv.visitLocalVariable( "gd",
					"Lorg/eclipse/swt/layout/GridData;",
					null,
					l5,
					l2,
					3 );
			mv.visitLocalVariable( "fd",
					"[Lorg/eclipse/swt/graphics/FontData;",
					null,
					l10,
					l2,
					4 );
			// Max stack 8 is reached at the GridData constructor: NEW, DUP and six arguments. Max
			// locals 5 covers this, parent, titleComposite, gd and fd.
			mv.visitMaxs( 8, 5 );
			mv.visitEnd();
		}

		// Same exact-signature rule as createTitleArea. Without this method no showPage wrapper is
		// emitted, and a link built by createTitleArea then stays hidden, since nothing else in
		// this weave makes it visible.
		final MethodNode showPage = findMethod( classNode, "showPage", "(Lorg/eclipse/jface/preference/IPreferenceNode;)Z" );
		if ( showPage != null ) //only patch if method is there
		{
			// The original showPage is kept as _showPage. It is used on every path.
			showPage.name = "_showPage";

			// The wrapper returns the boolean from _showPage, so its result for callers is
			// unchanged; all link changes happen before and after that call.
			final MethodVisitor mv = classNode.visitMethod(
					Opcodes.ACC_PROTECTED,
					"showPage",
					"(Lorg/eclipse/jface/preference/IPreferenceNode;)Z",
					null,
					null);
			mv.visitCode();
			final Label l0 = new Label();
			final Label l1 = new Label();
			final Label l2 = new Label();
			// Only the tree walk and the label matching, from l0 to l1, are guarded. Any Exception
			// there goes to l2 and then straight to _showPage, with the link left as
			// it was. That covers a content provider that is not a PreferenceContentProvider, and
			// a node with a null label, which leaves the list empty so get(-1) throws.
			mv.visitTryCatchBlock( l0, l1, l2, "java/lang/Exception");
			final Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(692, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;");
			final Label l4 = new Label();
			// A dialog without a link, because no handler was set when its title area was built,
			// goes straight to _showPage and returns its result, with no snapshot or tree walk.
			mv.visitJumpInsn(Opcodes.IFNONNULL, l4);
			final Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(693, l5);
			mv.visitVarInsn(Opcodes.ALOAD, 0 );
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_showPage", "(Lorg/eclipse/jface/preference/IPreferenceNode;)Z", false);
			mv.visitInsn(Opcodes.IRETURN);

			mv.visitLabel( l4 );
			mv.visitLineNumber( 696, l4 );
			// At l4 the locals are still only this and node, the method's initial frame, so F_SAME
			// fits.
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "isVisible", "()Z", false );
			// Snapshot of the link state before anything changes: visibility in local 2, text in
			// local 3 and data in local 4. These values are put back after _showPage if it returns
			// false.
			mv.visitVarInsn( Opcodes.ISTORE, 2 );
			final Label l6 = new Label();
			mv.visitLabel( l6 );
			mv.visitLineNumber( 697, l6 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getText", "()Ljava/lang/String;", false );
			mv.visitVarInsn( Opcodes.ASTORE, 3 );
			final Label l7 = new Label();
			mv.visitLabel( l7 );
			mv.visitLineNumber( 698, l7 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getData", "()Ljava/lang/Object;", false );
			// setData in this wrapper only ever stores String keys, so the cast matches what it
			// writes. Before the first match the data is null, which the cast accepts.
			mv.visitTypeInsn( Opcodes.CHECKCAST, "java/lang/String" );
			mv.visitVarInsn( Opcodes.ASTORE, 4 );
			mv.visitLabel( l0 );
			mv.visitLineNumber( 700, l0 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "getTreeViewer", "()Lorg/eclipse/jface/viewers/TreeViewer;", false );
			Label l8 = new Label();
			mv.visitLabel( l8 );
			mv.visitLineNumber( 701, l8 );
			// The tree viewer's content provider knows each node's parent. It is cast to
			// PreferenceContentProvider so that getParent can be called on it.
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/viewers/TreeViewer", "getContentProvider", "()Lorg/eclipse/jface/viewers/IContentProvider;", false );
			Label l9 = new Label();
			mv.visitLabel( l9 );
			mv.visitLineNumber( 700, l9 );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/PreferenceContentProvider" );
			mv.visitVarInsn( Opcodes.ASTORE, 5 );
			Label l10 = new Label();
			mv.visitLabel( l10 );
			mv.visitLineNumber( 702, l10 );
			// The initial capacity of 3 only sizes the list; deeper selections grow it.
			mv.visitTypeInsn( Opcodes.NEW, "java/util/ArrayList" );
			mv.visitInsn( Opcodes.DUP );
			mv.visitInsn( Opcodes.ICONST_3 );
			mv.visitMethodInsn( Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "(I)V", false );
			mv.visitVarInsn( Opcodes.ASTORE, 6 );
			Label l11 = new Label();
			mv.visitLabel( l11 );
			mv.visitLineNumber( 703, l11 );
			mv.visitVarInsn( Opcodes.ALOAD, 1 );
			// Local 7 starts at the selected node itself. So when the list is not empty,
			// parents.get(0) is the node being shown and the last element is the highest labeled
			// ancestor.
			mv.visitVarInsn( Opcodes.ASTORE, 7 );
			Label l12 = new Label();
			mv.visitLabel( l12 );
			mv.visitLineNumber( 704, l12 );
			Label l13 = new Label();
			// This is a while loop with its test at the bottom. The jump goes first to the test at
			// l13, and the body at l14 runs only while the current node is non-null and has a
			// non-null label.
			mv.visitJumpInsn( Opcodes.GOTO, l13 );
			Label l14 = new Label();
			mv.visitLabel( l14 );
			mv.visitLineNumber( 705, l14 );
			// Full frame for the loop body: the eight locals this, node, wasVisible, wasText,
			// wasData, contentProvider, parents and parent, with an empty stack.
			mv.visitFrame( Opcodes.F_FULL, 8, new Object[] { "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "org/eclipse/jface/preference/IPreferenceNode", Opcodes.INTEGER, "java/lang/String", "java/lang/String", "org/eclipse/jface/preference/PreferenceContentProvider", "java/util/List", "org/eclipse/jface/preference/IPreferenceNode" }, 0, new Object[] {} );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 7 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "add", "(Ljava/lang/Object;)Z", true );
			mv.visitInsn( Opcodes.POP );
			Label l15 = new Label();
			mv.visitLabel( l15 );
			mv.visitLineNumber( 706, l15 );
			mv.visitVarInsn( Opcodes.ALOAD, 5 );
			mv.visitVarInsn( Opcodes.ALOAD, 7 );
			// Moves one level up through the content provider. The loop ends when this yields null
			// or a node whose label is null.
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/preference/PreferenceContentProvider", "getParent", "(Ljava/lang/Object;)Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitVarInsn( Opcodes.ASTORE, 7 );
			mv.visitLabel( l13 );
			mv.visitLineNumber( 704, l13 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 7 );
			final Label l16 = new Label();
			mv.visitJumpInsn( Opcodes.IFNULL, l16 );
			mv.visitVarInsn( Opcodes.ALOAD, 7 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitJumpInsn( Opcodes.IFNONNULL, l14 );
			mv.visitLabel( l16 );
			mv.visitLineNumber( 708, l16 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			// clear starts true, and each branch that sets up the link resets it to false; if no
			// rule matches, it stays true and the link is hidden at l25. Example: selecting Editor
			// under CSS Files under Web fills parents as [Editor, CSS Files, Web], size 3.
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			Label l17 = new Label();
			mv.visitLabel( l17 );
			mv.visitLineNumber( 709, l17 );
			// First rule: the last element, the top-most labeled ancestor, is compared against
			// JavaScript. The literal is the receiver of equals, so the call itself never runs on
			// a null label.
			mv.visitLdcInsn( "JavaScript" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			final Label l18 = new Label();
			mv.visitJumpInsn( Opcodes.IFEQ, l18 );
			Label l19 = new Label();
			mv.visitLabel( l19 );
			mv.visitLineNumber( 710, l19 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			// Each matched rule does the same four steps: set the link text, store a short String
			// key as data, clear the GridData exclude flag and make the link visible. It then sets
			// clear to false and jumps to l25, so later rules are not tried.
			mv.visitLdcInsn( "Using CodeMix? <a>Configuring JavaScript Coding is Different</a>" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			Label l20 = new Label();
			mv.visitLabel( l20 );
			mv.visitLineNumber( 711, l20 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "javascript" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			Label l21 = new Label();
			mv.visitLabel( l21 );
			mv.visitLineNumber( 712, l21 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			Label l22 = new Label();
			mv.visitLabel( l22 );
			mv.visitLineNumber( 713, l22 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			Label l23 = new Label();
			mv.visitLabel( l23 );
			mv.visitLineNumber( 714, l23 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			Label l24 = new Label();
			mv.visitLabel( l24 );
			mv.visitLineNumber( 715, l24 );
			Label l25 = new Label();
			mv.visitJumpInsn( Opcodes.GOTO, l25 );
			mv.visitLabel( l18 );
			// This frame appends clear (local 8) to the loop frame, because every path reaching
			// l18 has already set it.
			mv.visitFrame( Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null );
			// Second rule: the top-most ancestor is labeled JSON. It is tried only after
			// JavaScript fails, so a JSON page nested under JavaScript still gets the JavaScript
			// link.
			mv.visitLdcInsn( "JSON" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			final Label l26 = new Label();
			mv.visitJumpInsn( Opcodes.IFEQ, l26 );
			final Label l27 = new Label();
			mv.visitLabel( l27 );
			mv.visitLineNumber( 716, l27 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "Using CodeMix? <a>Configuring JSON Editing is Different</a>" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			final Label l28 = new Label();
			mv.visitLabel( l28 );
			mv.visitLineNumber( 717, l28 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "json" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			final Label l29 = new Label();
			mv.visitLabel( l29 );
			mv.visitLineNumber( 718, l29 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			final Label l30 = new Label();
			mv.visitLabel( l30 );
			mv.visitLineNumber( 719, l30 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			final Label l31 = new Label();
			mv.visitLabel( l31 );
			mv.visitLineNumber( 720, l31 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			final Label l32 = new Label();
			mv.visitLabel( l32 );
			mv.visitLineNumber( 721, l32 );
			mv.visitJumpInsn( Opcodes.GOTO, l25 );

			mv.visitLabel( l26 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			// Third rule looks at index 0, the selected node's own label, not an ancestor. A page
			// labeled Text Editors at any depth matches unless one of the two ancestor rules
			// already did.
			mv.visitLdcInsn( "Text Editors" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			final Label l33 = new Label();
			mv.visitJumpInsn( Opcodes.IFEQ, l33 );
			final Label l34 = new Label();
			mv.visitLabel( l34 );
			mv.visitLineNumber( 722, l34 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "Using CodeMix? <a>Configuring Text Editors is Different</a>" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			final Label l35 = new Label();
			mv.visitLabel( l35 );
			mv.visitLineNumber( 723, l35 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "editors" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			final Label l36 = new Label();
			mv.visitLabel( l36 );
			mv.visitLineNumber( 724, l36 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			final Label l37 = new Label();
			mv.visitLabel( l37 );
			mv.visitLineNumber( 725, l37 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			final Label l38 = new Label();
			mv.visitLabel( l38 );
			mv.visitLineNumber( 726, l38 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			final Label l39 = new Label();
			mv.visitLabel( l39 );
			mv.visitLineNumber( 727, l39 );
			mv.visitJumpInsn( Opcodes.GOTO, l25 );

			mv.visitLabel( l33 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_2 );
			// Guard for the Web rules, which read index size-2. With only one element, for example
			// when Web itself is selected, that index would be -1, so these rules are skipped and
			// clear stays true.
			mv.visitJumpInsn( Opcodes.IF_ICMPLT, l25 );
			mv.visitLdcInsn( "Web" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			mv.visitJumpInsn( Opcodes.IFEQ, l25 );
			final Label l40 = new Label();
			mv.visitLabel( l40 );
			mv.visitLineNumber( 728, l40 );
			// Under a top-most Web ancestor, the element just below it decides. For example,
			// parents [Editor, CSS Files, Web] gives get(1) = CSS Files, and selecting CSS Files
			// itself gives [CSS Files, Web] with get(0) = CSS Files.
			mv.visitLdcInsn( "CSS Files" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_2 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			final Label l41 = new Label();
			mv.visitJumpInsn( Opcodes.IFEQ, l41 );
			final Label l42 = new Label();
			mv.visitLabel( l42 );
			mv.visitLineNumber( 729, l42 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "Using CodeMix? <a>Configuring CSS Editing is Different</a>" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			final Label l43 = new Label();
			mv.visitLabel( l43 );
			mv.visitLineNumber( 730, l43 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "css" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			final Label l44 = new Label();
			mv.visitLabel( l44 );
			mv.visitLineNumber( 731, l44 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			final Label l45 = new Label();
			mv.visitLabel( l45 );
			mv.visitLineNumber( 732, l45 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			final Label l46 = new Label();
			mv.visitLabel( l46 );
			mv.visitLineNumber( 733, l46 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			final Label l47 = new Label();
			mv.visitLabel( l47 );
			mv.visitLineNumber( 734, l47 );
			mv.visitJumpInsn( Opcodes.GOTO, l25 );

			mv.visitLabel( l41 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			// HTML Files is the last rule. If it also fails, control reaches l25 with clear still
			// true.
			mv.visitLdcInsn( "HTML Files" );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitVarInsn( Opcodes.ALOAD, 6 );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true );
			mv.visitInsn( Opcodes.ICONST_2 );
			mv.visitInsn( Opcodes.ISUB );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/jface/preference/IPreferenceNode" );
			mv.visitMethodInsn( Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceNode", "getLabelText", "()Ljava/lang/String;", true );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false );
			mv.visitJumpInsn( Opcodes.IFEQ, l25 );
			final Label l48 = new Label();
			mv.visitLabel( l48 );
			mv.visitLineNumber( 735, l48 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "Using CodeMix? <a>Configuring HTML Editing is Different</a>" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			final Label l49 = new Label();
			mv.visitLabel( l49 );
			mv.visitLineNumber( 736, l49 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitLdcInsn( "html" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			final Label l50 = new Label();
			mv.visitLabel( l50 );
			mv.visitLineNumber( 737, l50 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			final Label l51 = new Label();
			mv.visitLabel( l51 );
			mv.visitLineNumber( 738, l51 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			final Label l52 = new Label();
			mv.visitLabel( l52 );
			mv.visitLineNumber( 739, l52 );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitVarInsn( Opcodes.ISTORE, 8 );
			mv.visitLabel( l25 );
			mv.visitLineNumber( 742, l25 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			// When nothing matched, the link is excluded from layout and hidden, so moving from a
			// matching page to any other page removes it.
			mv.visitVarInsn( Opcodes.ILOAD, 8 );
			final Label l53 = new Label();
			mv.visitJumpInsn( Opcodes.IFEQ, l53 );
			Label l54 = new Label();
			mv.visitLabel( l54 );
			mv.visitLineNumber( 743, l54 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			Label l55 = new Label();
			mv.visitLabel( l55 );
			mv.visitLineNumber( 744, l55 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitInsn( Opcodes.ICONST_0 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );

			mv.visitLabel( l1 );
			mv.visitLineNumber( 746, l1 );
			// On the normal path the handler block is jumped over; both this jump and the catch
			// path end at the same _showPage call.
			mv.visitJumpInsn( Opcodes.GOTO, l53 );

			mv.visitLabel( l2 );
			// The handler frame lists only the five locals set before the try region starts, since
			// later ones may be unset when an exception arrives. The exception is the single stack
			// item.
			mv.visitFrame( Opcodes.F_FULL, 5, new Object[] { "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "org/eclipse/jface/preference/IPreferenceNode", Opcodes.INTEGER, "java/lang/String", "java/lang/String" }, 1, new Object[] { "java/lang/Exception" } );
			// The exception is stored only to clear the stack and is not read again.
			mv.visitVarInsn( Opcodes.ASTORE, 5 );

			mv.visitLabel( l53 );
			mv.visitLineNumber( 749, l53 );
			// F_SAME here means the frame of l2 without its stack, so only locals 0 to 4 are live.
			// That lets slot 5 be reused for the int result of _showPage.
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitVarInsn( Opcodes.ALOAD, 1 );
			// This calls the renamed _showPage, so the original showPage body runs whether or not
			// the link exists.
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_showPage", "(Lorg/eclipse/jface/preference/IPreferenceNode;)Z", false );
			mv.visitVarInsn( Opcodes.ISTORE, 5 );
			Label l56 = new Label();
			mv.visitLabel( l56 );
			mv.visitLineNumber( 750, l56 );
			mv.visitVarInsn( Opcodes.ILOAD, 5 );
			final Label l57 = new Label();
			// A true result keeps whatever the rules set. A false result falls through to put back
			// the text, data, exclude flag and visibility saved before the walk.
			mv.visitJumpInsn( Opcodes.IFNE, l57 );
			final Label l58 = new Label();
			mv.visitLabel( l58 );
			mv.visitLineNumber( 751, l58 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			// Text and data come back from locals 3 and 4, the values read before the walk.
			mv.visitVarInsn( Opcodes.ALOAD, 3 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false );
			final Label l59 = new Label();
			mv.visitLabel( l59 );
			mv.visitLineNumber( 752, l59 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitVarInsn( Opcodes.ALOAD, 4 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setData", "(Ljava/lang/Object;)V", false );
			final Label l60 = new Label();
			mv.visitLabel( l60 );
			mv.visitLineNumber( 753, l60 );
			mv.visitVarInsn( Opcodes.ILOAD, 2 );
			final Label l61 = new Label();
			// The GridData exclude flag is set back to match the visibility from before the call,
			// so a hidden link takes no space and a visible one gets its space back.
			mv.visitInsn( Opcodes.POP );
			final Label l62 = new Label();
			mv.visitLabel( l62 );
			mv.visitLineNumber( 754, l62 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false );
			mv.visitTypeInsn( Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData" );
			mv.visitVarInsn( Opcodes.ILOAD, 2 );
			final Label l63 = new Label();
			// Computes exclude = !wasVisible with a branch: wasVisible true pushes 0 and false
			// pushes 1. The two frames describe the GridData receiver without and then with that
			// int on the stack.
			mv.visitJumpInsn( Opcodes.IFEQ, l63 );
			mv.visitInsn( Opcodes.ICONST_0 );
			final Label l64 = new Label();
			mv.visitJumpInsn( Opcodes.GOTO, l64 );
			mv.visitLabel( l63 );
			mv.visitFrame( Opcodes.F_FULL, 6, new Object[] { "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "org/eclipse/jface/preference/IPreferenceNode", Opcodes.INTEGER, "java/lang/String", "java/lang/String", Opcodes.INTEGER }, 1, new Object[] { "org/eclipse/swt/layout/GridData" } );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitLabel( l64 );
			mv.visitFrame( Opcodes.F_FULL, 6, new Object[] { "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "org/eclipse/jface/preference/IPreferenceNode", Opcodes.INTEGER, "java/lang/String", "java/lang/String", Opcodes.INTEGER }, 2, new Object[] { "org/eclipse/swt/layout/GridData", Opcodes.INTEGER } );
			mv.visitFieldInsn( Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z" );
			mv.visitLabel( l61 );
			mv.visitLineNumber( 755, l61 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitVarInsn( Opcodes.ILOAD, 2 );
			// Visibility is put back after the exclude flag, so a link that was hidden before is
			// again both hidden and excluded.
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false );
			mv.visitLabel( l57 );
			mv.visitLineNumber( 757, l57 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ILOAD, 2 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "isVisible", "()Z", false );
			final Label l65 = new Label();
			// Runs on both the success path and the restore path. The layout is redone only when
			// the link's visibility now differs from the saved value, for example when wasVisible
			// is false and a JSON match made the link visible.
			mv.visitJumpInsn( Opcodes.IF_ICMPEQ, l65 );
			final Label l66 = new Label();
			mv.visitLabel( l66 );
			mv.visitLineNumber( 758, l66 );
			mv.visitVarInsn( Opcodes.ALOAD, 0 );
			mv.visitFieldInsn( Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "_cmLink", "Lorg/eclipse/swt/widgets/Link;" );
			// Three getParent calls climb from the link to the composite three levels up.
			// layout(true, true) marks that tree as changed and lays out all descendants, so space
			// is given to or taken from the link.
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getParent", "()Lorg/eclipse/swt/widgets/Composite;", false );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getParent", "()Lorg/eclipse/swt/widgets/Composite;", false );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getParent", "()Lorg/eclipse/swt/widgets/Composite;", false );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitInsn( Opcodes.ICONST_1 );
			mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "layout", "(ZZ)V", false );
			mv.visitLabel( l65 );
			mv.visitLineNumber( 759, l65 );
			mv.visitFrame( Opcodes.F_SAME, 0, null, 0, null );
			mv.visitVarInsn( Opcodes.ILOAD, 5 );
			// Returns the saved _showPage result unchanged.
			mv.visitInsn( Opcodes.IRETURN );
			final Label l67 = new Label();
			mv.visitLabel( l67 );
			// In this debug-only table slot 5 appears twice, as contentProvider up to l1 and as
			// success from l56, matching its two uses.
			mv.visitLocalVariable( "this",
					"Lorg/eclipse/ui/internal/dialogs/FilteredPreferenceDialog;",
					null,
					l3,
					l67,
					0 );
			mv.visitLocalVariable( "node",
					"Lorg/eclipse/jface/preference/IPreferenceNode;",
					null,
					l3,
					l67,
					1 );
			mv.visitLocalVariable( "wasVisible",
					"Z",
					null,
					l6,
					l67,
					2 );
			mv.visitLocalVariable( "wasText",
					"Ljava/lang/String;",
					null,
					l7,
					l67,
					3 );
			mv.visitLocalVariable( "wasData",
					"Ljava/lang/String;",
					null,
					l0,
					l67,
					4 );
			mv.visitLocalVariable( "contentProvider",
					"Lorg/eclipse/jface/preference/PreferenceContentProvider;",
					null,
					l10,
					l1,
					5 );
			mv.visitLocalVariable( "parents",
					"Ljava/util/List;",
					"Ljava/util/List<Lorg/eclipse/jface/preference/IPreferenceNode;>;",
					l11,
					l1,
					6 );
			mv.visitLocalVariable( "parent",
					"Lorg/eclipse/jface/preference/IPreferenceNode;",
					null,
					l12,
					l1,
					7 );
			mv.visitLocalVariable( "clear",
					"Z",
					null,
					l17,
					l1,
					8 );
			mv.visitLocalVariable( "success",
					"Z",
					null,
					l56,
					l67,
					5 );
			// Max stack 4 comes from a label test such as the first one: the literal, parents,
			// parents, then size() and ICONST_1 before ISUB. Max locals 9 covers slots 0 to 8, the
			// last being clear.
			mv.visitMaxs( 4, 9 );
			mv.visitEnd();
		}

		//asks the CodeMix validation settings service, via reflection, whether a validator may run
		final MethodVisitor mv = classNode.visitMethod(
				Opcodes.ACC_PRIVATE,
				"isValidatorAllowedByCodeMix",
				"(Lorg/eclipse/core/resources/IResource;Ljava/lang/String;Ljava/lang/String;)Z",
				null, null);
		// Unlike the two wrappers, this helper is emitted on every weave that passes the _cmLink
		// check, whether or not createTitleArea or showPage were found. It takes a resource, a
		// validator id and a validator class name in slots 1 to 3.
		mv.visitCode();
		final Label l0 = new Label();
		final Label l1 = new Label();
		final Label l2 = new Label();
		// The try region runs from l0 through booleanValue. Any Exception while loading the class,
		// finding the method, invoking it or unboxing the result goes to l2, which answers true.
		mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
		final Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(741, l3);
		mv.visitLdcInsn("com.privavik.eclipse.code.core");
		// The core bundle is looked up by symbolic name. If it is not installed, getBundle returns
		// null and the method answers true without any reflection; getBundle itself lies outside
		// the try region.
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
		mv.visitVarInsn(Opcodes.ASTORE, 4);
		final Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(742, l4);
		mv.visitVarInsn(Opcodes.ALOAD, 4);
		mv.visitJumpInsn(Opcodes.IFNONNULL, l0);
		final Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(743, l5);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(l0);
		mv.visitLineNumber(745, l0);
		mv.visitVarInsn(Opcodes.ALOAD, 4);
		mv.visitLdcInsn("com.privavik.eclipse.code.core.languages.ValidationSettingsService");
		// Loading through the bundle resolves the class with that bundle's class loader rather
		// than the dialog's.
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
		mv.visitVarInsn(Opcodes.ASTORE, 5);
		final Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(746, l6);
		mv.visitVarInsn(Opcodes.ALOAD, 5);
		mv.visitLdcInsn("allowWebToolsValidator");
		// Builds the parameter-type array (IResource, String, String), so getDeclaredMethod finds
		// only the three-argument method with exactly that signature.
		mv.visitInsn(Opcodes.ICONST_3);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitLdcInsn(Type.getType("Lorg/eclipse/core/resources/IResource;"));
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitLdcInsn(Type.getType("Ljava/lang/String;"));
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_2);
		mv.visitLdcInsn(Type.getType("Ljava/lang/String;"));
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
		mv.visitVarInsn(Opcodes.ASTORE, 6);
		final Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(747, l7);
		mv.visitVarInsn(Opcodes.ALOAD, 6);
		// The null receiver means the target is invoked as a static method. The three parameters
		// are passed through unchanged in an Object array.
		mv.visitInsn(Opcodes.ACONST_NULL);
		mv.visitInsn(Opcodes.ICONST_3);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitVarInsn(Opcodes.ALOAD, 2);
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_2);
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
		// The result is cast to Boolean. A null result passes the cast but throws in booleanValue,
		// and the handler turns that exception into true.
		mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Boolean");
		mv.visitVarInsn(Opcodes.ASTORE, 7);
		final Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(748, l8);
		mv.visitVarInsn(Opcodes.ALOAD, 7);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z", false);
		mv.visitLabel(l1);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(l2);
		mv.visitLineNumber(749, l2);
		// Failures inside the try region answer true, the same answer as a missing bundle.
		mv.visitVarInsn(Opcodes.ASTORE, 5);
		final Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(752, l9);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IRETURN);
		final Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/validation/internal/ValManager;", null, l3, l10, 0);
		mv.visitLocalVariable("resource", "Lorg/eclipse/core/resources/IResource;", null, l3, l10, 1);
		mv.visitLocalVariable("validatorId", "Ljava/lang/String;", null, l3, l10, 2);
		mv.visitLocalVariable("validatorClass", "Ljava/lang/String;", null, l3, l10, 3);
		mv.visitLocalVariable("bundle", "Lorg/osgi/framework/Bundle;", null, l4, l10, 4);
		mv.visitLocalVariable("clazz", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l6, l2, 5);
		mv.visitLocalVariable("method", "Ljava/lang/reflect/Method;", null, l7, l2, 6);
		mv.visitLocalVariable("result", "Ljava/lang/Boolean;", null, l8, l2, 7);
		// Max stack 6 is reached while filling an argument array, for example method, null, array,
		// array copy, index and value. Max locals 8 covers this, the three parameters, bundle,
		// clazz, method and result.
		mv.visitMaxs(6, 8);
		mv.visitEnd();
	}
	
	@Override
	protected String getCommonSuperClass( String type1, String type2 )
	{
		// For these validation and preference types, and any pairing that includes one of them,
		// the answer is fixed as java/lang/Object, so super.getCommonSuperClass is never called
		// with them.
		if ( "org/eclipse/wst/validation/internal/ValidationConfiguration".equals( type1 )
				|| "org/eclipse/wst/validation/internal/ValidationConfiguration".equals( type2 )
				|| "org/eclipse/wst/validation/internal/ProjectConfiguration".equals( type1 )
				|| "org/eclipse/wst/validation/internal/ProjectConfiguration".equals( type2 )
				|| "org/eclipse/wst/validation/Validator".equals( type1 )
				|| "org/eclipse/wst/validation/Validator".equals( type2 )
				|| "org/osgi/service/prefs/BackingStoreException".equals( type1 )
				|| "org/osgi/service/prefs/BackingStoreException".equals( type2 ) )
			return "java/lang/Object";
		
		// Pairs that involve none of the listed types keep the default answer.
		return super.getCommonSuperClass(type1, type2);
	}
}
