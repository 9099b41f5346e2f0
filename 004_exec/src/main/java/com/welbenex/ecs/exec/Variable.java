package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.IDatatype;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An alphanumeric data item: <code>length</code> bytes of its memory from <code>offset</code>.
 * A group is declared over the bytes of its children.
 */
public class Variable implements IDatatype {
    protected UnbufferedMemory memory;
    protected int offset;
    protected int length;
    protected String name;
    protected Integer digits;
    protected Variable parent;
    protected Variable child;
    protected Variable next;
    protected int flags;

    /**
     * Binds the item to its bytes and writes its initial value; a null value leaves the bytes.
     */
    public void declare(UnbufferedMemory memory, int offset, int length, String name, Integer digits, String value,
            Variable parent, Variable child, Variable next, int flags) {
        this.memory = memory;
        this.offset = offset;
        this.length = length;
        this.name = name;
        this.digits = digits;
        this.parent = parent;
        this.child = child;
        this.next = next;
        this.flags = flags;
        if (value != null) {
            fromText(value);
        }
    }

    /**
     * Writes the value left-justified, padded with spaces or cut to the item's length.
     */
    public void fromText(String value) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) ' ');
        byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(v, 0, b, 0, Math.min(v.length, length));
        System.arraycopy(b, 0, memory.getBytes(), offset, length);
    }

    @Override
    public String toText() {
        return new String(memory.getBytes(), offset, length, StandardCharsets.ISO_8859_1);
    }

    @Override
    public byte[] toByteArray() {
        return Arrays.copyOfRange(memory.getBytes(), offset, offset + length);
    }

    @Override
    public void fromByteArray(byte[] bytes) {
        System.arraycopy(bytes, 0, memory.getBytes(), offset, Math.min(bytes.length, length));
    }

    @Override
    public int toInt() {
        String text = toText().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Override
    public void fromInt(int value) {
        fromText(Integer.toString(value));
    }

    @Override
    public String toString() {
        return name + "=" + toText();
    }
}
