package com.welbenex.ecs.exec;

/**
 * The run unit of a called program: who called it, its name, its arguments and its RETURN-CODE.
 */
public class Context {
    private Object caller;
    private String programName;
    private Object[] args;
    private Variable returnCode;

    public void setupContext(Object caller, String programName, Object[] args) {
        this.caller = caller;
        this.programName = programName;
        this.args = args;
        returnCode = new DisplayP();
        returnCode.declare(new UnbufferedMemory(9, "RETURN-CODE"), 0, 9, "RETURN-CODE", 9, "0", null, null, null, 0);
    }

    public Variable getReturnCode() {
        return returnCode;
    }
}
