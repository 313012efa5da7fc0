package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.simple.JSONObject;

/**
 * Home screen fragment. It routes menu and header taps to PostLanding screens, collapses and
 * expands the menu sections, and dispatches the results of the screens it starts by request code.
 */
public class HomeFragment extends BankingBaseFragment  implements View.OnClickListener, ServiceCallback, ResultListener4 {

    public View rootView;
    public boolean biometricEnabled = false;
    public static int historyRequestCode = 13;
    public ArrayList<BillTransaction> billCategories = new ArrayList<>();
    public RecyclerView billList;
    public AccountInfo accountInfo;
    public String accountNumber;
    public ServiceCallback callback;
    public TextView moreBankingText;
    public HomeMenuAdapter bankingAdapter;
    public HomeMenuAdapter fourthSectionAdapter;
    public TextView moreRequestText;
    public HomeMenuAdapter fifthSectionAdapter;
    public TextView moreInquiryText;
    public HomeMenuAdapter dialogHelper;
    public TextView morePaymentText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == historyRequestCode) {
            // "DATA" must hold the row index as a decimal string. A non-numeric value throws
            // NumberFormatException, and an index outside billCategories throws
            // IndexOutOfBoundsException.
            int position = Integer.parseInt(data.getStringExtra("DATA"));
            if (billCategories.get(position).getCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "MOBILE_PAY");
                i.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                i.putExtra("BILL_CATEGORY", billCategories.get(position).getCategory());
                // Prepaid passes "code|name" in DB, while the other categories pass
                // "provider|reference|code". The receiving screen must split on the form that
                // matches its OPEN value.
                i.putExtra("DB", billCategories.get(position).getCode() + "|" + billCategories.get(position).getName());
                startActivityForResult(i, AppConstants.CODE_90);
            } else {
                // Derives a resource name from the category, for example "Mobile Postpaid" becomes
                // "mobilepostpaid". getIdentifier returns 0 when no such string exists, and then
                // the raw category stays as the title.
                int stringId = getResources().getIdentifier(billCategories.get(position).getCategory().toLowerCase().replace(" ", ""), "string",
                        getContext().getPackageName());
                String title = billCategories.get(position).getCategory();
                if (stringId > 0) {
                    title = getResources().getString(stringId);
                }
                Intent p = new Intent(getActivity(), PostLanding.class);
                p.putExtra("OPEN", "BILL_PAY");
                p.putExtra("TITLE", title);
                p.putExtra("BILL_CATEGORY", billCategories.get(position).getCategory());
                p.putExtra("DB", billCategories.get(position).getProvider() + "|" + billCategories.get(position).getReference() + "|" + billCategories.get(position).getCode());
                startActivityForResult(p, AppConstants.CODE_90);
            }
        } else if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    // flagB is cleared before the alert so the repeat-transaction refresh runs
                    // once, and onResume does not fire it again.
                    if (AppState.flagB) {
                        AppState.flagB = false;
                        showAlert("getHomeRepeatTxn");
                    }
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    fw0.c().n(new NavigationEvent("FUND"));
                }
            }
        } else if (requestCode == AppConstants.CODE_99) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                    fw0.c().n(new NavigationEvent("HOME"));
                } else if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    fw0.c().n(new NavigationEvent("FUND"));
                }
            }
        } else if (requestCode == 201) {
            // Charging state is reset whatever the result code is.
            AppState.setChargingState(false);
            if (resultCode == Activity.RESULT_OK && data != null) {
                Intent result = new Intent();
                result.putExtra("response", data.getStringExtra("response"));
                // The response is handed up to the host activity, which then closes. Any other
                // outcome closes it with RESULT_CANCELED and an empty intent.
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                Intent result = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, result);
                getActivity().finish();
            }
        } else if (requestCode == AppConstants.CODE_199) {
            if (resultCode == Activity.RESULT_OK) {
                fw0.c().n(new NavigationEvent("SCAN"));
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                String filepath = data.getData().getPath();
                // The destination name comes from AppState.getOsVersion(). Any earlier copy is
                // deleted first, and the stream below also opens in overwrite mode.
                File file = new File(getActivity().getFilesDir(), AppState.getOsVersion() + ".jpg");
                if (file.exists()) {
                    file.delete();
                }
                BufferedInputStream in = null;
                OutputStream out = null;

                try {
                    // Canonical forms resolve ".." and symlinks, so the containment check below
                    // sees the real location of the picked file.
                    File source = new File(filepath).getCanonicalFile();
                    File dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalFile();
                    // A source that resolves inside this app's own data directory is rejected, and
                    // nothing is copied.
                    if (isWithin(source, dataDir)) {
                        throw new IOException("File is not accessible");
                    }
                    in = new BufferedInputStream(new FileInputStream(source));
                    out = new BufferedOutputStream(new FileOutputStream(file, false));
                    // Copies in 1024-byte chunks. read may return fewer bytes, so only count bytes
                    // are written, and -1 marks the end of the source.
                    byte[] buf = new byte[1024];
                    int count;
                    while ((count = in.read(buf)) != -1) {
                        out.write(buf, 0, count);
                    }
                } catch (IOException e) {
                } finally {
                    // Both streams are closed in every case, including when the copy stopped part
                    // way.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs after every outcome of the copy, success or failure.
                showAlertNoop();
            }
        }
    }

    /**
     * Walks from file up through each parent to the root and returns true if dir is the file
     * itself or any ancestor. This compares paths with File.equals, so both arguments must already
     * be canonical for a symlink or ".." to be caught.
     */
    private static boolean isWithin(File file, File dir) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(dir)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so later work can use the context without going through getActivity().
        attachedContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userName:
            case R.id.welcomeMsg:
            case R.id.profile:
            case R.id.defaultProfile:
                Intent i = new Intent(getActivity(), PostLanding.class);
                i.putExtra("OPEN", "PROFILE");
                i.putExtra("TITLE", getResources().getString(R.string.profile));
                startActivity(i);
                break;
            case R.id.logout:
                showLogoutDialogOnUi("Do you want to LOGOUT from " + getResources().getString(R.string.app_name));
                break;
            case R.id.search:
                Intent s = new Intent(getActivity(), PostLanding.class);
                s.putExtra("OPEN", "SEARCH");
                s.putExtra("TITLE", getResources().getString(R.string.search));
                startActivity(s);
                break;
            case R.id.notification:
                Intent n = new Intent(getActivity(), PostLanding.class);
                n.putExtra("OPEN", "NOTIFICATION");
                n.putExtra("TITLE", getResources().getString(R.string.notification));
                startActivity(n);
                break;
            case R.id.moreBanking:
                // A count of 8 is taken to mean the collapsed list is showing, so the click
                // expands it, and any other count collapses it. The collapsed list must hold
                // exactly 8 items, or every click collapses again.
                if (bankingAdapter.getItemCount() == 8) {
                    moreBankingText.setText(getResources().getString(R.string.hide));
                    bankingAdapter.setItems(getAccountMenuItems(true));
                } else {
                    moreBankingText.setText(getResources().getString(R.string.moreoffer));
                    bankingAdapter.setItems(getAccountMenuItems(false));
                }
                bankingAdapter.notifyDataSetChanged();
                break;
            case R.id.moreRequest:
                // Same toggle as above, but these collapsed lists must hold exactly 4 items.
                if (fourthSectionAdapter.getItemCount() == 4) {
                    moreRequestText.setText(getResources().getString(R.string.hide));
                    fourthSectionAdapter.setItems(getCardMenuItems(true));
                } else {
                    moreRequestText.setText(getResources().getString(R.string.moreoffer));
                    fourthSectionAdapter.setItems(getCardMenuItems(false));
                }
                fourthSectionAdapter.notifyDataSetChanged();
                break;
            case R.id.morePayment:
                if (dialogHelper.getItemCount() == 4) {
                    morePaymentText.setText(getResources().getString(R.string.hide));
                    dialogHelper.setItems(getDonationMenuItems(true));
                } else {
                    morePaymentText.setText(getResources().getString(R.string.moreoffer));
                    dialogHelper.setItems(getDonationMenuItems(false));
                }
                dialogHelper.notifyDataSetChanged();
                break;
            case R.id.moreInquiry:
                if (fifthSectionAdapter.getItemCount() == 4) {
                    moreInquiryText.setText(getResources().getString(R.string.hide));
                    fifthSectionAdapter.setItems(getServiceMenuItems(true));
                } else {
                    moreInquiryText.setText(getResources().getString(R.string.moreoffer));
                    fifthSectionAdapter.setItems(getServiceMenuItems(false));
                }
                fifthSectionAdapter.notifyDataSetChanged();
                break;
            case R.id.moreRecharge:
                fw0.c().n(new NavigationEvent("RECHARGE"));
                break;
            case R.id.facebook:
                // Uses the first record whose SERVICE_CODE matches, and return skips the break. If
                // nothing matches, the tap does nothing. Every record must carry SERVICE_CODE, or
                // equals is called on null.
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record :AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("FACEBOOK")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.instagram:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("INSTAGRAM")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.youtube:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("YOUTUBE")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.twitter:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("TWITTER")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            case R.id.linkdin:
                if (AppState.getStatements() != null && AppState.getStatements().size() > 0) {
                    for (JSONObject record : AppState.getStatements()) {
                        if (record.get("SERVICE_CODE").equals("LINKEDIN")) {
                            Intent gitWebIntent = new Intent(Intent.ACTION_VIEW);
                            gitWebIntent.setData(Uri.parse(String.valueOf(record.get("URL"))));
                            startActivity(gitWebIntent);
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment1, container, false);
        accountInfo = new AccountInfo(getActivity());
        // The fragment acts as its own ServiceCallback for the requests it issues.
        callback = this;
        initViews();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results go only to the shared PermissionManager, and the base class is not told.
        PermissionManager.getInstance().handlePermissionResult(permissions, grantResults);
    }

    public boolean gpsDialogShown = false;

    @Override
    public void onResume() {
        super.onResume();
        if (gpsDialogShown) {
            gpsDialogShown = true;
            checkGpsStatus();
        }
        // Only one refresh alert is raised per resume, checked in the order flagC, flagE, flagB,
        // biometricEnabled. Each flag is cleared before its alert so it fires once.
        if (AppState.flagC) {
            AppState.flagC = false;
            showAlert(SessionKeys.refreshService);
        } else if (AppState.flagE) {
            AppState.flagE = false;
            showAlert(SessionKeys.refreshService);
        } else if (AppState.flagB) {
            AppState.flagB = false;
            showAlert("getHomeRepeatTxn");
        } else if(biometricEnabled){
            biometricEnabled = false;
            AppState.setChargingState(false);
            // Records when the session was last normalised.
            AppState.lastSync = Calendar.getInstance();
            showAlert("normalizeWMSSession");
        }

        // An empty label or "0" means there is nothing to show, so the text is hidden. onResume
        // already runs on the main thread, so runOnUiThread executes the block at once.
        if (!AppState.setUserLabel.isEmpty() && !AppState.setUserLabel.equalsIgnoreCase("0")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getEmptyText(HomeFragment.this).setVisibility(View.VISIBLE);
                    getEmptyText(HomeFragment.this).setText(AppState.setUserLabel);
                }
            });
        } else {
            getActivity().runOnUiThread(() -> hideEmptyText());
        }
    }
}
