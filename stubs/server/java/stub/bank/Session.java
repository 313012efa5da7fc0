/*
 * Stand-in for the bank's server (the real one can't be had): one device's session, opened by
 * INITNAT. It holds the device token that keys every later request (DATANAT) and reply (DATA),
 * the customer once logged in, and the validateService request under way (Pending).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class Session {

    public final String deviceId;
    public final String token;
    public final LocalDateTime opened = LocalDateTime.now();
    public LocalDateTime lastSeen = opened;
    /** User id of the logged-in customer, null before login and after logout. */
    public String userId;
    public Pending pending;
    /** Scratch state of the parts (e.g. a registration under way), by name. */
    public final Map<String, Object> data = new HashMap<>();

    public Session(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    public boolean loggedIn() {
        return userId != null;
    }

    /** Called by the login part once the customer's credentials are checked. */
    public void login(Bank.Customer customer) {
        userId = customer.userId;
        pending = null;
    }

    public void logout() {
        userId = null;
        pending = null;
        data.clear();
    }

    /** A validateService request between its steps. */
    public static class Pending {
        public String serviceCode;
        /** SERVICE_CODE and the code's key fields as sent at step 1. */
        public String signature;
        public BigDecimal amount = BigDecimal.ZERO;
        public boolean needsPin;
        public boolean needsOtp;
        /** Set by step 2 (confirm). */
        public boolean confirmed;
        public String otp;
        public LocalDateTime otpSent;
        public int otpTries;
        /** The risk check's challenge, when one was asked (NEXT_METHOD CHALLENGE). */
        public Challenge challenge;
    }

    /**
     * The challenge of the risk check. The FRM part answers it (frmChallengeSoapRequest,
     * frmAuthSoapRequest with FRM_TOKEN and TRANSACTION_ID) and sets passed; step 3 waits for it.
     */
    public static class Challenge {
        public String frmToken;
        public String transactionId;
        public String sessionId;
        public String type = "QUESTION";
        public boolean passed;
        public int tries;
    }
}
