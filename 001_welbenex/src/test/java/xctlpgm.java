import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.link.Program;
import com.welbenex.etp.transaction.services.ProgramControl;

/**
 * Stands for a user's program that ends with EXEC CICS RETURN TRANSID('NEXT') COMMAREA when it has no COMMAREA
 * or it says RETURN, else with EXEC CICS XCTL PROGRAM('CUSTINQ') COMMAREA LENGTH(24) INPUTMSG.
 */
public class xctlpgm implements ICallableProgram {
	@Override
	public Object call(Context context, parameterList parameters) {
		// A null COMMAREA means the program was run with none, for example after LOAD SET.
		if (parameters.get(0) == null || new String((byte[]) parameters.get(0)).startsWith("RETURN")) {
			new ProgramControl().returnControl(Program.GetTransactionEnvironment(),
					new TransactionTags("TRANSID", "COMMAREA"), new Object[] { "NEXT", "DATA" });
			return null;
		}
		new ProgramControl().xctl(Program.GetTransactionEnvironment(),
				new TransactionTags("PROGRAM", "COMMAREA", "LENGTH", "INPUTMSG"),
				new Object[] { "CUSTINQ", "CUST0099", 24, "NEXT SCREEN" });
		return null;
	}
}
