package com.jalnolin;

import android.os.Bundle;

/**
 * Pay-now of a credit card bill (OPEN CC_PAYNOW): the bill payment screen, opened with the card
 * under the names the card landing passes (CreditCardNumber, MaskedCardNum).
 */
public class CreditCardPayFragment extends CreditCardBillPayFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && !args.containsKey("CARD_NUM")) {
            args.putString("CARD_NUM", args.getString("CreditCardNumber"));
            args.putString("CARD_DISP_NUM", args.getString("MaskedCardNum"));
        }
        super.onCreate(savedInstanceState);
    }
}
