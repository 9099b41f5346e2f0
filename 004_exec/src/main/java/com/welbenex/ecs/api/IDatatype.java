package com.welbenex.ecs.api;

/**
 * A COBOL data item seen as its bytes; text and bytes convert as ISO-8859-1.
 */
public interface IDatatype {
    public byte[] toByteArray();

    public void fromByteArray(byte[] bytes);

    public int toInt();

    public void fromInt(int value);

    public String toText();
}
