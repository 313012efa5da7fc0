/*
 * Shows a grid of up to 29 bill categories taken from the fragment arguments, lets the user toggle
 * which ones to keep, and sends the chosen list to the server. onViewCreated binds every cell's
 * views and click listeners. It fills the cells from the "CATEGORY" JSON array through
 * populateCategories and bindCategoryView, then marks and preloads the already chosen categories
 * from the "CUSTOM" array through populateCustomCategories. The methods share the
 * selectedCategories list: onClick changes it through isCategorySelected, addCategory and
 * removeCategory, and addCategory stops adding at 7 entries. proceed needs at least 7 entries
 * before requesting "billdeskMainServicesCust"; addRequestParams joins the list with "|", and
 * onServiceResponse posts the reply as a sticky EventBus event or shows an error.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * Methods such as requestService, hasError, getErrorMessage, showErrorOnUi and
 * showSessionExpiredOnUi are called unqualified and are not declared here, so they come from the
 * superclass side. The fragment registers itself as the click listener for 87 views: 29 rows, 29
 * image cells and 29 icons. onClick then maps the three views of each cell to one shared toggle.
 */
public class CategoryCustomizeFragment extends BankingBaseFragment implements View.OnClickListener {

    /**
     * Category values the user keeps, in the order they were added. The "CUSTOM" preload adds its
     * CAT_NAME strings first, then taps append the label text shown in a cell, with the label
     * "Mobile" stored as "Mobile Prepaid". addCategory refuses to add once 7 entries exist.
     * populateCustomCategories adds every entry with no limit and no duplicate check, so only the
     * preload can push the list past 7. The list order becomes the order of SET_CATEGORY_LIST in
     * the request.
     */
    public ArrayList<CategoryItem> selectedCategories = new ArrayList<>();

    /**
     * Each numbered group of row, icon, status icon and label forms one category cell. Cell n
     * shows the n-th displayed entry of the "CATEGORY" array, and the label's text later serves as
     * the category key when any view of that cell is tapped.
     */
    public RelativeLayout categoryRow1;
    public ImageView categoryIcon1;
    /**
     * Status icons carry the selection mark for their cell. They get no click listener, and only
     * populateCustomCategories and onClick change their drawable.
     */
    public ImageView statusIcon1;
    public TextView categoryLabel1;

    public RelativeLayout categoryRow2;
    public ImageView categoryIcon2;
    public ImageView statusIcon2;
    public TextView categoryLabel2;

    public RelativeLayout categoryRow3;
    public ImageView categoryIcon3;
    public ImageView statusIcon3;
    public TextView categoryLabel3;

    public RelativeLayout categoryRow4;
    public ImageView categoryIcon4;
    public ImageView statusIcon4;
    public TextView categoryLabel4;

    public RelativeLayout categoryRow5;
    public ImageView categoryIcon5;
    public ImageView statusIcon5;
    public TextView categoryLabel5;

    public RelativeLayout categoryRow6;
    public ImageView categoryIcon6;
    public ImageView statusIcon6;
    public TextView categoryLabel6;

    public RelativeLayout categoryRow7;
    public ImageView categoryIcon7;
    public ImageView statusIcon7;
    public TextView categoryLabel7;

    public RelativeLayout categoryRow8;
    public ImageView categoryIcon8;
    public ImageView statusIcon8;
    public TextView categoryLabel8;

    public RelativeLayout categoryRow9;
    public ImageView categoryIcon9;
    public ImageView statusIcon9;
    public TextView categoryLabel9;

    public RelativeLayout categoryRow10;
    public ImageView categoryIcon10;
    public ImageView statusIcon10;
    public TextView categoryLabel10;

    public RelativeLayout categoryRow11;
    public ImageView categoryIcon11;
    public ImageView statusIcon11;
    public TextView categoryLabel11;

    public RelativeLayout categoryRow12;
    public ImageView categoryIcon12;
    public ImageView statusIcon12;
    public TextView categoryLabel12;

    public RelativeLayout categoryRow13;
    public ImageView categoryIcon13;
    public ImageView statusIcon13;
    public TextView categoryLabel13;

    public RelativeLayout categoryRow14;
    public ImageView categoryIcon14;
    public ImageView statusIcon14;
    public TextView categoryLabel14;

    public RelativeLayout categoryRow15;
    public ImageView categoryIcon15;
    public ImageView statusIcon15;
    public TextView categoryLabel15;

    public RelativeLayout categoryRow16;
    public ImageView categoryIcon16;
    public ImageView statusIcon16;
    public TextView categoryLabel16;

    public RelativeLayout categoryRow17;
    public ImageView categoryIcon17;
    public ImageView statusIcon17;
    public TextView categoryLabel17;

    public RelativeLayout categoryRow18;
    public ImageView categoryIcon18;
    public ImageView statusIcon18;
    public TextView categoryLabel18;

    public RelativeLayout categoryRow19;
    public ImageView categoryIcon19;
    public ImageView statusIcon19;
    public TextView categoryLabel19;

    public RelativeLayout categoryRow20;
    public ImageView categoryIcon20;
    public ImageView statusIcon20;
    public TextView categoryLabel20;

    public RelativeLayout categoryRow21;
    public ImageView categoryIcon21;
    public ImageView statusIcon21;
    public TextView categoryLabel21;

    public RelativeLayout categoryRow22;
    public ImageView categoryIcon22;
    public ImageView statusIcon22;
    public TextView categoryLabel22;

    public RelativeLayout categoryRow23;
    public ImageView categoryIcon23;
    public ImageView statusIcon23;
    public TextView categoryLabel23;

    public RelativeLayout categoryRow24;
    public ImageView categoryIcon24;
    public ImageView statusIcon24;
    public TextView categoryLabel24;

    public RelativeLayout categoryRow25;
    public ImageView categoryIcon25;
    public ImageView statusIcon25;
    public TextView categoryLabel25;

    public RelativeLayout categoryRow26;
    public ImageView categoryIcon26;
    public ImageView statusIcon26;
    public TextView categoryLabel26;

    public RelativeLayout categoryRow27;
    public ImageView categoryIcon27;
    public ImageView statusIcon27;
    public TextView categoryLabel27;

    public RelativeLayout categoryRow28;
    public ImageView categoryIcon28;
    public ImageView statusIcon28;
    public TextView categoryLabel28;

    public RelativeLayout categoryRow29;
    public ImageView categoryIcon29;
    public ImageView statusIcon29;
    public TextView categoryLabel29;

