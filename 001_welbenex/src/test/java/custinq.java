/*
 * Reads the key from the first eight bytes of the byte array passed as parameter 0. It then writes
 * the answer back over the start of that same array, taking the program level from the transaction
 * environment and the name of parameter 1 when it is a CommChannel.
 */
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.etp.transaction.link.CommChannel;
import com.welbenex.etp.transaction.link.Program;

import java.nio.charset.StandardCharsets;

/** Stands for a user's program CUSTINQ: answers its COMMAREA's key with "FOUND key Llevel channel" */
public class custinq implements ICallableProgram {
	@Override
	public Object call(Context context, parameterList parameters) {
		byte[] commArea = (byte[]) parameters.get(0);
		CommChannel channel = (CommChannel) parameters.get(1);
		// Example: key bytes CUST0099 at program level 2 with channel CH1 give "FOUND CUST0099 L2
		// CH1"; fewer than eight bytes make the String constructor throw.
		String answer = "FOUND " + new String(commArea, 0, 8, StandardCharsets.ISO_8859_1).trim() + " L"
				+ Program.GetTransactionEnvironment().getProgramLevel() + (channel == null ? "" : " " + channel.getName());
		byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
		// Copies at most the array's length, so the answer is cut rather than overrunning, and
		// bytes past it keep their old contents.
		System.arraycopy(bytes, 0, commArea, 0, Math.min(bytes.length, commArea.length));
		return null;
	}
}
