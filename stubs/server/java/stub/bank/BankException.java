/*
 * Stand-in for the bank's server (the real one can't be had): a refusal. The server answers it
 * with responseCode "F" and the message; a step error (finalResult false) is answered with the
 * message alone, which the app shows and lets the user try again (ServiceReply: not final).
 */
package stub.bank;

public class BankException extends Exception {

    public final boolean finalResult;

    public BankException(String message) {
        this(message, true);
    }

    public BankException(String message, boolean finalResult) {
        super(message);
        this.finalResult = finalResult;
    }

    /** An error the user can correct within the same step (wrong PIN or OTP with tries left). */
    public static BankException step(String message) {
        return new BankException(message, false);
    }
}
