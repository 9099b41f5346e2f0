/*
 * Looks up PSB CUSTPSB through DFSRRC00 and writes into the start of the byte array passed as
 * parameter 0. The text holds the PCB's DBD name, DBD CUSTDB's name, whether CUSTDB has a file and
 * DFSRRC00's database name, or NO PSB.
 */
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.eims.dli.PSB;
import com.welbenex.eims.util.DFSRRC00;

import java.nio.charset.StandardCharsets;

/** Stands for a user's online IMS program: writes what DFSRRC00 gives it into its COMMAREA */
public class imsonl implements ICallableProgram {
	@Override
	public Object call(Context context, parameterList parameters) {
		byte[] commArea = (byte[]) parameters.get(0);
		PSB psb = DFSRRC00.getPSB("CUSTPSB");
		String answer = psb == null ? "NO PSB" : psb.getPcb().getDbdName() + " " + DFSRRC00.getDBD("CUSTDB").getName()
				+ " " + (DFSRRC00.getFile("CUSTDB") != null) + " " + DFSRRC00.getDBName();
		byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
		// The answer is cut to the array's length, and the bytes past it stay as they were.
		System.arraycopy(bytes, 0, commArea, 0, Math.min(bytes.length, commArea.length));
		return null;
	}
}
