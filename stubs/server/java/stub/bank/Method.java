/*
 * Stand-in for the bank's server (the real one can't be had): one server method (METHOD_NAME).
 * It reads the decrypted request and returns the reply's method-specific keys; the server adds
 * responseCode "S" and errorMessage "" unless the reply sets them. Refusals throw BankException.
 */
package stub.bank;

import org.json.simple.JSONObject;

@FunctionalInterface
public interface Method {
    JSONObject handle(Request request) throws BankException;
}