    /**
     * Image cells are a third tap target per category. onClick treats imgLayoutN exactly like
     * optionLayoutN and optionN, so all three toggle the same entry.
     */
    public RelativeLayout imageCell1;
    public RelativeLayout imageCell2;
    public RelativeLayout imageCell3;
    public RelativeLayout imageCell4;
    public RelativeLayout imageCell5;
    public RelativeLayout imageCell6;
    public RelativeLayout imageCell7;
    public RelativeLayout imageCell8;
    public RelativeLayout imageCell9;
    public RelativeLayout imageCell10;
    public RelativeLayout imageCell11;
    public RelativeLayout imageCell12;
    public RelativeLayout imageCell13;
    public RelativeLayout imageCell14;
    public RelativeLayout imageCell15;
    public RelativeLayout imageCell16;
    public RelativeLayout imageCell17;
    public RelativeLayout imageCell18;
    public RelativeLayout imageCell19;
    public RelativeLayout imageCell20;
    public RelativeLayout imageCell21;
    public RelativeLayout imageCell22;
    public RelativeLayout imageCell23;
    public RelativeLayout imageCell24;
    public RelativeLayout imageCell25;
    public RelativeLayout imageCell26;
    public RelativeLayout imageCell27;
    public RelativeLayout imageCell28;
    public RelativeLayout imageCell29;

    /**
     * Title container, looked up in onViewCreated; this class changes nothing else on it.
     */
    public LinearLayout titleBar;
    /**
     * Containers around groups of cells. Blocks 5 to 8 are hidden in onViewCreated, and
     * populateCategories reveals blocks 2, 3 and 5 to 8 when the cell index reaches certain
     * values.
     */
    public LinearLayout categoryBlock1;
    public LinearLayout categoryBlock2;
    public LinearLayout categoryBlock3;
    public LinearLayout categoryBlock4;
    public LinearLayout categoryBlock5;
    public LinearLayout categoryBlock6;
    public LinearLayout categoryBlock7;
    public LinearLayout categoryBlock8;

    /**
     * Both labels only receive typefaces from AppState; their text comes from the layout.
     */
    public TextView screenTitleLabel;
    public TextView poweredByLabel;

    /**
     * Cancel and proceed use lambdas rather than onClick, so their taps never reach the switch
     * there.
     */
    public Button cancelButton;
    public Button proceedButton;

    public ImageView addImage;
    public ImageView poweredByImage;

