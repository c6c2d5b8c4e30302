/*
 * Rewrites a class with ASM so that its news polling-results handler builds one notification per
 * new item of each enabled matching feed, may add one extra item chosen by another bundle, and
 * then shows at most four. weave returns early when the helper method injectPrivavikFeed already
 * exists. Otherwise it drops the existing handlePollingResults and emits a replacement with the
 * same descriptor and injection annotations, then emits the private helper that the replacement
 * calls. The replacement collects the notifications under one shared token, calls the helper only
 * when the list is non-empty, and then hands the four least notifications to the notification
 * service. removeMethod deletes a method node by name and descriptor.
 */
package com.privavik.eclipse.news.weaving;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Every generated instruction names NotificationBridge as the owner of the fields preferences,
 * commandService and handlerService and of the helper, so the output fits only when the woven
 * class is that class.
 */
public class NotificationInjectWeaver extends AbstractWeaverExtension {
	/**
	 * Edits wovenClass in place by removing one method and appending two through visitMethod,
	 * which on a ClassNode adds MethodNode entries to its methods list. Frames, local slots,
	 * maxima and local variable entries are all written by hand, so any change to the instructions
	 * must keep these consistent with them.
	 */
	@Override
	protected void weave(ClassNode wovenClass) {
		// check whether the code has already been woven
		MethodNode temp = findMethod(wovenClass, "injectPrivavikFeed",
				"(Ljava/util/List;Ljava/lang/Object;)V");
		// A class that already has injectPrivavikFeed has been woven before, so it is left alone.
		// Weaving it again would remove the woven handlePollingResults and add a second
		// injectPrivavikFeed with the same descriptor.
		if (temp != null) {
			return;
		}
		
		// remove existing method
		removeMethod(wovenClass, "handlePollingResults",
				"(Ljava/util/Collection;)V");

		// add new method
		MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC,
				"handlePollingResults",
				"(Ljava/util/Collection;)V",
				"(Ljava/util/Collection<Lorg/eclipse/recommenders/news/api/poll/PollingResult;>;)V",
				null);
		// @Inject and @Optional are written as runtime-visible annotations (true), so Eclipse
		// dependency injection can see them on the loaded class. Each visitor is ended before the
		// next annotation is started.
		AnnotationVisitor a = mv.visitAnnotation("Ljavax/inject/Inject;", true);
		a.visitEnd();
		a = mv.visitAnnotation(
				"Lorg/eclipse/e4/core/di/annotations/Optional;", true);
		a.visitEnd();
		{
			// Parameter 0 gets @EventTopic with the polling-results topic, so the method is called
			// with the event data as pollingResults when such an event is delivered.
			a = mv.visitParameterAnnotation(0,
					"Lorg/eclipse/e4/core/di/extensions/EventTopic;", true);
			a.visit("value", "org_eclipse_recommenders_news/pollingResults");
			a.visitEnd();
		}
		// Slots used below: 0 this, 1 pollingResults, 2 notifications, 3 feedDescriptors, 4 token,
		// 5 pollingResult, 6 its iterator, 7 feedDescriptor, 8 its iterator, 9 newNewsItem, 10 its
		// iterator.
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(67, l0);
		// notifications = new ArrayList(). NEW followed by DUP leaves one reference for the
		// constructor call and one to store.
		mv.visitTypeInsn(NEW, "java/util/ArrayList");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "java/util/ArrayList",
				"<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 2);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(69, l1);
		mv.visitVarInsn(ALOAD, 0);
		// The descriptor list is read once per call from the preferences field and reused by the
		// inner loop for every polling result.
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"preferences",
				"Lorg/eclipse/recommenders/internal/news/rcp/NewsRcpPreferences;");
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/NewsRcpPreferences",
				"getFeedDescriptors", "()Ljava/util/List;", false);
		mv.visitVarInsn(ASTORE, 3);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(70, l2);
		// token is a fresh Object shared by every notification built in this call and passed on to
		// the helper, so all notifications from one polling event carry the same token.
		mv.visitTypeInsn(NEW, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object",
				"<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 4);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(72, l3);
		// Each loop is laid out as a jump to its hasNext test, followed by the body. For the outer
		// loop the test is at l4 and the body at l5.
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Collection",
				"iterator", "()Ljava/util/Iterator;", true);
		mv.visitVarInsn(ASTORE, 6);
		Label l4 = new Label();
		mv.visitJumpInsn(GOTO, l4);
		Label l5 = new Label();
		mv.visitLabel(l5);
		// The loop body frame lists all seven slots. Slot 5 is TOP because pollingResult is only
		// stored after next() returns. A missing or mistyped entry here makes the verifier reject
		// the class.
		mv.visitFrame(
				Opcodes.F_FULL,
				7,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object",
						Opcodes.TOP, "java/util/Iterator" }, 0,
				new Object[] {});
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"next", "()Ljava/lang/Object;", true);
		mv.visitTypeInsn(
				CHECKCAST,
				"org/eclipse/recommenders/news/api/poll/PollingResult");
		mv.visitVarInsn(ASTORE, 5);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(73, l6);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"iterator", "()Ljava/util/Iterator;", true);
		mv.visitVarInsn(ASTORE, 8);
		Label l7 = new Label();
		mv.visitJumpInsn(GOTO, l7);
		Label l8 = new Label();
		mv.visitLabel(l8);
		// Slot 7 is TOP for the same reason: feedDescriptor is stored only after next().
		mv.visitFrame(
				Opcodes.F_FULL,
				9,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object",
						"org/eclipse/recommenders/news/api/poll/PollingResult",
						"java/util/Iterator", Opcodes.TOP,
						"java/util/Iterator" }, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"next", "()Ljava/lang/Object;", true);
		mv.visitTypeInsn(CHECKCAST,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor");
		mv.visitVarInsn(ASTORE, 7);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(74, l9);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
				"isEnabled", "()Z", false);
		// A disabled descriptor jumps to l7 and the next descriptor is tried.
		mv.visitJumpInsn(IFEQ, l7);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/news/api/poll/PollingResult",
				"getFeedUri", "()Ljava/net/URI;", false);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
				"getUri", "()Ljava/net/URI;", false);
		// The result's feed URI must equal the descriptor's URI. A mismatch also jumps to l7.
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URI", "equals",
				"(Ljava/lang/Object;)Z", false);
		mv.visitJumpInsn(IFEQ, l7);
		Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLineNumber(75, l10);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/news/api/poll/PollingResult",
				"getNewNewsItems", "()Ljava/util/List;", false);
		// For the first enabled descriptor with a matching URI, every new item of this result
		// becomes one notification.
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"iterator", "()Ljava/util/Iterator;", true);
		mv.visitVarInsn(ASTORE, 10);
		Label l11 = new Label();
		mv.visitJumpInsn(GOTO, l11);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitFrame(
				Opcodes.F_FULL,
				11,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object",
						"org/eclipse/recommenders/news/api/poll/PollingResult",
						"java/util/Iterator",
						"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
						"java/util/Iterator", Opcodes.TOP,
						"java/util/Iterator" }, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"next", "()Ljava/lang/Object;", true);
		mv.visitTypeInsn(CHECKCAST,
				"org/eclipse/recommenders/news/api/NewsItem");
		mv.visitVarInsn(ASTORE, 9);
		Label l13 = new Label();
		mv.visitLabel(l13);
		mv.visitLineNumber(76, l13);
		// Stack just before the constructor call: notifications, the new object twice, item,
		// descriptor, token, commandService and handlerService. That is eight entries, which is
		// the 8 given to visitMaxs.
		mv.visitVarInsn(ALOAD, 2);
		mv.visitTypeInsn(
				NEW,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"commandService", "Lorg/eclipse/e4/core/commands/ECommandService;");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"handlerService", "Lorg/eclipse/e4/core/commands/EHandlerService;");
		mv.visitMethodInsn(
				INVOKESPECIAL,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification",
				"<init>",
				"(Lorg/eclipse/recommenders/news/api/NewsItem;Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;Ljava/lang/Object;Lorg/eclipse/e4/core/commands/ECommandService;Lorg/eclipse/e4/core/commands/EHandlerService;)V",
				false);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"add", "(Ljava/lang/Object;)Z", true);
		// POP discards the boolean from List.add, so the stack is empty at the loop test.
		mv.visitInsn(POP);
		mv.visitLabel(l11);
		mv.visitLineNumber(75, l11);
		// F_SAME reuses the locals of the frame at l12. This is valid because l11 is reached both
		// on entry, with slot 9 still TOP, and after each body.
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"hasNext", "()Z", true);
		mv.visitJumpInsn(IFNE, l12);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(78, l14);
		// After the items of a matching descriptor are added, control jumps straight to the outer
		// test at l4 and the remaining descriptors are skipped. For example, a result whose URI
		// matches two enabled descriptors yields its items only once, tied to the first
		// descriptor.
		mv.visitJumpInsn(GOTO, l4);
		mv.visitLabel(l7);
		mv.visitLineNumber(73, l7);
		mv.visitFrame(
				Opcodes.F_FULL,
				9,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object",
						"org/eclipse/recommenders/news/api/poll/PollingResult",
						"java/util/Iterator", Opcodes.TOP,
						"java/util/Iterator" }, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"hasNext", "()Z", true);
		mv.visitJumpInsn(IFNE, l8);
		// l4 is reached on loop entry and after a result is finished, so slot 5 is TOP in its
		// frame.
		mv.visitLabel(l4);
		mv.visitLineNumber(72, l4);
		mv.visitFrame(
				Opcodes.F_FULL,
				7,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object",
						Opcodes.TOP, "java/util/Iterator" }, 0,
				new Object[] {});
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"hasNext", "()Z", true);
		mv.visitJumpInsn(IFNE, l5);
		Label l15 = new Label();
		mv.visitLabel(l15);
		mv.visitLineNumber(83, l15);
		// IFLE skips the helper when nothing was built, so the helper only ever sees a non-empty
		// list.
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "size",
				"()I", true);
		Label l16 = new Label();
		mv.visitJumpInsn(IFLE, l16);
		Label l17 = new Label();
		mv.visitLabel(l17);
		mv.visitLineNumber(84, l17);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 4);
		// INVOKESPECIAL is used because injectPrivavikFeed is private.
		mv.visitMethodInsn(
				INVOKESPECIAL,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"injectPrivavikFeed",
				"(Ljava/util/List;Ljava/lang/Object;)V", false);
		mv.visitLabel(l16);
		mv.visitLineNumber(87, l16);
		// At l16 only slots 0 to 4 are live. Both the fall-through after the helper and the IFLE
		// jump arrive with this layout.
		mv.visitFrame(
				Opcodes.F_FULL,
				5,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/Collection", "java/util/List",
						"java/util/List", "java/lang/Object" }, 0,
				new Object[] {});
		// The service is fetched first so that it lies below the list argument on the stack for
		// the interface call to notify.
		mv.visitMethodInsn(
				INVOKESTATIC,
				"org/eclipse/mylyn/commons/notifications/ui/NotificationsUi",
				"getService",
				"()Lorg/eclipse/mylyn/commons/notifications/core/INotificationService;", false);
		// Ordering.natural().leastOf(notifications, 4) returns up to four elements in ascending
		// natural order. Six notifications yield the four least, two yield both, and an empty list
		// yields an empty list, which is still passed to notify.
		mv.visitMethodInsn(INVOKESTATIC,
				"com/google/common/collect/Ordering", "natural",
				"()Lcom/google/common/collect/Ordering;", false);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitInsn(ICONST_4);
		mv.visitMethodInsn(INVOKEVIRTUAL,
				"com/google/common/collect/Ordering", "leastOf",
				"(Ljava/lang/Iterable;I)Ljava/util/List;", false);
		mv.visitMethodInsn(
				INVOKEINTERFACE,
				"org/eclipse/mylyn/commons/notifications/core/INotificationService",
				"notify", "(Ljava/util/List;)V", true);
		Label l18 = new Label();
		mv.visitLabel(l18);
		mv.visitLineNumber(88, l18);
		mv.visitInsn(RETURN);
		Label l19 = new Label();
		mv.visitLabel(l19);
		// Local variable entries only give debuggers the names and generic types of each slot over
		// the given label ranges.
		mv.visitLocalVariable(
				"this",
				"Lorg/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge;",
				null, l0, l19, 0);
		mv.visitLocalVariable(
				"pollingResults",
				"Ljava/util/Collection;",
				"Ljava/util/Collection<Lorg/eclipse/recommenders/news/api/poll/PollingResult;>;",
				l0, l19, 1);
		mv.visitLocalVariable(
				"notifications",
				"Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/mylyn/commons/notifications/core/AbstractNotification;>;",
				l1, l19, 2);
		mv.visitLocalVariable(
				"feedDescriptors",
				"Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;>;",
				l2, l19, 3);
		mv.visitLocalVariable("token", "Ljava/lang/Object;", null, l3,
				l19, 4);
		mv.visitLocalVariable(
				"pollingResult",
				"Lorg/eclipse/recommenders/news/api/poll/PollingResult;",
				null, l6, l4, 5);
		mv.visitLocalVariable(
				"feedDescriptor",
				"Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;",
				null, l9, l7, 7);
		mv.visitLocalVariable(
				"newNewsItem",
				"Lorg/eclipse/recommenders/news/api/NewsItem;",
				null, l13, l11, 9);
		// Eight is the deepest stack, reached at the notification constructor, and eleven covers
		// slots 0 to 10.
		mv.visitMaxs(8, 11);
		mv.visitEnd();

		// injector
		mv = wovenClass.visitMethod(ACC_PRIVATE, "injectPrivavikFeed",
				"(Ljava/util/List;Ljava/lang/Object;)V",
				"(Ljava/util/List<Lorg/eclipse/mylyn/commons/notifications/core/AbstractNotification;>;Ljava/lang/Object;)V", null);
		mv.visitCode();
		Label inj0 = new Label();
		Label inj1 = new Label();
		Label inj2 = new Label();
		// The try range runs from inj0 to inj1 and covers the reflective lookup and call. Any
		// Exception thrown there jumps to the handler at inj2.
		mv.visitTryCatchBlock(inj0, inj1, inj2, "java/lang/Exception");
		Label inj3 = new Label();
		mv.visitLabel(inj3);
		mv.visitLineNumber(91, inj3);
		// Slots: 0 this, 1 notifications, 2 token, 3 feedDescriptors, 4 privavikDescriptor, 5
		// feedDescriptor then candidates, 6 descriptor iterator then nextNotification then
		// newsBundle, 7 candidate iterator then item, 8 newsNotification then newsManagerClass
		// then e1, 9 method.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"preferences",
				"Lorg/eclipse/recommenders/internal/news/rcp/NewsRcpPreferences;");
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/NewsRcpPreferences",
				"getFeedDescriptors", "()Ljava/util/List;", false);
		mv.visitVarInsn(ASTORE, 3);
		Label inj4 = new Label();
		mv.visitLabel(inj4);
		mv.visitLineNumber(92, inj4);
		mv.visitInsn(ACONST_NULL);
		// privavikDescriptor starts as null so that it is definitely assigned on every path that
		// reaches the later frames.
		mv.visitVarInsn(ASTORE, 4);
		Label inj5 = new Label();
		mv.visitLabel(inj5);
		mv.visitLineNumber(93, inj5);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"iterator", "()Ljava/util/Iterator;", true);
		mv.visitVarInsn(ASTORE, 6);
		Label inj6 = new Label();
		mv.visitJumpInsn(GOTO, inj6);
		Label inj7 = new Label();
		mv.visitLabel(inj7);
		// Slot 5 is TOP at the search body because feedDescriptor is stored only after next().
		mv.visitFrame(
				Opcodes.F_FULL,
				7,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/List", "java/lang/Object",
						"java/util/List",
						"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
						Opcodes.TOP, "java/util/Iterator" }, 0,
				new Object[] {});
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"next", "()Ljava/lang/Object;", true);
		mv.visitTypeInsn(CHECKCAST,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor");
		mv.visitVarInsn(ASTORE, 5);
		Label inj8 = new Label();
		mv.visitLabel(inj8);
		mv.visitLineNumber(94, inj8);
		mv.visitLdcInsn("com.privavik.myeclipse.feed");
		mv.visitVarInsn(ALOAD, 5);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
				"getId", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals",
				"(Ljava/lang/Object;)Z", false);
		// Only a descriptor with this exact id is used. The first match ends the search, and
		// privavikDescriptor stays null if none matches.
		mv.visitJumpInsn(IFEQ, inj6);
		Label inj9 = new Label();
		mv.visitLabel(inj9);
		mv.visitLineNumber(95, inj9);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitVarInsn(ASTORE, 4);
		Label inj10 = new Label();
		mv.visitLabel(inj10);
		mv.visitLineNumber(96, inj10);
		Label inj11 = new Label();
		// This jump is the break out of the search after a match.
		mv.visitJumpInsn(GOTO, inj11);
		mv.visitLabel(inj6);
		mv.visitLineNumber(93, inj6);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"hasNext", "()Z", true);
		mv.visitJumpInsn(IFNE, inj7);
		mv.visitLabel(inj11);
		mv.visitLineNumber(100, inj11);
		// inj11 is reached both by the break and when the iterator runs out, so its frame keeps
		// only the five slots that are live after the search.
		mv.visitFrame(
				Opcodes.F_FULL,
				5,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/List", "java/lang/Object",
						"java/util/List",
						"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor" }, 0,
				new Object[] {});
		// When no descriptor matched, the helper returns and notifications is left unchanged.
		mv.visitVarInsn(ALOAD, 4);
		Label inj28 = new Label();
		mv.visitJumpInsn(IFNONNULL, inj28);
		mv.visitInsn(RETURN);
		mv.visitLabel(inj28);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// candidates are the up-to-four notifications the handler would display if nothing were
		// added. Both the duplicate check and the later pick look only at these.
		mv.visitMethodInsn(INVOKESTATIC,
				"com/google/common/collect/Ordering", "natural",
				"()Lcom/google/common/collect/Ordering;", false);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitInsn(ICONST_4);
		mv.visitMethodInsn(INVOKEVIRTUAL,
				"com/google/common/collect/Ordering", "leastOf",
				"(Ljava/lang/Iterable;I)Ljava/util/List;", false);
		mv.visitVarInsn(ASTORE, 5);
		Label inj12 = new Label();
		mv.visitLabel(inj12);
		mv.visitLineNumber(103, inj12);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"iterator", "()Ljava/util/Iterator;", true);
		mv.visitVarInsn(ASTORE, 7);
		Label inj13 = new Label();
		mv.visitJumpInsn(GOTO, inj13);
		Label inj14 = new Label();
		mv.visitLabel(inj14);
		mv.visitFrame(
				Opcodes.F_FULL,
				8,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/List", "java/lang/Object",
						"java/util/List",
						"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
						"java/util/List", Opcodes.TOP,
						"java/util/Iterator" }, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"next", "()Ljava/lang/Object;", true);
		mv.visitTypeInsn(
				CHECKCAST,
				"org/eclipse/mylyn/commons/notifications/core/AbstractNotification");
		mv.visitVarInsn(ASTORE, 6);
		Label inj15 = new Label();
		mv.visitLabel(inj15);
		mv.visitLineNumber(104, inj15);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitTypeInsn(
				INSTANCEOF,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification");
		// Candidates of any other notification type are skipped.
		mv.visitJumpInsn(IFEQ, inj13);
		Label inj16 = new Label();
		mv.visitLabel(inj16);
		mv.visitLineNumber(105, inj16);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitTypeInsn(
				CHECKCAST,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification");
		mv.visitVarInsn(ASTORE, 8);
		Label inj17 = new Label();
		mv.visitLabel(inj17);
		mv.visitLineNumber(106, inj17);
		// The expected description is Messages.NOTIFICATION_DESCRIPTION run through MessageFormat
		// with one argument.
		mv.visitFieldInsn(
				GETSTATIC,
				"org/eclipse/recommenders/internal/news/rcp/l10n/Messages",
				"NOTIFICATION_DESCRIPTION", "Ljava/lang/String;");
		mv.visitInsn(ICONST_1);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		// The formatted description uses privavikDescriptor's name. This is reached only when a
		// candidate is a NewNewsItemsNotification.
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
				"getName", "()Ljava/lang/String;", false);
		mv.visitInsn(AASTORE);
		mv.visitMethodInsn(INVOKESTATIC, "java/text/MessageFormat",
				"format",
				"(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;", false);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification",
				"getDescription", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals",
				"(Ljava/lang/Object;)Z", false);
		// If any displayed news notification already has exactly that description, the helper
		// returns. The feed therefore gets no extra item while one of its own is already among the
		// four shown.
		mv.visitJumpInsn(IFEQ, inj13);
		Label inj18 = new Label();
		mv.visitLabel(inj18);
		mv.visitLineNumber(107, inj18);
		mv.visitInsn(RETURN);
		mv.visitLabel(inj13);
		mv.visitLineNumber(103, inj13);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator",
				"hasNext", "()Z", true);
		mv.visitJumpInsn(IFNE, inj14);
		Label inj19 = new Label();
		mv.visitLabel(inj19);
		mv.visitLineNumber(112, inj19);
		// The bundle lookup runs before the try range, which starts at inj0 right after newsBundle
		// is stored.
		mv.visitLdcInsn("com.privavik.eclipse.news");
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform",
				"getBundle",
				"(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
		mv.visitVarInsn(ASTORE, 6);
		mv.visitLabel(inj0);
		mv.visitLineNumber(115, inj0);
		mv.visitVarInsn(ALOAD, 6);
		// loadClass, getMethod, invoke and the cast all sit inside the try range. A null bundle, a
		// class that cannot be loaded, a missing getRandomItem(List) method, an Exception thrown
		// by that method, or a non-NewsItem result each end in the handler.
		mv.visitLdcInsn("com.privavik.eclipse.news.NewsManager");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle",
				"loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
		mv.visitVarInsn(ASTORE, 8);
		Label inj20 = new Label();
		mv.visitLabel(inj20);
		mv.visitLineNumber(116, inj20);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitLdcInsn("getRandomItem");
		mv.visitInsn(ICONST_1);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		// Loading Type.getType as an LDC constant pushes the List class object, so the lookup
		// matches a public getRandomItem with one List parameter.
		mv.visitLdcInsn(Type.getType("Ljava/util/List;"));
		mv.visitInsn(AASTORE);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getMethod",
				"(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
		mv.visitVarInsn(ASTORE, 9);
		Label inj21 = new Label();
		mv.visitLabel(inj21);
		mv.visitLineNumber(117, inj21);
		mv.visitVarInsn(ALOAD, 9);
		// The null receiver means getRandomItem is invoked as a static method. candidates is
		// passed as its single argument.
		mv.visitInsn(ACONST_NULL);
		mv.visitInsn(ICONST_1);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitInsn(AASTORE);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method",
				"invoke",
				"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
		mv.visitTypeInsn(CHECKCAST,
				"org/eclipse/recommenders/news/api/NewsItem");
		mv.visitVarInsn(ASTORE, 7);
		mv.visitLabel(inj1);
		mv.visitLineNumber(119, inj1);
		Label inj22 = new Label();
		// On success control jumps over the handler to inj22 with item in slot 7.
		mv.visitJumpInsn(GOTO, inj22);
		mv.visitLabel(inj2);
		// The handler frame lists the seven slots live at the try start, with slot 6 typed as
		// Bundle and the caught Exception as the only stack entry. Slots 7 to 9 are left out
		// because they may be unset when the exception is thrown.
		mv.visitFrame(
				Opcodes.F_FULL,
				7,
				new Object[] {
						"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
						"java/util/List", "java/lang/Object",
						"java/util/List",
						"org/eclipse/recommenders/internal/news/rcp/FeedDescriptor",
						"java/util/List",
						"org/osgi/framework/Bundle" },
				1, new Object[] { "java/lang/Exception" });
		// The caught exception is only stored, and the helper returns with notifications
		// unchanged.
		mv.visitVarInsn(ASTORE, 8);
		Label inj23 = new Label();
		mv.visitLabel(inj23);
		mv.visitLineNumber(121, inj23);
		mv.visitInsn(RETURN);
		mv.visitLabel(inj22);
		mv.visitLineNumber(123, inj22);
		// F_APPEND adds NewsItem in slot 7 to the seven locals of the handler frame. This holds
		// only because the handler frame is the one written immediately before this one.
		mv.visitFrame(Opcodes.F_APPEND, 1,
				new Object[] { "org/eclipse/recommenders/news/api/NewsItem" }, 0, null);
		mv.visitVarInsn(ALOAD, 7);
		Label inj24 = new Label();
		// A null item from getRandomItem adds nothing.
		mv.visitJumpInsn(IFNONNULL, inj24);
		Label inj25 = new Label();
		mv.visitLabel(inj25);
		mv.visitLineNumber(124, inj25);
		mv.visitInsn(RETURN);
		mv.visitLabel(inj24);
		mv.visitLineNumber(126, inj24);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// The added notification uses the chosen item, the matched descriptor and the caller's
		// token. The handler then applies leastOf again, so with four or more existing
		// notifications the new one is shown only if it ranks among the four least.
		mv.visitVarInsn(ALOAD, 1);
		mv.visitTypeInsn(NEW,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"commandService", "Lorg/eclipse/e4/core/commands/ECommandService;");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(
				GETFIELD,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge",
				"handlerService", "Lorg/eclipse/e4/core/commands/EHandlerService;");
		mv.visitMethodInsn(
				INVOKESPECIAL,
				"org/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification",
				"<init>",
				"(Lorg/eclipse/recommenders/news/api/NewsItem;Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;Ljava/lang/Object;Lorg/eclipse/e4/core/commands/ECommandService;Lorg/eclipse/e4/core/commands/EHandlerService;)V",
				false);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List",
				"add", "(Ljava/lang/Object;)Z", true);
		mv.visitInsn(POP);
		Label inj26 = new Label();
		mv.visitLabel(inj26);
		mv.visitLineNumber(127, inj26);
		mv.visitInsn(RETURN);
		Label inj27 = new Label();
		mv.visitLabel(inj27);
		mv.visitLocalVariable(
				"this",
				"Lorg/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge;",
				null, inj3, inj27, 0);
		mv.visitLocalVariable(
				"notifications",
				"Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/mylyn/commons/notifications/core/AbstractNotification;>;",
				inj3, inj27, 1);
		mv.visitLocalVariable("token", "Ljava/lang/Object;", null, inj3,
				inj27, 2);
		mv.visitLocalVariable(
				"feedDescriptors",
				"Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;>;",
				inj4, inj27, 3);
		mv.visitLocalVariable(
				"privavikDescriptor",
				"Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;",
				null, inj5, inj27, 4);
		// feedDescriptor and candidates share slot 5 over ranges that do not overlap. Likewise
		// nextNotification and newsBundle share slot 6. item has two entries, one for each range
		// in which slot 7 holds it.
		mv.visitLocalVariable(
				"feedDescriptor",
				"Lorg/eclipse/recommenders/internal/news/rcp/FeedDescriptor;",
				null, inj8, inj6, 5);
		mv.visitLocalVariable(
				"candidates",
				"Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/mylyn/commons/notifications/core/AbstractNotification;>;",
				inj12, inj27, 5);
		mv.visitLocalVariable(
				"nextNotification",
				"Lorg/eclipse/mylyn/commons/notifications/core/AbstractNotification;",
				null, inj15, inj13, 6);
		mv.visitLocalVariable(
				"newsNotification",
				"Lorg/eclipse/recommenders/internal/news/rcp/notifications/NewNewsItemsNotification;",
				null, inj17, inj13, 8);
		mv.visitLocalVariable(
				"newsBundle", "Lorg/osgi/framework/Bundle;", null, inj0,
				inj27, 6);
		mv.visitLocalVariable(
				"item",
				"Lorg/eclipse/recommenders/news/api/NewsItem;",
				null, inj1, inj2, 7);
		mv.visitLocalVariable(
				"item",
				"Lorg/eclipse/recommenders/news/api/NewsItem;",
				null, inj22, inj27, 7);
		mv.visitLocalVariable("newsManagerClass", "Ljava/lang/Class;",
				"Ljava/lang/Class<*>;", inj20, inj1, 8);
		mv.visitLocalVariable("method",
				"Ljava/lang/reflect/Method;", null, inj21, inj1, 9);
		mv.visitLocalVariable("e1", "Ljava/lang/Exception;", null, inj23,
				inj22, 8);
		// Eight is again the stack depth at the constructor call, and ten covers slots 0 to 9.
		mv.visitMaxs(8, 10);
		mv.visitEnd();
	}

	/**
	 * Removes the node that findMethod returns for the name and descriptor from wovenClass.methods
	 * and returns true. When findMethod gives null, the class is unchanged and false is returned.
	 * weave does not use the result, so a class without the old handler still receives the new
	 * one.
	 */
	@Override
	protected boolean removeMethod(ClassNode wovenClass, String name,
			String descr) {
		MethodNode mn = findMethod(wovenClass, name, descr);
		if (mn != null) {
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}
}
