/*
 * Scans a payment QR code from the back camera or from a gallery image, then runs two service
 * calls before opening the send-money screen. CameraX preview and analysis are bound once the
 * provider future completes on the main thread, and frames are analysed on a single-thread
 * executor. Two volatile flags gate the flow: enabled lets only the first camera hit through, and
 * canParse blocks re-entry into parsing. The error dialog's OK, a cancelled picker or a return
 * from the transaction screen resets them. An accepted payload goes as QRSTR to parseUPIQR, whose
 * payee fields are then carried through fetchCustomer into the PostLanding intent.
 */
package com.jalnolin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
public class UpiScanFragment extends BankingBaseFragment {

    public View rootView;
    public TextView scanMessge;
    public RelativeLayout galleryLayout, flashLayout;
    public ImageView flashButton;
    /**
     * Tells the gallery picker result apart from TRANSACTION_REQUEST_CODE in onActivityResult.
     */
    public int galleryRequestCode = 200;
    public PreviewView previewView;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public androidx.camera.core.Camera camera;
    public ExecutorService executor;
    /**
     * Cleared at each parseQr and set only for an accepted prefix; addRequestParams sends it as
     * QRSTR.
     */
    public String qrPayload="";
    public boolean extraflag=false;
    /**
     * Written on the analysis executor thread and reset on the UI thread, hence volatile; once
     * false, later camera hits are ignored and the zoom steps stop.
     */
    public volatile boolean enabled = true;
    /**
     * Zoom percentage for the next step, raised by 10 up to 50.
     */
    public int progress = 10;
    public Handler handler;
    public boolean flashOn = false;
    /**
     * Guards handleScanText so one payload is parsed at a time; reset by parseQr on accepted input
     * or by the dialog OK.
     */
    public volatile boolean canParse = true;
    /**
     * The payee fields are filled from matching parseUPIQR response keys and passed as intent
     * extras; a key that is absent leaves its field unchanged.
     */
    public String payeeAddress = "";
    public String payeeName = "";
    public String payeeAmount = "";
    public String payeeAmountEdit = "";
    public String payeeNote = "";
    public String TXN_INIT_MODE = "";
    public String QRSTR_DATA = "";
    public String extraStr = "";
    public String extraTitle = "";
    public ImageView backButton;
    public View backView;

