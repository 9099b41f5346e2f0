/*
 * Checks how Variable and DisplayP write text into a shared UnbufferedMemory, and how a group item
 * reads back the bytes under its children.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class VariableTest {

    @Test
    void alphanumericIsPaddedAndCutAndAGroupCoversItsChildren() {
        UnbufferedMemory mem = new UnbufferedMemory(8, "M");
        Variable a = new Variable();
        Variable b = new Variable();
        // a holds "AB  "; b is cut from CDEFGH to its 4 bytes, "CDEF".
        a.declare(mem, 0, 4, "a", null, "AB", null, null, b, 0);
        b.declare(mem, 4, 4, "b", null, "CDEFGH", null, null, null, 0);
        // Only 2 bytes are copied, so the last two keep EF.
        b.fromByteArray("XY".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("XYEF", b.toText());
        // A null value rebinds a without touching its bytes.
        a.declare(mem, 0, 4, "a", null, null, null, null, b, 0);
        DisplayP len = new DisplayP();
        // "9" is zero-filled to 3 digits, 009, over bytes 4 to 6; byte 7 keeps F.
        len.declare(mem, 4, 3, "len", 3, "9", null, null, null, 0);
        Variable group = new Variable();
        group.declare(mem, 0, 8, "group", null, null, null, a, null, 0);
        assertEquals("AB  009F", group.toText());
    }

    @Test
    void numericIsRightJustifiedAndZeroFilled() {
        UnbufferedMemory mem = new UnbufferedMemory(5, "M");
        DisplayP n = new DisplayP();
        n.declare(mem, 0, 5, "n", 5, "-42", null, null, null, 0);
        assertEquals("-0042", n.toText());
        assertEquals(-42, n.toInt());
        // Seven digits in five places: the leftmost two are cut off.
        n.fromInt(1234567);
        assertEquals("34567", n.toText());
    }

}