    /**
     * The system recreates fragments through a public no-argument constructor, so inputs arrive
     * through the arguments Bundle ("CATEGORY" and "CUSTOM") rather than through constructor
     * parameters.
     */
    public CategoryCustomizeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it a second time.
        return inflater.inflate(R.layout.lc_customize, container, false);
    }

    /**
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs its own setup before any child view is looked up.
        super.onViewCreated(view, savedInstanceState);

        // Each findViewById result is used at once, so if the layout lacked any of ids 1 to 29,
        // the null result would throw from onViewCreated. The layout must therefore define every
        // numbered id. Rows, image cells and icons all use this fragment as their listener.
        categoryRow1       = view.findViewById(R.id.optionLayout1);
        categoryRow1.setOnClickListener(this);

        categoryRow2       = view.findViewById(R.id.optionLayout2);
        categoryRow2.setOnClickListener(this);

        categoryRow3       = view.findViewById(R.id.optionLayout3);
        categoryRow3.setOnClickListener(this);

        categoryRow4       = view.findViewById(R.id.optionLayout4);
        categoryRow4.setOnClickListener(this);

        categoryRow5       = view.findViewById(R.id.optionLayout5);
        categoryRow5.setOnClickListener(this);

        categoryRow6       = view.findViewById(R.id.optionLayout6);
        categoryRow6.setOnClickListener(this);

        categoryRow7       = view.findViewById(R.id.optionLayout7);
        categoryRow7.setOnClickListener(this);

        categoryRow8       = view.findViewById(R.id.optionLayout8);
        categoryRow8.setOnClickListener(this);

        categoryRow9       = view.findViewById(R.id.optionLayout9);
        categoryRow9.setOnClickListener(this);

        // Rows 10 to 29 follow the same pattern; the number in the field name matches the number
        // in the layout id.
        categoryRow10       = view.findViewById(R.id.optionLayout10);
        categoryRow10.setOnClickListener(this);

        categoryRow11       = view.findViewById(R.id.optionLayout11);
        categoryRow11.setOnClickListener(this);

        categoryRow12       = view.findViewById(R.id.optionLayout12);
        categoryRow12.setOnClickListener(this);

        categoryRow13       = view.findViewById(R.id.optionLayout13);
        categoryRow13.setOnClickListener(this);

        categoryRow14       = view.findViewById(R.id.optionLayout14);
        categoryRow14.setOnClickListener(this);

        categoryRow15       = view.findViewById(R.id.optionLayout15);
        categoryRow15.setOnClickListener(this);

        categoryRow16       = view.findViewById(R.id.optionLayout16);
        categoryRow16.setOnClickListener(this);

        categoryRow17       = view.findViewById(R.id.optionLayout17);
        categoryRow17.setOnClickListener(this);

        categoryRow18       = view.findViewById(R.id.optionLayout18);
        categoryRow18.setOnClickListener(this);

        categoryRow19       = view.findViewById(R.id.optionLayout19);
        categoryRow19.setOnClickListener(this);

        categoryRow20       = view.findViewById(R.id.optionLayout20);
        categoryRow20.setOnClickListener(this);

        categoryRow21       = view.findViewById(R.id.optionLayout21);
        categoryRow21.setOnClickListener(this);

        categoryRow22       = view.findViewById(R.id.optionLayout22);
        categoryRow22.setOnClickListener(this);

        categoryRow23       = view.findViewById(R.id.optionLayout23);
        categoryRow23.setOnClickListener(this);

        categoryRow24       = view.findViewById(R.id.optionLayout24);
        categoryRow24.setOnClickListener(this);

        categoryRow25       = view.findViewById(R.id.optionLayout25);
        categoryRow25.setOnClickListener(this);

        categoryRow26       = view.findViewById(R.id.optionLayout26);
        categoryRow26.setOnClickListener(this);

        categoryRow27       = view.findViewById(R.id.optionLayout27);
        categoryRow27.setOnClickListener(this);

        categoryRow28       = view.findViewById(R.id.optionLayout28);
        categoryRow28.setOnClickListener(this);

        categoryRow29       = view.findViewById(R.id.optionLayout29);
        categoryRow29.setOnClickListener(this);

        // Image cells take the same listener, so a tap on the picture area reaches the same
        // onClick case as the row.
        imageCell1          = view.findViewById(R.id.imgLayout1);
        imageCell1.setOnClickListener(this);

        imageCell2          = view.findViewById(R.id.imgLayout2);
        imageCell2.setOnClickListener(this);

        imageCell3          = view.findViewById(R.id.imgLayout3);
        imageCell3.setOnClickListener(this);

        imageCell4          = view.findViewById(R.id.imgLayout4);
        imageCell4.setOnClickListener(this);

        imageCell5          = view.findViewById(R.id.imgLayout5);
        imageCell5.setOnClickListener(this);

        imageCell6          = view.findViewById(R.id.imgLayout6);
        imageCell6.setOnClickListener(this);

        imageCell7          = view.findViewById(R.id.imgLayout7);
        imageCell7.setOnClickListener(this);

        imageCell8          = view.findViewById(R.id.imgLayout8);
        imageCell8.setOnClickListener(this);

        imageCell9          = view.findViewById(R.id.imgLayout9);
        imageCell9.setOnClickListener(this);

        imageCell10          = view.findViewById(R.id.imgLayout10);
        imageCell10.setOnClickListener(this);

        imageCell11          = view.findViewById(R.id.imgLayout11);
        imageCell11.setOnClickListener(this);

        imageCell12          = view.findViewById(R.id.imgLayout12);
        imageCell12.setOnClickListener(this);

        imageCell13          = view.findViewById(R.id.imgLayout13);
        imageCell13.setOnClickListener(this);

        imageCell14          = view.findViewById(R.id.imgLayout14);
        imageCell14.setOnClickListener(this);

        imageCell15          = view.findViewById(R.id.imgLayout15);
        imageCell15.setOnClickListener(this);

        imageCell16          = view.findViewById(R.id.imgLayout16);
        imageCell16.setOnClickListener(this);

        imageCell17          = view.findViewById(R.id.imgLayout17);
        imageCell17.setOnClickListener(this);

        imageCell18          = view.findViewById(R.id.imgLayout18);
        imageCell18.setOnClickListener(this);

        imageCell19          = view.findViewById(R.id.imgLayout19);
        imageCell19.setOnClickListener(this);

        imageCell20          = view.findViewById(R.id.imgLayout20);
        imageCell20.setOnClickListener(this);

        imageCell21          = view.findViewById(R.id.imgLayout21);
        imageCell21.setOnClickListener(this);

        imageCell22          = view.findViewById(R.id.imgLayout22);
        imageCell22.setOnClickListener(this);

        imageCell23          = view.findViewById(R.id.imgLayout23);
        imageCell23.setOnClickListener(this);

        imageCell24          = view.findViewById(R.id.imgLayout24);
        imageCell24.setOnClickListener(this);

        imageCell25          = view.findViewById(R.id.imgLayout25);
        imageCell25.setOnClickListener(this);

        imageCell26          = view.findViewById(R.id.imgLayout26);
        imageCell26.setOnClickListener(this);

        imageCell27          = view.findViewById(R.id.imgLayout27);
        imageCell27.setOnClickListener(this);

        imageCell28          = view.findViewById(R.id.imgLayout28);
        imageCell28.setOnClickListener(this);

        imageCell29          = view.findViewById(R.id.imgLayout29);
        imageCell29.setOnClickListener(this);

        // Labels get the body typeface here; bindCategoryView sets their text later. That text is
        // what onClick passes to isCategorySelected, addCategory and removeCategory, so it must
        // match the stored value, compared ignoring case, for a toggle to find its entry.
        categoryLabel1      = view.findViewById(R.id.lbloption1);
        categoryLabel1.setTypeface(AppState.bodyTypeface);

        categoryLabel2      = view.findViewById(R.id.lbloption2);
        categoryLabel2.setTypeface(AppState.bodyTypeface);

        categoryLabel3      = view.findViewById(R.id.lbloption3);
        categoryLabel3.setTypeface(AppState.bodyTypeface);

        categoryLabel4      = view.findViewById(R.id.lbloption4);
        categoryLabel4.setTypeface(AppState.bodyTypeface);

        categoryLabel5      = view.findViewById(R.id.lbloption5);
        categoryLabel5.setTypeface(AppState.bodyTypeface);

        categoryLabel6      = view.findViewById(R.id.lbloption6);
        categoryLabel6.setTypeface(AppState.bodyTypeface);

        categoryLabel7      = view.findViewById(R.id.lbloption7);
        categoryLabel7.setTypeface(AppState.bodyTypeface);

        categoryLabel8      = view.findViewById(R.id.lbloption8);
        categoryLabel8.setTypeface(AppState.bodyTypeface);

        categoryLabel9      = view.findViewById(R.id.lbloption9);
        categoryLabel9.setTypeface(AppState.bodyTypeface);

        categoryLabel10     = view.findViewById(R.id.lbloption10);
        categoryLabel10.setTypeface(AppState.bodyTypeface);

        categoryLabel11     = view.findViewById(R.id.lbloption11);
        categoryLabel11.setTypeface(AppState.bodyTypeface);

        categoryLabel12     = view.findViewById(R.id.lbloption12);
        categoryLabel12.setTypeface(AppState.bodyTypeface);

        categoryLabel13     = view.findViewById(R.id.lbloption13);
        categoryLabel13.setTypeface(AppState.bodyTypeface);

        categoryLabel14     = view.findViewById(R.id.lbloption14);
        categoryLabel14.setTypeface(AppState.bodyTypeface);

        categoryLabel15     = view.findViewById(R.id.lbloption15);
        categoryLabel15.setTypeface(AppState.bodyTypeface);

        categoryLabel16     = view.findViewById(R.id.lbloption16);
        categoryLabel16.setTypeface(AppState.bodyTypeface);

        categoryLabel17     = view.findViewById(R.id.lbloption17);
        categoryLabel17.setTypeface(AppState.bodyTypeface);

        categoryLabel18     = view.findViewById(R.id.lbloption18);
        categoryLabel18.setTypeface(AppState.bodyTypeface);

        categoryLabel19     = view.findViewById(R.id.lbloption19);
        categoryLabel19.setTypeface(AppState.bodyTypeface);

        categoryLabel20     = view.findViewById(R.id.lbloption20);
        categoryLabel20.setTypeface(AppState.bodyTypeface);

        categoryLabel21     = view.findViewById(R.id.lbloption21);
        categoryLabel21.setTypeface(AppState.bodyTypeface);

        categoryLabel22     = view.findViewById(R.id.lbloption22);
        categoryLabel22.setTypeface(AppState.bodyTypeface);

        categoryLabel23     = view.findViewById(R.id.lbloption23);
        categoryLabel23.setTypeface(AppState.bodyTypeface);

        categoryLabel24     = view.findViewById(R.id.lbloption24);
        categoryLabel24.setTypeface(AppState.bodyTypeface);

        categoryLabel25     = view.findViewById(R.id.lbloption25);
        categoryLabel25.setTypeface(AppState.bodyTypeface);

        categoryLabel26     = view.findViewById(R.id.lbloption26);
        categoryLabel26.setTypeface(AppState.bodyTypeface);

        categoryLabel27     = view.findViewById(R.id.lbloption27);
        categoryLabel27.setTypeface(AppState.bodyTypeface);

        categoryLabel28     = view.findViewById(R.id.lbloption28);
        categoryLabel28.setTypeface(AppState.bodyTypeface);

        categoryLabel29     = view.findViewById(R.id.lbloption29);
        categoryLabel29.setTypeface(AppState.bodyTypeface);

        // Icons are tap targets too. Their drawable is set in bindCategoryView from the category
        // name.
        categoryIcon1     = view.findViewById(R.id.option1);
        categoryIcon1.setOnClickListener(this);

        categoryIcon2     = view.findViewById(R.id.option2);
        categoryIcon2.setOnClickListener(this);

        categoryIcon3     = view.findViewById(R.id.option3);
        categoryIcon3.setOnClickListener(this);

        categoryIcon4     = view.findViewById(R.id.option4);
        categoryIcon4.setOnClickListener(this);

        categoryIcon5     = view.findViewById(R.id.option5);
        categoryIcon5.setOnClickListener(this);

        categoryIcon6     = view.findViewById(R.id.option6);
        categoryIcon6.setOnClickListener(this);

        categoryIcon7     = view.findViewById(R.id.option7);
        categoryIcon7.setOnClickListener(this);

        categoryIcon8     = view.findViewById(R.id.option8);
        categoryIcon8.setOnClickListener(this);

        categoryIcon9     = view.findViewById(R.id.option9);
        categoryIcon9.setOnClickListener(this);

        categoryIcon10     = view.findViewById(R.id.option10);
        categoryIcon10.setOnClickListener(this);

        categoryIcon11     = view.findViewById(R.id.option11);
        categoryIcon11.setOnClickListener(this);

        categoryIcon12     = view.findViewById(R.id.option12);
        categoryIcon12.setOnClickListener(this);

        categoryIcon13     = view.findViewById(R.id.option13);
        categoryIcon13.setOnClickListener(this);

        categoryIcon14     = view.findViewById(R.id.option14);
        categoryIcon14.setOnClickListener(this);

        categoryIcon15     = view.findViewById(R.id.option15);
        categoryIcon15.setOnClickListener(this);

        categoryIcon16     = view.findViewById(R.id.option16);
        categoryIcon16.setOnClickListener(this);

        categoryIcon17     = view.findViewById(R.id.option17);
        categoryIcon17.setOnClickListener(this);

        categoryIcon18     = view.findViewById(R.id.option18);
        categoryIcon18.setOnClickListener(this);

        categoryIcon19     = view.findViewById(R.id.option19);
        categoryIcon19.setOnClickListener(this);

        categoryIcon20     = view.findViewById(R.id.option20);
        categoryIcon20.setOnClickListener(this);

        categoryIcon21     = view.findViewById(R.id.option21);
        categoryIcon21.setOnClickListener(this);

        categoryIcon22     = view.findViewById(R.id.option22);
        categoryIcon22.setOnClickListener(this);

        categoryIcon23     = view.findViewById(R.id.option23);
        categoryIcon23.setOnClickListener(this);

        categoryIcon24     = view.findViewById(R.id.option24);
        categoryIcon24.setOnClickListener(this);

        categoryIcon25     = view.findViewById(R.id.option25);
        categoryIcon25.setOnClickListener(this);

        categoryIcon26     = view.findViewById(R.id.option26);
        categoryIcon26.setOnClickListener(this);

        categoryIcon27     = view.findViewById(R.id.option27);
        categoryIcon27.setOnClickListener(this);

        categoryIcon28     = view.findViewById(R.id.option28);
        categoryIcon28.setOnClickListener(this);

        categoryIcon29     = view.findViewById(R.id.option29);
        categoryIcon29.setOnClickListener(this);

        // Status icons are only looked up; populateCustomCategories sets their first mark and
        // onClick changes it afterwards.
        statusIcon1      = view.findViewById(R.id.imgStatus1);
        statusIcon2      = view.findViewById(R.id.imgStatus2);
        statusIcon3      = view.findViewById(R.id.imgStatus3);
        statusIcon4      = view.findViewById(R.id.imgStatus4);
        statusIcon5      = view.findViewById(R.id.imgStatus5);
        statusIcon6      = view.findViewById(R.id.imgStatus6);
        statusIcon7      = view.findViewById(R.id.imgStatus7);
        statusIcon8      = view.findViewById(R.id.imgStatus8);
        statusIcon9      = view.findViewById(R.id.imgStatus9);
        statusIcon10      = view.findViewById(R.id.imgStatus10);
        statusIcon11      = view.findViewById(R.id.imgStatus11);
        statusIcon12      = view.findViewById(R.id.imgStatus12);
        statusIcon13      = view.findViewById(R.id.imgStatus13);
        statusIcon14      = view.findViewById(R.id.imgStatus14);
        statusIcon15      = view.findViewById(R.id.imgStatus15);
        statusIcon16      = view.findViewById(R.id.imgStatus16);
        statusIcon17      = view.findViewById(R.id.imgStatus17);
        statusIcon18      = view.findViewById(R.id.imgStatus18);
        statusIcon19      = view.findViewById(R.id.imgStatus19);
        statusIcon20      = view.findViewById(R.id.imgStatus20);
        statusIcon21      = view.findViewById(R.id.imgStatus21);
        statusIcon22      = view.findViewById(R.id.imgStatus22);
        statusIcon23      = view.findViewById(R.id.imgStatus23);
        statusIcon24      = view.findViewById(R.id.imgStatus24);
        statusIcon25      = view.findViewById(R.id.imgStatus25);
        statusIcon26      = view.findViewById(R.id.imgStatus26);
        statusIcon27      = view.findViewById(R.id.imgStatus27);
        statusIcon28      = view.findViewById(R.id.imgStatus28);
        statusIcon29      = view.findViewById(R.id.imgStatus29);

        // Blocks 1 to 4 keep whatever visibility the layout gives them until populateCategories
        // runs.
        titleBar = view.findViewById(R.id.titleLayout);
        categoryBlock1 = view.findViewById(R.id.layout1);
        categoryBlock2 = view.findViewById(R.id.layout2);
        categoryBlock3 = view.findViewById(R.id.layout3);
        categoryBlock4 = view.findViewById(R.id.layout4);
        categoryBlock5 = view.findViewById(R.id.layout5);
        // Blocks 5 to 8 start hidden, before any data is bound. populateCategories shows block 5
        // at cell 17, block 6 at cell 21, block 7 at cell 25 and block 8 at cell 29, so a list of
        // 16 displayed categories leaves all four hidden.
        categoryBlock5.setVisibility(View.GONE);
        categoryBlock6 = view.findViewById(R.id.layout6);
        categoryBlock6.setVisibility(View.GONE);
        categoryBlock7 = view.findViewById(R.id.layout7);
        categoryBlock7.setVisibility(View.GONE);
        categoryBlock8 = view.findViewById(R.id.layout8);
        categoryBlock8.setVisibility(View.GONE);

        // The title uses the title typeface; every other text on the screen uses the body
        // typeface.
        screenTitleLabel = view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.titleTypeface);
        poweredByLabel = view.findViewById(R.id.lblpoweredby);
        poweredByLabel.setTypeface(AppState.bodyTypeface);

        // Looked up here only; this class reads neither image again.
        addImage = view.findViewById(R.id.imgadd);
        poweredByImage = view.findViewById(R.id.poweredby);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.bodyTypeface);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.bodyTypeface);

        // closeScreen applies the isClickAllowed gate before finishing the activity.
        cancelButton.setOnClickListener(v -> closeScreen(v));

        // proceed checks the selection size before any request is made.
        proceedButton.setOnClickListener(v -> proceed(v));

        // "CATEGORY" is bound before "CUSTOM" because populateCustomCategories matches names
        // against label text that populateCategories writes. Both share one try block. Any
        // exception goes to Crashlytics and stops the remaining steps: null arguments, text that
        // is not valid JSON, or JSON that is not an array (ClassCastException). For example, a bad
        // "CATEGORY" string also means "CUSTOM" is never applied, so the screen starts with an
        // empty selection.
        try {
            JSONParser parser = new JSONParser();
            populateCategories((JSONArray) parser.parse(getArguments().getString("CATEGORY")));
            // This runs only after the cells hold their labels. An exception thrown inside
            // populateCategories, such as a missing CAT_NAME, skips this call too.
            populateCustomCategories((JSONArray) parser.parse(getArguments().getString("CUSTOM")));
        } catch (Exception ex) {
            // The exception is recorded but not shown to the user. Cells bound before the failure
            // stay on screen.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void closeScreen(View v) {
        // The activity is finished only when BankingBaseFragment.isClickAllowed() returns true; otherwise
        // the tap does nothing.
        if (BankingBaseFragment.isClickAllowed()) {
            // Finishing the hosting activity closes the whole screen, not just this fragment.
            getActivity().finish();
        }
    }

    /**
     * addCategory refuses an 8th entry, so taps alone can reach exactly 7 entries. Only the
     * "CUSTOM" preload can push the list higher. Example: with 6 entries the error message appears
     * and no request is sent; with 7 or more the request goes out.
     */
    private void proceed(View v) {
        if (selectedCategories.size() < 7) {
            showErrorOnUi("Minimum 7 Billers need to be selected");
        } else {
            // The request goes out only when at least 7 entries are selected.
            requestCategoryUpdate("billdeskMainServicesCust");
        }
    }

    public final void requestCategoryUpdate(String type) {
        // The type given here is the key that addRequestParams and onServiceResponse check, so they
        // must agree.
        requestService(type);
    }

    /**
     * This screen has no OTP step, so the callback does nothing.
     */
    @Override
    public void handleOtpAction(String s) {

    }

    /**
     * Handles the reply to the request made in requestCategoryUpdate. An error reply keeps the
     * user on this screen with a message; a success reply hands the server data on through
     * EventBus.
     */
    @Override
    public void onServiceResponse(String dataKey, JSONObject serverEvent) {
        // This check runs before the dataKey check, so every result, including ones for other
        // request types, shows the session-expired UI when AppState.isLoggedIn() is false.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        // Replies for other keys pass through without any effect once the login check has passed.
        if (dataKey.equalsIgnoreCase("billdeskMainServicesCust")) {
            // hasError and getErrorMessage come from the superclass side and reflect the reply
            // just received.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // EventBus keeps the last sticky event of each type and delivers it to subscribers
                // that register later. The payload is the tag "CATEGORY_CUSTOMIZE@@@" followed by
                // the JSON text of serverEvent, so a receiver can split on "@@@" to get the tag
                // and the body.
                EventBus.getDefault().postSticky(new ServiceRequestEvent("CATEGORY_CUSTOMIZE@@@" + serverEvent));
            }
        }
    }

    /**
     * Adds the keys for "billdeskMainServicesCust" to the given object and returns it. For any
     * other type the object comes back unchanged.
     */
    @Override
    public JSONObject addRequestParams(String type, JSONObject requestParams) {
        if (type.equalsIgnoreCase("billdeskMainServicesCust")) {
            // BILLS_TYPE is sent as an empty string.
            requestParams.put("BILLS_TYPE", "");
            requestParams.put("REG_REQD", "1");
            // JSONObject is a map, so this put replaces the value from the line above, and the
            // request carries REG_REQD as "0".
            requestParams.put("REG_REQD", "0");
            requestParams.put("SET_CATEGORY", "1");

            // Builds a "|" separated list in selectedCategories order. Example: ["Electricity",
            // "Gas", "Water"] gives "Electricity|Gas|Water". One entry gives just that value with
            // no separator, and an empty list gives "".
            String value = "";
            for (int i = 0; i < selectedCategories.size(); i++) {
                // The first value has no leading separator; every later value is prefixed with
                // "|".
                if (i == 0) {
                    value += selectedCategories.get(i).getValue();
                } else {
                    value += "|" + selectedCategories.get(i).getValue();
                }
            }
            // The list reflects selectedCategories at the moment the parameters are built, not
            // when proceed checked its size.
            requestParams.put("SET_CATEGORY_LIST", value);
        }
        return requestParams;
    }

    /**
     * Fills the cells in array order. "Mobile Postpaid" entries are skipped and take no cell, so
     * cell numbers count only displayed entries. Each JSON object must have a CAT_NAME; if it is
     * missing, get returns null, toString throws, and the exception leaves this method and ends
     * the binding at that entry.
     */
    public void populateCategories(JSONArray serverResponse) {
        // For a null or empty array, no cell is bound and every row keeps the visibility and text
        // it has in the layout.
        if (serverResponse != null && serverResponse.size() > 0) {
            Iterator iterator = serverResponse.iterator();
            // cellIndex starts at 1 to match the field numbers 1 to 29.
            int cellIndex = 1;
            while (iterator.hasNext()) {
                JSONObject block = (JSONObject) iterator.next();

                String categoryName = block.get("CAT_NAME").toString();

                // Postpaid shares the single "Mobile" cell with prepaid
                if(categoryName.equalsIgnoreCase("Mobile Postpaid")) {
                    // continue skips the increment at the end of the loop. Example: [Electricity,
                    // Mobile Prepaid, Mobile Postpaid, Gas] puts Electricity in cell 1, the mobile
                    // entry in cell 2 and Gas in cell 3.
                    continue;
                }

                // Cells 1 to 4 bind without changing any block.
                if (cellIndex == 1) {
                    bindCategoryView(categoryRow1, categoryName, categoryIcon1, categoryLabel1);
                } else if (cellIndex == 2) {
                    bindCategoryView(categoryRow2, categoryName, categoryIcon2, categoryLabel2);
                } else if (cellIndex == 3) {
                    bindCategoryView(categoryRow3, categoryName, categoryIcon3, categoryLabel3);
                } else if (cellIndex == 4) {
                    bindCategoryView(categoryRow4, categoryName, categoryIcon4, categoryLabel4);
                } else if (cellIndex == 5) {
                    // The 5th displayed entry makes categoryBlock2 visible before binding cell 5.
                    categoryBlock2.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow5, categoryName, categoryIcon5, categoryLabel5);
                } else if (cellIndex == 6) {
                    bindCategoryView(categoryRow6, categoryName, categoryIcon6, categoryLabel6);
                } else if (cellIndex == 7) {
                    bindCategoryView(categoryRow7, categoryName, categoryIcon7, categoryLabel7);
                } else if (cellIndex == 8) {
                    bindCategoryView(categoryRow8, categoryName, categoryIcon8, categoryLabel8);
                } else if (cellIndex == 9) {
                    // The 9th displayed entry makes categoryBlock3 visible before binding cell 9.
                    categoryBlock3.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow9, categoryName, categoryIcon9, categoryLabel9);
                } else if (cellIndex == 10) {
                    bindCategoryView(categoryRow10, categoryName, categoryIcon10, categoryLabel10);
                } else if (cellIndex == 11) {
                    bindCategoryView(categoryRow11, categoryName, categoryIcon11, categoryLabel11);
                } else if (cellIndex == 12) {
                    bindCategoryView(categoryRow12, categoryName, categoryIcon12, categoryLabel12);
                } else if (cellIndex == 13) {
                    // Cells 10 to 16 change no block visibility; categoryBlock4 is never touched
                    // in this class.
                    bindCategoryView(categoryRow13, categoryName, categoryIcon13, categoryLabel13);
                } else if (cellIndex == 14) {
                    bindCategoryView(categoryRow14, categoryName, categoryIcon14, categoryLabel14);
                } else if (cellIndex == 15) {
                    bindCategoryView(categoryRow15, categoryName, categoryIcon15, categoryLabel15);
                } else if (cellIndex == 16) {
                    bindCategoryView(categoryRow16, categoryName, categoryIcon16, categoryLabel16);
                } else if (cellIndex == 17) {
                    // The 17th displayed entry shows categoryBlock5, which onViewCreated had
                    // hidden.
                    categoryBlock5.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow17, categoryName, categoryIcon17, categoryLabel17);
                } else if (cellIndex == 18) {
                    bindCategoryView(categoryRow18, categoryName, categoryIcon18, categoryLabel18);
                } else if (cellIndex == 19) {
                    bindCategoryView(categoryRow19, categoryName, categoryIcon19, categoryLabel19);
                } else if (cellIndex == 20) {
                    bindCategoryView(categoryRow20, categoryName, categoryIcon20, categoryLabel20);
                } else if (cellIndex == 21) {
                    // The 21st displayed entry shows categoryBlock6.
                    categoryBlock6.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow21, categoryName, categoryIcon21, categoryLabel21);
                } else if (cellIndex == 22) {
                    bindCategoryView(categoryRow22, categoryName, categoryIcon22, categoryLabel22);
                } else if (cellIndex == 23) {
                    bindCategoryView(categoryRow23, categoryName, categoryIcon23, categoryLabel23);
                } else if (cellIndex == 24) {
                    bindCategoryView(categoryRow24, categoryName, categoryIcon24, categoryLabel24);
                } else if (cellIndex == 25) {
                    // The 25th displayed entry shows categoryBlock7.
                    categoryBlock7.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow25, categoryName, categoryIcon25, categoryLabel25);
                } else if (cellIndex == 26) {
                    bindCategoryView(categoryRow26, categoryName, categoryIcon26, categoryLabel26);
                } else if (cellIndex == 27) {
                    bindCategoryView(categoryRow27, categoryName, categoryIcon27, categoryLabel27);
                } else if (cellIndex == 28) {
                    bindCategoryView(categoryRow28, categoryName, categoryIcon28, categoryLabel28);
                } else if (cellIndex == 29) {
                    // The 29th displayed entry shows categoryBlock8. This is the last cell.
                    categoryBlock8.setVisibility(View.VISIBLE);
                    bindCategoryView(categoryRow29, categoryName, categoryIcon29, categoryLabel29);
                }

                // From the 30th displayed entry on, no branch matches, so extra entries are read
                // but not shown.
                cellIndex++;
            }
        }
    }

    /**
     * Marks the cells whose category is already chosen and seeds selectedCategories with every
     * "CUSTOM" entry. This must run after populateCategories, because matching uses the label text
     * that method writes. A null or empty array leaves the selection empty, and proceed then needs
     * 7 taps.
     */
    public void populateCustomCategories(JSONArray serverResponse) {
        if (serverResponse != null && serverResponse.size() > 0) {
            Iterator iterator = serverResponse.iterator();

            while (iterator.hasNext()) {
                JSONObject block = (JSONObject) iterator.next();

                // A missing CAT_NAME makes toString throw, and the exception leaves this method.
                // Entries before it stay added; later ones are not.
                String categoryName = block.get("CAT_NAME").toString();

                // Both mobile variants are compared as "Mobile", so they can match only a label
                // whose text equals "Mobile" ignoring case. This mapping affects only the matching
                // below, not the value stored in the list.
                if(categoryName.equalsIgnoreCase("Mobile Prepaid") || categoryName.equalsIgnoreCase("Mobile Postpaid")) {
                    categoryName = "Mobile";
                }

                // In this else-if chain the first label that matches wins, so only one status icon
                // is marked per entry. A name that matches no label marks nothing but is still
                // added to the list below, where it counts toward the 7.
                if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel1.getText()))) {
                    // ic_unselect is the drawable this class uses for a selected cell; onClick
                    // sets the same one after a successful add.
                    statusIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel2.getText()))) {
                    statusIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel3.getText()))) {
                    statusIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel4.getText()))) {
                    statusIcon4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel5.getText()))) {
                    statusIcon5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel6.getText()))) {
                    statusIcon6.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel7.getText()))) {
                    statusIcon7.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel8.getText()))) {
                    statusIcon8.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel9.getText()))) {
                    statusIcon9.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel10.getText()))) {
                    statusIcon10.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel11.getText()))) {
                    statusIcon11.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel12.getText()))) {
                    statusIcon12.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel13.getText()))) {
                    statusIcon13.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel14.getText()))) {
                    statusIcon14.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel15.getText()))) {
                    statusIcon15.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel16.getText()))) {
                    statusIcon16.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel17.getText()))) {
                    statusIcon17.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel18.getText()))) {
                    statusIcon18.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel19.getText()))) {
                    statusIcon19.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel20.getText()))) {
                    statusIcon20.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel21.getText()))) {
                    statusIcon21.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel22.getText()))) {
                    statusIcon22.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel23.getText()))) {
                    statusIcon23.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel24.getText()))) {
                    statusIcon24.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel25.getText()))) {
                    statusIcon25.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel26.getText()))) {
                    statusIcon26.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel27.getText()))) {
                    statusIcon27.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel28.getText()))) {
                    statusIcon28.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                } else if (categoryName.equalsIgnoreCase(String.valueOf(categoryLabel29.getText()))) {
                    // Cell 29 is the last label checked.
                    statusIcon29.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                }

                // Each entry adds a new CategoryItem with no duplicate check. If a name appears
                // twice, the list holds it twice. Tapping that cell then removes only one copy and
                // sets ic_select, while isCategorySelected still finds the other copy on the next
                // tap.
                CategoryItem categoryObj = new CategoryItem();
                // CAT_NAME is read again, so a mobile entry is stored as "Mobile Prepaid" or
                // "Mobile Postpaid", not as "Mobile".
                categoryObj.setValue(block.get("CAT_NAME").toString());
                selectedCategories.add(categoryObj);
            }
        }
    }

    /**
     * Shows one cell and sets its label and icon from the category name. Any exception is caught
     * and dropped, for example getContext() returning null once the fragment is detached. The cell
     * then stays partly bound, and the loop in populateCategories moves on to the next entry.
     */
    public void bindCategoryView(RelativeLayout containerView, String categoryName, ImageView icon, TextView labelText) {
        try {
            // The row is made visible first, so it shows even if the lookups below fail.
            containerView.setVisibility(View.VISIBLE);
            // Both mobile variants show the single R.string.mobile text. onClick later passes that
            // text as the key, and the add, remove and check methods turn "Mobile" into "Mobile
            // Prepaid".
            if(categoryName.equalsIgnoreCase("Mobile Prepaid") || categoryName.equalsIgnoreCase("Mobile Postpaid")) {
                labelText.setText(getResources().getString(R.string.mobile));
            } else {
                // The string resource name is the category lowercased with every space removed.
                // Example: "Broadband Postpaid" looks up "broadbandpostpaid".
                int labelID = getResources().getIdentifier(categoryName.toLowerCase().replace(" ", ""), "string",
                        getContext().getPackageName());
                // getIdentifier returns 0 when no such resource exists, so any positive id means a
                // match.
                if (labelID > 0) {
                    // Line breaks in the resource text become spaces, so the label reads on one
                    // line.
                    labelText.setText(getResources().getString(labelID).replace("\n", " "));
                } else {
                    // With no matching resource, the raw server name becomes both the label and
                    // the key used on taps.
                    labelText.setText(categoryName);
                }
            }

            // The icon name is the lowercased category with spaces turned into underscores.
            // Example: "Broadband Postpaid" becomes "broadband_postpaid", and the lookup is for
            // "ic_broadband_postpaid". Mobile Prepaid uses "ic_mobile_prepaid" even though its
            // label is the shared mobile text.
            String categoryIconUrl = categoryName.toLowerCase().replace(" ", "_");
            // getIdentifier accepts a "type/name" string, and the separate "drawable" type
            // argument covers the same resource type.
            int imageId = getContext().getResources().getIdentifier("drawable/" + "ic_" + categoryIconUrl, "drawable",
                    getContext().getPackageName());
            if (imageId > 0) {
                icon.setImageDrawable(getContext().getResources().getDrawable(imageId));
            } else {
                // Categories without their own drawable show ic_subscription.
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_subscription));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes at most one entry whose value equals the name ignoring case; a name that is not in
     * the list leaves it unchanged. "Mobile" is turned into "Mobile Prepaid" first, so a stored
     * "Mobile Postpaid" entry never matches here.
     */
    public final void removeCategory(String categoryName) {
        if(categoryName.equalsIgnoreCase("Mobile")) {
            categoryName = "Mobile Prepaid";
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the loop,
        // and the break stops after the first match.
        for (Iterator iter = selectedCategories.iterator(); iter.hasNext(); ) {
            CategoryItem category = (CategoryItem) iter.next();
            if (category.getValue().equalsIgnoreCase(categoryName)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Appends the name, with "Mobile" turned into "Mobile Prepaid", and returns true, unless 7
     * entries already exist. In that case it returns false and the list is unchanged. It does not
     * check for duplicates; onClick calls it only after isCategorySelected has returned false.
     */
    public final boolean addCategory(String categoryName) {
        if(categoryName.equalsIgnoreCase("Mobile")) {
            categoryName = "Mobile Prepaid";
        }
        // Example: with 6 entries the 7th is added and true is returned; with 7 or more, including
        // a larger list from the preload, nothing is added.
        if (selectedCategories.size() < 7) {
            CategoryItem category = new CategoryItem();
            category.setValue(categoryName);
            selectedCategories.add(category);
            return true;
        }
        return false;
    }

    /**
     * Scans the list in order and returns true on the first case-insensitive match, after the same
     * "Mobile" to "Mobile Prepaid" mapping as addCategory and removeCategory. An empty list gives
     * false.
     */
    public final boolean isCategorySelected(String categoryName) {
        if(categoryName.equalsIgnoreCase("Mobile")) {
            categoryName = "Mobile Prepaid";
        }
        for (int i = 0; i < selectedCategories.size(); i++) {
            CategoryItem item = selectedCategories.get(i);
            if (item.getValue().equalsIgnoreCase(categoryName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * This screen has no content that depends on the account, so the callback does nothing.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {

    }


    /**
     * Each case reads the cell's label text, checks it against selectedCategories and then either
     * removes it or tries to add it. The status icon is updated only when the list actually
     * changed.
     */
    @Override
    public void onClick(View v) {
        // The row, its icon and its image cell all toggle the same category
        switch (v.getId()) {

            case R.id.optionLayout1:
            case R.id.option1:
            case R.id.imgLayout1:
                // Trace for cell 1 labeled "Gas": if "Gas" is in the list, it is removed and the
                // icon becomes ic_select. If it is not, and fewer than 7 entries exist, it is
                // added and the icon becomes ic_unselect. With 7 entries already present,
                // addCategory returns false and the icon stays as it was, with no message shown.
                if (isCategorySelected(String.valueOf(categoryLabel1.getText()))) {
                    removeCategory(String.valueOf(categoryLabel1.getText()));
                    // The icon changes after the remove call, which always leaves the list without
                    // at least this one copy.
                    statusIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    // The icon is tied to addCategory's result, so a refused add at 7 entries
                    // leaves the icon and the list unchanged.
                    if (addCategory(String.valueOf(categoryLabel1.getText()))) {
                        statusIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            // Cell 2 uses the same toggle with its own label and status icon; cases 3 to 28 follow
            // the same pattern with matching numbers.
            case R.id.optionLayout2:
            case R.id.option2:
            case R.id.imgLayout2:
                if (isCategorySelected(String.valueOf(categoryLabel2.getText()))) {
                    removeCategory(String.valueOf(categoryLabel2.getText()));
                    statusIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel2.getText()))) {
                        statusIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout3:
            case R.id.option3:
            case R.id.imgLayout3:
                if (isCategorySelected(String.valueOf(categoryLabel3.getText()))) {
                    removeCategory(String.valueOf(categoryLabel3.getText()));
                    statusIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel3.getText()))) {
                        statusIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout4:
            case R.id.option4:
            case R.id.imgLayout4:
                if (isCategorySelected(String.valueOf(categoryLabel4.getText()))) {
                    removeCategory(String.valueOf(categoryLabel4.getText()));
                    statusIcon4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel4.getText()))) {
                        statusIcon4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout5:
            case R.id.option5:
            case R.id.imgLayout5:
                if (isCategorySelected(String.valueOf(categoryLabel5.getText()))) {
                    removeCategory(String.valueOf(categoryLabel5.getText()));
                    statusIcon5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel5.getText()))) {
                        statusIcon5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout6:
            case R.id.option6:
            case R.id.imgLayout6:
                if (isCategorySelected(String.valueOf(categoryLabel6.getText()))) {
                    removeCategory(String.valueOf(categoryLabel6.getText()));
                    statusIcon6.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel6.getText()))) {
                        statusIcon6.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout7:
            case R.id.option7:
            case R.id.imgLayout7:
                if (isCategorySelected(String.valueOf(categoryLabel7.getText()))) {
                    removeCategory(String.valueOf(categoryLabel7.getText()));
                    statusIcon7.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel7.getText()))) {
                        statusIcon7.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout8:
            case R.id.option8:
            case R.id.imgLayout8:
                if (isCategorySelected(String.valueOf(categoryLabel8.getText()))) {
                    removeCategory(String.valueOf(categoryLabel8.getText()));
                    statusIcon8.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel8.getText()))) {
                        statusIcon8.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout9:
            case R.id.option9:
            case R.id.imgLayout9:
                if (isCategorySelected(String.valueOf(categoryLabel9.getText()))) {
                    removeCategory(String.valueOf(categoryLabel9.getText()));
                    statusIcon9.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel9.getText()))) {
                        statusIcon9.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout10:
            case R.id.option10:
            case R.id.imgLayout10:
                if (isCategorySelected(String.valueOf(categoryLabel10.getText()))) {
                    removeCategory(String.valueOf(categoryLabel10.getText()));
                    statusIcon10.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel10.getText()))) {
                        statusIcon10.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout11:
            case R.id.option11:
            case R.id.imgLayout11:
                if (isCategorySelected(String.valueOf(categoryLabel11.getText()))) {
                    removeCategory(String.valueOf(categoryLabel11.getText()));
                    statusIcon11.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel11.getText()))) {
                        statusIcon11.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout12:
            case R.id.option12:
            case R.id.imgLayout12:
                if (isCategorySelected(String.valueOf(categoryLabel12.getText()))) {
                    removeCategory(String.valueOf(categoryLabel12.getText()));
                    statusIcon12.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel12.getText()))) {
                        statusIcon12.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout13:
            case R.id.option13:
            case R.id.imgLayout13:
                if (isCategorySelected(String.valueOf(categoryLabel13.getText()))) {
                    removeCategory(String.valueOf(categoryLabel13.getText()));
                    statusIcon13.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel13.getText()))) {
                        statusIcon13.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout14:
            case R.id.option14:
            case R.id.imgLayout14:
                if (isCategorySelected(String.valueOf(categoryLabel14.getText()))) {
                    removeCategory(String.valueOf(categoryLabel14.getText()));
                    statusIcon14.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel14.getText()))) {
                        statusIcon14.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout15:
            case R.id.option15:
            case R.id.imgLayout15:
                if (isCategorySelected(String.valueOf(categoryLabel15.getText()))) {
                    removeCategory(String.valueOf(categoryLabel15.getText()));
                    statusIcon15.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel15.getText()))) {
                        statusIcon15.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout16:
            case R.id.option16:
            case R.id.imgLayout16:
                if (isCategorySelected(String.valueOf(categoryLabel16.getText()))) {
                    removeCategory(String.valueOf(categoryLabel16.getText()));
                    statusIcon16.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel16.getText()))) {
                        statusIcon16.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout17:
            case R.id.option17:
            case R.id.imgLayout17:
                if (isCategorySelected(String.valueOf(categoryLabel17.getText()))) {
                    removeCategory(String.valueOf(categoryLabel17.getText()));
                    statusIcon17.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel17.getText()))) {
                        statusIcon17.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout18:
            case R.id.option18:
            case R.id.imgLayout18:
                if (isCategorySelected(String.valueOf(categoryLabel18.getText()))) {
                    removeCategory(String.valueOf(categoryLabel18.getText()));
                    statusIcon18.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel18.getText()))) {
                        statusIcon18.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout19:
            case R.id.option19:
            case R.id.imgLayout19:
                if (isCategorySelected(String.valueOf(categoryLabel19.getText()))) {
                    removeCategory(String.valueOf(categoryLabel19.getText()));
                    statusIcon19.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel19.getText()))) {
                        statusIcon19.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout20:
            case R.id.option20:
            case R.id.imgLayout20:
                if (isCategorySelected(String.valueOf(categoryLabel20.getText()))) {
                    removeCategory(String.valueOf(categoryLabel20.getText()));
                    statusIcon20.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel20.getText()))) {
                        statusIcon20.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout21:
            case R.id.option21:
            case R.id.imgLayout21:
                if (isCategorySelected(String.valueOf(categoryLabel21.getText()))) {
                    removeCategory(String.valueOf(categoryLabel21.getText()));
                    statusIcon21.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel21.getText()))) {
                        statusIcon21.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout22:
            case R.id.option22:
            case R.id.imgLayout22:
                if (isCategorySelected(String.valueOf(categoryLabel22.getText()))) {
                    removeCategory(String.valueOf(categoryLabel22.getText()));
                    statusIcon22.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel22.getText()))) {
                        statusIcon22.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout23:
            case R.id.option23:
            case R.id.imgLayout23:
                if (isCategorySelected(String.valueOf(categoryLabel23.getText()))) {
                    removeCategory(String.valueOf(categoryLabel23.getText()));
                    statusIcon23.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel23.getText()))) {
                        statusIcon23.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout24:
            case R.id.option24:
            case R.id.imgLayout24:
                if (isCategorySelected(String.valueOf(categoryLabel24.getText()))) {
                    removeCategory(String.valueOf(categoryLabel24.getText()));
                    statusIcon24.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel24.getText()))) {
                        statusIcon24.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout25:
            case R.id.option25:
            case R.id.imgLayout25:
                if (isCategorySelected(String.valueOf(categoryLabel25.getText()))) {
                    removeCategory(String.valueOf(categoryLabel25.getText()));
                    statusIcon25.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel25.getText()))) {
                        statusIcon25.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout26:
            case R.id.option26:
            case R.id.imgLayout26:
                if (isCategorySelected(String.valueOf(categoryLabel26.getText()))) {
                    removeCategory(String.valueOf(categoryLabel26.getText()));
                    statusIcon26.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel26.getText()))) {
                        statusIcon26.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout27:
            case R.id.option27:
            case R.id.imgLayout27:
                if (isCategorySelected(String.valueOf(categoryLabel27.getText()))) {
                    removeCategory(String.valueOf(categoryLabel27.getText()));
                    statusIcon27.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel27.getText()))) {
                        statusIcon27.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            case R.id.optionLayout28:
            case R.id.option28:
            case R.id.imgLayout28:
                if (isCategorySelected(String.valueOf(categoryLabel28.getText()))) {
                    removeCategory(String.valueOf(categoryLabel28.getText()));
                    statusIcon28.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel28.getText()))) {
                        statusIcon28.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            // Cell 29 is the last handled cell; it matches the last branch of populateCategories
            // and populateCustomCategories.
            case R.id.optionLayout29:
            case R.id.option29:
            case R.id.imgLayout29:
                if (isCategorySelected(String.valueOf(categoryLabel29.getText()))) {
                    removeCategory(String.valueOf(categoryLabel29.getText()));
                    statusIcon29.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_select));
                } else {
                    if (addCategory(String.valueOf(categoryLabel29.getText()))) {
                        statusIcon29.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unselect));
                    }
                }
                break;
            // Any other id, including views whose listener is a lambda such as cancel and proceed,
            // falls here and does nothing.
            default:
                break;
        }
    }
}
