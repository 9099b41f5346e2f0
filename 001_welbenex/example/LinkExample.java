import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.bridge.BridgeFacility;
import com.welbenex.etp.transaction.bridge.TaskInfo;
import com.welbenex.etp.transaction.services.ProgramControl;
import com.welbenex.etp.transaction.services.TransactionEnvironment;

import java.util.Properties;

/**
 * An example caller of ProgramControl, as ETP's command dispatch calls it for
 * EXEC CICS LINK PROGRAM(args[0]) COMMAREA(WS-CUST) (default CUSTINQ, the test program of 001_welbenex).
 */
public class LinkExample {
	public static void main(String[] args) {
		Properties settings = new Properties();
		settings.setProperty("sysid", "ETP1");
		TransactionEnvironment env = new TransactionEnvironment(settings, new BridgeFacility(new TaskInfo("ETP1")));

		Variable commArea = new Variable();
		commArea.declare(new UnbufferedMemory(24, "WS-CUST"), 0, 24, "WS-CUST", null, "CUST0042", null, null, null, 0);
		System.out.println("COMMAREA before: [" + commArea.toText() + "]");
		new ProgramControl().link(env, new TransactionTags("PROGRAM", "COMMAREA"),
				new Object[] { args.length > 0 ? args[0] : "CUSTINQ", commArea });
		System.out.println("COMMAREA after:  [" + commArea.toText() + "]");
	}
}
