package com.welbenex.ecs.exec;

import java.util.Arrays;

/**
 * The storage that declared data items share, initialized to spaces.
 */
public class UnbufferedMemory {
    private final byte[] bytes;
    private final String name;

    public UnbufferedMemory(int size, String name) {
        this.bytes = new byte[size];
        this.name = name;
        Arrays.fill(bytes, (byte) ' ');
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return name;
    }
}
