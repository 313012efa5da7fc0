package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import stub.bank.Bank;
import stub.bank.RechargePart;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Fund transfer and payees: own-account transfers, payees, transfers to them, schedules, IFSC search. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private static final String DEVICE = "7a6b5c4d3e2f0f01";
    private final List<ActivityController<PostLanding>> hosts = new ArrayList<>();

    @After
    public void putBack() {
        for (ActivityController<PostLanding> host : hosts) {
            if (EventBus.getDefault().isRegistered(host.get())) {
                EventBus.getDefault().unregister(host.get()); // EventBus outlives the test's activity
            }
        }
        AppState.loggedIn = false;
    }

    /** Logs ANITA01 in through PreLogin and opens PostLanding on an OPEN code. */
    private PostLanding open(String code, String... extras) throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        AppState.transactionListsStale = false; // as the home's first resume leaves it (it asks for the repeat list), so a list loads once
        return launch(code, extras);
    }

    private PostLanding launch(String code, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    /** Starts a screen over the one on top, which stops as on a device (and leaves the event bus). */
    private PostLanding launch(Intent intent) {
        if (!hosts.isEmpty()) {
            hosts.get(hosts.size() - 1).pause().stop();
        }
        hosts.add(Robolectric.buildActivity(PostLanding.class, intent).setup());
        ShadowLooper.idleMainLooper();
        return hosts.get(hosts.size() - 1).get();
    }

    /** The finished screen on top goes; the one below comes back with its result. */
    private void returnResult() {
        ActivityController<PostLanding> done = hosts.remove(hosts.size() - 1);
        done.pause().stop();
        ActivityController<PostLanding> below = hosts.get(hosts.size() - 1);
        shadowOf(below.get()).receiveResult(shadowOf(below.get()).getNextStartedActivityForResult().intent,
                shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        below.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the view out on a phone-sized screen, as the system does before it is drawn. */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        Dialog open = ShadowDialog.getLatestDialog(); // what the screen said instead, if anything
        View message = open == null ? null : open.findViewById(android.R.id.message);
        assertTrue("dialog: " + (message instanceof TextView ? ((TextView) message).getText() : ""), done.getAsBoolean());
    }

    private static String dialogText() {
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message instanceof TextView ? String.valueOf(((TextView) message).getText()) : "";
    }

    private static Fragment screen(PostLanding host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Fragment dialog(PostLanding host, String tag) {
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** A finger's tap (down and up) on a field that acts on touch. */
    private static void touch(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The first RecyclerView with items under root (the picker's lists have no id). */
    private static RecyclerView firstList(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null && ((RecyclerView) root).getAdapter().getItemCount() > 0) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(PostLanding host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            for (Fragment page : f.getChildFragmentManager().getFragments()) { // a container's tab pages
                if (type.isInstance(page)) {
                    return (T) page;
                }
            }
        }
        return null;
    }

    /** Opens the payee list, taps the payee with this nick name and returns its view screen (VIEW_PAYEE). */
    private PostLanding viewPayee(String nick) throws Exception {
        return viewPayee(open("PAYEE_LIST"), nick);
    }

    private PostLanding viewPayee(PostLanding list, String nick) throws Exception {
        await(() -> find(list, PayeeListFragment.class) != null && find(list, PayeeListFragment.class).recyclerView != null);
        PayeeListFragment payees = find(list, PayeeListFragment.class);
        RecyclerView rows = payees.recyclerView;
        int at = 0;
        while (!payees.payees.get(at).getCode().startsWith(nick + "@@@")) {
            at++;
        }
        AppStart.tap(AppStart.row(rows, at), R.id.payeeLayout);
        return launch(shadowOf(list).peekNextStartedActivityForResult().intent);
    }

    /** From a payee's view screen to its transfer screen; enters the amount and remarks and taps Transfer. */
    private PostLanding transferTo(String nick, String amount) throws Exception {
        return transferTo(nick, amount, R.id.btn_transfer);
    }

    private PostLanding transferTo(String nick, String amount, int button) throws Exception {
        PostLanding view = viewPayee(nick);
        AppStart.tap(screen(view).getView(), R.id.transfer);
        PostLanding host = launch(shadowOf(view).peekNextStartedActivityForResult().intent);
        View form = screen(host).getView();
        await(() -> !text(form, R.id.avlbalance).isEmpty());
        type(form, R.id.edt_amount, amount);
        type(form, R.id.edt_remarks, "Rent");
        AppStart.tap(form, button);
        return host;
    }

    private static BigDecimal balance(String account) throws Exception {
        return AppStart.bank().inBank(b -> b.account(account).balance);
    }

    /** Confirms the sheet of a stepped request, enters the MPIN (and the OTP sent, if asked) and submits. */
    private static void confirmWithPin(PostLanding host, String pin) throws Exception {
        ConfirmPinDialog.lastClickTime = 0;
        await(() -> dialog(host, "CONFIRM") != null && dialog(host, "CONFIRM").getView() != null);
        ConfirmPinDialog sheet = (ConfirmPinDialog) dialog(host, "CONFIRM");
        AppStart.tap(sheet.getView(), R.id.btn_submit); // CONFIRM: step 2
        await(() -> sheet.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        type(sheet.getView(), R.id.mpinView, pin);
        if (sheet.getView().findViewById(R.id.otplayout).getVisibility() == View.VISIBLE) {
            type(sheet.getView(), R.id.otpView, AppStart.bank().lastOtp("9800000001"));
        }
        AppStart.tap(sheet.getView(), R.id.btn_submit); // SUBMIT: step 3
    }

    private static StatusFragment awaitStatus(PostLanding host) throws Exception {
        await(() -> screen(host) instanceof StatusFragment && screen(host).getView() != null);
        return (StatusFragment) screen(host);
    }

    /** The customer's transfers with this reference that the history screen holds. */
    private static long listed(TransactionHistoryFragment history, String ref) {
        return history.allTxns.stream().filter(t -> ref.equals(t.getProductName())).count();
    }

    @Test
    public void aCategoryTappedInTheMoreListBecomesThePurpose() throws Exception {
        PostLanding host = open("FUNDTRF_OWNACC");
        FundTransferOwnFragment form = (FundTransferOwnFragment) screen(host);
        AppStart.tap(form.getView(), R.id.moreCardView);
        await(() -> dialog(host, "CATEGORY") != null && dialog(host, "CATEGORY").getView() != null);
        View list = dialog(host, "CATEGORY").getView();
        layOut(list);
        TextView travel = list.findViewById(R.id.label7);
        assertEquals("Travel", travel.getText().toString());
        AppStart.touchText(list, travel);
        assertEquals("Travel", form.purpose);
        assertEquals("Travel", text(form.getView(), R.id.newRemark));
    }

    @Test
    public void anOwnAccountTransferMovesTheMoneyAndShowsTheResult() throws Exception {
        BigDecimal savings = balance("100100000001");
        BigDecimal current = balance("100200000001");
        PostLanding host = open("FUNDTRF_OWNACC");
        View form = screen(host).getView();
        await(() -> !text(form, R.id.avlbalance).isEmpty()); // her savings balance has arrived

        touch(form.findViewById(R.id.edt_creditAc)); // the own-account picker
        PostLanding picker = launch(shadowOf(host).peekNextStartedActivityForResult().intent);
        RecyclerView list = firstList(picker.getWindow().getDecorView());
        AppStart.row(list, 0).performClick();
        returnResult();

        type(form, R.id.edt_amount, "1500");
        type(form, R.id.edt_remarks, "Savings to current");
        AppStart.tap(form, R.id.btn_transfer);
        confirmWithPin(host, "999999"); // a wrong MPIN: the bank's message, then OK clears the sheet's MPIN
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = dialog(host, "CONFIRM").getView();
        assertEquals("", text(sheet, R.id.mpinView));
        type(sheet, R.id.mpinView, "111111");
        AppStart.tap(sheet, R.id.btn_submit);

        View status = awaitStatus(host).getView();
        assertTrue(text(status, R.id.status_title), text(status, R.id.status_title).toLowerCase().contains("success"));
        View amount = AppStart.row(status.findViewById(R.id.recycleView), 0); // the receipt's rows, drawn as on a phone
        assertEquals("` 1,500", text(amount, R.id.keyvalues));
        status.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        status.layout(0, 0, 1080, 2340); // the result screen on a phone: every receipt row has its room
        RecyclerView receipt = status.findViewById(R.id.recycleView);
        assertEquals(receipt.getAdapter().getItemCount(), receipt.getChildCount());
        assertEquals(savings.subtract(new BigDecimal("1500")), balance("100100000001"));
        assertEquals(current.add(new BigDecimal("1500")), balance("100200000001"));

        // After the result, the history's reply lists the transfer, once.
        String ref = AppStart.bank().inBank(b -> b.transactions.stream().filter(t -> "D".equals(t.type) && t.account.equals("100100000001"))
                .reduce((first, last) -> last).get().refNo);
        TransactionHistoryFragment history = (TransactionHistoryFragment) screen(launch("MIRROR_LIST"));
        await(() -> listed(history, ref) > 0);
        AppStart.waitFor(() -> listed(history, ref) > 1); // a second load's reply, if one was sent
        assertEquals(1, listed(history, ref));
    }

    @Test
    public void aPayeeInTheBankIsAddedWithItsOtpAndListed() throws Exception {
        PostLanding host = open("ADD_PAYEE");
        IntraBankPayeeFragment add = find(host, IntraBankPayeeFragment.class);
        View form = add.getView();
        type(form, R.id.edt_benf_account, "1001000000000004"); // a full account number: the name is looked up
        await(() -> text(form, R.id.edt_benf_name).equals("Kiran Shah"));
        type(form, R.id.edt_benf_nick, "Kiran");
        AppStart.tap(form, R.id.btn_submit);
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertTrue(AppStart.bank().inBank(b -> b.payeesOf("ANITA01").stream().anyMatch(p -> p.nickName.equals("Kiran") && p.accountNo.equals("1001000000000004"))));

        PostLanding list = launch("PAYEE_LIST");
        await(() -> find(list, PayeeListFragment.class) != null && find(list, PayeeListFragment.class).getView() != null);
        assertTrue(AppState.pendingRequests.stream().anyMatch(p -> p.getCode().startsWith("Kiran@@@")));
    }

    @Test
    public void aPayeeInTheBankIsFoundByItsMobileNumberOnTheContactNumberTab() throws Exception {
        PostLanding host = open("ADD_PAYEE");
        View form = find(host, IntraBankPayeeFragment.class).getView();
        com.google.android.material.tabs.TabLayout tabs = form.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).view.performClick(); // the second tab: "Contact Number"
        ShadowLooper.idleMainLooper();
        assertEquals("Contact Number", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.payToContactLayout).getVisibility());

        type(form, R.id.edt_creditMobContact, "9800000002");
        await(() -> text(form, R.id.edt_benf_name).equals("Ravi Kumar"));
        assertEquals("100100000002", text(form, R.id.edt_benf_account));
    }

    @Test
    public void thePayeeListsAddPayeeRowOpensTheAddPayeeScreenByItsText() throws Exception {
        PostLanding list = open("PAYEE_LIST");
        await(() -> find(list, PayeeListFragment.class) != null && find(list, PayeeListFragment.class).getView() != null);
        View root = find(list, PayeeListFragment.class).getView();
        await(() -> root.findViewById(R.id.lbladdPayee).getHeight() > 0); // laid out as on a phone
        AppStart.touchText(root, root.findViewById(R.id.lbladdPayee));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("ADD_PAYEE", next == null ? null : next.getStringExtra("OPEN"));
    }

    @Test
    public void aTransferToAPayeeInTheBankCreditsItsAccount() throws Exception {
        BigDecimal anita = balance("100100000001");
        BigDecimal ravi = balance("100100000002");
        PostLanding host = transferTo("Ravi", "2000");
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertEquals(anita.subtract(new BigDecimal("2000")), balance("100100000001"));
        assertEquals(ravi.add(new BigDecimal("2000")), balance("100100000002"));
    }

    @Test
    public void aTransferToAnotherBanksPayeeLeavesTheBankByImps() throws Exception {
        BigDecimal anita = balance("100100000001");
        PostLanding host = transferTo("Landlord", "30000"); // above the OTP limit: the OTP is asked too
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertEquals(anita.subtract(new BigDecimal("30000")), balance("100100000001"));
        assertEquals("IMPSP2ATRF", AppStart.bank().inBank(b -> b.transactions.get(b.transactions.size() - 1).serviceCode));
    }

    @Test
    public void aPayeeIsDeletedWithTheMpinAndLeavesTheList() throws Exception {
        AppStart.bank().inBank(b -> b.addPayee(b.customer("ANITA01"), "Plumber", "K Das", "50100099990000", "NOVA0000101", "NEFT"));
        PostLanding view = viewPayee("Plumber");
        AppStart.tap(screen(view).getView(), R.id.delete);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // DELETE
        ShadowLooper.idleMainLooper();

        PinEntryDialog2 pin = (PinEntryDialog2) dialog(view, "PIN_DIALOG");
        List<String> sent = new ArrayList<>(); // what the keypad hands the payee screen
        PinEntryDialog2.PinActionListener payeeScreen = pin.listener;
        pin.setListener((action, packet, account, scheme) -> {
            sent.add(action);
            payeeScreen.onPinAction(action, packet, account, scheme);
        });
        View keypad = pin.getView();
        PinEntryDialog2.lastClickTime = 0;
        for (int i = 0; i < 6; i++) {
            for (int key : new int[]{R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
                    R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9}) {
                if (text(keypad, key).equals("1")) {
                    keypad.findViewById(key).performClick(); // the keypad's digits are shuffled
                }
            }
        }
        assertEquals(List.of("SUBMIT"), sent); // once, on the sixth digit
        await(() -> { try {
            return AppStart.bank().inBank(b -> b.payeesOf("ANITA01").stream().noneMatch(p -> p.nickName.equals("Plumber")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } });

        // The message's OK closes the payee's screen; the payee list it was picked from comes back without it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("deleted successfully"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        returnResult();
        PayeeListFragment payees = find(hosts.get(hosts.size() - 1).get(), PayeeListFragment.class);
        await(() -> !payees.payees.isEmpty() && payees.payees.stream().noneMatch(p -> p.getCode().startsWith("Plumber@@@")));
    }

    @Test
    public void theMpinKeypadsBarTakesAFingerOnItsTitleAndLeavesThePayeeKept() throws Exception {
        AppStart.bank().inBank(b -> b.addPayee(b.customer("ANITA01"), "Gardener", "M Rao", "50100099990001", "NOVA0000101", "NEFT"));
        try {
            PostLanding view = viewPayee("Gardener");
            AppStart.tap(screen(view).getView(), R.id.delete);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // DELETE
            ShadowLooper.idleMainLooper();
            View keypad = dialog(view, "PIN_DIALOG").getView();
            layOut(keypad);
            assertEquals("Enter MPIN", text(keypad, R.id.title));
            PinEntryDialog2.lastClickTime = 0;
            AppStart.touchText(keypad, keypad.findViewById(R.id.title)); // the bar's words: back to the payee
            await(() -> dialog(view, "PIN_DIALOG") == null);
            assertTrue(AppStart.bank().inBank(b -> b.payeesOf("ANITA01").stream().anyMatch(p -> p.nickName.equals("Gardener"))));
        } finally {
            AppStart.bank().inBank(b -> b.payees.removeIf(p -> p.nickName.equals("Gardener")));
        }
    }

    @Test
    public void theHistorysFilterAndTheSheetsStatusChipsTakeAFingerOnTheirWords() throws Exception {
        PostLanding host = open("MIRROR_LIST");
        View history = screen(host).getView();
        layOut(history);
        TextView filter = (TextView) ((ViewGroup) history.findViewById(R.id.filter)).getChildAt(0);
        assertEquals("Filter", String.valueOf(filter.getText()));
        AppStart.touchText(history, filter);
        await(() -> dialog(host, "HISTORY_FILTER") != null && dialog(host, "HISTORY_FILTER").getView() != null);
        TransactionFilterSheet sheet = (TransactionFilterSheet) dialog(host, "HISTORY_FILTER");
        sheet.statusRecycler.scrollToPosition(1); // each chip is as wide as the sheet
        View chip = AppStart.row(sheet.statusRecycler, 1);
        assertEquals("SUCCESS", text(chip, R.id.desc));
        TransactionFilterSheet.mLastClickTime = 0;
        AppStart.touchText(chip, chip.findViewById(R.id.desc));
        assertEquals("Successful", sheet.selectedStatus);
    }

    @Test
    public void theHistorysFilterSheetShownWhileTheScreenIsRecreatedClosesOnItsSubmit() throws Exception {
        PostLanding host = open("MIRROR_LIST");
        View history = screen(host).getView();
        layOut(history);
        AppStart.touchText(history, ((ViewGroup) history.findViewById(R.id.filter)).getChildAt(0));
        await(() -> dialog(host, "HISTORY_FILTER") != null && dialog(host, "HISTORY_FILTER").getView() != null);
        hosts.get(hosts.size() - 1).recreate(); // as on a rotation: the system makes the screen and its sheet anew
        ShadowLooper.idleMainLooper();
        PostLanding again = hosts.get(hosts.size() - 1).get();
        TransactionFilterSheet sheet = (TransactionFilterSheet) dialog(again, "HISTORY_FILTER");
        assertTrue(sheet.getDialog().isShowing());
        TransactionFilterSheet.mLastClickTime = 0;
        AppStart.tap(sheet.getView(), R.id.btn_submit);
        ShadowLooper.idleMainLooper();
        assertEquals(null, dialog(again, "HISTORY_FILTER"));
        assertTrue(screen(again) instanceof TransactionHistoryFragment);
    }

    @Test
    public void aScheduledTransferIsKeptWithoutMovingMoneyAndListed() throws Exception {
        BigDecimal anita = balance("100100000001");
        String start = java.time.LocalDate.now().plusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        PostLanding host = transferTo("Ravi", "1200", R.id.btn_schedule);
        View sheet = dialog(host, "SCHEDULE").getView();
        type(sheet, R.id.edt_scheduleDate, start);
        type(sheet, R.id.edt_scheduleFrequency, "MONTHLY");
        type(sheet, R.id.edt_scheduleNoofPay, "3");
        ScheduleDialogFragment.lastClickTime = 0;
        AppStart.tap(sheet, R.id.btn_submit);
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertEquals(anita, balance("100100000001"));
        PostLanding list = launch("SCHEDULE_LIST");
        await(() -> find(list, ScheduleListFragment.class) != null && find(list, ScheduleListFragment.class).adapter != null
                && find(list, ScheduleListFragment.class).adapter.getItemCount() > 0);
        assertTrue(find(list, ScheduleListFragment.class).schedules.stream()
                .anyMatch(t -> "Ravi".equals(t.getCode()) && t.getTime().equals(start) && "3".equals(t.getReference())));
    }

    @Test
    public void theIfscSearchFindsBranchesByIfscAndByBankStateAndCityAndHandsThePickedIfscBack() throws Exception {
        PostLanding host = open("IFSC_SEARCH", "PAGE", "PAYEE"); // as the quick transfer's IFSC field opens it
        IfscSearchFragment search = (IfscSearchFragment) screen(host);
        View form = search.getView();
        type(form, R.id.edt_ifsc, "NOVA0000101");
        AppStart.tap(form, R.id.btn_search);
        await(() -> search.list.size() == 1);
        assertEquals("Nova Bank", search.list.get(0).getAmount());

        type(form, R.id.edt_ifsc, "");
        type(form, R.id.edt_state, "KARNATAKA");
        type(form, R.id.edt_bank, "OTHR Bank");
        type(form, R.id.edt_city, "Bengaluru");
        AppStart.tap(form, R.id.btn_search);
        await(() -> search.list.size() == 1);
        View row = AppStart.row(search.recycleView, 0);
        assertEquals("OTHR0001234", text(row, R.id.ifscno));
        AppStart.touchText(row, row.findViewById(R.id.ifscno)); // a finger on the IFSC it picks
        assertTrue(host.isFinishing());
        assertEquals("OTHR0001234", shadowOf(host).getResultIntent().getStringExtra("DATA"));
    }

    @Test
    public void aRefusedIfscSearchTakesAwayTheCardsOfTheSearchBefore() throws Exception {
        PostLanding host = open("IFSC_SEARCH", "PAGE", "PAYEE");
        IfscSearchFragment search = (IfscSearchFragment) screen(host);
        View form = search.getView();
        type(form, R.id.edt_state, "KARNATAKA");
        type(form, R.id.edt_bank, "OTHR Bank");
        type(form, R.id.edt_city, "Bengaluru");
        AppStart.tap(form, R.id.btn_search);
        await(() -> search.list.size() == 1);
        AppStart.row(search.recycleView, 0);
        type(form, R.id.edt_state, ""); // no state: the next search is refused
        AppStart.tap(form, R.id.btn_search);
        View left = search.recycleView.getChildAt(0);
        if (left != null) {
            AppStart.touchText(left, left.findViewById(R.id.ifscno)); // a finger on a card still shown
        }
        assertTrue(!host.isFinishing() && search.recycleView.getChildCount() == 0);
    }

    /** Transfer to Mobile Number: 500 to Ravi's mobile at this bank, saved as a payee under nick if one is given; taps Transfer. */
    private PostLanding impsToRavisMobile(String nick) throws Exception {
        PostLanding host = open("IMPSP2PQTRF");
        ImpsP2pFragment imps = (ImpsP2pFragment) screen(host);
        await(() -> String.valueOf(imps.binding.firstLabel.getText()).contains("`"));
        imps.binding.thirdCustomEdit.setText("9800000002"); // ten digits: the banks are fetched
        await(() -> ImpsP2pFragment.getBankList(imps).size() > 1);
        View spinner = imps.binding.firstSpinner;
        for (int i = 0; i < ImpsP2pFragment.getBankList(imps).size(); i++) {
            if (String.valueOf(((BankItem) ImpsP2pFragment.getBankList(imps).get(i)).getLabel()).equals("Acme Savings")) {
                imps.binding.firstSpinner.setSelection(i, false); // the pick is reported once the list lays out
            }
        }
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        spinner.layout(0, 0, 1080, spinner.getMeasuredHeight());
        await(() -> String.valueOf(imps.binding.firstCustomEdit.getText()).equals("Ravi Kumar"));
        imps.binding.amountEdit.setText("500");
        imps.binding.fifthCustomEdit.setText("Dinner");
        if (nick != null) {
            imps.binding.firstCheckBox.setChecked(true);
            imps.binding.secondCustomEdit.setText(nick);
        }
        AppStart.tap(imps.getView(), imps.binding.thirdButton.getId());
        return host;
    }

    @Test
    public void anImpsToAMobileNumberAtThisBankCreditsItsCustomer() throws Exception {
        BigDecimal anita = balance("100100000001");
        BigDecimal ravi = balance("100100000002");
        PostLanding host = impsToRavisMobile(null);
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertEquals(anita.subtract(new BigDecimal("500")), balance("100100000001"));
        assertEquals(ravi.add(new BigDecimal("500")), balance("100100000002"));
    }

    @Test
    public void aPayeeSavedFromATransferToAMobileNumberIsListedAndItsViewShowsTheMobile() throws Exception {
        PostLanding host = impsToRavisMobile("Ravi mobile");
        confirmWithPin(host, "111111");
        awaitStatus(host);
        AppState.transactionListsStale = false; // Home on the receipt, whose resume asks for the repeat list
        try {
            View payee = screen(viewPayee(launch("PAYEE_LIST"), "Ravi mobile")).getView();
            assertEquals("9800000002", text(payee, R.id.payContactNo));
            assertEquals("Acme Savings", text(payee, R.id.bank));
        } finally {
            AppStart.bank().inBank(b -> b.payees.removeIf(p -> p.nickName.equals("Ravi mobile"))); // out of the other tests' lists
        }
    }

    /** Opens the transfer history, checks its newest row (the transfer ref) and taps it: the detail screen (MIRROR_HISTORY). */
    private PostLanding historyDetail(String ref, String rowName) throws Exception {
        PostLanding host = open("MIRROR_LIST");
        TransactionHistoryFragment history = (TransactionHistoryFragment) screen(host);
        await(() -> history.allTxns.stream().anyMatch(t -> ref.equals(t.getProductName())));
        RecyclerView rows = history.transactionList;
        View row = AppStart.row(rows, 0); // newest first
        assertEquals(rowName, text(row, R.id.payeeName));
        AppStart.tap(row, R.id.payeeLayout);
        await(() -> shadowOf(host).peekNextStartedActivityForResult().intent.hasExtra("HISTORY_DTL"));
        return launch(shadowOf(host).peekNextStartedActivityForResult().intent);
    }

    private static String post(String from, String to, String amount, String code) throws Exception {
        return AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account(from), to, new BigDecimal(amount), "History", code).refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void theTransferHistoryListsATransferAndOpensItsDetails() throws Exception {
        String ref = post("100100000001", "100100000002", "321", "TPACTRF");
        View detail = screen(historyDetail(ref, "To: Ravi")).getView();
        assertTrue(text(detail, R.id.amount), text(detail, R.id.amount).contains("321"));
        assertEquals(ref, text(detail, R.id.trfId));
    }

    @Test
    public void aGrievanceOnATransfersDetailsOpensTheDaysDebitsOnAPhoneInHindi() throws Exception {
        String ref = post("100100000001", "100100000002", "654", "TPACTRF");
        PostLanding host = historyDetail(ref, "To: Ravi");
        while (shadowOf(host).getNextStartedActivity() != null) { // the list's start of this screen
        }
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            AppStart.tap(screen(host).getView(), R.id.raise);
            await(() -> shadowOf(host).peekNextStartedActivity() != null);
        } finally {
            Locale.setDefault(phone);
        }
        assertEquals("ODRFINANCIAL", shadowOf(host).getNextStartedActivity().getStringExtra("OPEN"));
    }

    @Test
    public void aFasTagTopUpInTheHistoryIsRepeatedOnTheFasTagScreenForItsVehicle() throws Exception {
        String wallet = AppStart.bank().inBank(b -> RechargePart.tags(b).tag("KA01AB1234").wallet);
        String ref = post("100100000001", wallet, "400", "FASTAGPAY");
        PostLanding detail = historyDetail(ref, "FasTag Payment");
        AppStart.tap(screen(detail).getView(), R.id.btn_transfer); // repeat
        Intent repeat = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("FASTAGPAY", repeat.getStringExtra("OPEN"));
        FasTagFragment fastag = (FasTagFragment) screen(launch(repeat));
        await(() -> text(fastag.getView(), R.id.edt_amount).equals("400.00"));
        assertEquals("KA01AB1234", String.valueOf(fastag.vehicleNumberInput.getText()));
    }

    @Test
    public void aDepositOpeningInTheHistorySharesTheDepositsReceipt() throws Exception {
        AppStart.bank().inBank(b -> { // as FDOPEN leaves it: the deposit account, its funding and terms
            Bank.Account fd = b.addAccount("500000000888", b.customer("ANITA01"), "TDA", "FD365", "Fixed Deposit", "0");
            Bank.Deposit d = new Bank.Deposit();
            d.account = fd.number;
            d.principal = new BigDecimal("10000.00");
            d.rate = new BigDecimal("6.50");
            d.opened = java.time.LocalDate.now();
            d.maturity = d.opened.plusYears(1);
            b.deposits.put(fd.number, d);
            return d;
        });
        String ref = post("100100000001", "500000000888", "10000", "FDOPEN");
        try {
            PostLanding host = historyDetail(ref, "FDOPEN");
            AppStart.tap(screen(host).getView(), R.id.share);
            android.webkit.WebView page = screen(host).getView().findViewById(R.id.webview);
            await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("500000000888"));
        } finally {
            AppStart.bank().inBank(b -> b.deposits.remove(b.accounts.remove("500000000888").number)); // out of the other tests' lists
        }
    }

    @Test
    public void aQuickTransferFetchesTheHoldersNameAndSendsTheMoneyByImps() throws Exception {
        BigDecimal anita = balance("100100000001");
        PostLanding host = open("FUNDTRF_INSTANT");
        QuickFundTransferFragment quick = (QuickFundTransferFragment) screen(host);
        View form = quick.getView();
        await(() -> !text(form, R.id.avlbalance).isEmpty());
        quick.option1.setChecked(true); // to another bank's account
        View spinner = form.findViewById(R.id.modeSpinner); // IMPS is the first mode, picked once the spinner lays out
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        spinner.layout(0, 0, 1080, spinner.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
        type(form, R.id.edt_creditAc_Oth, "50100012345678");
        type(form, R.id.edt_benf_ifsc, "OTHR0001234"); // the branch, then the holder's name on record
        await(() -> text(form, R.id.edt_benf_name_Oth).equals("S Mehta"));
        type(form, R.id.edt_amount, "800");
        type(form, R.id.edt_remarks, "Deposit");
        AppStart.tap(form, R.id.btn_transfer);
        confirmWithPin(host, "111111");

        awaitStatus(host);
        assertEquals(anita.subtract(new BigDecimal("800")), balance("100100000001"));
        assertEquals("IMPSP2AQTRF 50100012345678", AppStart.bank().inBank(b -> {
            Bank.Txn t = b.transactions.get(b.transactions.size() - 1);
            return t.serviceCode + " " + t.counterAccount;
        }));
    }

    @Test
    public void aTransferToASavedMobilePayeeSendsTheMoneyToItsMobile() throws Exception {
        AppStart.bank().inBank(b -> b.addPayee(b.customer("ANITA01"), "Ravi phone", "Ravi Kumar", "100100000002",
                Bank.IFSC_PREFIX + "000001", "P2P").mobile = "9800000002"); // as Transfer to Mobile Number saves it
        try {
            BigDecimal anita = balance("100100000001");
            PostLanding view = viewPayee("Ravi phone");
            AppStart.tap(screen(view).getView(), R.id.transfer);
            PostLanding host = launch(shadowOf(view).peekNextStartedActivityForResult().intent);
            ImpsPayeeTransferFragment form = (ImpsPayeeTransferFragment) screen(host);
            await(() -> form.binding.balanceText.length() > 0);
            form.binding.amountInput.setText("600");
            AppStart.tap(form.getView(), R.id.payNowButton);
            confirmWithPin(host, "111111");

            awaitStatus(host);
            assertEquals(anita.subtract(new BigDecimal("600")), balance("100100000001"));
        } finally {
            AppStart.bank().inBank(b -> b.payees.removeIf(p -> p.nickName.equals("Ravi phone")));
        }
    }
}
