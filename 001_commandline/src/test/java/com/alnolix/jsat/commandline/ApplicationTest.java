/*
 * Checks that starting the command-line application with a null context returns null and writes a
 * usage text to standard error, which the test captures by swapping System.err for an in-memory
 * stream.
 */
package com.alnolix.jsat.commandline;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ApplicationTest
{

    @Test
    public void startPrintsUsageOnStandardError() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured));
        assertNull(new Application().start(null));
        System.setErr(err);
        assertTrue(captured.toString().contains("Usage:"));
    }
}
