/*
 * Checks that the RSM connector's factory loads a UML2 model file with its class keywords in file
 * order, and that the connector has no writer.
 */
package metamodel.UML21.model.io.uml20;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import example.ConnectorExample;

import java.io.File;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Uml20ExtensionPointTest {

	@BeforeAll
	static void startRuntime() throws Exception {
		// Shares the runtime and workspace with the other test classes; a second start is skipped.
		ConnectorExample.startRuntime(new File("target/test-workspace"));
	}

	@Test
	void loadsUml2Model() throws Exception {
		Resource resource = ConnectorExample.load(new Uml20ExtensionPoint(), new File("src/test/resources/shop.uml"));
		Model model = (Model) resource.getContents().get(0);
		assertEquals("Shop", model.getName());
		// The keywords must come back in the order the file lists them.
		assertEquals("[session, entity]", model.getOwnedType("Cart").getKeywords().toString());
	}

	@Test
	void refusesWriter() {
		assertEquals("There is no writer for RSM.",
				assertThrows(UnsupportedOperationException.class, () -> new Uml20ExtensionPoint().createModelWriter()).getMessage());
	}
}
