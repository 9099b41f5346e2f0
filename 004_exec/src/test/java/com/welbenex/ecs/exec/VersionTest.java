/*
 * Runs Version.main with System.out captured in a buffer, then checks the single line it prints.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void mainPrintsTheVersion() {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Version.main(new String[0]);
        } finally {
            // System.out is restored even if main throws.
            System.setOut(saved);
        }
        assertEquals("Elastic COBOL V17.6.5", out.toString().trim());
    }
}
