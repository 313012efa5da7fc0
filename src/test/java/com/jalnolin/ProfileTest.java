package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.jalnolin.host.AppStart;
import com.jalnolin.host.Photos;
import com.jalnolin.host.ShadowPhoneImageDecoder;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Profile: the customer's details are shown; a new e-mail address proved by its OTP is kept by the bank; a nominee
 * added to an account is shown for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String DEVICE = "5e0c3a7b9d1f4a08";
    private final List<PostLanding> hosts = new ArrayList<>();
    private String email;

    @After
    public void putBack() throws Exception {
        for (PostLanding host : hosts) {
            if (EventBus.getDefault().isRegistered(host)) {
                EventBus.getDefault().unregister(host);
            }
        }
        if (email != null) {
            AppStart.bank().inBank(b -> b.customer("ANITA01").email = email);
        }
        AppState.loggedIn = false;
        AppStart.bank().inBank(b -> b.customer("MEERA03").kycDue = true);
    }

    private PostLanding open(String code) throws Exception {
        loginAs(DEVICE, "ANITA01", "111111");
        return launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code));
    }

    /** Logs the customer in on a phone registered to her and waits for the reply to open the home screen. */
    private static void loginAs(String device, String userId, String mpin) throws Exception {
        Intent home = AppStart.login(AppStart.preLogin(device, userId), mpin);
        assertEquals(HomeActivity.class.getName(), home == null ? null : home.getComponent().getClassName());
        assertEquals(userId, AppState.getCustomerId());
    }

    private PostLanding launch(Intent intent) {
        BankingBaseFragment.lastClickTime = 0;
        PostLanding host = Robolectric.buildActivity(PostLanding.class, intent).setup().get();
        hosts.add(host);
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        Dialog open = ShadowDialog.getLatestDialog();
        View message = open == null ? null : open.findViewById(android.R.id.message);
        assertTrue("dialog: " + (message instanceof TextView ? ((TextView) message).getText() : ""), done.getAsBoolean());
    }

    /** The message of the dialog shown last ("" when it has none). */
    private static String dialogText() {
        Dialog open = ShadowDialog.getLatestDialog();
        View message = open == null ? null : open.findViewById(android.R.id.message);
        return message instanceof TextView ? String.valueOf(((TextView) message).getText()) : "";
    }

    private static Fragment screen(PostLanding host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void theProfileShowsTheCustomersDetails() throws Exception {
        View profile = screen(open("PROFILE")).getView();
        await(() -> !text(profile, R.id.mobileNo).isEmpty());
        assertEquals("9800000001", text(profile, R.id.mobileNo));
        assertEquals("anita@example.com", text(profile, R.id.emailId));
        assertEquals("ANITA01", text(profile, R.id.cutomerId));
        assertEquals("Anita Rao", text(profile, R.id.userName));
        assertTrue(text(profile, R.id.address), text(profile, R.id.address).contains(
                AppStart.bank().inBank(b -> b.customer("ANITA01").city)));

        AppStart.tap(profile, R.id.updateKYCLayout); // the KYC screen lists the documents on record
        PostLanding profileHost = hosts.get(hosts.size() - 1);
        await(() -> shadowOf(profileHost).peekNextStartedActivity() != null);
        View kyc = screen(next(profileHost)).getView();
        assertEquals(AppStart.bank().inBank(b -> b.customer("ANITA01").pan), text(kyc, R.id.kycValue2));
        AppState.bankObject = null;
    }

    @Test
    public void aNewEmailProvedByItsOtpIsKeptAfterThePin() throws Exception {
        email = AppStart.bank().inBank(b -> b.customer("ANITA01").email);
        PostLanding profile = open("PROFILE");
        View details = screen(profile).getView();
        await(() -> details.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        AppStart.tap(details, R.id.btn_update);
        PostLanding host = next(profile);
        View form = screen(host).getView();
        assertEquals("anita@example.com", text(form, R.id.currentemail));
        ((TextView) form.findViewById(R.id.edt_newemail)).setText("anita.rao@example.org");
        AppStart.tap(form, R.id.btn_continue);
        await(() -> form.findViewById(R.id.otpLayout).getVisibility() == View.VISIBLE);

        ((TextView) form.findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp("anita.rao@example.org"));
        AppStart.tap(form, R.id.btn_verify);
        ConfirmPinDialog.lastClickTime = 0;
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                && host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
        View sheet = host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((TextView) sheet.findViewById(R.id.mpinView)).setText("111111");
        AppStart.tap(sheet, R.id.btn_submit);

        await(() -> screen(host) instanceof StatusFragment);
        assertEquals("anita.rao@example.org", AppStart.bank().inBank(b -> b.customer("ANITA01").email));
        assertEquals("anita.rao@example.org", text(screen(launch(host.getIntent())).getView(), R.id.currentemail));
    }

    @Test
    public void thePisAccountScreenOffersTheEmailUpdateOnceTheDetailsShow() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555"); // an NRI
        PostLanding pis = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "PIS_OPEN").putExtra("TITLE", "PIS"));
        View form = screen(pis).getView();
        await(() -> form.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        AppStart.tap(form, R.id.btn_update);
        assertEquals("meera@example.com", text(screen(next(pis)).getView(), R.id.currentemail));
    }

    @Test
    public void aWrongEmailOtpIsRefusedAndTheAddressStays() throws Exception {
        View form = screen(open("MAILUPDATE")).getView();
        ((TextView) form.findViewById(R.id.edt_newemail)).setText("anita.new@example.org");
        AppStart.tap(form, R.id.btn_continue);
        await(() -> form.findViewById(R.id.otpLayout).getVisibility() == View.VISIBLE);
        String otp = AppStart.bank().lastOtp("anita.new@example.org");
        ((TextView) form.findViewById(R.id.otpView)).setText(otp.equals("000000") ? "111111" : "000000");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form, R.id.btn_verify);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("", text(form, R.id.otpView));
        assertEquals("anita@example.com", AppStart.bank().inBank(b -> b.customer("ANITA01").email));
    }

    @Test
    public void aNomineeAddedToAnAccountIsShownForIt() throws Exception {
        PostLanding manage = open("NOMINEE_MANAGE");
        View list = screen(manage).getView();
        await(() -> list.findViewById(R.id.addnominee_layout).getVisibility() == View.VISIBLE);
        AppStart.tap(list, R.id.btn_add);
        Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals("NOMADD", add.getStringExtra("SERVICE_CODE"));

        PostLanding formHost = launch(add);
        View form = screen(formHost).getView();
        ((TextView) form.findViewById(R.id.edt_nominee_name)).setText("Kavya Rao");
        ((TextView) form.findViewById(R.id.edt_nominee_relation)).setText("Daughter");
        ((TextView) form.findViewById(R.id.edt_nominee_dob)).setText("04-05-2001");
        ((TextView) form.findViewById(R.id.edt_nominee_address)).setText("12 Lake Road, Bengaluru");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("HOME_LAND", shadowOf(formHost).getResultIntent().getStringExtra("NEXT")); // the list closes, to be read anew

        View shown = screen(launch(manage.getIntent())).getView();
        await(() -> shown.findViewById(R.id.materialCardView).getVisibility() == View.VISIBLE);
        assertEquals("Kavya Rao", text(shown, R.id.txt_nominee_name));
        assertEquals("Daughter", text(shown, R.id.txt_nominee_relation));
    }

    @Test
    public void aForm15SubmittedForTheYearIsKeptAndNotTakenTwice() throws Exception {
        PostLanding host = open("FORM15GH");
        Form15ghFragment form = (Form15ghFragment) screen(host);
        await(() -> form.binding.etEmpStatus.getText().length() > 0);
        assertEquals("ABCPR1234F", form.binding.tvPan.getText().toString());
        assertEquals("15G", form.binding.tvCustType.getText().toString());
        form.binding.etOtherIncome.setText("1200");
        form.binding.etFormsFiled.setText("0");
        form.binding.etAggregateAmount.setText("7500");
        form.binding.cbTerms.setChecked(true);
        AppStart.tap(form.getView(), R.id.btnSubmit);
        ConfirmPinDialog.lastClickTime = 0;
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                && host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
        View sheet = host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((TextView) sheet.findViewById(R.id.mpinView)).setText("111111");
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> screen(host) instanceof StatusFragment);
        assertEquals("S", screen(host).getArguments().getString("STATUS"));
        String year = form.binding.etFinYear.getText().toString();
        assertTrue(screen(host).getArguments().getString("MSG_DESC").startsWith("Form 15G for " + year + " is submitted"));

        Form15ghFragment again = (Form15ghFragment) screen(launch(host.getIntent()));
        await(() -> dialogText().startsWith("Form 15G for " + year + " is already submitted"));
        assertEquals(View.GONE, again.binding.llFormDetails.getVisibility());
    }

    @Test
    public void aDueKycDeclaredUnchangedIsUpdatedOnce() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        PostLanding host = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "SETKYC").putExtra("TITLE", "SETKYC"));
        View form = screen(host).getView();
        await(() -> !text(form, R.id.dob).isEmpty()); // the KYC on record (Proceed shows before it comes)
        assertEquals("21-07-1962", text(form, R.id.dob));
        AppStart.tap(form, R.id.btn_proceed);
        ConfirmPinDialog.lastClickTime = 0;
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                && host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
        View sheet = host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((TextView) sheet.findViewById(R.id.mpinView)).setText("555555");
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> screen(host) instanceof StatusFragment);
        assertEquals("S", screen(host).getArguments().getString("STATUS"));
        assertEquals(false, AppStart.bank().inBank(b -> b.customer("MEERA03").kycDue));

        View again = screen(launch(host.getIntent())).getView();
        await(() -> !text(again, R.id.dob).isEmpty());
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(again, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Your KYC is up to date; no update is due", dialogText());
    }

    @Test
    public void anNriDeclarationIsKeptAndShownNextTime() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "NRIPEIREQ").putExtra("TITLE", "NRIPEIREQ");
        View form = screen(launch(intent)).getView();
        await(() -> text(form, R.id.lblregexMsg).contains("Meera Nair"));
        ((android.widget.RadioButton) form.findViewById(R.id.option2)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Your declaration (No) is recorded", dialogText());

        View again = screen(launch(intent)).getView();
        await(() -> text(again, R.id.lblregexMsg).contains("Last declared"));
        assertTrue(text(again, R.id.lblregexMsg).endsWith(": No."));
    }

    @Test
    public void aTdsCertificateOfAPastQuarterIsMailed() throws Exception {
        loginAs(DEVICE, "ANITA01", "111111");
        View form = screen(launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "TDS")
                .putExtra("PAGE", "TDS").putExtra("PAN_NUM", "ABCPR1234F").putExtra("TITLE", "TDS"))).getView();
        await(() -> !text(form, R.id.edt_finYear).isEmpty());
        String newest = text(form, R.id.edt_finYear);
        ((TextView) form.findViewById(R.id.edt_finYear)).setText((Integer.parseInt(newest.substring(0, 4)) - 1) + "-" + newest.substring(0, 4));
        ((TextView) form.findViewById(R.id.edt_quarter)).setText("Q3");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(AppStart.bank().inBank(b -> b.outbox.get(b.outbox.size() - 1).text)
                .startsWith("TDS certificate (Form 16A) for Q3 of assessment year " + text(form, R.id.edt_finYear)));
    }

    /** The activity the host started last, opened over it (the host stops, so leaves the event bus). */
    private PostLanding next(PostLanding host) {
        EventBus.getDefault().unregister(host);
        return launch(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aPanUpdateIsKeptPendingAndShownAsItsStatus() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        Intent kyc = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "UPDATE_KYC").putExtra("TITLE", "KYC")
                .putExtra("ADHR_DISPLAY", "").putExtra("PAN_DISPLAY", "").putExtra("VOTER_DISPLAY", "").putExtra("LICENSE_DISPLAY", "");
        PostLanding main = launch(kyc);
        View kycs = screen(main).getView();
        AppStart.touchText(kycs, kycs.findViewById(R.id.lblUpdateView2)); // a finger on the PAN's Update
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        PostLanding panHost = next(main);
        assertEquals("KYC_PAN_UPDATE", panHost.getIntent().getStringExtra("OPEN"));
        View pan = screen(panHost).getView();
        ((TextView) pan.findViewById(R.id.edt_pan_num)).setText("CDEPN3456H");
        AppStart.tap(pan, R.id.btn_validate);
        await(() -> shadowOf(panHost).peekNextStartedActivity() != null);

        PostLanding uploadHost = next(panHost);
        KycPanUploadFragment upload = (KycPanUploadFragment) screen(uploadHost);
        upload.imageBase64 = "cGFuLWNhcmQ="; // the PAN card's picture, as the camera's crop leaves it
        upload.termsCheckBox.setChecked(true);
        AppStart.tap(upload.getView(), R.id.btn_proceed);
        PostLanding photoHost = next(uploadHost);
        KycImageUpdateFragment photo = (KycImageUpdateFragment) screen(photoHost);
        photo.photoBase64 = "c2VsZmll";
        AppStart.tap(photo.getView(), R.id.btn_proceed);
        ConfirmPinDialog.lastClickTime = 0;
        await(() -> photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                && photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
        View sheet = photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((TextView) sheet.findViewById(R.id.mpinView)).setText("555555");
        AppStart.tap(sheet, R.id.btn_submit);
        await(() -> screen(photoHost) instanceof StatusFragment);
        assertTrue(screen(photoHost).getArguments().getString("MSG_DESC").startsWith("Your KYC update request is submitted"));

        PostLanding again = launch(kyc);
        AppStart.tap(screen(again).getView(), R.id.updateViewLayout2);
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent status = shadowOf(again).getNextStartedActivity();
        assertEquals("KYC_STATUS", status.getStringExtra("OPEN"));
        assertTrue(status.getStringExtra("STATUS").startsWith("Pending verification"));
        assertTrue(screen(photoHost).getArguments().getString("MSG_DESC").endsWith(status.getStringExtra("REFNO")));
    }

    @Test
    public void anAdultsBirthDateCanBePickedOnThePanUpdate() throws Exception {
        View pan = screen(open("KYC_PAN_UPDATE")).getView();
        AppStart.tap(pan, R.id.option1); // Yes, the date of birth too
        AppStart.touchText(pan, pan.findViewById(R.id.edt_dob));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Resources system = Resources.getSystem();
        picker.findViewById(system.getIdentifier("date_picker_header_year", "id", "android")).performClick(); // the year list
        ListView years = picker.findViewById(system.getIdentifier("date_picker_year_picker", "id", "android"));
        int born = -1;
        for (int i = 0; i < years.getCount(); i++) {
            if (Integer.valueOf(1962).equals(years.getItemAtPosition(i))) {
                born = i;
            }
        }
        assertTrue("1962 is not in the year list", born >= 0);
        years.performItemClick(null, born, born);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(pan, R.id.edt_dob).endsWith("-1962"));
    }

    @Test
    @Config(shadows = ShadowPhoneImageDecoder.class)
    public void aPanPhotoPickedFromTheGalleryIsCroppedAndHandedOn() throws Exception {
        AppStart.login(AppStart.preLogin("5e0c3a7b9d1f4a09", "MEERA03"), "555555");
        Intent pan = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "KYC_UPLOAD_PAN").putExtra("TITLE", "Upload PAN")
                .putExtra("PAN", "CDEPN3456H").putExtra("DOB", "21-07-1962");
        PostLanding uploadHost = launch(pan);
        KycPanUploadFragment upload = (KycPanUploadFragment) screen(uploadHost);
        AppStart.tap(upload.getView(), R.id.img_update); // the cropper, which asks for the picture's source
        ShadowActivity.IntentForResult cropping = shadowOf(uploadHost).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < sources.getCount(); i++) {
            if ("Gallery".equals(String.valueOf(sources.getItemAtPosition(i)))) sources.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(Photos.answer(cropper, shadowOf(cropper).getNextStartedActivityForResult().intent));
        CropImageView picture = cropper.findViewById(R.id.cropImageView);
        await(() -> picture.getCropRect() != null && picture.getCropRect().width() > 0);
        cropper.onOptionsItemSelected(new RoboMenuItem(R.id.crop_image_menu_crop));
        await(cropper::isFinishing);
        shadowOf(uploadHost).receiveResult(cropping.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        await(() -> !upload.imageBase64.isEmpty());

        upload.termsCheckBox.setChecked(true);
        AppStart.tap(upload.getView(), R.id.btn_proceed);
        byte[] sent = Base64.decode(shadowOf(uploadHost).getNextStartedActivity().getStringExtra("BASE64IMG"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, sent[0]); // a JPEG of the cropped picture
        assertEquals((byte) 0xD8, sent[1]);
    }

    @Test
    public void aNewAadhaarIsVerifiedByTheOtpSentToTheCustomer() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        PostLanding main = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "UPDATE_KYC").putExtra("TITLE", "KYC")
                .putExtra("ADHR_DISPLAY", "").putExtra("PAN_DISPLAY", "").putExtra("VOTER_DISPLAY", "").putExtra("LICENSE_DISPLAY", ""));
        AppStart.tap(screen(main).getView(), R.id.updateViewLayout1);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        PostLanding aadhaarHost = next(main);
        AadhaarUpdateFragment aadhaar = (AadhaarUpdateFragment) screen(aadhaarHost);
        aadhaar.aadharentrty.setText("456745674567");
        aadhaar.termscb.setChecked(true);
        AppStart.tap(aadhaar.getView(), R.id.btn_validate);
        await(() -> shadowOf(aadhaarHost).peekNextStartedActivity() != null);

        PostLanding otpHost = next(aadhaarHost);
        View otp = screen(otpHost).getView();
        ((TextView) otp.findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp("9800000003"));
        AppStart.tap(otp, R.id.btn_submit);
        await(() -> shadowOf(otpHost).peekNextStartedActivity() != null);
        Intent address = shadowOf(otpHost).getNextStartedActivity();
        assertEquals("KYC_ADDRESS_SELECTION", address.getStringExtra("OPEN"));
        assertEquals("XXXXXXXX4567", address.getStringExtra("AADHAAR_MASK"));
        assertTrue(address.getStringExtra("AADHAAR_ADDRESS").endsWith("TAMIL NADU,\nINDIA - 600004"));
    }

    @Test
    public void aNewAddressEditedAgainKeepsTheCodeOfItsCity() throws Exception {
        loginAs(DEVICE, "ANITA01", "111111");
        // The edit screen as the address choice opens it again, holding what was entered before.
        PostLanding host = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "KYC_ADDRESS_UPDATE")
                .putExtra("TITLE", "Address").putExtra("AADHAAR_ADDRESS", "").putExtra("EDT_ADD_LINE1", "14 Statue Road")
                .putExtra("EDT_ADD_LINE2", "Palayam").putExtra("EDT_ADD_LINE3", "").putExtra("EDT_STATE", "KERALA")
                .putExtra("EDT_CITY", "Thiruvananthapuram").putExtra("EDT_PINCODE", "695001"));
        KycAddressUpdateFragment edit = (KycAddressUpdateFragment) screen(host);
        await(() -> !edit.cityList.isEmpty() && !edit.cityCode.isEmpty());
        edit.countryEdit.setText("INDIA");
        AppStart.tap(edit.getView(), R.id.btn_add);
        await(host::isFinishing);
        Intent result = shadowOf(host).getResultIntent();
        assertEquals("Thiruvananthapuram", result.getStringExtra("EDT_CITY"));
        assertEquals("TRV", result.getStringExtra("CITY_CODE"));
    }

    @Test
    public void theRelationshipManagerIsTheOneOfTheCustomersBranch() throws Exception {
        RelationshipFragment rm = (RelationshipFragment) screen(open("RELATIONSHIP"));
        await(() -> rm.groups.size() == 2);
        RelationshipGroup manager = rm.groups.get(0).getName().equals("Relationship Manager") ? rm.groups.get(0) : rm.groups.get(1);
        assertEquals("Priya Menon", manager.getEntries().get(0).getValue());
        assertEquals("9845000101", manager.getEntries().get(1).getValue());
    }

    @Test
    public void theManagersNumberTappedOnItsCardOpensTheDialer() throws Exception {
        PostLanding host = open("RELATIONSHIP");
        RelationshipFragment rm = (RelationshipFragment) screen(host);
        await(() -> rm.groups.size() == 2);
        int at = rm.groups.get(0).getName().equals("Relationship Manager") ? 0 : 1;
        View card = AppStart.row(rm.getView().findViewById(R.id.recycleView), at);
        TextView phone = card.findViewById(R.id.text2);
        assertEquals("9845000101", phone.getText().toString());
        AppStart.touchText(card, phone);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals("tel:9845000101", dial == null ? null : dial.getDataString());
    }

    /** Fills Form 60 and agrees to its terms; the reply shows in a dialog. */
    private void form60(PostLanding host) throws Exception {
        FormSixtyFragment form = (FormSixtyFragment) screen(host);
        form.fatherNameEdit.setText("Krishnan Nair");
        ((TextView) form.getView().findViewById(R.id.edt_agri_inc)).setText("20000");
        ((TextView) form.getView().findViewById(R.id.edt_non_agri_inc)).setText("150000");
        AppStart.tap(form.getView(), R.id.btn_proceedform);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CHEQUE") != null);
        View terms = host.getSupportFragmentManager().findFragmentByTag("CHEQUE").getView();
        ((android.widget.CheckBox) terms.findViewById(R.id.checkboxHide)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(terms, R.id.agree);
        await(() -> ShadowDialog.getLatestDialog() != before);
    }

    @Test
    public void aForm60IsKeptOnceAYear() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "FORMSMASTER").putExtra("TITLE", "Form 60");
        form60(launch(intent));
        assertEquals("Your form has been submitted successfully", dialogText());
        form60(launch(intent));
        assertTrue(dialogText().startsWith("Your Form 60 for "));
    }

    /** Send SMS on registration's SMS screen, and OK on its notice: the SIM list comes up. */
    private static void askForSim(com.jalnolin.jkbmpay.SilentSMSActivity sms) throws InterruptedException {
        CommonActivity.lastClickTime = 0;
        AppStart.tap(sms.getWindow().getDecorView(), R.id.btn_sms);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> sms.getSupportFragmentManager().findFragmentByTag("SHOW_OPERATOR") != null);
    }

    /** Registration's SMS screen on a dual-SIM phone: Acme Tel, subscription 1, and Zenith Mobile, subscription 2. */
    private static org.robolectric.android.controller.ActivityController<com.jalnolin.jkbmpay.SilentSMSActivity> dualSimSmsScreen() throws Exception {
        AppStart.start(AppStart.DEVICE_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE");
        List<android.telephony.SubscriptionInfo> sims = new ArrayList<>();
        for (String carrier : new String[]{"Acme Tel", "Zenith Mobile"}) {
            sims.add(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(sims.size() + 1)
                    .setSimSlotIndex(sims.size()).setCarrierName(carrier).buildSubscriptionInfo());
        }
        org.robolectric.android.controller.ActivityController<com.jalnolin.jkbmpay.SilentSMSActivity> screen =
                Robolectric.buildActivity(com.jalnolin.jkbmpay.SilentSMSActivity.class).setup();
        shadowOf(screen.get().getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfoList(sims);
        return screen;
    }

    @Test
    public void registrationsSmsGoesFromTheSimWhoseNameIsTouched() throws Exception {
        com.jalnolin.jkbmpay.SilentSMSActivity sms = dualSimSmsScreen().get();
        askForSim(sms);
        View zenith = AppStart.row(sms.getSupportFragmentManager().findFragmentByTag("SHOW_OPERATOR").getView().findViewById(R.id.recycleView), 1);
        AppStart.touchText(zenith, zenith.findViewById(R.id.lblOperator));
        assertEquals(2, sms.subscriptionId);
    }

    @Test
    public void theSimListShownWhileRegistrationsSmsScreenIsRecreatedClosesOnBackAndComesAgain() throws Exception {
        org.robolectric.android.controller.ActivityController<com.jalnolin.jkbmpay.SilentSMSActivity> screen = dualSimSmsScreen();
        askForSim(screen.get());
        screen.recreate(); // as on a rotation: the system makes the screen and its SIM list anew
        ShadowLooper.idleMainLooper();
        com.jalnolin.jkbmpay.SilentSMSActivity sms = screen.get();
        ((androidx.fragment.app.DialogFragment) sms.getSupportFragmentManager().findFragmentByTag("SHOW_OPERATOR")).getDialog().cancel(); // back
        ShadowLooper.idleMainLooper();
        assertEquals(null, sms.getSupportFragmentManager().findFragmentByTag("SHOW_OPERATOR"));
        askForSim(sms);
    }

    @Test
    public void aLanguageIsPickedByAFingerOnItsName() throws Exception {
        PostLanding host = open("LANGUAGE");
        RecyclerView rows = screen(host).getView().findViewById(R.id.recycleView);
        View hindi = AppStart.row(rows, 1);
        assertEquals(View.GONE, hindi.findViewById(R.id.selected).getVisibility());
        AppStart.touchText(hindi, hindi.findViewById(R.id.language));
        View picked = AppStart.row(rows, 1);
        assertEquals(View.VISIBLE, picked.findViewById(R.id.selected).getVisibility());
        assertEquals("हिंदी", text(picked, R.id.selectedlanguage));
    }

    @Test
    public void aFatcaDeclarationOfAnNriIsKeptOnce() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "FATCA").putExtra("TITLE", "FATCA").putExtra("ACNT_NUMBER", "");
        for (int round = 0; round < 2; round++) {
            PostLanding host = launch(intent);
            FatcaFragment fatca = (FatcaFragment) screen(host);
            await(() -> !fatca.countryList.isEmpty());
            fatca.countryInput.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
            com.jalnolin.jkbmpay.FatcaCountry countries = Robolectric.buildActivity(com.jalnolin.jkbmpay.FatcaCountry.class, pick).setup().get();
            countries.searchEditText.setText("united st");
            await(() -> countries.recyclerView.findViewHolderForAdapterPosition(0) != null);
            View country = AppStart.row(countries.recyclerView, 0);
            AppStart.touchText(country, country.findViewById(R.id.countryName)); // a finger on the country's name
            shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(countries).getResultIntent());
            fatca.yesCheckBox.setChecked(true);
            fatca.tinInput.setText("123-45-6789");
            fatca.termsCheckBox.setChecked(true);
            Dialog before = ShadowDialog.getLatestDialog();
            AppStart.tap(fatca.getView(), R.id.btn_proceed);
            if (round == 1) {
                await(() -> ShadowDialog.getLatestDialog() != before);
                assertTrue(dialogText().startsWith("Your FATCA declaration for United States is already on record"));
                return;
            }
            ConfirmPinDialog.lastClickTime = 0;
            await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                    && host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
            View sheet = host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
            AppStart.tap(sheet, R.id.btn_submit);
            await(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
            ((TextView) sheet.findViewById(R.id.mpinView)).setText("555555");
            AppStart.tap(sheet, R.id.btn_submit);
            await(() -> screen(host) instanceof StatusFragment);
            assertEquals("Your FATCA/CRS declaration for United States is recorded", screen(host).getArguments().getString("MSG_DESC"));
        }
    }

    @Test
    public void form15DetailsListTheInterestOfTheCustomersSavings() throws Exception {
        loginAs("5e0c3a7b9d1f4a0a", "RAVI02", "333333"); // no form of his this year
        PostLanding host = launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "FORM15GH").putExtra("TITLE", "FORM15GH"));
        Form15ghFragment form = (Form15ghFragment) screen(host);
        await(() -> form.binding.etEmpStatus.getText().length() > 0);
        AppStart.tap(form.getView(), R.id.btnViewDetails);
        PostLanding details = next(host);
        View row = AppStart.row(((InterestDetailsFragment) screen(details)).recyclerView, 0);
        assertEquals("100100000002", text(row, R.id.txtaccNum));
    }

    @Test
    public void anEmptyOrShortDocumentNumberIsToldOnItsKycScreen() throws Exception {
        loginAs("5e0c3a7b9d1f4a09", "MEERA03", "555555");
        String[][] cases = {{"KYC_AADHAAR_UPDATE", "", "Please Enter Aadhaar Number"}, {"KYC_AADHAAR_UPDATE", "4567", "Invalid Aadhaar Number"},
                {"KYC_PAN_UPDATE", "", "Please Enter PAN Number"}, {"KYC_LICENSE_UPDATE", "", "Please Enter Driving License Number to be updated "}};
        int[][] views = {{R.id.edt_aadharentrty, R.id.btn_validate}, {R.id.edt_aadharentrty, R.id.btn_validate},
                {R.id.edt_pan_num, R.id.btn_validate}, {R.id.edt_dri_lcc, R.id.btn_proceed}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            View screen = screen(launch(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", c[0]).putExtra("TITLE", c[0]))).getView();
            ((TextView) screen.findViewById(views[i][0])).setText(c[1]);
            AppStart.tap(screen, views[i][1]);
            await(() -> dialogText().equals(c[2]));
        }
    }

    /** Taps the view on the host's screen and opens the screen the tap starts. */
    private PostLanding tapThrough(PostLanding host, int id) throws Exception {
        AppStart.tap(screen(host).getView(), id);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return next(host);
    }

    @Test
    public void theAadhaarConfirmShowsTheCustomersAddressOnRecord() throws Exception {
        PostLanding profile = open("PROFILE");
        await(() -> !text(screen(profile).getView(), R.id.mobileNo).isEmpty());
        PostLanding main = tapThrough(profile, R.id.updateKYCLayout); // the KYC screen keeps the address on record
        PostLanding aadhaarHost = tapThrough(main, R.id.updateViewLayout1);
        AadhaarUpdateFragment aadhaar = (AadhaarUpdateFragment) screen(aadhaarHost);
        aadhaar.aadharentrty.setText("456745674567");
        aadhaar.termscb.setChecked(true);
        PostLanding otpHost = tapThrough(aadhaarHost, R.id.btn_validate);
        ((TextView) screen(otpHost).getView().findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp("9800000001"));
        PostLanding addressHost = tapThrough(otpHost, R.id.btn_submit);
        PostLanding familyHost = tapThrough(addressHost, R.id.btn_proceed); // the current address, as chosen at the start
        KycFamilyDetailsFragment family = (KycFamilyDetailsFragment) screen(familyHost);
        family.fatherName.setText("Mohan Rao");
        family.motherName.setText("Sita Rao");
        PostLanding photoHost = tapThrough(familyHost, R.id.btn_proceed);
        ((KycImageUpdateFragment) screen(photoHost)).photoBase64 = "c2VsZmll";
        AppStart.tap(screen(photoHost).getView(), R.id.btn_proceed);
        await(() -> photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null
                && photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView() != null);
        View existing = AppStart.row(photoHost.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView().findViewById(R.id.recycleView), 2);
        assertEquals("Existing Address", text(existing, R.id.keylabel));
        assertTrue(text(existing, R.id.keyvalues), text(existing, R.id.keyvalues).contains(AppStart.bank().inBank(b -> b.customer("ANITA01").city)));
        AppState.bankObject = null;
    }
}
