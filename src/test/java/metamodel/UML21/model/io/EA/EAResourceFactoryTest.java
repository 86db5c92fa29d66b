/*
 * Tests the Enterprise Architect resource factory through ConnectorExample.load: an XMI file is
 * converted into UML with both files kept in a workspace project, a failed conversion comes back
 * as an IOException, a .uml file is loaded as it is and cannot be saved, and the byte copy helper
 * is exact.
 */
package metamodel.UML21.model.io.EA;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ConnectorExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.InformationFlow;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EAResourceFactoryTest {

	/**
	 * A fresh folder is made for each test, so files written by one test never reach another.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startRuntime() throws Exception {
		ConnectorExample.startRuntime(new File("target/test-workspace"));
	}

	private static Resource load(File file) throws IOException {
		return ConnectorExample.load(new EAResourceFactory(), file);
	}

	@Test
	void convertsEnterpriseArchitectXmi() throws Exception {
		Model model = (Model) load(new File("src/test/resources/ea-shop.xmi")).getContents().get(0);
		Package shop = model.getNestedPackage("Shop");
		InformationFlow flow = (InformationFlow) shop.getPackagedElement("bills");
		assertEquals(shop.getOwnedType("Order"), flow.getInformationSources().get(0));
		assertEquals(shop.getOwnedType("Invoice"), flow.getInformationTargets().get(0));
		// The conversion works inside the workspace project AuxiliaryProject, which ends up
		// holding both the copied source file and the converted UML file.
		File project = ResourcesPlugin.getWorkspace().getRoot().getProject("AuxiliaryProject").getLocation().toFile();
		assertTrue(new File(project, "ea-shop.xmi").isFile());
		assertTrue(new File(project, "ea-shop.uml").isFile());
	}

	@Test
	void reportsFailedConversion() throws Exception {
		// An unclosed tag cannot be parsed, so the conversion fails.
		File bad = Files.writeString(dir.resolve("bad.xmi"), "<xmi:XMI").toFile();
		IOException e = assertThrows(IOException.class, () -> load(bad));
		assertTrue(e.getMessage().startsWith("The conversion for the Enterprise Architect file has failed"), e.getMessage());
	}

	@Test
	void loadsUmlUnconvertedAndRefusesSave() throws Exception {
		File uml = Files.writeString(dir.resolve("m.uml"), "<uml:Model xmlns:xmi=\"http://schema.omg.org/spec/XMI/2.1\""
				+ " xmlns:uml=\"http://www.eclipse.org/uml2/3.0.0/UML\" xmi:version=\"2.1\" name=\"M\"/>").toFile();
		Resource resource = load(uml);
		assertEquals("M", ((Model) resource.getContents().get(0)).getName());
		// The resource keeps the original file's URI rather than that of any workspace copy.
		assertEquals(uml.getAbsolutePath(), resource.getURI().toFileString());
		assertThrows(UnsupportedOperationException.class, () -> resource.save(null));
	}

	@Test
	void copiesBytes() throws Exception {
		// 0 and (byte) 255, which reads back as -1 when signed, are included so that every byte
		// value must pass through the copy unchanged.
		byte[] bytes = {1, 2, 3, 0, (byte) 255};
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		EAResourceFactory.copy(Files.write(dir.resolve("f"), bytes).toFile(), target);
		assertArrayEquals(bytes, target.toByteArray());
	}
}
