import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.link.Program;
import com.welbenex.etp.transaction.services.ProgramControl;

/**
 * Stands for a linked program that ends with EXEC CICS RETURN TRANSID COMMAREA, which only level 1 may do.
 */
public class retpgm implements ICallableProgram {
	@Override
	public Object call(Context context, parameterList parameters) {
		new ProgramControl().returnControl(Program.GetTransactionEnvironment(),
				new TransactionTags("TRANSID", "COMMAREA"), new Object[] { "NEXT", "DATA" });
		return null;
	}
}
