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
                new RegistrationPart(),
                new CredentialsPart(),
                new RoutingPart(),
                new ServicesPart(),
                new AccountsPart(),
                new GrievancePart(),
                new InfoPart(),
                new DepositsPart(),
                new TransferPart(),
                new UpiPart(),
                new FeesPart(),
                new CardsPart(),
                new CreditCardPart(),
                new BillsPart(),
                new RechargePart(),
                new ProfilePart(),
                new ChequePart(),
                new InvestPart(),
                new FeeBookPart(),
                new KycPart(),
                new AccessPart(),
                new PlacesPart(),
                new SgbPart(),
                new DematPart()
        );
    }
}
