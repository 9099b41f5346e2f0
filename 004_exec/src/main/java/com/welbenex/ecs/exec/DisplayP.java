package com.welbenex.ecs.exec;

/**
 * A numeric display item: the value right-justified and zero-filled to its digits.
 */
public class DisplayP extends Variable {

    @Override
    public void fromText(String value) {
        int size = digits == null ? length : digits.intValue();
        String number = value.trim();
        StringBuilder text = new StringBuilder();
        while (text.length() + number.length() < size) {
            text.append('0');
        }
        text.append(number);
        super.fromText(text.substring(text.length() - size));
    }
}
