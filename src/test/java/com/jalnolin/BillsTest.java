package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.BillComplaints;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.Service;
import com.jalnolin.jkbmpay.MobilePlans;
import com.jalnolin.jkbmpay.MobileRechargeOperator;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.bank.Bank;
import stub.bank.BillsPart;
import stub.bank.RechargePart;

/** Bill pay: billers registered, listed, changed and deleted; a bill fetched and paid. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    private static final String DEVICE = "b1115a7e0c4d2f96";
    private final List<ActivityController<PostLanding>> shown = new ArrayList<>();
    private final List<ActivityController<PostLanding>> stopped = new ArrayList<>();
    private final List<BillsPart.Registration> seeded = new ArrayList<>();
    private final List<BillsPart.Bill> seededBills = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        AppStart.bank().inBank(b -> { // the tests start without the seeded customers' billers
            seeded.addAll(BillsPart.book(b).registrations);
            seededBills.addAll(BillsPart.book(b).bills);
            BillsPart.book(b).registrations.clear();
            BillsPart.book(b).bills.clear();
            return null;
        });
    }

    @After
    public void putBack() throws Exception {
        AppState.loggedIn = false;
        toFront(null); // stopped screens leave the event bus
        shown.forEach(ActivityController::destroy);
        AppStart.bank().inBank(b -> {
            BillsPart.book(b).registrations.clear();
            BillsPart.book(b).bills.clear();
            BillsPart.book(b).registrations.addAll(seeded);
            BillsPart.book(b).bills.addAll(seededBills);
            RechargePart.tags(b).recharges.clear();
            BillsPart.book(b).menus.clear();
            RechargePart.tags(b).tag("KA01AB1234").balance = new java.math.BigDecimal("150.00");
            return null;
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(met);
    }

    private PostLanding open(Intent intent) {
        BankingBaseFragment.lastClickTime = 0;
        toFront(null);
        ActivityController<PostLanding> controller = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Stops the other screens, as the phone does with those behind the front one (they leave the event bus). */
    private void toFront(PostLanding activity) {
        for (ActivityController<PostLanding> c : shown) {
            if (c.get() != activity && !stopped.contains(c)) {
                c.pause().stop();
                stopped.add(c);
            } else if (c.get() == activity && stopped.remove(c)) {
                c.restart().resume();
            }
        }
    }

    private PostLanding open(String code) {
        return open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code));
    }

    private static Fragment screen(PostLanding activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits for the next activity the screen starts and opens it. */
    private PostLanding next(Activity from) throws InterruptedException {
        return open(started(from));
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void tapDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recycleView);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Adds a biller through the manage-billers screen as a customer does; returns the list screen. */
    private PostLanding addBiller(String search, String number, String shortName) throws Exception {
        PostLanding manage = open("MANAGE_BILLS");
        waitFor(() -> screen(manage) instanceof BillerListFragment);
        View root = screen(manage).getView();
        AppStart.touchText(root, root.findViewById(R.id.addBiller)); // a finger on its words
        PostLanding main = next(manage);
        ((EditText) screen(main).getView().findViewById(R.id.edt_search)).setText(search);
        RecyclerView found = list(screen(main));
        assertEquals(1, found.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        found.findViewHolderForAdapterPosition(0).itemView.performClick(); // the row, where the customer taps
        PostLanding form = next(main);
        BillerFormFragment formScreen = (BillerFormFragment) screen(form);
        waitFor(() -> BillerFormFragment.inputFields != null && formScreen.dynamicLayout.getVisibility() == View.VISIBLE);
        BillerFormFragment.inputFields[0].setText(number);
        formScreen.shortNameInput.setText(shortName);
        AppStart.tap(formScreen.getView(), R.id.btn_proceed);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return manage;
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : String.valueOf(message.getText());
    }

    /** Taps the biller's row in the list and picks an option of its menu; returns the screen it opens. */
    private PostLanding choose(PostLanding billers, int option) throws Exception {
        toFront(billers);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        list(screen(billers)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        return next(billers);
    }

    @Test
    public void aBillerAddedIsListedAndItsShortNameChangesAndItIsDeleted() throws Exception {
        addBiller("power", "4400123456", "Home power");
        assertTrue(dialogMessage().contains("registered as Home power"));
        assertEquals("CPDL00000NAT01", AppStart.bank().inBank(b -> BillsPart.book(b).registrationsOf("ANITA01").get(0).biller.code));

        PostLanding billers = open("MANAGE_BILLS");
        waitFor(() -> list(screen(billers)).getAdapter().getItemCount() == 1);
        View row = list(screen(billers)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Home power", String.valueOf(((TextView) row.findViewById(R.id.bill_shortName)).getText()));
        assertEquals("City Power Distribution", String.valueOf(((TextView) row.findViewById(R.id.bill_serviceName)).getText()));

        ModifyBillerFragment modify = (ModifyBillerFragment) screen(choose(billers, 1));
        modify.shortNameEdit.setText("Flat power");
        AppStart.tap(modify.getView(), R.id.btn_modify);
        waitFor(() -> dialogMessage().contains("is now Flat power"));
        assertEquals("Flat power", AppStart.bank().inBank(b -> BillsPart.book(b).registrationsOf("ANITA01").get(0).shortName));

        PostLanding delete = choose(billers, 2);
        AppStart.tap(screen(delete).getView(), R.id.btn_delete);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE); // "Do you want to delete this beneficiary?"
        waitFor(() -> dialogMessage().contains("has been deleted"));
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        assertTrue(AppStart.bank().inBank(b -> BillsPart.book(b).registrationsOf("ANITA01").isEmpty()));
    }

    @Test
    public void aBillerFormsOptionFieldIsRegisteredByTheCodeOfTheOptionPicked() throws Exception {
        PostLanding form = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "ADD_BILLER").putExtra("TITLE", "ADD_BILLER")
                .putExtra("BILL_NAME", "City Power Distribution").putExtra("BILL_CODE", "CPDL00000NAT01").putExtra("BILL_CATEGORY", ""));
        BillerFormFragment formScreen = (BillerFormFragment) screen(form);
        waitFor(() -> formScreen.dynamicLayout.getVisibility() == View.VISIBLE);
        org.json.simple.JSONObject cycle = new org.json.simple.JSONObject(); // the biller also asks for a field picked from coded options
        cycle.put("BILLS_INPUT_TYPE", "4");
        cycle.put("BILLS_VALID_REGEX", "01|Monthly~02|Yearly");
        cycle.put("BILLS_DISPLAY_LABEL", "Billing cycle");
        cycle.put("BILLS_FIELD_NAME", "FIELD2");
        cycle.put("BILLS_REMARKS", "");
        ((org.json.simple.JSONArray) ((org.json.simple.JSONObject) ServiceDataStore.getServiceData()).get("SERVICEREG")).add(cycle);
        formScreen.paramNames = "";
        formScreen.populateServiceForm();
        BillerFormFragment.inputFields[0].setText("4400123456");
        formScreen.shortNameInput.setText("Home power");
        AppStart.touchText(formScreen.getView(), BillerFormFragment.inputFields[1]);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("Yearly", String.valueOf(BillerFormFragment.inputFields[1].getText()));
        AppStart.tap(formScreen.getView(), R.id.btn_proceed);
        waitFor(() -> dialogMessage().contains("registered as Home power"));
        assertEquals(List.of("4400123456", "02"), AppStart.bank().inBank(b -> BillsPart.book(b).registrationsOf("ANITA01").get(0).values));
    }

    @Test
    public void aRenamedBillerShowsItsNewNameWhenTheBillerListComesBack() throws Exception {
        AppStart.bank().inBank(b -> BillsPart.register(b, "ANITA01", BillsPart.book(b).biller("MWSB00000NAT02"), "Tap water", List.of("WS4471")));
        PostLanding billers = open("MANAGE_BILLS");
        waitFor(() -> list(screen(billers)).getAdapter().getItemCount() == 1);

        ModifyBillerFragment modify = (ModifyBillerFragment) screen(choose(billers, 1));
        modify.shortNameEdit.setText("Garden water");
        AppStart.tap(modify.getView(), R.id.btn_modify);
        waitFor(() -> dialogMessage().contains("is now Garden water"));
        tapDialogButton(AlertDialog.BUTTON_POSITIVE); // the message's OK closes the screen
        toFront(billers);
        waitFor(() -> "Garden water".equals(String.valueOf(((TextView) list(screen(billers)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.bill_shortName)).getText())));
    }

    /** Confirms the sheet the screen shows (step 2), its rows drawn as on a phone, enters the MPIN (step 3) and waits for the result screen. */
    private static void confirmWithMpin(PostLanding activity) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) activity.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.row(confirm.recyclerView, confirm.recyclerView.getAdapter().getItemCount() - 1);
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        waitFor(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("111111");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        waitFor(() -> screen(activity) instanceof StatusFragment);
    }

    private static String balance(String account) throws Exception {
        return AppStart.bank().inBank(b -> Bank.format(b.account(account).balance));
    }

    @Test
    public void aDueBillIsPaidFromTheAccountAndIsThenNoLongerDue() throws Exception {
        BillsPart.Bill bill = AppStart.bank().inBank(b -> BillsPart.register(b, "ANITA01",
                BillsPart.book(b).biller("MWSB00000NAT02"), "Tap water", List.of("WS4471")));
        PostLanding billers = open("MANAGE_BILLS");
        waitFor(() -> list(screen(billers)).getAdapter().getItemCount() == 1);
        PostLanding payment = choose(billers, 0);
        BillPaymentFragment pay = (BillPaymentFragment) screen(payment);
        waitFor(() -> pay.balanceText.getText().length() > 0);
        String account = String.valueOf(pay.debitAccountField.getText()).replace(" ", "");
        String before = balance(account);

        AppStart.tap(pay.getView(), R.id.btn_fetchbill);
        waitFor(() -> pay.fetchBillButton.getVisibility() == View.GONE);
        assertEquals(Bank.format(bill.amount), String.valueOf(pay.amountField.getText()));
        AppStart.tap(pay.getView(), R.id.btn_proceed);
        confirmWithMpin(payment);

        assertEquals("S", screen(payment).getArguments().getString("STATUS"));
        assertEquals(new java.math.BigDecimal(before).subtract(bill.amount), new java.math.BigDecimal(balance(account)));
        assertTrue(AppStart.bank().inBank(b -> bill.paid));

        BillPaymentFragment again = (BillPaymentFragment) screen(choose(billers, 0));
        waitFor(() -> again.balanceText.getText().length() > 0);
        AppStart.tap(again.getView(), R.id.btn_fetchbill);
        waitFor(() -> dialogMessage().contains("No bill is due"));
    }

    @Test
    public void aFasTagIsRechargedFromTheAccountAfterTheVehicleIsLookedUp() throws Exception {
        PostLanding recharge = open("FASTAGPAY");
        FasTagFragment fastag = (FasTagFragment) screen(recharge);
        waitFor(() -> fastag.balanceValue.getText().length() > 0);
        String account = String.valueOf(fastag.debitAccountInput.getText()).replace(" ", "");
        String before = balance(account);
        fastag.vehicleNumberInput.setText("KA01AB1234");
        fastag.amountInput.setText("500");
        AppStart.tap(fastag.getView(), R.id.btn_proceed);
        confirmWithMpin(recharge);

        assertEquals("S", screen(recharge).getArguments().getString("STATUS"));
        RechargePart.Tag tag = AppStart.bank().inBank(b -> RechargePart.tags(b).tag("KA01AB1234"));
        assertEquals("650.00", Bank.format(tag.balance));
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("500")), new java.math.BigDecimal(balance(account)));
        String issuerRef = AppStart.bank().inBank(b -> RechargePart.tags(b).recharges.get(RechargePart.tags(b).recharges.size() - 1).issuerRef);
        assertEquals(issuerRef, screen(recharge).getArguments().getString("MSG_DESC"));

        PostLanding again = open("FASTAGPAY");
        FasTagFragment repeat = (FasTagFragment) screen(again);
        View row = AppStart.row(repeat.getView().findViewById(R.id.rechargeHistory), 0);
        AppStart.touchText(row, row.findViewById(R.id.lblrepeat)); // the earlier recharge's Repeat
        assertEquals("KA01AB1234", String.valueOf(repeat.vehicleNumberInput.getText()));
        assertTrue(String.valueOf(repeat.amountInput.getText()).startsWith("500"));
    }

    private static <T extends Fragment> T tab(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void aComplaintOnAPaidBillIsRegisteredAndItsStatusIsShown() throws Exception {
        String ref = AppStart.bank().inBank(b -> {
            BillsPart.Bill bill = BillsPart.register(b, "ANITA01", BillsPart.book(b).biller("UGPL00000NAT03"), "Gas", List.of("12345678"));
            bill.paid = true;
            bill.paymentRef = b.nextRef();
            return bill.paymentRef;
        });
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class).putExtra("REFNO", ref)).setup();
        BillComplaints complaints = controller.get();
        try {
            waitFor(() -> tab(complaints, BillComplaintFragment.class) != null);
            BillComplaintFragment register = tab(complaints, BillComplaintFragment.class);
            waitFor(() -> register.depositionEdit.getText().length() > 0); // the first disposition is preselected
            register.remarksEdit.setText("Gas bill shows unpaid");
            AppStart.tap(register.getView(), R.id.btn_register);
            waitFor(() -> dialogMessage().startsWith("complaint registered for CC"));
            String id = dialogMessage().substring("complaint registered for ".length());

            SpinnerPageFragment status = tab(complaints, SpinnerPageFragment.class);
            status.edtComplaintId.setText(id);
            AppStart.tap(status.getView(), R.id.btn_status);
            waitFor(() -> id.contentEquals(status.txtComplaintId.getText()));
            assertEquals(ref, String.valueOf(status.txtBbpsRefNo.getText()));
            assertTrue(String.valueOf(status.txtComplaintAssigned.getText()).contains("Urban Gas Pipelines"));
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aMobileIsRechargedWithAPlanOfTheOperatorItsNumberBelongsTo() throws Exception {
        PostLanding mobile = open("MOBILE_PAY");
        MobileRechargeFragment recharge = (MobileRechargeFragment) screen(mobile);
        waitFor(() -> recharge.balanceValue.getText().length() > 0);
        String account = String.valueOf(recharge.debitAccountInput.getText()).replace(" ", "");
        String before = balance(account);
        recharge.mobileInput.setText("9812345678"); // the operator and circle are looked up from the number
        waitFor(() -> "SKYM00000NAT07-Rajasthan".contentEquals(recharge.operatorInput.getText()) && "1".equals(recharge.planMantFlag));

        AppStart.tap(recharge.getView(), R.id.btn_plans);
        Intent plansIntent = started(mobile);
        ActivityController<MobilePlans> plans = Robolectric.buildActivity(MobilePlans.class, plansIntent).setup();
        try {
            Fragment[] unlimited = new Fragment[1];
            waitFor(() -> (unlimited[0] = plans.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PlanFragment && "Unlimited".equals(f.getArguments().getString("KEY")))
                    .findFirst().orElse(null)) != null);
            list(unlimited[0]).findViewHolderForAdapterPosition(0).itemView.performClick(); // INR 239, 28 days
            shadowOf(mobile).receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans.get()).getResultIntent());
        } finally {
            plans.pause().stop().destroy();
        }
        assertEquals("239", String.valueOf(recharge.amountInput.getText()));
        AppStart.tap(recharge.getView(), R.id.btn_proceed);
        confirmWithMpin(mobile);

        assertEquals("S", screen(mobile).getArguments().getString("STATUS"));
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("239")), new java.math.BigDecimal(balance(account)));
        assertTrue(AppStart.bank().inBank(b -> BillsPart.book(b).bills.stream()
                .anyMatch(x -> x.paid && "SKYM-239".equals(x.number) && x.registration.values.contains("9812345678"))));
    }

    @Test
    public void theOperatorsCircleIsChangedByHandFromTheBanksLists() throws Exception {
        PostLanding mobile = open("MOBILE_PAY");
        MobileRechargeFragment recharge = (MobileRechargeFragment) screen(mobile);
        waitFor(() -> recharge.balanceValue.getText().length() > 0);
        recharge.mobileInput.setText("9812345678");
        waitFor(() -> "SKYM00000NAT07-Rajasthan".contentEquals(recharge.operatorInput.getText()));

        AppStart.tap(recharge.getView(), R.id.btn_modify);
        Intent pickIntent = started(mobile);
        ActivityController<MobileRechargeOperator> pick = Robolectric.buildActivity(MobileRechargeOperator.class, pickIntent).setup();
        try {
            com.jalnolin.CommonActivity.lastClickTime = 0;
            long now = android.os.SystemClock.uptimeMillis();
            pick.get().circleInput.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            ListView circles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int kerala = 0;
            while (!"Kerala".contentEquals((CharSequence) circles.getAdapter().getItem(kerala))) {
                kerala++;
            }
            circles.performItemClick(circles.getChildAt(kerala), kerala, kerala);
            com.jalnolin.CommonActivity.lastClickTime = 0;
            pick.get().proceedButton.performClick();
            shadowOf(mobile).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick.get()).getResultIntent());
        } finally {
            pick.pause().stop().destroy();
        }
        assertEquals("SKYM00000NAT07-Kerala", String.valueOf(recharge.operatorInput.getText()));
        assertEquals("KL", recharge.circleId);
    }

    @Test
    public void theFirstOperatorPickedKeepsItsNameWhenThePickerIsOpenedAgain() throws Exception {
        PostLanding mobile = open("MOBILE_PAY");
        MobileRechargeFragment recharge = (MobileRechargeFragment) screen(mobile);
        waitFor(() -> recharge.balanceValue.getText().length() > 0);
        recharge.mobileInput.setText("9812345678");
        waitFor(() -> "SKYM00000NAT07-Rajasthan".contentEquals(recharge.operatorInput.getText()));

        AppStart.tap(recharge.getView(), R.id.btn_modify);
        Intent pickIntent = started(mobile);
        ActivityController<MobileRechargeOperator> pick = Robolectric.buildActivity(MobileRechargeOperator.class, pickIntent).setup();
        try {
            com.jalnolin.CommonActivity.lastClickTime = 0;
            long now = android.os.SystemClock.uptimeMillis();
            pick.get().operatorInput.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            ListView operators = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            operators.performItemClick(operators.getChildAt(0), 0, 0); // the first operator of the list
            com.jalnolin.CommonActivity.lastClickTime = 0;
            pick.get().operatorInput.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            tapDialogButton(AlertDialog.BUTTON_POSITIVE); // looked again, and cancelled
            com.jalnolin.CommonActivity.lastClickTime = 0;
            pick.get().proceedButton.performClick();
            shadowOf(mobile).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick.get()).getResultIntent());
        } finally {
            pick.pause().stop().destroy();
        }
        assertEquals("Acme Telecom Prepaid-Rajasthan", String.valueOf(recharge.operatorInput.getText()));
        assertEquals("ACMT00000NAT06", recharge.operatorBillerId);
    }

    @Test
    public void aBillPaymentInTheTransferHistoryShowsTheBillersStatus() throws Exception {
        AppStart.bank().inBank(b -> { // a bill as billdeskInstaPay leaves it: posted and settled
            BillsPart.Bill bill = BillsPart.register(b, "ANITA01", BillsPart.book(b).biller("MWSB00000NAT02"), "Tap water", List.of("WS4471"));
            try {
                bill.paymentRef = b.transfer(b.account("100100000001"), "BBPS-MWSB00000NAT02", bill.amount, "BILLPAY water", "BILLPAY").refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return bill.paid = true;
        });
        PostLanding history = open("MIRROR_LIST");
        TransactionHistoryFragment list = (TransactionHistoryFragment) screen(history);
        waitFor(() -> list.allTxns.size() > 0 && "INSTAPAY".equals(list.allTxns.get(0).getCustomerName()));
        RecyclerView rows = list.transactionList;
        AppStart.tap(AppStart.row(rows, 0), R.id.payeeLayout);
        waitFor(() -> shadowOf(history).peekNextStartedActivityForResult() != null
                && "BILLDESK_STATUS".equals(shadowOf(history).peekNextStartedActivityForResult().intent.getStringExtra("OPEN")));
        PostLanding status = open(shadowOf(history).peekNextStartedActivityForResult().intent);
        AppStart.tap(screen(status).getView(), R.id.status);
        waitFor(() -> dialogMessage().equals("Biller Status : PAID"));
    }

    /** The home screen's bill pay tab, once its categories have loaded. */
    private static BillPayHomeFragment billsTab(ActivityController<HomeActivity> home) throws InterruptedException {
        ((androidx.viewpager.widget.ViewPager) home.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        BillPayHomeFragment bills = (BillPayHomeFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BillPayHomeFragment).findFirst().get();
        waitFor(() -> bills.menuLabel1.getText().length() > 0);
        return bills;
    }

    @Test
    public void theBillPayTabShowsTheCategoriesTheCustomerChose() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            BillPayHomeFragment bills = billsTab(home);
            assertEquals("Electricity", String.valueOf(bills.menuLabel1.getText())); // the bank's order until she chooses
            AppStart.tap(bills.getView(), R.id.customizeBtn);
            Intent customize = shadowOf(home.get()).getNextStartedActivityForResult().intent;
            PostLanding choosing = open(customize);
            View choices = screen(choosing).getView();
            for (int option : new int[]{R.id.lbloption8, R.id.lbloption7, R.id.lbloption6, R.id.lbloption1,
                    R.id.lbloption2, R.id.lbloption3, R.id.lbloption5}) { // Cable TV, DTH, Mobile, ..., Insurance: tapped by their names
                AppStart.touchText(choices, choices.findViewById(option));
            }
            AppStart.tap(choices, R.id.btn_proceed);
            waitFor(choosing::isFinishing);
            shadowOf(home.get()).receiveResult(customize, shadowOf(choosing).getResultCode(), shadowOf(choosing).getResultIntent());
            assertEquals("Cable TV", String.valueOf(bills.menuLabel1.getText()));
            assertEquals("Insurance", String.valueOf(bills.menuLabel7.getText()));
            assertEquals(List.of("Cable TV", "DTH", "Mobile Prepaid", "Electricity", "Water", "Gas", "Insurance"),
                    AppStart.bank().inBank(b -> BillsPart.book(b).menus.get("ANITA01")));
        } finally {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void theMoreCategoriesSheetShownWhileTheHomeIsRecreatedCloses() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            AppStart.tap(billsTab(home).getView(), R.id.menu8Layout); // More: the categories past the seventh
            assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("CATEGORY"));
            home.recreate(); // as on a rotation: the system makes the home and its sheet anew
            ShadowLooper.idleMainLooper();
            assertNull(home.get().getSupportFragmentManager().findFragmentByTag("CATEGORY"));
        } finally {
            home.pause().stop().destroy();
        }
    }

    /** A gas bill paid from the savings account, as billdeskInstaPay posts a payment; its reference. */
    private static String gasBillPaid() throws Exception {
        return AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000001"), "BBPS-UGPL00000NAT03", new java.math.BigDecimal("830"), "BILLPAY gas", "BILLPAY").refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aBillPaymentInTheBillPayTabsHistoryOpensItsDetails() throws Exception {
        String ref = gasBillPaid();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            BillPayHomeFragment bills = billsTab(home);
            AppStart.tap(bills.getView(), R.id.filterBtn);
            DateRangeBottomSheet range = (DateRangeBottomSheet) home.get().getSupportFragmentManager().findFragmentByTag("MORE");
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            range.startDateEdit.setText(today);
            range.endDateEdit.setText(today);
            DateRangeBottomSheet.lastClickTime = 0;
            AppStart.tap(range.getView(), R.id.btn_submit);
            PostLanding history = next(home.get());
            RecentTransactionsFragment list = (RecentTransactionsFragment) screen(history);
            int at = list.transactions.stream().map(BillTransaction::getCbsRefNum).collect(java.util.stream.Collectors.toList()).indexOf(ref);
            AppStart.tap(AppStart.row(list.getView().findViewById(R.id.recycleView), at), R.id.detailsLayout);
            BillPaymentStatusFragment status = (BillPaymentStatusFragment) screen(next(history)); // the payment looked up by its id
            assertEquals(ref, String.valueOf(status.billsBankRef.getText()));
        } finally {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void aPaymentFoundBySearchInTheBillPayTabsHistoryIsTheOneRepeated() throws Exception {
        gasBillPaid();
        String water = AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000001"), "BBPS-MWSB00000NAT02", new java.math.BigDecimal("410"), "BILLPAY water", "BILLPAY").refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            BillPayHomeFragment bills = billsTab(home);
            AppStart.tap(bills.getView(), R.id.filterBtn);
            DateRangeBottomSheet range = (DateRangeBottomSheet) home.get().getSupportFragmentManager().findFragmentByTag("MORE");
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            range.startDateEdit.setText(today);
            range.endDateEdit.setText(today);
            DateRangeBottomSheet.lastClickTime = 0;
            AppStart.tap(range.getView(), R.id.btn_submit);
            PostLanding history = next(home.get());
            Intent asked = shadowOf(home.get()).getNextStartedActivityForResult().intent;
            RecentTransactionsFragment list = (RecentTransactionsFragment) screen(history);
            assertTrue(list.transactions.stream().map(BillTransaction::getCbsRefNum).collect(java.util.stream.Collectors.toList()).indexOf(water) > 0);
            ((EditText) list.getView().findViewById(R.id.edt_search_tran)).setText("water"); // the water bill is the only row left
            AppStart.tap(AppStart.row(list.getView().findViewById(R.id.recycleView), 0), R.id.repeatBtn);
            waitFor(history::isFinishing);
            shadowOf(home.get()).receiveResult(asked, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
            assertTrue(started(home.get()).getStringExtra("DB").startsWith("BBPS-MWSB00000NAT02|"));
        } finally {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void aRecentPaymentOnTheBillPayScreenOpensItsDetailsWhenItsTextIsTapped() throws Exception {
        String ref = gasBillPaid();
        PostLanding pay = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "BILL_PAY").putExtra("TITLE", "BILL_PAY").putExtra("BILL_CATEGORY", "Gas"));
        BillPayFragment bills = (BillPayFragment) screen(pay);
        waitFor(() -> bills.recentTransactions.stream().anyMatch(t -> ref.equals(t.getAlias())));
        int at = bills.recentTransactions.stream().map(TransitionPayload::getAlias).collect(java.util.stream.Collectors.toList()).indexOf(ref);
        RecyclerView strip = bills.getView().findViewById(R.id.rechargeHistory);
        strip.scrollToPosition(at); // the strip scrolls sideways, a payment a screen wide
        View row = AppStart.row(strip, at);
        AppStart.touchText(row, row.findViewById(R.id.billNumber));
        BillPaymentStatusFragment status = (BillPaymentStatusFragment) screen(next(pay));
        assertEquals(ref, String.valueOf(status.billsBankRef.getText()));
    }

    /** A complaint of ANITA01's on a paid gas bill that the biller resolved. */
    private static BillsPart.Complaint resolvedComplaint() throws Exception {
        return AppStart.bank().inBank(b -> {
            BillsPart.Complaint x = new BillsPart.Complaint();
            x.id = "CC00001234";
            x.userId = "ANITA01";
            x.bill = BillsPart.register(b, "ANITA01", BillsPart.book(b).biller("UGPL00000NAT03"), "Gas", List.of("12345678"));
            x.bill.paid = true;
            x.bill.paymentRef = b.nextRef();
            x.date = java.time.LocalDate.now();
            x.type = "Transaction";
            x.description = "Gas bill shows unpaid";
            x.disposition = "Others";
            x.status = "RESOLVED";
            BillsPart.book(b).complaints.add(x);
            return x;
        });
    }

    @Test
    public void aResolvedComplaintIsReopenedWithNewRemarks() throws Exception {
        BillsPart.Complaint complaint = resolvedComplaint();
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            waitFor(() -> tab(controller.get(), SpinnerPageFragment.class) != null);
            SpinnerPageFragment status = tab(controller.get(), SpinnerPageFragment.class);
            status.edtComplaintId.setText(complaint.id);
            AppStart.tap(status.getView(), R.id.btn_status);
            waitFor(() -> status.btnReopen.getVisibility() == View.VISIBLE);
            AppStart.tap(status.getView(), R.id.btn_reopen);
            status.edtReopenComplaintId.setText(complaint.id);
            status.edtRemarks.setText("Meter still shows the old balance");
            AppStart.tap(status.getView(), R.id.btn_submit);
            waitFor(() -> dialogMessage().equals("complaint registered for " + complaint.id));
            assertEquals("REOPENED", AppStart.bank().inBank(b -> complaint.status));
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aComplaintInTheHistoryOpensItsDetailsWhenItsTextIsTapped() throws Exception {
        BillsPart.Complaint complaint = resolvedComplaint();
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            ComplaintsFragment history = historyTab(controller.get());
            RecyclerView rows = history.getView().findViewById(R.id.recycleView);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
            View row = AppStart.row(rows, 0);
            AppStart.touchText(row, row.findViewById(R.id.txtcomplaintId));
            waitFor(() -> complaint.id.contentEquals(history.complaintIdText.getText()));
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    /** The complaints screen's history tab, opened once the tabs are there. */
    private static ComplaintsFragment historyTab(BillComplaints screen) throws Exception {
        waitFor(() -> tab(screen, BillComplaintFragment.class) != null);
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(() -> tab(screen, ComplaintsFragment.class) != null);
        return tab(screen, ComplaintsFragment.class);
    }

    /** Picks today as the history tab's range and submits it. */
    private static void fetchTodaysComplaints(BillComplaints screen, ComplaintsFragment history) {
        AppStart.tap(history.getView(), R.id.btn_date);
        DateRangeBottomSheet range = (DateRangeBottomSheet) screen.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER");
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        range.startDateEdit.setText(today);
        range.endDateEdit.setText(today);
        DateRangeBottomSheet.lastClickTime = 0;
        AppStart.tap(range.getView(), R.id.btn_submit);
    }

    @Test
    public void aComplaintFetchedByDatesIsListedWhenTheHistoryOpenedEmpty() throws Exception {
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            ComplaintsFragment history = historyTab(controller.get()); // no complaint yet: the history opens empty
            BillsPart.Complaint complaint = resolvedComplaint(); // raised meanwhile
            fetchTodaysComplaints(controller.get(), history);
            waitFor(() -> history.complaints.size() == 1);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, history.recyclerView.getVisibility());
            assertEquals(View.GONE, history.noRecordText.getVisibility());
            assertEquals(complaint.id, String.valueOf(((TextView) AppStart.row(history.recyclerView, 0).findViewById(R.id.txtcomplaintId)).getText()));
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aResolvedComplaintFetchedByDatesOpensItsDetailsWithReopen() throws Exception {
        BillsPart.Complaint complaint = resolvedComplaint();
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            ComplaintsFragment history = historyTab(controller.get());
            RecyclerView.Adapter<?> opened = history.recyclerView.getAdapter();
            fetchTodaysComplaints(controller.get(), history);
            waitFor(() -> history.recyclerView.getAdapter() != opened && history.complaints.size() == 1);
            View row = AppStart.row(history.recyclerView, 0);
            AppStart.touchText(row, row.findViewById(R.id.txtcomplaintId));
            assertEquals(complaint.id, String.valueOf(history.complaintIdText.getText()));
            assertEquals(View.VISIBLE, history.reopenButton.getVisibility());
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aComplaintsRowIsNotLeftInTheHistoryWhileAFetchByDatesIsAnswered() throws Exception {
        resolvedComplaint();
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            ComplaintsFragment history = historyTab(controller.get());
            AppStart.row(history.recyclerView, 0);
            int left = AppStart.bank().inBank(b -> { // the bank answers the fetch once the customer has looked at the list
                fetchTodaysComplaints(controller.get(), history);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return history.recyclerView.getChildCount();
            });
            assertEquals(0, left); // the fetch emptied the list: a row still shown would throw when tapped
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aComplaintReopenedFromTheHistoryReturnsToTheListWithoutItsForm() throws Exception {
        BillsPart.Complaint complaint = resolvedComplaint();
        ActivityController<BillComplaints> controller = Robolectric.buildActivity(BillComplaints.class,
                new Intent(RuntimeEnvironment.getApplication(), BillComplaints.class)).setup();
        try {
            ComplaintsFragment history = historyTab(controller.get());
            View row = AppStart.row(history.recyclerView, 0);
            AppStart.touchText(row, row.findViewById(R.id.txtcomplaintId));
            AppStart.tap(history.getView(), R.id.btn_reopen);
            history.complaintIdInput.setText(complaint.id);
            history.remarksInput.setText("Meter still shows the old balance");
            AppStart.tap(history.getView(), R.id.btn_submit);
            waitFor(() -> dialogMessage().equals("complaint registered for " + complaint.id));
            tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, history.listLayout.getVisibility());
            assertEquals(View.GONE, history.reopenLayout.getVisibility());
        } finally {
            controller.pause().stop().destroy();
            AppStart.bank().inBank(b -> BillsPart.book(b).complaints.removeIf(x -> true));
        }
    }

    @Test
    public void aBillerAddedThroughItsFormIsDueOnTheBillPayTabAndIsPaidInFull() throws Exception {
        addBiller("power", "4400123456", "Home power"); // the biller raises its bill on it
        BillsPart.Bill due = AppStart.bank().inBank(b -> BillsPart.book(b).due(BillsPart.book(b).registrationsOf("ANITA01").get(0)));
        org.json.simple.JSONArray alerts = AppState.getAlerts();
        AppState.dueBillsRequestPending = true; // as after login: the bill poll asks for the due bills once
        org.robolectric.android.controller.ServiceController<Service> poll = Robolectric.buildService(Service.class).create();
        waitFor(() -> AppState.getAlerts() != null && AppState.getAlerts().toString().contains(due.id));
        poll.destroy();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            ((androidx.viewpager.widget.ViewPager) home.get().findViewById(R.id.viewPager)).setCurrentItem(2); // the bill pay tab
            BillPayHomeFragment bills = (BillPayHomeFragment) home.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof BillPayHomeFragment).findFirst().get();
            waitFor(() -> bills.dueBills.size() > 0 && due.id.equals(bills.dueBills.get(0).getBillId()));
            bills.onAction("DUE_BILLS", "0"); // its card
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null && "DUE_BILLS".equals(next[0].getStringExtra("OPEN")));
            PostLanding payment = open(next[0]);
            DueBillsFragment pay = (DueBillsFragment) screen(payment);
            waitFor(() -> pay.balanceText.getText().length() > 0);
            String before = balance("100100000001");
            AppStart.tap(pay.getView(), R.id.btn_proceed);
            confirmWithMpin(payment);

            assertEquals("S", screen(payment).getArguments().getString("STATUS"));
            assertEquals(new java.math.BigDecimal(before).subtract(due.amount), new java.math.BigDecimal(balance("100100000001")));
            assertTrue(AppStart.bank().inBank(b -> due.paid));
        } finally {
            home.pause().stop().destroy();
            AppState.setBillDueList(alerts);
        }
    }
}
