/*
 * Stand-in for the bank's server (the real one can't be had): the list of parts whose methods the
 * server serves. A new part adds its class here (one line).
 */
package stub.bank;

import java.util.Arrays;
import java.util.List;

public final class Parts {

    private Parts() {
    }

    public static List<Part> all() {
        return Arrays.asList(
                new StartPart(),
                new CommonPart(),
                new HomePart(), new HomeLinksPart(),
                new LoginPart(),
                new RoutingPart(),
                new BillsPart(),
                new RechargePart()
        );
    }
}
