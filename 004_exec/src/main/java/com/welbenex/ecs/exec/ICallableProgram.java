package com.welbenex.ecs.exec;

/**
 * Implemented by every compiled COBOL program.
 */
public interface ICallableProgram {
    /**
     * Runs the program.
     * 
     * @return null, or a return code (Integer or Variable) that overrides RETURN-CODE
     */
    public Object call(Context context, parameterList parameters);
}
