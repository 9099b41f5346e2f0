import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * Stands for a user's compiled IMS COBOL program (ENTRY 'DLITCBL' USING PCB): prints the PCB it received and
 * sets RETURN-CODE 4, or ends with STOP RUN (System.exit) when the property dlitcbl.stoprun gives a code.
 */
public class dlitcbl implements ICallableProgram {
	@Override
	public Object call(Context context, parameterList parameters) {
		System.out.println("DLITCBL received PCB [" + ((Variable) parameters.get(0)).toText() + "]");
		// Null when the property is unset or not a number.
		Integer stopRun = Integer.getInteger("dlitcbl.stoprun");
		if (stopRun != null) {
			System.exit(stopRun);
		}
		// Reached only when no stop-run code is given.
		context.getReturnCode().fromInt(4);
		return null;
	}
}
