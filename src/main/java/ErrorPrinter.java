/**
 * Prints the given exception's stack trace to standard error.
 */
public final class ErrorPrinter {
    public static void print(Exception e) {
        e.printStackTrace();
    }
}
