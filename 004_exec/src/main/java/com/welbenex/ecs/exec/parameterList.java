package com.welbenex.ecs.exec;

/**
 * The arguments of a call, each passed by reference or by content.
 */
public class parameterList {
    private final Object[] values;
    private final boolean[] byReference;

    public parameterList(Object[] values, boolean[] byReference) {
        this.values = values;
        this.byReference = byReference;
    }

    public Object get(int index) {
        return values[index];
    }
}
