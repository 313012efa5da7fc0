package com.jalnolin.jkbmpay;

import static com.jalnolin.host.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalnolin.AppState;
import com.jalnolin.ChangePinFragment;
import com.jalnolin.ForgotMpinFragment;
import com.jalnolin.ForgotPasswordTabFragment;
import com.jalnolin.ForgotTab3Fragment;
import com.jalnolin.OtpFragment;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.host.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stub.bank.Bank;
import stub.bank.BankServer;
import stub.bank.Request;

/** The customer's credentials: forgot MPIN on PreLogin (card, OTP, TPIN) and change MPIN after login. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
    private static final String DEVICE = "c3d1e5f7a9b20486";
    private Dialog before;

    /** The event bus is one for the test JVM: screens of earlier tests, never stopped, would take the steps' events. */
    @Before
    public void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void restore() throws Exception {
        AppStart.bank().inBank(bank -> {
            Bank.Customer c = bank.customer("RAVI02");
            c.mpin = "333333";
            c.mpinTries = 0;
            c.mpinBlocked = false;
            c.tpinTries = 0;
            Bank.Customer k = bank.customer("KIRAN04");
            k.mpin = "777777";
            k.dob = "";
            k.securityAnswers.clear();
            return null;
        });
        if (AppStart.bank().session(DEVICE) != null) {
            AppStart.bank().session(DEVICE).pending = null;
        }
        AppState.loggedIn = false;
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return value.get();
    }

    static void text(Fragment f, int id, String value) {
        ((TextView) f.getView().findViewById(id)).setText(value);
    }

    /** Types the card (number as typed), its expiry month and year as the bank holds them and its ATM PIN into the fields ids. */
    static void typeCard(Fragment f, String number, String typed, int... ids) throws Exception {
        java.time.YearMonth expiry = AppStart.bank().inBank(b -> b.cards.stream().filter(c -> c.number.equals(number)).findFirst().get().expiry);
        String[] values = {typed, String.format("%02d", expiry.getMonthValue()), String.format("%02d", expiry.getYear() % 100), "1234"};
        for (int i = 0; i < ids.length; i++) {
            text(f, ids[i], values[i]);
        }
    }

    /** The message of the app's dialog that shows up next, after tapping its OK. */
    static String okDialog(Dialog before) throws InterruptedException {
        AlertDialog dialog = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        String message = String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    static Fragment shown(PreLogin pre, Class<?> cls) throws InterruptedException {
        return await(() -> {
            Fragment f = pre.getSupportFragmentManager().findFragmentById(R.id.container);
            return cls.isInstance(f) && f.getView() != null ? f : null;
        });
    }

    @Test
    public void forgotMpinWithCardOtpAndTpinSetsANewMpinAndLiftsTheLock() throws Exception {
        AppStart.bank().inBank(bank -> bank.customer("RAVI02").mpinBlocked = true);
        PreLogin pre = AppStart.preLogin(DEVICE, "RAVI02");
        ((PreLoginFragment) pre.getSupportFragmentManager().findFragmentById(R.id.container)).binding.subtitleText.performClick();

        Fragment card = shown(pre, ForgotPasswordTabFragment.class);
        typeCard(card, "6521000000005678", "6521000000005678", R.id.edt_debitCard, R.id.edt_month, R.id.edt_year, R.id.pinView);
        tap(card.getView(), R.id.btn_submit);

        Fragment otp = shown(pre, OtpFragment.class);
        text(otp, R.id.otpView, AppStart.bank().lastOtp("9800000002"));
        tap(otp.getView(), R.id.btn_submit);
        Fragment pins = shown(pre, ForgotTab3Fragment.class);
        text(pins, R.id.tpinView, "444444");
        text(pins, R.id.loginpinView, "135790");
        text(pins, R.id.confirmloginpinView, "135790");
        before = ShadowDialog.getLatestDialog();
        tap(pins.getView(), R.id.btn_submit);
        assertTrue(okDialog(before).contains("reset successfully"));

        shown(pre, PreLoginFragment.class);
        assertEquals(HomeActivity.class.getName(), AppStart.login(pre, "135790").getComponent().getClassName());
    }

    @Test
    public void changeMpinNeedsTheOldMpinAndReplacesIt() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333");
        PostLanding host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "CHANGE_MPIN").putExtra("TITLE", "Change MPIN")).setup().get();
        Fragment change = await(() -> host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChangePinFragment && f.getView() != null).findFirst().orElse(null));

        text(change, R.id.oldmpinView, "999999");
        text(change, R.id.newmpinView, "135790");
        text(change, R.id.confirmmpinView, "135790");
        before = ShadowDialog.getLatestDialog();
        tap(change.getView(), R.id.btn_proceed);
        assertEquals("Invalid Old MPIN", okDialog(before));

        text(change, R.id.oldmpinView, "333333");
        text(change, R.id.newmpinView, "135790");
        text(change, R.id.confirmmpinView, "135790");
        before = ShadowDialog.getLatestDialog();
        tap(change.getView(), R.id.btn_proceed);
        assertTrue(okDialog(before).contains("changed successfully"));
        assertEquals("135790", AppStart.bank().inBank(b -> b.customer("RAVI02").mpin));
    }

    /** A step of the bank's validateService for this device's session, as a transfer screen sends it. */
    static org.json.simple.JSONObject validateService(String step, String amount) throws Exception {
        BankServer server = AppStart.bank();
        return server.inBank(bank -> {
            org.json.simple.JSONObject fields = new org.json.simple.JSONObject();
            fields.put("SERVICE_CODE", "OWNACTRF");
            fields.put("ACNT_NUMBER", "100100000001");
            fields.put("DEST_ACNT_NUMBER", "100200000001");
            fields.put("TRAN_AMOUNT", amount);
            fields.put("CONFIRM_REQ", step);
            try {
                return server.registry().method("validateService").handle(new Request(bank, server.session(DEVICE), "validateService", fields, null));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aBigTransfersChallengeIsAnsweredOnFrmChallengeAndLetsTheTransferOn() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        // her seeded savings may have paid for other tests' payments: the transfer must be coverable
        BigDecimal savings = AppStart.bank().inBank(b -> b.account("100100000001").balance);
        AppStart.bank().inBank(b -> b.account("100100000001").balance = savings.max(new BigDecimal("250000")));
        try {
            bigTransferChallenge();
        } finally {
            AppStart.bank().inBank(b -> b.account("100100000001").balance = savings);
        }
    }

    private void bigTransferChallenge() throws Exception {
        validateService("1", "200000");
        org.json.simple.JSONObject confirm = validateService("2", "200000");
        assertEquals("CHALLENGE", confirm.get("NEXT_METHOD"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FRMChallenge.class).putExtra("SESSION_REQ", "0")
                .putExtra("METHOD_NAME", "validateService").putExtra("JSON_OBJECT", confirm.toJSONString());
        for (String key : new String[]{"NEXT_METHOD", "FRM_TOKEN", "TRANSACTION_ID", "SESSION_ID", "CHALLENGE_TYPE"}) {
            intent.putExtra(key, String.valueOf(confirm.get(key)));
        }
        FRMChallenge frm = Robolectric.buildActivity(FRMChallenge.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = frm.findViewById(R.id.recycleView);

        ((TextView) await(() -> list.getChildCount() > 0 ? list : null).getChildAt(0).findViewById(R.id.edt_answer)).setText("red");
        com.jalnolin.CommonActivity.lastClickTime = 0;
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(frm.getWindow().getDecorView(), R.id.btn_proceed);
        Object asked = frm.adapter;
        assertTrue(okDialog(before).contains("2 attempts left"));
        assertFalse(frm.isFinishing());
        await(() -> frm.adapter != asked ? frm.adapter : null); // the questions asked again

        ((TextView) await(() -> list.getChildCount() > 0 ? list : null).getChildAt(0).findViewById(R.id.edt_answer)).setText("Blue");
        com.jalnolin.CommonActivity.lastClickTime = 0;
        AppStart.tap(frm.getWindow().getDecorView(), R.id.btn_proceed);
        await(() -> frm.isFinishing() ? frm : null);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(frm).getResultCode());
        assertTrue(AppStart.bank().session(DEVICE).pending.challenge.passed);
    }

    /** The dialog fragment tagged CONFIRM once its view is there and differs from before. */
    static com.jalnolin.ConfirmPinDialog confirm(PostLanding host, Object before) throws InterruptedException {
        return await(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
            return f != before && f instanceof com.jalnolin.ConfirmPinDialog && f.getView() != null ? (com.jalnolin.ConfirmPinDialog) f : null;
        });
    }

    @Test
    public void limitSetupKeepsTheCustomersLimitsOfAServiceAfterTheMpin() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333");
        PostLanding host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "MY_LIMIT_SETUP").putExtra("TITLE", "Limits")).setup().get();
        com.jalnolin.LimitSetupFragment limits = (com.jalnolin.LimitSetupFragment) await(() -> host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.jalnolin.LimitSetupFragment && f.getView() != null).findFirst().orElse(null));
        android.widget.Spinner services = await(() -> limits.serviceItems.size() > 1 ? limits.getView().findViewById(R.id.ServiceSpinner) : null);
        limits.setupServiceSpinner();
        services.setSelection(2); // NEFT Fund Transfer
        ShadowLooper.idleMainLooper();
        TextView perDay = limits.getView().findViewById(R.id.edtmaxamtperday);
        await(() -> "1000000".equals(String.valueOf(perDay.getText())) ? perDay : null);

        perDay.setText("300000");
        ((TextView) limits.getView().findViewById(R.id.edtmaxamtpertrans)).setText("100000");
        tap(limits.getView(), R.id.btn_proceed);
        com.jalnolin.ConfirmPinDialog summary = confirm(host, null);
        AppStart.tap(summary.getView(), R.id.btn_submit);
        com.jalnolin.ConfirmPinDialog pin = confirm(host, summary);
        pin.mpinView.setText("333333");
        com.jalnolin.ConfirmPinDialog.lastClickTime = 0;
        before = ShadowDialog.getLatestDialog();
        AppStart.tap(pin.getView(), R.id.btn_submit);
        assertTrue(okDialog(before).contains("limits have been updated"));

        services.setSelection(1);
        ShadowLooper.idleMainLooper();
        services.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("300000", String.valueOf(await(() -> "300000".equals(String.valueOf(perDay.getText())) ? perDay : null).getText()));
    }

    @Test
    public void forgotMpinWithTheBranchTokenSendsTheOtpOnce() throws Exception {
        String token = AppStart.bank().inBank(b -> b.customer("RAVI02").branchToken); // the one the bank sent him
        PreLogin pre = AppStart.preLogin(DEVICE, "RAVI02");
        ((PreLoginFragment) pre.getSupportFragmentManager().findFragmentById(R.id.container)).binding.subtitleText.performClick();
        ForgotPasswordTabFragment tabs = (ForgotPasswordTabFragment) shown(pre, ForgotPasswordTabFragment.class);
        tabs.tabLayout.getTabAt(1).select();
        text(tabs, R.id.branchTokenView, token);
        tap(tabs.getView(), R.id.btn_submit);

        shown(pre, OtpFragment.class);
        String next = AppStart.bank().inBank(b -> b.customer("RAVI02").branchToken); // taken once, a new one sent
        assertFalse(next.isEmpty() || next.equals(token));
    }

    private org.robolectric.android.controller.ActivityController<PostLanding> screen;

    /** KIRAN04 on set MPIN after login (SET_MPIN), past her 16-digit account and its OTP, at the card / branch token step. */
    private ForgotMpinFragment setMpinAtTheCardStep() throws Exception {
        AppStart.bank().inBank(bank -> bank.customer("KIRAN04").securityAnswers.put("1", "red")); // questions on record: the risk check allows
        AppStart.login(AppStart.preLogin(DEVICE, "KIRAN04"), "777777");
        screen = Robolectric.buildActivity(PostLanding.class,
                new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "SET_MPIN").putExtra("TITLE", "Forgot MPIN")).setup();
        ForgotMpinFragment set = (ForgotMpinFragment) await(() -> screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForgotMpinFragment && f.getView() != null).findFirst().orElse(null));
        text(set, R.id.edt_accountNumber, "1001000000000004");
        tap(set.getView(), R.id.btn_otp);
        await(() -> set.otpCard.getVisibility() == View.VISIBLE ? set : null);
        text(set, R.id.otpView, AppStart.bank().lastOtp("9800000004"));
        tap(set.getView(), R.id.btn_submit);
        return await(() -> set.debitCardCard.getVisibility() == View.VISIBLE ? set : null);
    }

    /** The new MPIN, on the step after the card or token: the bank keeps it and the screen closes. */
    private void newMpinIsSet(ForgotMpinFragment set) throws Exception {
        await(() -> set.setPinCard.getVisibility() == View.VISIBLE ? set : null);
        text(set, R.id.newmpinView, "864213");
        text(set, R.id.confirmmpinView, "864213");
        before = ShadowDialog.getLatestDialog();
        tap(set.getView(), R.id.btn_proceed);
        assertTrue(okDialog(before).contains("set successfully"));
        await(() -> screen.get().isFinishing() ? screen : null);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen.get()).getResultCode());
        assertEquals("864213", AppStart.bank().inBank(b -> b.customer("KIRAN04").mpin));
        screen.pause().stop().destroy(); // leaves the event bus and the OTP reader
    }

    @Test
    public void setMpinAfterLoginGoesThroughAccountOtpDetailsAndBranchToken() throws Exception {
        AppStart.bank().inBank(bank -> bank.customer("KIRAN04").dob = "05-06-1988");
        ForgotMpinFragment set = setMpinAtTheCardStep();
        tap(set.getView(), R.id.branchToken);
        await(() -> set.userDetailsCard.getVisibility() == View.VISIBLE ? set : null); // date of birth on record
        set.dobOption.setChecked(true);
        set.dobInput.setText("05-06-1988");
        set.branchPinField.setText(AppStart.bank().inBank(b -> b.customer("KIRAN04").branchToken)); // the one the bank sent her
        tap(set.getView(), R.id.btn_confirm_token);
        newMpinIsSet(set);
    }

    @Test
    public void setMpinAfterLoginTakesHerDebitCardAsTheScreenSendsIt() throws Exception {
        ForgotMpinFragment set = setMpinAtTheCardStep();
        typeCard(set, "6521000000000004", "6521-0000-0000-0004", R.id.edt_cardNumber, R.id.expiryMonthView, R.id.expiryYearView, R.id.cardpinView);
        tap(set.getView(), R.id.btn_confirm_debit);
        newMpinIsSet(set);
    }
}
