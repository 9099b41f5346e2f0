import com.welbenex.eims.util.DFSRRC00;

/**
 * Runs DFSRRC00 as a batch step does, then shows the step's return code (DFSRRC00.getReturnCode()).
 */
public class ImsBatch {
	public static void main(String[] args) {
		DFSRRC00.main(args);
		System.out.println("DFSRRC00 return code: " + DFSRRC00.getReturnCode());
	}
}
