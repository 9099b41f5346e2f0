package com.welbenex.ecs.exec;

/**
 * A numeric display item: the value right-justified and zero-filled to its digits, after its sign.
 */
public class DisplayP extends Variable {

    @Override
    public void fromText(String value) {
        // digits when declared, otherwise the byte length.
        int size = digits == null ? length : digits.intValue();
        String number = value.trim();
        String sign = number.startsWith("-") ? "-" : "";
        number = number.substring(sign.length());
        // The sign takes one place.
        size -= sign.length();
        StringBuilder text = new StringBuilder();
        while (text.length() + number.length() < size) {
            text.append('0');
        }
        text.append(number);
        // Keeps the rightmost places: 1234567 in 5 gives "34567", and "-42" in 5 gives "-0042".
        super.fromText(sign + text.substring(text.length() - size));
    }
}
