package com.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class hexTest {

    @Test
    public void mainPrintsAHundredLinesOfTheRemaindersByThree() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            hex.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Splitting on the platform line separator matches the line endings println writes.
        String[] lines = out.toString(StandardCharsets.UTF_8.name()).split(System.lineSeparator());
        assertEquals(100, lines.length);
        assertEquals("---   0", lines[0]);
        assertEquals("---   1", lines[1]);
        assertEquals("---   2", lines[2]);
        assertEquals("---   0", lines[99]);
    }
}
