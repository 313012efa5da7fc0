/*
 * Stand-in for the bank's server (the real one can't be had): one decrypted request as a method
 * sees it: its fields (the app's fixed device fields plus the screen's), the session it came on
 * and the bank. Helpers read fields and refuse bad ones with the server's messages.
 */
package stub.bank;

import java.math.BigDecimal;
import java.security.PrivateKey;

import org.json.simple.JSONObject;

public class Request {

    public final Bank bank;
    public final Session session;
    public final String method;
    public final JSONObject fields;
    /** The server's base URL (ends with "/"), for links the reply hands out. */
    public String baseUrl = "";
    private final PrivateKey privateKey;

    public Request(Bank bank, Session session, String method, JSONObject fields, PrivateKey privateKey) {
        this.bank = bank;
        this.session = session;
        this.method = method;
        this.fields = fields;
        this.privateKey = privateKey;
    }

    /** The field as text, "" when absent or JSON null. */
    public String str(String key) {
        Object value = fields.get(key);
        return value == null ? "" : String.valueOf(value).trim();
    }

    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    public String require(String key, String label) throws BankException {
        String value = str(key);
        if (value.isEmpty()) {
            throw new BankException("Please enter " + label);
        }
        return value;
    }

    /** An amount field ("1,250.50" and "` 1250.5" accepted), refused when missing or not positive. */
    public BigDecimal amount(String key) throws BankException {
        BigDecimal amount = amountOrZero(key);
        if (amount.signum() <= 0) {
            throw new BankException("Please enter a valid amount");
        }
        return amount;
    }

    public BigDecimal amountOrZero(String key) {
        String text = str(key).replace(",", "").replace("`", "").replace(" ", "");
        try {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The logged-in customer; a session without login is refused as expired. */
    public Bank.Customer customer() throws BankException {
        Bank.Customer customer = bank.customer(session.userId);
        if (customer == null) {
            throw new BankException("Session Expired!!!");
        }
        return customer;
    }

    /** An account of the logged-in customer named by the field, else refused. */
    public Bank.Account ownAccount(String key) throws BankException {
        Bank.Customer customer = customer();
        Bank.Account account = bank.account(str(key));
        if (str(key).isEmpty()) {
            throw new BankException("Please select an account");
        }
        if (account == null || !account.userId.equals(customer.userId)) {
            throw new BankException("Invalid account number");
        }
        return account;
    }

    /**
     * A PIN as the app sends it with the server's public key configured: RSA under that key,
     * Base64. Returns the PIN, or null when the text doesn't decrypt.
     */
    public String decryptPin(String key) {
        String sent = str(key);
        return sent.isEmpty() ? null : Crypto.decryptRsa(sent, privateKey);
    }

    /**
     * Whether the PIN field carries pin. Besides RSA (the app's usual way) it accepts the app's
     * fallback encoding when no public key is set: HMAC-SHA256(user id, mobile + pin) (Base64),
     * sent as is or wrapped under SHA-256(email) (com.jalnolin.CryptoHelper).
     */
    public boolean pinMatches(String key, String pin, Bank.Customer customer) {
        String plain = decryptPin(key);
        if (plain != null) {
            return plain.equals(pin);
        }
        String sent = str(key);
        String digest = PinCodec.digest(pin, customer.userId, customer.mobile);
        return sent.equals(digest) || digest.equals(PinCodec.unwrap(sent, customer.email));
    }
}
