/*
 * Runs the Ant signing task in mockup mode inside a temporary folder. One test signs a component
 * and a scheme and checks the output sizes, one expects a missing component to fail the build, and
 * one checks how the catalog extension list is normalised and warned about.
 */
package com.alnolix.jsat.commandline.ant.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignComponentTaskTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SignComponentTask task(String _componentfile)
    {
        SignComponentTask task = new SignComponentTask();
        task.setProject(new Project());
        task.setComponentfile(_componentfile);
        task.setSignedComponentOutputDir(tmp.getRoot() + "/cmp");
        task.setSignedSchemeOutputDir(tmp.getRoot() + "/sch");
        // Mockup mode signs with a SHA-256 digest, so no certificate or descriptor is set.
        task.setMockupMode(true);
        return task;
    }

    private String file(String _name, String _content) throws Exception
    {
        return Files.write(tmp.getRoot().toPath().resolve(_name), _content.getBytes()).toString();
    }

    @Test
    public void signsComponentWithEmbeddedSchemeAndScheme() throws Exception
    {
        SignComponentTask task = task(file("cmp.bin", "c"));
        task.setSignedSchemeToEmbed(file("old.sgn", "e"));
        task.setSchemeFileToSign(file("sch.sgn", "s"));
        task.execute();
        byte[] signed = Files.readAllBytes(new File(tmp.getRoot(), "cmp/cmp.bin").toPath());
        // The component content "c" is followed by the already-signed scheme "e", copied
        // unchanged.
        assertEquals("ce", new String(signed, 0, 2));
        // Two content bytes plus a 32-byte SHA-256 digest; the newly signed scheme is absent
        // because embedding was not switched on.
        assertEquals(2 + 32, signed.length);
        // The scheme "s" is signed alone: one byte plus the 32-byte digest.
        assertEquals(1 + 32, new File(tmp.getRoot(), "sch/sch.sgn").length());
    }

    @Test(expected = BuildException.class)
    public void missingComponentFailsTheBuild()
    {
        task(tmp.getRoot() + "/missing.bin").execute();
    }

    @Test
    public void catalogExtIsNormalisedAndAMalformedListWarned()
    {
        SignComponentTask task = new SignComponentTask();
        task.setCatalogExt("bin, txt");
        // The space is dropped and the letters are upper-cased.
        assertTrue(task.toString().contains("catalogExt=BIN,TXT"));
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        task.setCatalogExt("bin,,txt");
        System.setOut(out);
        assertTrue(task.toString().contains("catalogExt=BIN,,TXT"));
        assertTrue(captured.toString().contains("Warning"));
    }
}
