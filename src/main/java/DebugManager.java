/**
 * Sends diagnostics: echo discards its message and debug prints the stack trace.
 */
public class DebugManager {

	public static void echo(String msg) {
		
	}
	
	public static void debug(Exception e) {
		e.printStackTrace();
	}
}
