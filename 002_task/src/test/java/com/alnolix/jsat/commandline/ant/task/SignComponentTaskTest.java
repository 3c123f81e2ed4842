/*
 * Runs the Ant signing task with the descriptor and certificate from the signature module's test
 * resources while capturing standard output. It checks that signing writes the output file and
 * that a missing component fails the build.
 */
package com.alnolix.jsat.commandline.ant.task;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignComponentTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String execute(String componentfile) {
		SignComponentTask task = new SignComponentTask();
		task.setProject(new Project());
		task.setComponentfile(componentfile);
		// These paths are relative, so the test must run from its own module folder.
		task.setDescriptorFile("../003_signature/src/test/resources/card.properties");
		task.setCertificateFile("../003_signature/src/test/resources/card.p12");
		task.setSignedComponentOutputDir(tmp.getRoot() + "/out");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			task.execute();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void signsWithTheDescriptorFile() throws Exception {
		File cmp = tmp.newFile("cmp.bin");
		assertTrue(execute(cmp.getPath()).contains("fin"));
		assertTrue(new File(tmp.getRoot(), "out/cmp.bin").length() > 0);
	}

	@Test(expected = BuildException.class)
	public void failsTheBuildWhenSigningFails() {
		execute(tmp.getRoot() + "/missing.bin");
	}
}
