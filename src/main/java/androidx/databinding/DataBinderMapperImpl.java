package androidx.databinding;

import android.view.View;

import com.jalnolin.BankingItemBinding;
import com.jalnolin.CardGridBindingImpl;
import com.jalnolin.CardStatusBindingImpl;
import com.jalnolin.CardlessCashRequestBindingImpl;
import com.jalnolin.ComplaintsListBindingImpl;
import com.jalnolin.CreditCardDetailBindingImpl;
import com.jalnolin.CreditCardMiniStatementBindingImpl;
import com.jalnolin.DebitTransferBinding;
import com.jalnolin.EnrollBindingImpl;
import com.jalnolin.Form15ghBindingImpl;
import com.jalnolin.FormScreenBindingImpl;
import com.jalnolin.HomeFragmentBindingImpl;
import com.jalnolin.LayoutBinding;
import com.jalnolin.LcSendMoneyBindingImpl;
import com.jalnolin.MainFragmentBinding;
import com.jalnolin.MandateDetailBindingImpl;
import com.jalnolin.MandateUpdateBindingImpl;
import com.jalnolin.MenuDialogBindingImpl;
import com.jalnolin.PaymentFormBindingImpl;
import com.jalnolin.PddInstantPayBindingImpl;
import com.jalnolin.ProvisionalCertificateBindingImpl;
import com.jalnolin.RadioScreenBindingImpl;
import com.jalnolin.SearchRecyclerBinding;
import com.jalnolin.SettingsBinding;
import com.jalnolin.TransactionDetailBinding;
import com.jalnolin.TransactionDetailsBinding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The mapper DataBindingUtil instantiates (the Gradle plugin normally generates it): gives the
 * binding class of each data binding layout. A layout's root carries the tag "layout/NAME_0".
 * Layouts not listed here have no binding, and DataBindingUtil then returns null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();

    static {
        LAYOUT_IDS.put("layout/lc_banking_item_0", R.layout.lc_banking_item);
        LAYOUT_IDS.put("layout/lc_fundtransfer_impsp2p_0", R.layout.lc_fundtransfer_impsp2p);
        LAYOUT_IDS.put("layout/lc_virtual_atm_request_0", R.layout.lc_virtual_atm_request);
        LAYOUT_IDS.put("layout/main_fragment_0", R.layout.main_fragment);
        LAYOUT_IDS.put("layout/lc_search_recycler_0", R.layout.lc_search_recycler);
        LAYOUT_IDS.put("layout/lc_pdd_add_benef_0", R.layout.lc_pdd_add_benef);
        LAYOUT_IDS.put("layout/lc_upi_tran_dtls_0", R.layout.lc_upi_tran_dtls);
        LAYOUT_IDS.put("layout/lc_fraud_tran_dtls_0", R.layout.lc_fraud_tran_dtls);
        LAYOUT_IDS.put("layout/lc_upi_landing_0", R.layout.lc_upi_landing);
        LAYOUT_IDS.put("layout/lc_creditcard_billpay_0", R.layout.lc_creditcard_billpay);
        LAYOUT_IDS.put("layout/lc_creditcard_limit_0", R.layout.lc_creditcard_limit);
        LAYOUT_IDS.put("layout/lc_creditcard_statement_0", R.layout.lc_creditcard_statement);
        LAYOUT_IDS.put("layout/lc_fundtransfer_payee_imps_p2p_0", R.layout.lc_fundtransfer_payee_imps_p2p);
        LAYOUT_IDS.put("layout/lc_pdd_benef_list_0", R.layout.lc_pdd_benef_list);
        LAYOUT_IDS.put("layout/lc_pdd_tran_dtls_0", R.layout.lc_pdd_tran_dtls);
        LAYOUT_IDS.put("layout/pmjjby_menu_dialog_0", R.layout.pmjjby_menu_dialog);
        LAYOUT_IDS.put("layout/lc_provisional_certificate_0", R.layout.lc_provisional_certificate);
        LAYOUT_IDS.put("layout/lc_form15gh_0", R.layout.lc_form15gh);
        LAYOUT_IDS.put("layout/lc_cardlesscash_request_0", R.layout.lc_cardlesscash_request);
        LAYOUT_IDS.put("layout/lc_creditcard_mini_statement_0", R.layout.lc_creditcard_mini_statement);
        LAYOUT_IDS.put("layout/home_fragment_lite_0", R.layout.home_fragment_lite);
        LAYOUT_IDS.put("layout/lc_upi_send_money_0", R.layout.lc_upi_send_money);
        LAYOUT_IDS.put("layout/lc_creditcard_change_status_0", R.layout.lc_creditcard_change_status);
        LAYOUT_IDS.put("layout/lc_creditcard_detail_0", R.layout.lc_creditcard_detail);
        LAYOUT_IDS.put("layout/lc_pmjjby_enroll_0", R.layout.lc_pmjjby_enroll);
        LAYOUT_IDS.put("layout/lc_pdd_instant_pay_0", R.layout.lc_pdd_instant_pay);
    }

    DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        Integer tagLayout = LAYOUT_IDS.get(tag);
        if (tagLayout == null || tagLayout != layoutId) {
            throw new IllegalArgumentException("The tag for layout " + view.getResources().getResourceEntryName(layoutId)
                    + " is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.lc_banking_item) {
            return new BankingItemBinding(component, view);
        } else if (layoutId == R.layout.lc_fundtransfer_impsp2p) {
            return new DebitTransferBinding(component, view);
        } else if (layoutId == R.layout.lc_virtual_atm_request) {
            return new LayoutBinding(component, view);
        } else if (layoutId == R.layout.main_fragment) {
            return new MainFragmentBinding(component, view);
        } else if (layoutId == R.layout.lc_search_recycler) {
            return new SearchRecyclerBinding(component, view);
        } else if (layoutId == R.layout.lc_pdd_add_benef) {
            return new SettingsBinding(component, view);
        } else if (layoutId == R.layout.lc_upi_tran_dtls) {
            return new TransactionDetailBinding(component, view);
        } else if (layoutId == R.layout.lc_fraud_tran_dtls) {
            return new TransactionDetailsBinding(component, view);
        } else if (layoutId == R.layout.lc_upi_landing) {
            return new CardGridBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_billpay) {
            return new MandateUpdateBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_limit) {
            return new PaymentFormBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_statement) {
            return new RadioScreenBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_fundtransfer_payee_imps_p2p) {
            return new FormScreenBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_pdd_benef_list) {
            return new ComplaintsListBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_pdd_tran_dtls) {
            return new MandateDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.pmjjby_menu_dialog) {
            return new MenuDialogBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_provisional_certificate) {
            return new ProvisionalCertificateBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_form15gh) {
            return new Form15ghBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_cardlesscash_request) {
            return new CardlessCashRequestBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_mini_statement) {
            return new CreditCardMiniStatementBindingImpl(component, view);
        } else if (layoutId == R.layout.home_fragment_lite) {
            return new HomeFragmentBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_upi_send_money) {
            return new LcSendMoneyBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_change_status) {
            return new CardStatusBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_creditcard_detail) {
            return new CreditCardDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_pmjjby_enroll) {
            return new EnrollBindingImpl(component, view);
        } else if (layoutId == R.layout.lc_pdd_instant_pay) {
            return new PddInstantPayBindingImpl(component, view);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views; the app has none.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * No BR ids are generated.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
