/*
 * Shows a bottom sheet of up to 24 bill category rows, each filled from one JSON object's CAT_NAME
 * in the order of the categories array. onCreateView finds and styles every row, label, icon and
 * section, hides sections 2 to 6, then calls bindCategories, which fills rows in array order and
 * reveals a further section at categories 5, 9, 13, 17 and 21. A tap on row n passes a debounce
 * check that uses a static timestamp shared by every instance. It is then reported to the listener
 * as "SUBMIT" with the n-th CAT_NAME, read again from the same array. setListener must be called
 * before onCreate runs, or the sheet dismisses itself there.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Bottom sheet listing up to 24 bill categories.
 */
public class BillDeskCategoryFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Row n holds the n-th category of the array and is also its click target; onClick maps its
     * view id optionLayoutN back to the index n.
     */
    public RelativeLayout optionRow1;
    public RelativeLayout optionRow2;
    public RelativeLayout optionRow3;
    public RelativeLayout optionRow4;
    public RelativeLayout optionRow5;
    public RelativeLayout optionRow6;
    public RelativeLayout optionRow7;
    public RelativeLayout optionRow8;
    public RelativeLayout optionRow9;
    public RelativeLayout optionRow10;
    public RelativeLayout optionRow11;
    public RelativeLayout optionRow12;
    public RelativeLayout optionRow13;
    public RelativeLayout optionRow14;
    public RelativeLayout optionRow15;
    public RelativeLayout optionRow16;
    public RelativeLayout optionRow17;
    public RelativeLayout optionRow18;
    public RelativeLayout optionRow19;
    public RelativeLayout optionRow20;
    public RelativeLayout optionRow21;
    public RelativeLayout optionRow22;
    public RelativeLayout optionRow23;
    public RelativeLayout optionRow24;
    /**
     * Section 1 is set visible in onCreateView; sections 2 to 6 start hidden and only
     * bindCategories makes them visible, when it reaches the first category that belongs to each
     * one.
     */
    public LinearLayout sectionLayout1;
    public LinearLayout sectionLayout2;
    public LinearLayout sectionLayout3;
    public LinearLayout sectionLayout4;
    public LinearLayout sectionLayout5;
    public LinearLayout sectionLayout6;
    /**
     * Label text is set in bindOption, either from a string resource derived from the category
     * name or from the raw name itself.
     */
    public TextView optionLabel1;
    public TextView optionLabel2;
    public TextView optionLabel3;
    public TextView optionLabel4;
    public TextView optionLabel5;
    public TextView optionLabel6;
    public TextView optionLabel7;
    public TextView optionLabel8;
    public TextView optionLabel9;
    public TextView optionLabel10;
    public TextView optionLabel11;
    public TextView optionLabel12;
    public TextView optionLabel13;
    public TextView optionLabel14;
    public TextView optionLabel15;
    public TextView optionLabel16;
    public TextView optionLabel17;
    public TextView optionLabel18;
    public TextView optionLabel19;
    public TextView optionLabel20;
    public TextView optionLabel21;
    public TextView optionLabel22;
    public TextView optionLabel23;
    public TextView optionLabel24;
    /**
     * Only its typeface is set here; its text comes from the inflated layout.
     */
    public TextView categoryTitle;
    /**
     * These icons get no click listener; taps are caught by the enclosing optionRow views.
     */
    public ImageView optionIcon1;
    public ImageView optionIcon2;
    public ImageView optionIcon3;
    public ImageView optionIcon4;
    public ImageView optionIcon5;
    public ImageView optionIcon6;
    public ImageView optionIcon7;
    public ImageView optionIcon8;
    public ImageView optionIcon9;
    public ImageView optionIcon10;
    public ImageView optionIcon11;
    public ImageView optionIcon12;
    public ImageView optionIcon13;
    public ImageView optionIcon14;
    public ImageView optionIcon15;
    public ImageView optionIcon16;
    public ImageView optionIcon17;
    public ImageView optionIcon18;
    public ImageView optionIcon19;
    public ImageView optionIcon20;
    public ImageView optionIcon21;
    public ImageView optionIcon22;
    public ImageView optionIcon23;
    public ImageView optionIcon24;
    /**
     * Receives every accepted tap; it stays null until setListener is called, and onCreate
     * dismisses the sheet when it is still null.
     */
    public OptionSelectListener listener;
    /**
     * Entries are read as JSONObjects with a CAT_NAME entry; their order decides which row each
     * fills, and onClick reads the same array again, so a row's name comes from the array's state
     * at tap time.
     */
    public JSONArray categories;

    /**
     * Static, so one 500 ms window is shared by every instance: a tap accepted in one sheet also
     * blocks a tap in another. It starts at 0, so the first tap after boot passes.
     */
    public static long lastClickTime;

    /**
     * Instantiates a new Bill desk category fragment.
     *
     * @param categories the categories
     */
    public BillDeskCategoryFragment() {
        // The no-argument form leaves categories null, so bindCategories fills no row; this is the
        // form Android uses when it recreates a fragment.
        this(null);
    }

    /**
     * Keeps a reference to the caller's array, so later changes to that array change what
     * getCategoryName returns.
     */
    public BillDeskCategoryFragment(JSONArray categories) {
        this.categories = categories;
    }

    /**
     * Whether a click should be handled.
     *
     * @return false if the previous accepted click was less than 500 ms ago
     */
    public static boolean isClickAllowed() {
        // Mis-clicking prevention, using threshold of 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            // A rejected tap does not move the timestamp, so the window runs from the last
            // accepted tap: taps at 1000, 1300 and 1600 ms are accepted, rejected, accepted.
            return false;
        }
        // The clock is read again instead of reusing the value from the check, so the stored time
        // can be slightly later than the one tested.
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Counts entries from 1 and returns the CAT_NAME at position index; a null or empty array, an
     * index below 1 or an index past the end all give "", e.g. index 3 on a 2-entry array.
     */
    public final String getCategoryName(int index) {
        if (categories != null && categories.size() > 0) {
            int i = 1;
            for (Object categoryObj : categories) {
                JSONObject category = (JSONObject) categoryObj;
                if (index == i) {
                    return category.get("CAT_NAME").toString();
                }
                i++;
            }
        }
        return "";
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Bind categories.
     *
     * @param categories the categories
     */
    public void bindCategories(JSONArray categories) {
        // Numbering starts at 1 in array order; entries after the 24th are still read but match no
        // branch. With null or empty input no row is bound and only section 1 stays visible.
        if (categories != null && categories.size() > 0) {
            int i = 1;
            for (Object categoryObj : categories) {
                JSONObject category = (JSONObject) categoryObj;
                // Read before the branch, so every entry, including those past the 24th, needs a
                // CAT_NAME entry.
                String catName = category.get("CAT_NAME").toString();
                if (i == 1) {
                    bindOption(optionRow1,catName, optionIcon1, optionLabel1);
                } else if (i == 2) {
                    bindOption(optionRow2,catName, optionIcon2, optionLabel2);
                } else if (i == 3) {
                    bindOption(optionRow3,catName, optionIcon3, optionLabel3);
                } else if (i == 4) {
                    bindOption(optionRow4,catName, optionIcon4, optionLabel4);
                } else if (i == 5) {
                    // Section 2 becomes visible only when a fifth category exists: 6 categories
                    // reveal sections 1 and 2, and sections 3 to 6 stay gone.
                    sectionLayout2.setVisibility(View.VISIBLE);
                    bindOption(optionRow5,catName, optionIcon5, optionLabel5);
                } else if (i == 6) {
                    bindOption(optionRow6,catName, optionIcon6, optionLabel6);
                } else if (i == 7) {
                    bindOption(optionRow7,catName, optionIcon7, optionLabel7);
                } else if (i == 8) {
                    bindOption(optionRow8,catName, optionIcon8, optionLabel8);
                } else if (i == 9) {
                    // Sections 3 to 6 follow the same pattern at categories 9, 13, 17 and 21, so
                    // 24 categories reveal all six.
                    sectionLayout3.setVisibility(View.VISIBLE);
                    bindOption(optionRow9,catName, optionIcon9, optionLabel9);
                } else if (i == 10) {
                    bindOption(optionRow10,catName, optionIcon10, optionLabel10);
                } else if (i == 11) {
                    bindOption(optionRow11,catName, optionIcon11, optionLabel11);
                } else if (i == 12) {
                    bindOption(optionRow12,catName, optionIcon12, optionLabel12);
                } else if (i == 13) {
                    sectionLayout4.setVisibility(View.VISIBLE);
                    bindOption(optionRow13,catName, optionIcon13, optionLabel13);
                } else if (i == 14) {
                    bindOption(optionRow14,catName, optionIcon14, optionLabel14);
                } else if (i == 15) {
                    bindOption(optionRow15,catName, optionIcon15, optionLabel15);
                } else if (i == 16) {
                    bindOption(optionRow16,catName, optionIcon16, optionLabel16);
                } else if (i == 17) {
                    sectionLayout5.setVisibility(View.VISIBLE);
                    bindOption(optionRow17,catName, optionIcon17, optionLabel17);
                } else if (i == 18) {
                    bindOption(optionRow18,catName, optionIcon18, optionLabel18);
                } else if (i == 19) {
                    bindOption(optionRow19,catName, optionIcon19, optionLabel19);
                } else if (i == 20) {
                    bindOption(optionRow20,catName, optionIcon20, optionLabel20);
                } else if (i == 21) {
                    sectionLayout6.setVisibility(View.VISIBLE);
                    bindOption(optionRow21,catName, optionIcon21, optionLabel21);
                } else if (i == 22) {
                    bindOption(optionRow22,catName, optionIcon22, optionLabel22);
                } else if (i == 23) {
                    bindOption(optionRow23,catName, optionIcon23, optionLabel23);
                } else if (i == 24) {
                    bindOption(optionRow24,catName, optionIcon24, optionLabel24);
                }
                // Advances for every entry, so the count stays in line with the row numbers that
                // onClick passes to getCategoryName.
                i++;
            }
        }
    }

    /**
     * Bind option.
     *
     * @param optionLayout    the option layout
     * @param category        the category
     * @param optionIconView  the option icon view
     * @param optionLabelView the option label view
     */
    public void bindOption(RelativeLayout optionLayout, String category, ImageView optionIconView, TextView optionLabelView) {
        // Any exception thrown while binding, e.g. from getActivity() or getContext() returning
        // null while detached, is recorded to Crashlytics instead of crashing. Steps done before
        // the failure stay applied.
        try {
            // The row is shown before its label and icon are looked up, so a later failure can
            // leave a visible row with stale text or icon.
            optionLayout.setVisibility(View.VISIBLE);
            // Set label text view text
            int rid = 0;
            // "Mobile Prepaid", in any letter case, uses the fixed mobile string rather than a
            // derived resource name.
            if(category.equalsIgnoreCase("Mobile Prepaid")){
                optionLabelView.setText(getResources().getString(R.string.mobile));
            }else{
                // The string resource name is the lowercased category with all spaces removed,
                // e.g. "Water Bill" becomes "waterbill"; getIdentifier gives 0 when no such string
                // exists.
                rid = getResources().getIdentifier(category.toLowerCase().replace(" ", ""), "string", getActivity().getPackageName());
                if(rid > 0) {
                    // Line breaks in the resource text become spaces so the label shows on one
                    // line of words.
                    optionLabelView.setText(getResources().getString(rid).replace("\n", " "));
                }else{
                    // With no matching resource, the raw CAT_NAME is shown as given.
                    optionLabelView.setText(category);
                }
            }

            // Unlike the label lookup, spaces become underscores here, so "Water Bill" looks for
            // the drawable "ic_water_bill".
            String iconName = category.toLowerCase().replace(" ", "_");

            // The name includes a "drawable/" type prefix in getIdentifier's "type/name" form,
            // alongside the separate type argument.
            int resourceId = getContext().getResources().getIdentifier("drawable/ic_" + iconName, "drawable", getContext().getPackageName());
            if (resourceId>0) {

                optionIconView.setImageDrawable(getContext().getResources().getDrawable(resourceId));
            }else {

                // Any category without its own ic_ drawable falls back to the same ic_subscription
                // icon.
                optionIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_subscription));
            }
        }catch(Exception e){
            // After recording, the method just returns; the sheet stays open with this row partly
            // bound.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onClick(View view) {
        // Taps within 500 ms of the last accepted one are dropped silently and never reach the
        // listener.
        if (isClickAllowed()) {
            // Each row id maps to its 1-based index. The listener receives the raw CAT_NAME, not
            // the possibly translated label text the row shows.
            switch (view.getId()) {
                case R.id.optionLayout1:
                    listener.onOptionSelected("SUBMIT", getCategoryName(1));
                    break;
                case R.id.optionLayout2:
                    listener.onOptionSelected("SUBMIT", getCategoryName(2));
                    break;
                case R.id.optionLayout3:
                    listener.onOptionSelected("SUBMIT", getCategoryName(3));
                    break;
                case R.id.optionLayout4:
                    listener.onOptionSelected("SUBMIT", getCategoryName(4));
                    break;
                case R.id.optionLayout5:
                    listener.onOptionSelected("SUBMIT", getCategoryName(5));
                    break;
                case R.id.optionLayout6:
                    listener.onOptionSelected("SUBMIT", getCategoryName(6));
                    break;
                case R.id.optionLayout7:
                    listener.onOptionSelected("SUBMIT", getCategoryName(7));
                    break;
                case R.id.optionLayout8:
                    listener.onOptionSelected("SUBMIT", getCategoryName(8));
                    break;
                case R.id.optionLayout9:
                    listener.onOptionSelected("SUBMIT", getCategoryName(9));
                    break;
                case R.id.optionLayout10:
                    listener.onOptionSelected("SUBMIT", getCategoryName(10));
                    break;
                case R.id.optionLayout11:
                    listener.onOptionSelected("SUBMIT", getCategoryName(11));
                    break;
                case R.id.optionLayout12:
                    listener.onOptionSelected("SUBMIT", getCategoryName(12));
                    break;
                case R.id.optionLayout13:
                    listener.onOptionSelected("SUBMIT", getCategoryName(13));
                    break;
                case R.id.optionLayout14:
                    listener.onOptionSelected("SUBMIT", getCategoryName(14));
                    break;
                case R.id.optionLayout15:
                    listener.onOptionSelected("SUBMIT", getCategoryName(15));
                    break;
                case R.id.optionLayout16:
                    listener.onOptionSelected("SUBMIT", getCategoryName(16));
                    break;
                case R.id.optionLayout17:
                    listener.onOptionSelected("SUBMIT", getCategoryName(17));
                    break;
                case R.id.optionLayout18:
                    listener.onOptionSelected("SUBMIT", getCategoryName(18));
                    break;
                case R.id.optionLayout19:
                    listener.onOptionSelected("SUBMIT", getCategoryName(19));
                    break;
                case R.id.optionLayout20:
                    listener.onOptionSelected("SUBMIT", getCategoryName(20));
                    break;
                case R.id.optionLayout21:
                    listener.onOptionSelected("SUBMIT", getCategoryName(21));
                    break;
                case R.id.optionLayout22:
                    listener.onOptionSelected("SUBMIT", getCategoryName(22));
                    break;
                case R.id.optionLayout23:
                    listener.onOptionSelected("SUBMIT", getCategoryName(23));
                    break;
                case R.id.optionLayout24:
                    listener.onOptionSelected("SUBMIT", getCategoryName(24));
                    break;

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the dialog, and thus its theme, is created only after this
        // point.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Made anew by the system (rotation, restore), it has lost its categories and listener:
        // it closes rather than show its heading with no category under it.
        if (listener == null) {
            // Comes after setStyle, so the style is set even on the path where the sheet dismisses
            // itself.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned before bindCategories runs at the end, because bindOption
        // and the section reveals use these fields.
        View view = inflater.inflate(R.layout.lc_billdesk_category, container, false);
        categoryTitle = view.findViewById(R.id.category);
        // AppState.typefaceText and AppState.labelTypeface are static values read when the view is
        // created.
        categoryTitle.setTypeface(AppState.typefaceText);
        optionRow1 = view.findViewById(R.id.optionLayout1);
        // All 24 rows share this fragment as listener; onClick tells them apart by view id.
        optionRow1.setOnClickListener(this);
        optionRow2 = view.findViewById(R.id.optionLayout2);
        optionRow2.setOnClickListener(this);
        optionRow3 = view.findViewById(R.id.optionLayout3);
        optionRow3.setOnClickListener(this);
        optionRow4 = view.findViewById(R.id.optionLayout4);
        optionRow4.setOnClickListener(this);
        optionRow5 = view.findViewById(R.id.optionLayout5);
        optionRow5.setOnClickListener(this);
        optionRow6 = view.findViewById(R.id.optionLayout6);
        optionRow6.setOnClickListener(this);
        optionRow7 = view.findViewById(R.id.optionLayout7);
        optionRow7.setOnClickListener(this);
        optionRow8 = view.findViewById(R.id.optionLayout8);
        optionRow8.setOnClickListener(this);
        optionRow9 = view.findViewById(R.id.optionLayout9);
        optionRow9.setOnClickListener(this);
        optionRow10 = view.findViewById(R.id.optionLayout10);
        optionRow10.setOnClickListener(this);
        optionRow11 = view.findViewById(R.id.optionLayout11);
        optionRow11.setOnClickListener(this);
        optionRow12 = view.findViewById(R.id.optionLayout12);
        optionRow12.setOnClickListener(this);
        optionRow13 = view.findViewById(R.id.optionLayout13);
        optionRow13.setOnClickListener(this);
        optionRow14 = view.findViewById(R.id.optionLayout14);
        optionRow14.setOnClickListener(this);
        optionRow15 = view.findViewById(R.id.optionLayout15);
        optionRow15.setOnClickListener(this);
        optionRow16 = view.findViewById(R.id.optionLayout16);
        optionRow16.setOnClickListener(this);
        optionRow17 = view.findViewById(R.id.optionLayout17);
        optionRow17.setOnClickListener(this);
        optionRow18 = view.findViewById(R.id.optionLayout18);
        optionRow18.setOnClickListener(this);
        optionRow19 = view.findViewById(R.id.optionLayout19);
        optionRow19.setOnClickListener(this);
        optionRow20 = view.findViewById(R.id.optionLayout20);
        optionRow20.setOnClickListener(this);
        optionRow21 = view.findViewById(R.id.optionLayout21);
        optionRow21.setOnClickListener(this);
        optionRow22 = view.findViewById(R.id.optionLayout22);
        optionRow22.setOnClickListener(this);
        optionRow23 = view.findViewById(R.id.optionLayout23);
        optionRow23.setOnClickListener(this);
        optionRow24 = view.findViewById(R.id.optionLayout24);
        optionRow24.setOnClickListener(this);
        sectionLayout1 = view.findViewById(R.id.layout1);
        sectionLayout1.setVisibility(View.VISIBLE);
        sectionLayout2 = view.findViewById(R.id.layout2);
        // Sections 2 to 6 are hidden on each view creation, so a rebuilt view reveals only as many
        // sections as its categories need.
        sectionLayout2.setVisibility(View.GONE);
        sectionLayout3 = view.findViewById(R.id.layout3);
        sectionLayout3.setVisibility(View.GONE);
        sectionLayout4 = view.findViewById(R.id.layout4);
        sectionLayout4.setVisibility(View.GONE);
        sectionLayout5 = view.findViewById(R.id.layout5);
        sectionLayout5.setVisibility(View.GONE);
        sectionLayout6 = view.findViewById(R.id.layout6);
        sectionLayout6.setVisibility(View.GONE);
        optionLabel1 = view.findViewById(R.id.lbloption1);
        // Every one of the 24 labels gets the same typeface before any text is bound.
        optionLabel1.setTypeface(AppState.labelTypeface);
        optionLabel2 = view.findViewById(R.id.lbloption2);
        optionLabel2.setTypeface(AppState.labelTypeface);
        optionLabel3 = view.findViewById(R.id.lbloption3);
        optionLabel3.setTypeface(AppState.labelTypeface);
        optionLabel4 = view.findViewById(R.id.lbloption4);
        optionLabel4.setTypeface(AppState.labelTypeface);
        optionLabel5 = view.findViewById(R.id.lbloption5);
        optionLabel5.setTypeface(AppState.labelTypeface);
        optionLabel6 = view.findViewById(R.id.lbloption6);
        optionLabel6.setTypeface(AppState.labelTypeface);
        optionLabel7 = view.findViewById(R.id.lbloption7);
        optionLabel7.setTypeface(AppState.labelTypeface);
        optionLabel8 = view.findViewById(R.id.lbloption8);
        optionLabel8.setTypeface(AppState.labelTypeface);
        optionLabel9 = view.findViewById(R.id.lbloption9);
        optionLabel9.setTypeface(AppState.labelTypeface);
        optionLabel10 = view.findViewById(R.id.lbloption10);
        optionLabel10.setTypeface(AppState.labelTypeface);
        optionLabel11 = view.findViewById(R.id.lbloption11);
        optionLabel11.setTypeface(AppState.labelTypeface);
        optionLabel12 = view.findViewById(R.id.lbloption12);
        optionLabel12.setTypeface(AppState.labelTypeface);
        optionLabel13 = view.findViewById(R.id.lbloption13);
        optionLabel13.setTypeface(AppState.labelTypeface);
        optionLabel14 = view.findViewById(R.id.lbloption14);
        optionLabel14.setTypeface(AppState.labelTypeface);
        optionLabel15 = view.findViewById(R.id.lbloption15);
        optionLabel15.setTypeface(AppState.labelTypeface);
        optionLabel16 = view.findViewById(R.id.lbloption16);
        optionLabel16.setTypeface(AppState.labelTypeface);
        optionLabel17 = view.findViewById(R.id.lbloption17);
        optionLabel17.setTypeface(AppState.labelTypeface);
        optionLabel18 = view.findViewById(R.id.lbloption18);
        optionLabel18.setTypeface(AppState.labelTypeface);
        optionLabel19 = view.findViewById(R.id.lbloption19);
        optionLabel19.setTypeface(AppState.labelTypeface);
        optionLabel20 = view.findViewById(R.id.lbloption20);
        optionLabel20.setTypeface(AppState.labelTypeface);
        optionLabel21 = view.findViewById(R.id.lbloption21);
        optionLabel21.setTypeface(AppState.labelTypeface);
        optionLabel22 = view.findViewById(R.id.lbloption22);
        optionLabel22.setTypeface(AppState.labelTypeface);
        optionLabel23 = view.findViewById(R.id.lbloption23);
        optionLabel23.setTypeface(AppState.labelTypeface);
        optionLabel24 = view.findViewById(R.id.lbloption24);
        optionLabel24.setTypeface(AppState.labelTypeface);

        optionIcon1 = view.findViewById(R.id.option1);
        optionIcon2 = view.findViewById(R.id.option2);
        optionIcon3 = view.findViewById(R.id.option3);
        optionIcon4 = view.findViewById(R.id.option4);
        optionIcon5 = view.findViewById(R.id.option5);
        optionIcon6 = view.findViewById(R.id.option6);
        optionIcon7 = view.findViewById(R.id.option7);
        optionIcon8 = view.findViewById(R.id.option8);
        optionIcon9 = view.findViewById(R.id.option9);
        optionIcon10 = view.findViewById(R.id.option10);
        optionIcon11 = view.findViewById(R.id.option11);
        optionIcon12 = view.findViewById(R.id.option12);
        optionIcon13 = view.findViewById(R.id.option13);
        optionIcon14 = view.findViewById(R.id.option14);
        optionIcon15 = view.findViewById(R.id.option15);
        optionIcon16 = view.findViewById(R.id.option16);
        optionIcon17 = view.findViewById(R.id.option17);
        optionIcon18 = view.findViewById(R.id.option18);
        optionIcon19 = view.findViewById(R.id.option19);
        optionIcon20 = view.findViewById(R.id.option20);
        optionIcon21 = view.findViewById(R.id.option21);
        optionIcon22 = view.findViewById(R.id.option22);
        optionIcon23 = view.findViewById(R.id.option23);
        optionIcon24 = view.findViewById(R.id.option24);

        // Binding must come last: it needs every row, label, icon and section field set above.
        // Called before onCreateView, these fields would still be null.
        bindCategories(categories);
        return view;
    }

    /**
     * The interface Option select listener.
     */
    public interface OptionSelectListener {
        /**
         * On option selected.
         *
         * @param action       the action
         * @param categoryName the category name
         */
        void onOptionSelected(String action, String categoryName);
    }
}
