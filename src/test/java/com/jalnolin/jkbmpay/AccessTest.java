package com.jalnolin.jkbmpay;

import static com.jalnolin.host.AppStart.tap;
import static com.jalnolin.jkbmpay.CredentialsTest.await;
import static com.jalnolin.jkbmpay.CredentialsTest.okDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.AppState;
import com.jalnolin.BankingBaseFragment;
import com.jalnolin.ChangeQuestionFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.ElockFragment;
import com.jalnolin.NetBankingAccessFragment;
import com.jalnolin.host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.bank.AccessPart;
import stub.bank.Bank;

/** The customer's own locks: internet banking access, e-Lock of accounts, security questions. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {
    private static final String DEVICE = "a7c3e1f90b2d4856";
    /** Screens this test started: stopped afterwards, so they leave the event bus and the OTP reader. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> shown = new java.util.ArrayList<>();

    private <T extends android.app.Activity> T show(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shown.add(c);
        return c.get();
    }

    @After
    public void restore() throws Exception {
        shown.forEach(c -> c.pause().stop().destroy());
        shown.clear();
        AppStart.bank().inBank(bank -> {
            Bank.Customer c = bank.customer("RAVI02");
            c.ibUserName = "";
            c.ibLoginStatus = "Y";
            c.ibTxnStatus = "N";
            c.mpinTries = 0;
            c.securityAnswers.clear();
            c.securityAnswers.put("1", "green");
            Bank.Customer m = bank.customer("MEERA03");
            m.mpin = "555555";
            m.mpinTries = 0;
            m.securityAnswers.clear();
            Bank.Account a = bank.account("100100000002");
            a.elockStatus = "Y";
            a.elockLimit = AccessPart.NO_LIMIT;
            return null;
        });
        AppState.ibUserName = "";
        AppState.ibLoginStatus = "";
        AppState.ibTxnStatus = "";
        AppState.loggedIn = false;
    }

    private PostLanding open(String userId, String mpin, String code) throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, userId), mpin);
        return show(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", code).putExtra("TITLE", code));
    }

    private static <T extends Fragment> T shown(PostLanding host, Class<T> cls) throws InterruptedException {
        return cls.cast(await(() -> host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> cls.isInstance(f) && f.getView() != null).findFirst().orElse(null)));
    }

    private static <T> T bank(java.util.function.Function<Bank, T> read) {
        try {
            return AppStart.bank().inBank(read::apply);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the first question of each set of an FRM question screen, tapping Next / Proceed. */
    private static void answerSets(android.app.Activity screen, java.util.function.Supplier<RecyclerView> list,
                                   java.util.function.Supplier<Object> adapter, String... answers) throws InterruptedException {
        for (int i = 0; i < answers.length; i++) {
            Object stage = await(() -> adapter.get() != null && list.get().getChildCount() > 0 ? adapter.get() : null);
            CommonActivity.lastClickTime = 0;
            list.get().getChildAt(0).findViewById(R.id.materialCardView).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            ((TextView) list.get().getChildAt(0).findViewById(R.id.edt_answer)).setText(answers[i]);
            CommonActivity.lastClickTime = 0;
            AppStart.tap(screen.getWindow().getDecorView(), R.id.btn_proceed);
            if (i < answers.length - 1) {
                await(() -> adapter.get() != stage ? adapter.get() : null);
            }
        }
    }

    @Test
    public void netBankingAccessKeepsTheChosenLoginAndTransactionAccess() throws Exception {
        AppStart.bank().inBank(b -> b.customer("RAVI02").ibUserName = "ravi020002");
        // What the home screen keeps from generateIbUserName's reply before it opens MANAGE_IB.
        AppState.ibUserName = "ravi020002";
        AppState.ibLoginStatus = "Y";
        AppState.ibTxnStatus = "N";
        PostLanding host = open("RAVI02", "333333", "MANAGE_IB");
        NetBankingAccessFragment access = shown(host, NetBankingAccessFragment.class);
        assertEquals("ravi020002", String.valueOf(access.userNameText.getText()));
        assertTrue(access.loginSwitch.isChecked());

        access.txnSwitch.setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(access.getView(), R.id.btn_proceed);
        assertTrue(okDialog(before).contains("transactions enabled"));
        assertEquals("Y", AppState.ibTxnStatus);
        assertEquals("Y", AppStart.bank().inBank(b -> b.customer("RAVI02").ibTxnStatus));
    }

    @Test
    public void eLockBlocksAnAccountsDebitsAndTheScreenShowsItLocked() throws Exception {
        PostLanding host = open("RAVI02", "333333", "ELOCK");
        ElockFragment elock = shown(host, ElockFragment.class);
        RecyclerView rows = await(() -> elock.recyclerView.getChildCount() > 0 ? elock.recyclerView : null);
        assertEquals(1, elock.accounts.size()); // the savings account; the housing loan has no e-Lock

        BankingBaseFragment.lastClickTime = 0;
        ((CompoundButton) rows.getChildAt(0).findViewById(R.id.blockSwitch)).setChecked(true);
        assertEquals("N", await(() -> bank(b -> "N".equals(b.account("100100000002").elockStatus) ? "N" : null)));
        await(() -> {
            View row = elock.recyclerView.getChildAt(0);
            TextView t = row == null ? null : row.findViewById(R.id.elockmsg);
            return t != null && "All Digital Transactions".equals(String.valueOf(t.getText())) ? t : null;
        });
        assertEquals("N", elock.accounts.get(0).getStatus());
    }

    @Test
    public void securityQuestionsChangeAfterMpinAndOtpWithOneAnswerPerSet() throws Exception {
        String earlier = AppStart.bank().lastOtp("9800000002");
        PostLanding host = open("RAVI02", "333333", "FRM_SETTINGS");
        ChangeQuestionFragment change = shown(host, ChangeQuestionFragment.class);
        String otp = await(() -> {
            try {
                String sent = AppStart.bank().lastOtp("9800000002");
                return sent != null && !sent.equals(earlier) ? sent : null;
            } catch (Exception e) {
                return null;
            }
        });
        change.mpinView.setText("333333");
        change.otpView.setText(otp);
        tap(change.getView(), R.id.btn_submit);
        Intent next = await(() -> Shadows.shadowOf(host).getNextStartedActivity());
        assertEquals(FRMSetResetQuery.class.getName(), next.getComponent().getClassName());

        FRMSetResetQuery query = show(FRMSetResetQuery.class, next);
        Dialog before = ShadowDialog.getLatestDialog();
        answerSets(query, () -> query.recyclerView, () -> query.adapter, "teal", "kochi", "st marys");
        assertTrue(okDialog(before).contains("security questions have been updated"));
        Map<String, String> answers = AppStart.bank().inBank(b -> new java.util.HashMap<>(b.customer("RAVI02").securityAnswers));
        assertEquals(Map.of("1", "teal", "2", "kochi", "3", "st marys"), answers);
    }

    @Test
    public void aCustomerWithoutSecurityQuestionsSetsThemOnFrmQueryBeforeTheMpinChanges() throws Exception {
        PostLanding host = open("MEERA03", "555555", "CHANGE_MPIN");
        com.jalnolin.ChangePinFragment change = shown(host, com.jalnolin.ChangePinFragment.class);
        ((TextView) change.getView().findViewById(R.id.oldmpinView)).setText("555555");
        ((TextView) change.getView().findViewById(R.id.newmpinView)).setText("975310");
        ((TextView) change.getView().findViewById(R.id.confirmmpinView)).setText("975310");
        tap(change.getView(), R.id.btn_proceed);
        Intent next = await(() -> Shadows.shadowOf(host).getNextStartedActivity());
        assertEquals(FRMQuery.class.getName(), next.getComponent().getClassName());

        FRMQuery query = show(FRMQuery.class, next);
        answerSets(query, () -> query.recyclerView, () -> query.adapter, "white", "madurai", "vidya mandir");
        await(() -> query.isFinishing() ? query : null);
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(query).getResultCode());
        assertEquals(Map.of("1", "white", "2", "madurai", "3", "vidya mandir"),
                bank(b -> new java.util.HashMap<>(b.customer("MEERA03").securityAnswers)));

        Dialog before = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(host).receiveResult(next, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(okDialog(before).contains("changed successfully"));
        assertEquals("975310", bank(b -> b.customer("MEERA03").mpin));
    }
}
