/*
 * Runs the example build file from the working directory and checks the index it writes there.
 */
package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ExampleTest extends AntTestCase {

	@Test
	public void indexesTheExampleDocumentation() throws Exception {
		run(new File("example/build.xml"));
		File indexDir = new File("example/index");
		assertEquals(2, docCount(indexDir));
		assertEquals(Arrays.asList("guide/graphics.html"), find(indexDir,
				"contents", "subclass"));
	}
}
