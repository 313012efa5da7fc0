package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.bank.Bank;
import stub.bank.CreditCardPart;

/** Cards: the debit card list and its actions, card limits, cardless cash. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private static final String DEVICE = "c4a8d0e6b2f41937";
    private static final String CARD = "6521000000001234";
    private static final String VIRTUAL = "4214000000004321";
    private static final String CREDIT = "5326000000007788";
    private static final String SETTLED = "DUES SETTLED IN THE TEST";
    private static final String FD = "500000000888";
    private final List<ActivityController<PostLanding>> hosts = new ArrayList<>();
    private BigDecimal savings;
    private int cardCount = -1;

    @After
    public void putBack() throws Exception {
        for (ActivityController<PostLanding> host : hosts) {
            if (EventBus.getDefault().isRegistered(host.get())) {
                EventBus.getDefault().unregister(host.get());
            }
        }
        AppState.loggedIn = false;
        AppState.cardClosureEnabled = false;
        AppStart.bank().inBank(b -> {
            if (cardCount >= 0) {
                b.cards.subList(cardCount, b.cards.size()).clear();
            }
            CreditCardPart.CreditCard credit = CreditCardPart.details(b).get(CREDIT);
            credit.activated = true;
            credit.channels.putAll(new CreditCardPart.CreditCard().channels);
            credit.limits.putAll(new CreditCardPart.CreditCard().limits);
            credit.entries.removeIf(e -> !e.date.isBefore(java.time.LocalDate.now())); // payments of the test
            CreditCardPart.securedCards(b).clear();
            b.deposits.remove(FD);
            b.accounts.remove(FD);
            for (Bank.Card card : b.cards) {
                card.status = "ACTIVE";
                card.atmPin = "1234";
            }
            b.cards.stream().filter(c -> c.number.equals(VIRTUAL)).findFirst().get().category = "VIRTUAL";
            b.customer("ANITA01").mpinTries = 0;
            b.customer("ANITA01").tpinTries = 0;
            b.customer("ANITA01").limitSlab = "GOLDBOUQ";
            b.account("100100000001").held = BigDecimal.ZERO;
            if (savings != null) {
                b.account("100100000001").balance = savings;
            }
            return null;
        });
        if (cardCount >= 0) {
            internationalUseOff();
        }
    }

    /** International use of the card off again, as the usage panel asks it of the bank (its state is CardsPart's). */
    private static void internationalUseOff() throws Exception {
        stub.bank.BankServer server = AppStart.bank();
        server.inBank(b -> {
            Bank.Customer anita = b.customer("ANITA01");
            org.json.simple.JSONObject fields = new org.json.simple.JSONObject();
            fields.put("DEBITCARD_NUM", CARD);
            fields.put("UPD_STATUS", "N");
            fields.put("TRAN_PIN", stub.bank.PinCodec.digest(anita.mpin, anita.userId, anita.mobile));
            try {
                return server.registry().method("setIntStatus").handle(new stub.bank.Request(b, server.session(DEVICE), "setIntStatus", fields, null));
            } catch (stub.bank.BankException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private PostLanding open(String code, String... extras) throws Exception {
        savings = AppStart.bank().inBank(b -> b.account("100100000001").balance);
        cardCount = AppStart.bank().inBank(b -> b.cards.size());
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    /** Opens PostLanding on the Intent; the screen it was started from stops, as it would under it. */
    private PostLanding launch(Intent intent) {
        BankingBaseFragment.lastClickTime = 0;
        for (ActivityController<PostLanding> shown : hosts) {
            if (EventBus.getDefault().isRegistered(shown.get())) { // started, not yet stopped
                shown.pause().stop();
            }
        }
        ActivityController<PostLanding> host = Robolectric.buildActivity(PostLanding.class, intent).setup();
        hosts.add(host);
        return host.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a new alert and returns its message. */
    private static String alert(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    private static void ok() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment screen(PostLanding host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String status(String number) throws Exception {
        return AppStart.bank().inBank(b -> b.cards.stream().filter(c -> c.number.equals(number)).findFirst().get().status);
    }

    /** The debit card screen with the first card's view once the list is shown. */
    private View firstCard(DebitCardFragment cards) throws InterruptedException {
        RecyclerView list = cards.getView().findViewById(R.id.recycleView);
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void debitCardIsListedAndBlockedAndUnblockedBehindTheTpin() throws Exception {
        DebitCardFragment cards = (DebitCardFragment) screen(open("DEBIT_CARD"));
        View card = firstCard(cards);
        assertEquals("XXXXXXXXXXXX1234", ((TextView) card.findViewById(R.id.cardno)).getText().toString());

        AppStart.tap(card, R.id.blockLayout);
        type(card, R.id.mpinView, "999999");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.block_button);
        assertTrue(alert(before).startsWith("Invalid TPIN"));
        assertEquals("ACTIVE", status(CARD));
        ok();

        type(card, R.id.mpinView, "222222");
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.block_button);
        assertTrue(alert(before).contains("has been blocked"));
        assertEquals("BLOCKED", status(CARD));
        ok(); // the list is asked again and shows the card as blocked
        await(() -> cards.getString(R.string.unblockcard).equals(((TextView) firstCardNow(cards).findViewById(R.id.lblblock)).getText().toString()));

        card = firstCardNow(cards);
        AppStart.tap(card, R.id.blockLayout);
        type(card, R.id.mpinView, "222222");
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.block_button);
        assertTrue(alert(before).contains("has been unblocked"));
        assertEquals("ACTIVE", status(CARD));
    }

    @Test
    public void inactiveCardIsActivatedWithTheOtpAndTpin() throws Exception {
        AppStart.bank().inBank(b -> b.cards.stream().filter(c -> c.number.equals(CARD)).findFirst().get().status = "INACTIVE");
        DebitCardFragment cards = (DebitCardFragment) screen(open("DEBIT_CARD"));
        AppStart.tap(firstCard(cards), R.id.activateLayout);
        await(() -> firstCardNow(cards).findViewById(R.id.materialactivateCard).getVisibility() == View.VISIBLE);
        View card = firstCardNow(cards);
        type(card, R.id.otpactivate, AppStart.bank().lastOtp("9800000001"));
        type(card, R.id.mpinViewactivate, "222222");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.activate_button);
        assertTrue(alert(before).contains("has been activated"));
        assertEquals("ACTIVE", status(CARD));
    }

    @Test
    public void newDebitCardIsAskedForFromTheDebitCardScreenAndIssuedInactive() throws Exception {
        PostLanding host = open("DEBIT_CARD", "SELECTED_ACC", "100200000001");
        assertTrue(alert(null).startsWith("No debit card"));
        ok();
        AppStart.tap(screen(host).getView(), R.id.btn_newcard);
        PostLanding apply = launch(next(host));
        ApplyCardFragment2 form = (ApplyCardFragment2) screen(apply);
        await(() -> form.getView().findViewById(R.id.detailLayout).getVisibility() == View.VISIBLE);
        type(form.getView(), R.id.edt_card_name, "ANITA RAO");
        AppStart.tap(form.getView(), R.id.option2); // delivered at home rather than at the branch
        AppStart.tap(form.getView(), R.id.btn_submit);
        confirmWithTpin(apply, "111111");
        assertEquals("Successful!!", statusTitle(apply));
        assertTrue(screen(apply).getArguments().getString("MSG_DESC").matches("Your RuPay [^@]* your home address\\. [^@]* once received\\.\\nReference No :\\d+"));
        assertEquals("INACTIVE", AppStart.bank().inBank(b -> b.cards.stream()
                .filter(c -> c.account.equals("100200000001")).findFirst().get().status));
    }

    @Test
    public void newDebitCardOfACustomerWithNoHomeAddressGoesToTheBranch() throws Exception {
        String home = AppStart.bank().inBank(b -> b.customer("ANITA01").addr1);
        AppStart.bank().inBank(b -> b.customer("ANITA01").addr1 = ""); // the bank holds no home address
        try {
            PostLanding host = open("DEBIT_CARD", "SELECTED_ACC", "100200000001");
            assertTrue(alert(null).startsWith("No debit card"));
            ok();
            AppStart.tap(screen(host).getView(), R.id.btn_newcard);
            PostLanding apply = launch(next(host));
            ApplyCardFragment2 form = (ApplyCardFragment2) screen(apply);
            await(() -> form.getView().findViewById(R.id.detailLayout).getVisibility() == View.VISIBLE);
            type(form.getView(), R.id.edt_card_name, "ANITA RAO");
            AppStart.tap(form.getView(), R.id.option2); // the other option, though only the branch is offered
            AppStart.tap(form.getView(), R.id.btn_submit);
            confirmWithTpin(apply, "111111");
            assertEquals("Successful!!", statusTitle(apply));
            assertTrue(screen(apply).getArguments().getString("MSG_DESC").contains("your branch address"));
        } finally {
            AppStart.bank().inBank(b -> b.customer("ANITA01").addr1 = home);
        }
    }

    @Test
    public void internationalLimitsShowOnceInternationalUseIsTurnedOn() throws Exception {
        PostLanding host = open("DEBIT_CARD");
        DebitCardFragment cards = (DebitCardFragment) screen(host);
        View card = firstCard(cards);
        AppStart.tap(card, R.id.statusSwitch);
        type(card, R.id.mpinViewmanage, "111111");
        AppStart.tap(card, R.id.manage_button);
        assertTrue(alert(null).contains("has been enabled"));
        ok();
        await(() -> cards.cards.size() == 1 && cards.cards.get(0).getIntStatus().equals("Y")); // the list as the bank has it now
        AppStart.tap(firstCard(cards), R.id.musageLayout);
        com.google.android.material.tabs.TabLayout tabs = launch(next(host)).findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(host.getString(R.string.lblinternational), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void transferLimitSlabChangesAfterTheDebitCardCheck() throws Exception {
        String slab = AppStart.bank().inBank(b -> b.customer("ANITA01").limitSlab);
        PostLanding host = open("LIMIT_ENHANCE", "MAIL_ID", "anita@example.com", "TYPE", slab);
        View slabs = screen(host).getView();
        AppStart.tap(slabs, R.id.materialCardView1); // the standard slab, as gold is held
        ((android.widget.CheckBox) slabs.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(slabs, R.id.btn_submit);
        PostLanding check = launch(next(host));
        View card = screen(check).getView();
        java.time.YearMonth expiry = AppStart.bank().inBank(b -> b.cards.stream().filter(c -> c.number.equals(CARD)).findFirst().get().expiry);
        type(card, R.id.cardNumber, CARD);
        type(card, R.id.edt_expiry1, String.format("%02d", expiry.getYear() % 100));
        type(card, R.id.edt_expiry2, String.format("%02d", expiry.getMonthValue()));
        type(card, R.id.cardPinView, "4321");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.btn_submit);
        assertTrue(alert(before).startsWith("Invalid card details"));
        assertEquals("GOLDBOUQ", AppStart.bank().inBank(b -> b.customer("ANITA01").limitSlab));
        ok();

        type(card, R.id.cardPinView, "1234");
        AppStart.tap(card, R.id.btn_submit);
        assertEquals("Successful!!", statusTitle(check));
        assertEquals("RETAILBOUQ", AppStart.bank().inBank(b -> b.customer("ANITA01").limitSlab));
    }

    @Test
    public void expiringCardsRenewalConsentIsGivenFromTheServiceSearch() throws Exception {
        PostLanding host = open("SEARCH");
        ((ServiceSearchFragment) screen(host)).onAction("CARDCONSENT", "Card Consent@@@N"); // the search row's tap
        PostLanding consent = launch(next(host));
        CardConsentFragment form = (CardConsentFragment) screen(consent);
        RecyclerView addresses = form.getView().findViewById(R.id.recycleViewAddr);
        await(() -> addresses.getAdapter() != null && addresses.getAdapter().getItemCount() > 0);
        AppStart.tap(form.getView(), R.id.btn_submit);
        confirmWithTpin(consent, "111111");
        assertEquals("Successful!!", statusTitle(consent));
        String message = ((TextView) screen(consent).getView().findViewById(R.id.status_message)).getText().toString();
        assertTrue(message, message.contains("XXXXXXXXXXXX1234 will be sent to 12 Lake View Road"));
    }

    private static View firstCardNow(DebitCardFragment cards) {
        RecyclerView.ViewHolder holder = ((RecyclerView) cards.getView().findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(0);
        return holder == null ? cards.getView() : holder.itemView;
    }

    @Test
    public void virtualCardDetailsShowOnlyAfterTheTpin() throws Exception {
        DebitCardFragment cards = (DebitCardFragment) screen(open("DEBIT_CARD"));
        firstCard(cards);
        assertEquals("XXXXXXXXXXXX4321", cards.cardNumberText.getText().toString());

        cards.viewDetailsLayout.performClick();
        cards.pinField.setText("222222");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cards.convertButton.performClick();
        await(() -> "4214000000004321".equals(cards.cardNumberText.getText().toString()));
        assertTrue(cards.cvvText.getText().toString().matches("CVV \\d{3}"));
    }

    @Test
    public void virtualCardBecomesAPhysicalCardToActivate() throws Exception {
        DebitCardFragment cards = convertPanel();
        assertTrue(convert(cards, "222222").contains("physical debit card XXXXXXXXXXXX4321"));
        assertEquals("INACTIVE", status(VIRTUAL));
    }

    @Test
    public void virtualCardIsConvertedWithTheTpinAfterTheMpinIsRefusedAsAnInvalidTpin() throws Exception {
        DebitCardFragment cards = convertPanel();
        assertTrue(cards.convertTitleText.getText().toString().startsWith("Enter your TPIN"));
        assertEquals("Invalid TPIN", convert(cards, "111111")); // her MPIN
        assertEquals(0, (int) AppStart.bank().inBank(b -> b.customer("ANITA01").mpinTries));
        ok();
        assertTrue(convert(cards, "222222").contains("physical debit card XXXXXXXXXXXX4321"));
        assertEquals("INACTIVE", status(VIRTUAL));
    }

    /** The debit card screen with the virtual card's "Get a physical card" panel open. */
    private DebitCardFragment convertPanel() throws Exception {
        DebitCardFragment cards = (DebitCardFragment) screen(open("DEBIT_CARD"));
        firstCard(cards);
        cards.convertLayout.performClick();
        String convertInfo = cards.getString(R.string.convertinfo);
        await(() -> convertInfo.contentEquals(cards.convertTitleText.getText())); // the balance was enough
        return cards;
    }

    /** The bank's answer to the convert panel's PIN. */
    private static String convert(DebitCardFragment cards, String pin) throws InterruptedException {
        cards.pinField.setText(pin);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog before = ShadowDialog.getLatestDialog();
        cards.convertButton.performClick();
        return alert(before);
    }

    /** Confirms the open confirm sheet, then enters the TPIN and submits. */
    private static void confirmWithTpin(PostLanding host, String tpin) throws InterruptedException {
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        String submit = confirm.getString(R.string.lblsubmit);
        await(() -> submit.contentEquals(((TextView) confirm.getView().findViewById(R.id.btn_submit)).getText()));
        confirm.mpinView.setText(tpin);
        AppStart.tap(confirm.getView(), R.id.btn_submit);
    }

    private static String statusTitle(PostLanding host) throws InterruptedException {
        await(() -> screen(host) instanceof StatusFragment);
        return ((TextView) screen(host).getView().findViewById(R.id.status_title)).getText().toString();
    }

    @Test
    public void debitCardPinIsSetThenChangedWithTheOldPin() throws Exception {
        DebitCardFragment cards = (DebitCardFragment) screen(open("DEBIT_CARD"));
        View card = firstCard(cards);
        AppStart.tap(card, R.id.setLayout);
        type(card, R.id.newmpinView, "4826");
        type(card, R.id.confirmmpinView, "4826");
        type(card, R.id.resetmpinView, "222222");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.reset_button);
        assertTrue(alert(before).contains("has been set"));
        ok();

        View again = firstCard(cards);
        AppStart.tap(again, R.id.changepinLayout);
        type(again, R.id.olddebitView, "1111");
        type(again, R.id.newdebitpinView, "7391");
        type(again, R.id.changempinView, "222222");
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(again, R.id.changepin_button);
        assertEquals("The old PIN is incorrect.", alert(before));
        ok();

        type(again, R.id.olddebitView, "4826");
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(again, R.id.changepin_button);
        assertTrue(alert(before).contains("has been changed"));
    }

    @Test
    public void cardChannelLimitIsSetFromTheCardsUsageSettings() throws Exception {
        PostLanding host = open("DEBIT_CARD");
        DebitCardFragment cards = (DebitCardFragment) screen(host);
        AppStart.tap(firstCard(cards), R.id.musageLayout);
        Intent[] settings = new Intent[1];
        await(() -> settings[0] != null || (settings[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("CARD_SETTINGS", settings[0].getStringExtra("OPEN"));

        PostLanding limits = launch(settings[0]);
        ShadowLooper.idleMainLooper();
        CardLimitFragment domestic = (CardLimitFragment) screen(limits).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardLimitFragment).findFirst().get();
        assertEquals("Max ATM Limit `50,000", domestic.atmMaxLimitText.getText().toString());
        domestic.atmLimitInput.setText("60000");
        AppStart.tap(domestic.getView(), R.id.btn_submit);
        assertTrue(alert(null).contains("greater than"));
        ok();

        domestic.atmLimitInput.setText("30000");
        AppStart.tap(domestic.getView(), R.id.btn_submit);
        confirmWithTpin(limits, "111111");
        assertEquals("Successful!!", statusTitle(limits));

        hosts.get(1).pause().stop();
        hosts.get(0).restart().resume(); // back on the cards, the settings show the new limit
        AppStart.tap(firstCard(cards), R.id.musageLayout);
        Intent[] reopened = new Intent[1];
        await(() -> reopened[0] != null || (reopened[0] = shadowOf(host).getNextStartedActivity()) != null);
        PostLanding again = launch(reopened[0]);
        ShadowLooper.idleMainLooper();
        CardLimitFragment shown = (CardLimitFragment) screen(again).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardLimitFragment).findFirst().get();
        assertEquals("30000.00", shown.atmLimitInput.getText().toString());
    }

    @Test
    public void aCardLimitOfZeroWrittenAsTwoZerosIsRefused() throws Exception {
        PostLanding host = open("DEBIT_CARD");
        AppStart.tap(firstCard((DebitCardFragment) screen(host)), R.id.musageLayout);
        PostLanding limits = launch(next(host));
        ShadowLooper.idleMainLooper();
        CardLimitFragment domestic = (CardLimitFragment) screen(limits).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardLimitFragment).findFirst().get();
        domestic.atmLimitInput.setText("00");
        AppStart.tap(domestic.getView(), R.id.btn_submit);
        assertEquals("ATM limit can not be Zero", alert(null));
    }

    /** Switches international use on from the usage panel shown on the card, then opens Card Usage's International tab. */
    private CardLimitFragment2 internationalTab(PostLanding host) throws Exception {
        DebitCardFragment cards = (DebitCardFragment) screen(host);
        View panel = firstCard(cards).findViewById(R.id.materialCardViewmanage);
        assertTrue(panel.findViewById(R.id.statusSwitch).isShown());
        AppStart.tap(panel, R.id.statusSwitch);
        type(panel, R.id.mpinViewmanage, "111111");
        AppStart.tap(panel, R.id.manage_button);
        assertTrue(alert(null).contains("has been enabled"));
        ok();
        await(() -> cards.cards.get(0).getIntStatus().equals("Y"));
        AppStart.tap(firstCard(cards), R.id.musageLayout);
        PostLanding usage = launch(next(host));
        ShadowLooper.idleMainLooper();
        return (CardLimitFragment2) screen(usage).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardLimitFragment2).findFirst().get();
    }

    @Test
    public void internationalLimitIsSavedWhileTheDomesticContactlessLimitStays() throws Exception {
        PostLanding host = open("DEBIT_CARD");
        CardLimitFragment2 international = internationalTab(host);
        AppStart.tap(international.getView(), R.id.switch1);
        international.atmAmountInput.setText("10000");
        AppStart.tap(international.getView(), R.id.btn_submit);
        PostLanding usage = hosts.get(1).get();
        confirmWithTpin(usage, "111111");
        assertEquals("Successful!!", statusTitle(usage));

        hosts.get(1).pause().stop();
        hosts.get(0).restart().resume(); // back on the card, Card Usage asks the bank for the limits again
        AppStart.tap(firstCard((DebitCardFragment) screen(host)), R.id.musageLayout);
        PostLanding again = launch(next(host));
        ShadowLooper.idleMainLooper();
        CardLimitFragment domestic = (CardLimitFragment) screen(again).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardLimitFragment).findFirst().get();
        assertEquals("2500.00", domestic.contactlessLimitInput.getText().toString());
    }

    @Test
    public void cardlessCashHoldsTheAmountAndSendsTheAtmCode() throws Exception {
        PostLanding host = open("CARDLESS_CASH");
        CardlessCashRequestFragment cash = (CardlessCashRequestFragment) screen(host);
        await(() -> !cash.binding.availBalance.getText().toString().isEmpty());
        cash.binding.amountInput.setText("2000");
        cash.binding.secretCode.setText("5821");
        AppStart.tap(cash.getView(), R.id.submitButton);
        confirmWithTpin(host, "111111");
        assertEquals("Successful!!", statusTitle(host));
        assertEquals("2000.00", AppStart.bank().inBank(b -> Bank.format(b.account("100100000001").held)));
        assertTrue(AppStart.bank().inBank(b -> b.outbox.get(b.outbox.size() - 1).text).contains("INR 2000.00"));
    }

    /** Taps the credit card landing's menu item of the code once the menu is shown. */
    private static void tapMenu(CreditCardLandingFragment2 landing, String code) throws InterruptedException {
        RecyclerView menu = landing.getView().findViewById(R.id.cardMenu);
        await(() -> landing.cardMenuItems.stream().anyMatch(m -> m.getCode().equals(code)) && menu.getAdapter() != null
                && menu.findViewHolderForAdapterPosition(landing.cardMenuItems.size() - 1) != null);
        for (int i = 0; i < landing.cardMenuItems.size(); i++) {
            if (landing.cardMenuItems.get(i).getCode().equals(code)) {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    private Intent next(PostLanding host) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theTokensReasonSheetShownWhileTheScreenIsRecreatedCloses() throws Exception {
        PostLanding host = open("CARD_TOKENISATION", "CARD_TYPE", "VISA", "MASKED_CARD", "XXXXXXXXXXXX4321", "MERCHANT", "ONLINE BOOKSTORE",
                "STATUS", "ACTIVE", "CREATEDDATE", "01-01-2025", "UPDATEDDATE", "", "TRANREFID", "T1", "REQUESTERID", "R1");
        AppStart.tap(screen(host).getView(), R.id.btn_delete);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CATEGORY") instanceof TokenReasonBottomSheet
                && host.getSupportFragmentManager().findFragmentByTag("CATEGORY").getView() != null);
        hosts.get(hosts.size() - 1).recreate(); // as on a rotation: the system makes the screen and its sheet anew
        ShadowLooper.idleMainLooper();
        assertNull(hosts.get(hosts.size() - 1).get().getSupportFragmentManager().findFragmentByTag("CATEGORY"));
    }

    @Test
    public void creditCardShowsItsTransactionsAndItsBillIsPaidFromSavings() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        CreditCardLandingFragment2 landing = (CreditCardLandingFragment2) screen(host);
        tapMenu(landing, "CARD_DETAIL");
        PostLanding detail = launch(next(host));
        TransactionListFragment transactions = (TransactionListFragment) screen(detail);
        RecyclerView list = transactions.getView().findViewById(R.id.transactionsList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("12500.00", AppState.getMenuObject().get("tad"));

        hosts.get(1).pause().stop();
        hosts.get(0).restart().resume();
        tapMenu(landing, "CARD_BILLPAY");
        PostLanding pay = launch(next(host));
        CreditCardBillPayFragment bill = (CreditCardBillPayFragment) screen(pay);
        // the debit account's balance has arrived (the screen checks the amount against it)
        await(() -> !((TextView) bill.getView().findViewById(R.id.tvAvailableBalance)).getText().toString().isEmpty());
        BigDecimal before = AppStart.bank().inBank(b -> b.account("100100000001").balance);
        ((android.widget.RadioButton) bill.getView().findViewById(R.id.rbPayTotal)).setChecked(true);
        AppStart.tap(bill.getView(), R.id.btnSubmit);
        confirmWithTpin(pay, "111111");
        assertEquals("Successful!!", statusTitle(pay));
        assertEquals(before.subtract(new BigDecimal("12500.00")), AppStart.bank().inBank(b -> b.account("100100000001").balance));
    }

    @Test
    public void creditCardStatementHoldsTheMonthsSpends() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_STATEMENT");
        CardStatementFragment statement = (CardStatementFragment) screen(launch(next(host)));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((android.widget.RadioButton) statement.getView().findViewById(R.id.rbTwoMonths)).setChecked(true);
        await(() -> statement.getView().findViewById(R.id.layoutStatements).getVisibility() == View.VISIBLE);
        assertTrue(statement.pdfMonth1.contains("ONLINE BOOKSTORE"));
        assertTrue(!statement.pdfMonth2.contains("ONLINE BOOKSTORE"));
        assertEquals(View.GONE, statement.getView().findViewById(R.id.tvStatement3).getVisibility());
    }

    @Test
    public void creditCardStatementIsAskedForByItsButtonAndItsLinkLoadsTheStatementToPrint() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_STATEMENT");
        CardStatementFragment statement = (CardStatementFragment) screen(launch(next(host)));
        View root = statement.getView();
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(root, R.id.btnGetStatement);
        assertEquals("Please Select Months", alert(before));

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the tap's debounce
        ((android.widget.RadioButton) root.findViewById(R.id.rbOneMonth)).setChecked(true);
        await(() -> root.findViewById(R.id.layoutStatements).getVisibility() == View.VISIBLE);
        AppStart.tap(root, R.id.tvStatement1);
        android.webkit.WebView page = root.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ONLINE BOOKSTORE"));
    }

    @Test
    public void creditCardIsBlockedBehindTheTpin() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_BLOCK");
        Intent block = next(host);
        assertEquals("MCBLOCK", block.getStringExtra("SERVICE_CODE"));
        PostLanding status = launch(block);
        AppStart.tap(screen(status).getView(), R.id.btnSubmit);
        confirmWithTpin(status, "111111");
        assertEquals("Successful!!", statusTitle(status));
        assertEquals("BLOCKED", status("5326000000007788"));
    }

    /** Confirms the open PIN dialog's request, then enters the PIN and submits. */
    private static void confirmWithPin(PostLanding host, String pin) throws InterruptedException {
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") instanceof PinEntryDialog);
        PinEntryDialog dialog = (PinEntryDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        PinEntryDialog.lastClickTime = 0;
        AppStart.tap(dialog.getView(), R.id.btn_submit);
        await(() -> dialog.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        dialog.mpinView.setText(pin);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        dialog.getView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void creditCardNumberShowsInFullOnlyAfterTheMpin() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        CreditCardLandingFragment2 landing = (CreditCardLandingFragment2) screen(host);
        await(() -> landing.pagerAdapter != null && !landing.pagerAdapter.cardFragments.isEmpty()
                && landing.pagerAdapter.cardFragments.get(0).getView() != null);
        CreditCardFragment card = landing.pagerAdapter.cardFragments.get(0);
        assertEquals("XXXX XXXX XXXX 7788", card.cardNumberText.getText().toString());
        AppStart.tap(card.getView(), R.id.imgShowCardNum);
        confirmWithPin(host, "111111");
        await(() -> "5326 0000 0000 7788".equals(card.cardNumberText.getText().toString()));
        AppStart.tap(card.getView(), R.id.imgShowCvv);
        assertEquals(card.cardPresenter.getPrefix(), card.cvvText.getText().toString());
        assertTrue(card.cvvText.getText().toString().matches("\\d{3}"));
    }

    @Test
    public void creditCardDomesticAtmUseIsTurnedOffBehindTheMpin() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_MANAGE");
        PostLanding usage = launch(next(host));
        CreditCardChannelFragment channels = (CreditCardChannelFragment) screen(usage);
        await(() -> channels.atmSwitch.isChecked());
        assertTrue(!channels.submitButton.isEnabled());
        channels.atmSwitch.setChecked(false);
        AppStart.tap(channels.getView(), R.id.btn_Submit);
        confirmWithPin(usage, "111111");
        String done = alert(null);
        assertTrue(done, done.contains("domestic usage"));
        ok();
        PostLanding again = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "CARD_MANAGE_USAGE")
                .putExtra("CARD_NUM", "5326000000007788"));
        CreditCardChannelFragment shown = (CreditCardChannelFragment) screen(again);
        await(() -> shown.referenceNumber != null && !shown.referenceNumber.isEmpty());
        assertTrue(!shown.atmSwitch.isChecked() && shown.posSwitch.isChecked());
    }

    @Test
    public void creditCardContactlessUseAloneIsTurnedOffBehindTheMpin() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_MANAGE");
        PostLanding usage = launch(next(host));
        CreditCardChannelFragment channels = (CreditCardChannelFragment) screen(usage);
        await(() -> channels.contactlessSwitch.isChecked());
        channels.contactlessSwitch.setChecked(false);
        assertTrue(channels.submitButton.isEnabled());
        AppStart.tap(channels.getView(), R.id.btn_Submit);
        confirmWithPin(usage, "111111");
        alert(null);
        ok();
        assertEquals("N", AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).channels.get("DOM_CONTACTLESS")));
    }

    @Test
    public void newCreditCardIsActivatedBehindTheMpinAndGetsItsMenu() throws Exception {
        AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).activated = false);
        PostLanding host = open("CREDIT_CARD");
        CreditCardLandingFragment2 landing = (CreditCardLandingFragment2) screen(host);
        tapMenu(landing, "CARD_ACTIVATE");
        assertEquals(1, landing.cardMenuItems.size());
        confirmWithPin(host, "111111");
        assertTrue(alert(null).contains("has been activated"));
        ok();
        await(() -> landing.cardMenuItems.stream().anyMatch(m -> m.getCode().equals("CARD_DETAIL")));
        assertTrue(AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).activated));
    }

    @Test
    public void creditCardWithNothingDueIsClosedBehindTheTpin() throws Exception {
        AppState.cardClosureEnabled = true;
        AppStart.bank().inBank(b -> {
            CreditCardPart.CreditCard credit = CreditCardPart.details(b).get(CREDIT);
            return credit.add(java.time.LocalDate.now(), SETTLED, Bank.format(credit.outstanding()), "CR");
        });
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_CLOSURE");
        PostLanding closure = launch(next(host));
        CreditCardClosureFragment close = (CreditCardClosureFragment) screen(closure);
        assertEquals("700100000001", close.accountNumberView.getText().toString());
        AppStart.tap(close.getView(), R.id.btn_proceed);
        confirmWithTpin(closure, "111111");
        assertEquals("Successful!!", statusTitle(closure));
        assertEquals("CLOSED", status(CREDIT));
    }

    @Test
    public void securedCreditCardMarksItsLimitAsALienOnTheFixedDeposit() throws Exception {
        AppStart.bank().inBank(b -> {
            Bank.Account a = b.addAccount(FD, b.customer("ANITA01"), "TDA", "FDCUM", "Cumulative Fixed Deposit", "60000.00");
            Bank.Deposit d = new Bank.Deposit();
            d.account = a.number;
            d.principal = a.balance;
            return b.deposits.put(a.number, d);
        });
        PostLanding host = open("ONECARD");
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CHEQUE") != null);
        UpiDetailsDialog terms = (UpiDetailsDialog) host.getSupportFragmentManager().findFragmentByTag("CHEQUE");
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) terms.getView().findViewById(R.id.checkboxHide)).setChecked(true);
        AppStart.tap(screen(host).getView(), R.id.btn_proceed);
        Intent apply = next(host);
        assertEquals("60000", apply.getStringExtra("maxLimit"));
        ((CreditCardLandingFragment) screen(host)).autoScrollTimer.cancel(); // the screens never stop their banner timers
        PostLanding form = launch(apply);
        SecuredCreditCardFragment card = (SecuredCreditCardFragment) screen(form);
        card.slideTimer.cancel();
        card.limitInput.setText("40000");
        card.debitInput.setText(BankingBaseFragment.maskAccountNumber(FD));
        card.termsCheckBox.setChecked(true);
        AppStart.tap(card.getView(), R.id.btn_proceed);
        confirmWithTpin(form, "111111");
        assertEquals("Successful!!", statusTitle(form));
        assertEquals("40000.00", AppStart.bank().inBank(b -> Bank.format(b.account(FD).held)));
    }

    /** The credit card's limits screen once its domestic ATM limit is shown. */
    private PostLanding creditCardLimits() throws Exception {
        PostLanding host = open("CREDIT_CARD");
        tapMenu((CreditCardLandingFragment2) screen(host), "CARD_LIMIT");
        PostLanding limits = launch(next(host));
        CreditCardLimitFragment form = (CreditCardLimitFragment) screen(limits);
        await(() -> "25000".equals(String.valueOf(form.binding.amountInputFirst.getText())));
        return limits;
    }

    @Test
    public void creditCardAtmDailyLimitIsRaisedBehindTheTpin() throws Exception {
        PostLanding limits = creditCardLimits();
        CreditCardLimitFragment form = (CreditCardLimitFragment) screen(limits);
        form.binding.amountInputFirst.setText("40000");
        AppStart.tap(form.getView(), R.id.submitButton);
        confirmWithTpin(limits, "111111");
        assertEquals("Successful!!", statusTitle(limits));
        assertEquals(40000, (int) AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).limits.get("DOM_ATM")[0]));
    }

    @Test
    public void creditCardInternationalAtmLimitIsSetOnItsOwnTab() throws Exception {
        PostLanding limits = creditCardLimits();
        CreditCardLimitFragment form = (CreditCardLimitFragment) screen(limits);
        form.binding.tabLayout.getTabAt(1).select(); // International
        ShadowLooper.idleMainLooper();
        form.binding.amountInputFirst.setText("30000");
        AppStart.tap(form.getView(), R.id.submitButton);
        confirmWithTpin(limits, "111111");
        assertEquals("Successful!!", statusTitle(limits));
        assertEquals(30000, (int) AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).limits.get("INT_ATM")[0]));
        assertEquals(25000, (int) AppStart.bank().inBank(b -> CreditCardPart.details(b).get(CREDIT).limits.get("DOM_ATM")[0]));
    }

    @Test
    public void debitCardIsBlockedWithTheTpinWhileTheMpinIsRefusedAndKeepsItsTries() throws Exception {
        View card = firstCard((DebitCardFragment) screen(open("DEBIT_CARD")));
        AppStart.tap(card, R.id.blockLayout);
        assertEquals("Invalid TPIN", block(card, "111111")); // her MPIN
        assertEquals(0, (int) AppStart.bank().inBank(b -> b.customer("ANITA01").mpinTries));
        ok();
        assertTrue(block(card, "222222").contains("has been blocked"));
        assertEquals("BLOCKED", status(CARD));
    }

    /** The bank's answer to the block panel's PIN. */
    private static String block(View card, String pin) throws InterruptedException {
        type(card, R.id.mpinView, pin);
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(card, R.id.block_button);
        return alert(before);
    }

    @Test
    public void internationalUseIsSwitchedOnFromTheUsagePanelShownOnTheCard() throws Exception {
        CardLimitFragment2 international = internationalTab(open("DEBIT_CARD"));
        assertEquals("Max ATM Limit `25,000", international.maxAtmLabel.getText().toString());
    }
}
