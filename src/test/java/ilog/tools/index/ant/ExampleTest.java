package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.apache.lucene.index.IndexReader;
import org.junit.Test;

public class ExampleTest extends AntTestCase {

	@Test
	public void indexesTheExampleDocumentation() throws Exception {
		run(new File("example/build.xml"));
		File indexDir = new File("example/index");
		IndexReader reader = IndexReader.open(indexDir);
		assertEquals(2, reader.numDocs());
		reader.close();
		assertEquals(Arrays.asList(new String[] { "guide/graphics.html" }),
				find(indexDir, "contents", "subclass"));
	}
}
