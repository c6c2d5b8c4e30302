/*
 * Stand-in for the WTP loose-configuration model (org.eclipse.jst.j2ee.core,
 * org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal), which no registry serves: EMF objects
 * that describe an application assembled from folders in place, saved as XMI. Only the members the
 * project's parts call.
 */
package org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Creates the loose configuration objects. Their model (package "looseconfig") is built here, and
 * each object keeps its values as EMF features, so a resource saves it as XMI.
 */
public final class LooseconfigFactory {

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
	private static final EcorePackage TYPES = EcorePackage.eINSTANCE;

	public static final LooseconfigFactory eINSTANCE = new LooseconfigFactory();

	private final EPackage ePackage = ECORE.createEPackage();
	private final EClass archive = eClass("LooseArchive");
	private final EClass application = eClass("LooseApplication", archive);
	private final EClass library = eClass("LooseLibrary", archive);
	private final EClass module = eClass("LooseModule", archive);
	private final EClass warFile = eClass("LooseWARFile", module);
	private final EClass configuration = eClass("LooseConfiguration");

	private LooseconfigFactory() {
		ePackage.setName("looseconfig"); //$NON-NLS-1$
		ePackage.setNsPrefix("looseconfig"); //$NON-NLS-1$
		ePackage.setNsURI("commonarchive.looseconfig.xmi"); //$NON-NLS-1$
		EEnum archiveType = ECORE.createEEnum();
		archiveType.setName("ArchiveType"); //$NON-NLS-1$
		archiveType.setInstanceClass(ArchiveType.class);
		for (ArchiveType type : ArchiveType.values()) {
			EEnumLiteral literal = ECORE.createEEnumLiteral();
			literal.setName(type.getName());
			literal.setValue(type.getValue());
			literal.setInstance(type);
			archiveType.getELiterals().add(literal);
		}
		ePackage.getEClassifiers().add(archiveType);
		attribute(archive, "uri", TYPES.getEString()); //$NON-NLS-1$
		attribute(archive, "binariesPath", TYPES.getEString()); //$NON-NLS-1$
		attribute(archive, "resourcesPath", TYPES.getEString()); //$NON-NLS-1$
		// Unsettable, so a type equal to the first literal (EAR) is still saved once set.
		attribute(archive, "archiveType", archiveType).setUnsettable(true); //$NON-NLS-1$
		contained(archive, "looseChildren", archive); //$NON-NLS-1$
		contained(application, "looseArchives", archive); //$NON-NLS-1$
		attribute(module, "altDD", TYPES.getEString()); //$NON-NLS-1$
		contained(warFile, "looseLibs", archive); //$NON-NLS-1$
		contained(configuration, "applications", archive); //$NON-NLS-1$
	}

	private EClass eClass(String name, EClass... supertypes) {
		EClass eClass = ECORE.createEClass();
		eClass.setName(name);
		for (EClass supertype : supertypes) {
			eClass.getESuperTypes().add(supertype);
		}
		ePackage.getEClassifiers().add(eClass);
		return eClass;
	}

	private static EAttribute attribute(EClass owner, String name, org.eclipse.emf.ecore.EClassifier type) {
		EAttribute attribute = ECORE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	private static void contained(EClass owner, String name, EClass type) {
		EReference reference = ECORE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(true);
		reference.setUpperBound(-1);
		owner.getEStructuralFeatures().add(reference);
	}

	public LooseArchive createLooseArchive() {
		return new ArchiveImpl(archive);
	}

	public LooseApplication createLooseApplication() {
		return new ApplicationImpl(application);
	}

	public LooseLibrary createLooseLibrary() {
		return new LibraryImpl(library);
	}

	public LooseModule createLooseModule() {
		return new ModuleImpl(module);
	}

	public LooseWARFile createLooseWARFile() {
		return new WARFileImpl(warFile);
	}

	public LooseConfiguration createLooseConfiguration() {
		return new ConfigurationImpl(configuration);
	}

	private static class Impl extends DynamicEObjectImpl {
		Impl(EClass eClass) {
			super(eClass);
		}

		void set(String feature, Object value) {
			eSet(eClass().getEStructuralFeature(feature), value);
		}

		Object get(String feature) {
			return eGet(eClass().getEStructuralFeature(feature));
		}

		@SuppressWarnings("unchecked")
		<T> EList<T> list(String feature) {
			return (EList<T>) get(feature);
		}
	}

	private static class ArchiveImpl extends Impl implements LooseArchive {
		ArchiveImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public void setUri(String uri) {
			set("uri", uri); //$NON-NLS-1$
		}

		@Override
		public void setBinariesPath(String path) {
			set("binariesPath", path); //$NON-NLS-1$
		}

		@Override
		public void setResourcesPath(String path) {
			set("resourcesPath", path); //$NON-NLS-1$
		}

		@Override
		public ArchiveType getArchiveType() {
			return (ArchiveType) get("archiveType"); //$NON-NLS-1$
		}

		@Override
		public void setArchiveType(ArchiveType type) {
			set("archiveType", type); //$NON-NLS-1$
		}

		@Override
		public EList<LooseArchive> getLooseChildren() {
			return list("looseChildren"); //$NON-NLS-1$
		}
	}

	private static class ApplicationImpl extends ArchiveImpl implements LooseApplication {
		ApplicationImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<LooseArchive> getLooseArchives() {
			return list("looseArchives"); //$NON-NLS-1$
		}
	}

	private static class LibraryImpl extends ArchiveImpl implements LooseLibrary {
		LibraryImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class ModuleImpl extends ArchiveImpl implements LooseModule {
		ModuleImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public void setAltDD(String altDD) {
			set("altDD", altDD); //$NON-NLS-1$
		}
	}

	private static class WARFileImpl extends ModuleImpl implements LooseWARFile {
		WARFileImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<LooseArchive> getLooseLibs() {
			return list("looseLibs"); //$NON-NLS-1$
		}
	}

	private static class ConfigurationImpl extends Impl implements LooseConfiguration {
		ConfigurationImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<LooseArchive> getApplications() {
			return list("applications"); //$NON-NLS-1$
		}
	}
}