    public UpiScanFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_upi_scan, container, false);
        scanMessge = rootView.findViewById(R.id.scanMsg);
        scanMessge.setTypeface(AppState.regularTypeface);
        flashButton = rootView.findViewById(R.id.flash);
        flashLayout = rootView.findViewById(R.id.flashLay);
        galleryLayout = rootView.findViewById(R.id.galleryLay);
        previewView = rootView.findViewById(R.id.previewView);
        previewView.setVisibility(View.VISIBLE);
        // Shut down in onDestroy.
        executor = Executors.newSingleThreadExecutor();
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity());
        // Runs on the main executor once the provider is ready; camera stays null until binding,
        // so earlier flash taps return at the null check.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindCameraUseCases(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }, ContextCompat.getMainExecutor(requireActivity()));
        // The picked image comes back to onActivityResult under galleryRequestCode.
        galleryLayout.setOnClickListener(view -> {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, galleryRequestCode);
        });

        flashLayout.setOnClickListener(view -> {
            if (camera == null) {
                return;
            }
            // flashOn is tracked locally, so each tap turns the torch to the opposite of the last
            // state set here.
            if (!flashOn) {
                flashOn = true;
                camera.getCameraControl().enableTorch(true);
            } else {
                flashOn = false;
                camera.getCameraControl().enableTorch(false);
            }
        });
        backButton = rootView.findViewById(R.id.back);
        backView = rootView.findViewById(R.id.backView);
        backButton.setOnClickListener(view -> {
            // isClickAllowed from the base class limits repeated taps; the sticky HOME event stays
            // on the bus for a subscriber that registers later.
            if (BankingBaseFragment.isClickAllowed()) {
                EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
            }
        });
        backView.setOnClickListener(view -> {
            if (BankingBaseFragment.isClickAllowed()) {
                EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
            }
        });

        // The denial dialog is not cancelable and its only button posts HOME, so a denied user
        // leaves this screen.
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionRequestHandler() {
            @Override
            public void onAllGranted() {
                enabled = true;
            }

            @Override
            public void onPermissionDenied(String permission) {
                getActivity().runOnUiThread(()->showCameraDialog());
            }

            private void showCameraDialog() {
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage("Sorry, we need Camera Permission to Scan QR.")
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                            EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                        }).setCancelable(false)
                        .show();
                // FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays
                // when secureScreen is set.
                if(AppState.secureScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes pending zoom steps and stops the analysis executor; any exception during
            // cleanup is ignored.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Exception e) {

        }
    }

    public final void bindCameraUseCases(ProcessCameraProvider cameraProvider) {

        // orientation 1 is portrait
        Size inputSize = requireActivity().getApplicationContext().getResources().getConfiguration().orientation != 1 ? new Size(1280, 720) : new Size(720, 1280);

        Preview.Builder previewBuilder = new Preview.Builder();
        previewBuilder.setTargetResolution(inputSize);
        Preview preview = previewBuilder.build();

        // backpressure strategy 0 keeps only the latest frame
        ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();
        analysisBuilder.setTargetResolution(inputSize).setBackpressureStrategy(0);
        ImageAnalysis imageAnalysis = analysisBuilder.build();

        imageAnalysis.setAnalyzer(executor, new QrCodeAnalyzer(new QrCodeListener() {
            @Override
            public void onQrCodeNotFound() {

            }

            @Override
            public void onQrCodeFound(String decoded) {
                // Check-then-clear lets the first decoded result through; pending zoom steps are
                // cancelled before the text is handled.
                if (enabled) {
                    enabled = false;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    UpiScanFragment.this.handleScanText(decoded);
                }
            }
        }));

        // lens facing 1 is the back camera
        androidx.camera.core.CameraSelector cameraSelector = new androidx.camera.core.CameraSelector.Builder()
                .requireLensFacing(1)
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        androidx.camera.core.UseCaseGroup useCaseGroup = new androidx.camera.core.UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageAnalysis)
                .build();
        // This fragment is the lifecycle owner, so the use cases follow its lifecycle; the
        // returned camera drives torch and zoom.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
        // Started only after binding so camera is non-null when the first step runs.
        startProgressAnimation();
    }

    // Steps the zoom up while no QR code has been read yet.
    public final void startProgressAnimation() {
        // First step after 5 s, then every 3 s: zoom 0.1, 0.2, 0.3, 0.4, after which progress is
        // 50 and nothing is reposted. If enabled is false when a step runs, the chain ends and is
        // not restarted by re-enabling.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress < 50 && enabled) {
                    camera.getCameraControl().setLinearZoom((float) progress / 100);
                    progress = progress + 10;
                    handler.postDelayed(this, 3000);
                }
            }
        }, 5000);

    }

    public final void handleScanText(final String upiData) {
        // If parsing throws, canParse stays false until the error dialog's OK resets it.
        if (canParse) {
            canParse = false;
            try {
                parseQr(upiData);
            } catch (Exception e) {
                canParse = false;
                showError("Invalid QR code");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed to PermissionManager, which calls the handler given in
        // onCreateView.
        PermissionManager.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data re-enables camera scanning; an image that cannot be
        // read is recorded and no dialog is shown.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                try {
                    InputImage image = InputImage.fromFilePath(requireActivity().getApplicationContext(), imageUri);
                    scanImage(image);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                enabled = true;
            }
        }else if(requestCode== AppConstants.TRANSACTION_REQUEST_CODE){
            if(resultCode==Activity.RESULT_OK){
                // NEXT set to HOME_LAND sends the user home; any other result re-enables camera
                // scanning here.
                if(data!=null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")){
                    EventBus.getDefault().postSticky(new NavigationEvent("HOME"));
                }else{
                    enabled = true;
                }
            }else{
                enabled = true;
            }

        }
    }

    public final void scanImage(InputImage inputImage) {
        // Only QR and Aztec formats are looked for.
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                Barcode.FORMAT_QR_CODE,
                                Barcode.FORMAT_AZTEC)
                        .build();

        BarcodeScanner scanner = BarcodeScanning.getClient(options);
        Task<List<Barcode>> result = scanner.process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(@NonNull List<Barcode> barcodes) {
                        // No barcode shows an error; each TEXT-type barcode goes straight to
                        // parseQr, not through handleScanText, so canParse and enabled do not gate
                        // gallery results. Other value types are skipped without a message.
                        if (barcodes.size() == 0) {
                            UpiScanFragment.this.showErrorOnUi("Invalid QR");
                        } else {
                            for (Barcode barcode : barcodes) {
                                Rect bounds = barcode.getBoundingBox();
                                Point[] corners = barcode.getCornerPoints();
                                String rawValue = barcode.getRawValue();
                                int valueType = barcode.getValueType();
                                if (valueType == Barcode.TYPE_TEXT) {
                                    String s = barcode.getDisplayValue().toString();
                                    UpiScanFragment.this.parseQr(s);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(requireActivity().getApplicationContext(), "Failure", Toast.LENGTH_LONG).show();
                    }
                })
                .addOnCompleteListener(task -> scanner.close());
    }

    public void showError(String msg) {
        try {
            // Hops to the UI thread because callers include the analysis executor; a failure, such
            // as no attached activity, is recorded instead of thrown.
            getActivity().runOnUiThread(() -> showErrorDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showErrorDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialogInterface, i) ->
                        onDialogOk(dialogInterface, i)
                ).setCancelable(false)
                .show();
        if(AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onDialogOk(DialogInterface dialogInterface, int i) {
        // Re-arms both gates so camera frames and parsing resume after the error.
        canParse = true;
        enabled = true;
        return;
    }

    public final void parseQr(String result) {
        qrPayload = "";
        if (result.startsWith("000201")) {
            canParse = true;
            qrPayload = result;
            requestService("parseUPIQR");
        } else if (result.startsWith("upi://pay") || result.startsWith("upi://mandate")) {
            canParse = true;
            qrPayload = result;
            requestService("parseUPIQR");
        } else {
            canParse = false;
            showError("Invalid QR code");
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceId, JSONObject request) {
        // Added to every request built by the base class, so parseUPIQR and fetchCustomer both
        // carry the last accepted payload.
        request.put("QRSTR", qrPayload);
        return request;
    }

    @Override
    public void handleOtpAction(String serviceId) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountToUpdate) {

    }

    @Override
    public void onServiceResponse(String serviceId, JSONObject response) {
        // With no active session, the session-expired message is shown and the response is
        // ignored.
        if (AppState.isSessionActive()) {
            if (serviceId.equalsIgnoreCase("parseUPIQR")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("PAYEE_ADDR")) {
                        payeeAddress = String.valueOf(response.get("PAYEE_ADDR"));
                    }
                    if (response.containsKey("PAYEE_NAME")) {
                        payeeName = String.valueOf(response.get("PAYEE_NAME"));
                    }
                    if (response.containsKey("TXN_AMOUNT")) {
                        payeeAmount = String.valueOf(response.get("TXN_AMOUNT"));
                    }
                    if (response.containsKey("TXN_AMOUNT_EDIT")) {
                        payeeAmountEdit = String.valueOf(response.get("TXN_AMOUNT_EDIT"));
                    }
                    if (response.containsKey("TXN_NOTE")) {
                        payeeNote = String.valueOf(response.get("TXN_NOTE"));
                    }
                    if (response.containsKey("TXN_INIT_MODE")) {
                        TXN_INIT_MODE = String.valueOf(response.get("TXN_INIT_MODE"));
                    }
                    // The whole parse response is kept as text and forwarded as QRSTR_DATA.
                    QRSTR_DATA = response.toString();
                    // Chains the second call; its response comes back into the fetchCustomer
                    // branch below.
                    requestService("fetchCustomer");
                }
            } else if (serviceId.equalsIgnoreCase("fetchCustomer")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("UPIPRIMARYACNTS")) {
                        // Both account lists are cast to JSONArray and stored in AppState for the
                        // send-money screen.
                        AppState.setUpiPrimaryAccounts((JSONArray) response.get("UPIPRIMARYACNTS"));
                    }
                    if (response.containsKey("UPIADDACNTS")) {
                        AppState.setUpiAdditionalAccounts((JSONArray) response.get("UPIADDACNTS"));
                    }
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "UPI_SENDMONEY");
                    intent.putExtra("TITLE", getResources().getString(R.string.lblSendMoney));
                    intent.putExtra("SCANPAY", "Y");
                    intent.putExtra("PAYEE_UPI", payeeAddress);
                    intent.putExtra("PAYEE_NAME", payeeName);
                    intent.putExtra("PAYEE_AMOUNT", payeeAmount);
                    intent.putExtra("PAYEE_AMOUNT_FLAG", payeeAmountEdit);
                    intent.putExtra("PAYEE_NOTE", payeeNote);
                    // String.valueOf turns a missing key into the text null rather than throwing.
                    intent.putExtra("VPA", String.valueOf(response.get("VPA")));
                    intent.putExtra("USER_NAME", String.valueOf(response.get("USER_NAME")));
                    intent.putExtra("ACCOUNT_NUMBER", String.valueOf(response.get("ACCOUNT_NUMBER")));
                    intent.putExtra("TXN_INIT_MODE", TXN_INIT_MODE);
                    intent.putExtra("QRSTR_DATA", QRSTR_DATA);
                    startActivity(intent);
                    // Finishing the host activity keeps back navigation from returning to the
                    // scanner.
                    getActivity().finish();
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    public final void requestService(String serviceId) {
        super.requestService(serviceId);
    }
}
