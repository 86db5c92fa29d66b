/*
 * Builds one small UML model in memory and checks which name the resolver reports for a class: a
 * stereotype from the profile before any keyword, the order in which stereotypes were applied
 * rather than the order of the useful list, and null when nothing fits. The model is built once
 * for all tests, so every test reads the same three classes.
 */
package metamodel.UML21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import example.ConnectorExample;

import java.io.File;
import java.util.Arrays;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UMLProfileResolverTest {

	private static Class both;
	private static Class keywordsOnly;
	private static Class neither;
	private final UMLProfileResolver resolver = new UMLProfileResolver();

	/**
	 * A model with a profile of stereotypes A and B. Class "both" has A then B, and keywords k1, k2.
	 */
	@BeforeAll
	static void createModel() throws Exception {
		// The runtime is started before any model is built; startRuntime does nothing if a runtime
		// from another test class is already running.
		ConnectorExample.startRuntime(new File("target/test-workspace"));
		ResourceSet resourceSet = new ResourceSetImpl();
		Model metamodel = (Model) resourceSet.getResource(URI.createURI(UMLResource.UML_METAMODEL_URI), true).getContents().get(0);
		Profile profile = UMLFactory.eINSTANCE.createProfile();
		profile.setName("P");
		resourceSet.createResource(URI.createURI("p.uml")).getContents().add(profile);
		Class metaclass = (Class) metamodel.getOwnedType("Class");
		profile.createMetaclassReference(metaclass);
		for (String name : Arrays.asList("A", "B")) {
			// Each stereotype extends the metaclass without being required, so only the classes it
			// is applied to carry it, and Neither stays plain.
			profile.createOwnedStereotype(name, false).createExtension(metaclass, false);
		}
		profile.define();
		Model model = UMLFactory.eINSTANCE.createModel();
		resourceSet.createResource(URI.createURI("m.uml")).getContents().add(model);
		model.applyProfile(profile);
		both = model.createOwnedClass("Both", false);
		keywordsOnly = model.createOwnedClass("KeywordsOnly", false);
		neither = model.createOwnedClass("Neither", false);
		// Both and KeywordsOnly get k1 then k2, in that order; Neither gets no keyword.
		for (Class element : Arrays.asList(both, keywordsOnly)) {
			element.addKeyword("k1");
			element.addKeyword("k2");
		}
		for (String name : Arrays.asList("A", "B")) {
			both.applyStereotype((Stereotype) profile.getOwnedType(name));
		}
	}

	@Test
	void firstStereotypeBeforeKeywords() {
		assertEquals("A", resolver.getProfileMetaObjectName(both));
		assertEquals("k1", resolver.getProfileMetaObjectName(keywordsOnly));
	}

	@Test
	void firstUsefulStereotypeBeforeKeywords() {
		// B wins over k1 although k1 comes first in the list: a matching stereotype is preferred
		// to a keyword.
		assertEquals("B", resolver.getProfileMetaObjectName(both, Arrays.asList("k1", "B")));
		// With both names in the list, A is returned because it was applied first.
		assertEquals("A", resolver.getProfileMetaObjectName(both, Arrays.asList("B", "A")));
	}

	@Test
	void usefulKeywordWhenNoStereotypeMatches() {
		assertEquals("k2", resolver.getProfileMetaObjectName(both, Arrays.asList("k2", "C")));
		assertNull(resolver.getProfileMetaObjectName(both, Arrays.asList("C")));
	}

	@Test
	void nullWithoutProfile() {
		// An Ecore class is not a UML element, so no profile name is found for it.
		assertNull(resolver.getProfileMetaObjectName(EcoreFactory.eINSTANCE.createEClass()));
		assertNull(resolver.getProfileMetaObjectName(neither));
	}
}
