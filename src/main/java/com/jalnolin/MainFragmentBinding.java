/*
 * Data binding for a dashboard layout: the views are collected into a 38-slot array, cast and
 * passed to DashboardBinding, and nine IndexedClickListener instances, indexed 1 to 9, are
 * created. A full invalidation makes executeBindings attach those listeners to nine views. A click
 * reaches onItemClick with the listener's index, which selects a PreLoginFragment method.
 * dirtyFlags is read and written only inside synchronized(this).
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class MainFragmentBinding extends DashboardBinding implements IndexedClickListener.Callback{

    @Nullable
    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.logo, 12);
        idToViewMap.put(R.id.contact, 13);
        idToViewMap.put(R.id.findUs, 14);
        idToViewMap.put(R.id.actionBarLayout, 11);
        idToViewMap.put(R.id.imageView, 10);
        idToViewMap.put(R.id.welcomeMsg, 17);
        idToViewMap.put(R.id.userName, 18);
        idToViewMap.put(R.id.txtOnlineAccount, 19);
        idToViewMap.put(R.id.layout, 16);
        idToViewMap.put(R.id.layout1, 20);
        idToViewMap.put(R.id.layout2, 23);
        idToViewMap.put(R.id.centerLayout, 22);
        idToViewMap.put(R.id.lableScan1, 21);
        idToViewMap.put(R.id.lableScan2, 24);
        idToViewMap.put(R.id.scanQr, 25);
        idToViewMap.put(R.id.themeLay, 26);
        idToViewMap.put(R.id.materialCardViewAppTheme, 27);
        idToViewMap.put(R.id.tabLayout, 28);
        idToViewMap.put(R.id.tab1, 29);
        idToViewMap.put(R.id.tab2, 30);
        idToViewMap.put(R.id.medialayout, 15);
        idToViewMap.put(R.id.menuOptions, 31);
        idToViewMap.put(R.id.moreOptions, 32);
        idToViewMap.put(R.id.offer, 33);
        idToViewMap.put(R.id.offerLayout, 34);
        idToViewMap.put(R.id.offerViewPager, 35);
        idToViewMap.put(R.id.offerindicator, 36);
        idToViewMap.put(R.id.layoutDots, 37);
    }

    @NonNull
    public final ConstraintLayout rootLayout;
    @Nullable
    public final android.view.View.OnClickListener clickListener9;
    @Nullable
    public final android.view.View.OnClickListener clickListener7;
    @Nullable
    public final android.view.View.OnClickListener clickListener4;
    @Nullable
    public final android.view.View.OnClickListener clickListener2;
    @Nullable
    public final android.view.View.OnClickListener clickListener8;
    @Nullable
    public final android.view.View.OnClickListener clickListener6;
    @Nullable
    public final android.view.View.OnClickListener clickListener5;
    @Nullable
    public final android.view.View.OnClickListener clickListener3;
    @Nullable
    public final android.view.View.OnClickListener clickListener1;
    /**
     * Bit 1 marks a view-model change and bit 2 a full invalidation; -1 marks everything dirty.
     */
    public long dirtyFlags;

    public MainFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 38 is the array size, covering slot 37, the highest index in idToViewMap.
        this( bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, null, idToViewMap) );
    }

    public MainFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // The cast order must match the parameter order of the DashboardBinding constructor; each
        // index selects the view stored in that slot.
        super( bindingComponent, root, 0, ( (RelativeLayout) bindings[11] ), ( (AppCompatButton) bindings[6] ), ( (View) bindings[22] ), ( (ImageView) bindings[13] ), ( (ImageView) bindings[1] ), ( (TextView) bindings[14] ), ( (TextView) bindings[8] ), ( (ImageView) bindings[10] ), ( (ImageView) bindings[5] ), ( (TextView) bindings[21] ), ( (TextView) bindings[24] ), ( (ConstraintLayout) bindings[16] ), ( (LinearLayout) bindings[20] ), ( (LinearLayout) bindings[23] ), ( (LinearLayout) bindings[37] ), ( (ImageView) bindings[3] ), ( (ImageView) bindings[12] ), ( (MaterialCardView) bindings[27] ), ( (LinearLayout) bindings[15] ), ( (RecyclerView) bindings[31] ), ( (TextView) bindings[32] ), ( (RelativeLayout) bindings[33] ), ( (RecyclerView) bindings[34] ), ( (ViewPager) bindings[35] ), ( (SpringDotsIndicator) bindings[36] ), ( (TextView) bindings[7] ), ( (ConstraintLayout) bindings[9] ), ( (LottieAnimationView) bindings[25] ), ( (TabItem) bindings[29] ), ( (TabItem) bindings[30] ), ( (TabLayout) bindings[28] ), ( (RelativeLayout) bindings[26] ), ( (ImageView) bindings[2] ), ( (TextView) bindings[19] ), ( (TextView) bindings[18] ), ( (TextView) bindings[17] ), ( (ImageView) bindings[4] ) );
        this.dirtyFlags = -1L;
        // Clears the binding tags left on these views after mapping.
        this.actionButton.setTag( null );
        this.iconImage.setTag( null );
        this.subtitleText.setTag( null );
        this.menuImage.setTag( null );
        this.badgeImage.setTag( null );
        this.rootLayout = ( (ConstraintLayout) bindings[0] );
        this.rootLayout.setTag( null );
        this.bannerTitleText.setTag( null );
        this.bannerLayout.setTag( null );
        this.statusImage.setTag( null );
        this.footerImage.setTag( null );
        setRootTag( root );
        // Each listener passes its index to onItemClick. For example, a tap on bannerLayout goes
        // through clickListener9 to position 9 and onPrimaryLoginClick.
        this.clickListener9 = new IndexedClickListener( this, 9 );
        this.clickListener7 = new IndexedClickListener( this, 7 );
        this.clickListener4 = new IndexedClickListener( this, 4 );
        this.clickListener2 = new IndexedClickListener( this, 2 );
        this.clickListener8 = new IndexedClickListener( this, 8 );
        this.clickListener6 = new IndexedClickListener( this, 6 );
        this.clickListener5 = new IndexedClickListener( this, 5 );
        this.clickListener3 = new IndexedClickListener( this, 3 );
        this.clickListener1 = new IndexedClickListener( this, 1 );
        invalidateAll();
    }

    @Override
    public final void onItemClick(int position, View view) {
        // viewModel is read once into a local, so one dispatch uses a single reference. With no
        // view model every click is ignored, as are position 0 and unknown positions.
        PreLoginFragment viewModelV = viewModel;
        boolean viewModelVBoolean = ( viewModelV == null ? 0 : 1 ) != 0;
        switch (position) {
            case 1:
                if (viewModelVBoolean) {
                    viewModelV.openFacebook( view );
                }
                break;
            case 2:
                if (viewModelVBoolean) {
                    viewModelV.openTwitter( view );
                }
                break;
            case 3:
                if (viewModelVBoolean) {
                    viewModelV.openLinkedIn( view );
                }
                break;
            case 4:
                if (viewModelVBoolean) {
                    viewModelV.openYoutube( view );
                }
                break;
            case 5:
                if (viewModelVBoolean) {
                    viewModelV.openInstagram( view );
                }
                break;
            case 6:
                if (viewModelVBoolean) {
                    viewModelV.onLoginButtonClick( view );
                }
                break;
            case 7:
                if (viewModelVBoolean) {
                    viewModelV.openWebsite( view );
                }
                break;
            case 8:
                if (viewModelVBoolean) {
                    viewModelV.onForgotPinButtonClick( view );
                }
                break;
            case 9:
                if (viewModelVBoolean) {
                    viewModelV.onPrimaryLoginClick( view );
                }
                break;
            case 0:
            default:
                break;
        }
    }

    @Override
    public void executeBindings() {
        // Flags are copied and reset under the lock, and the views are updated outside it. Bit 1
        // alone rebinds nothing, because the listeners read viewModel at click time.
        long dirtyFlagsV;
        synchronized (this) {
            dirtyFlagsV = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 2 is only set by invalidateAll, so the listeners are attached on a full rebind
        if (( dirtyFlagsV & 2L ) != 0) {
            this.actionButton.setOnClickListener( this.clickListener6 );
            this.iconImage.setOnClickListener( this.clickListener1 );
            this.subtitleText.setOnClickListener( this.clickListener8 );
            this.menuImage.setOnClickListener( this.clickListener5 );
            this.badgeImage.setOnClickListener( this.clickListener3 );
            this.bannerTitleText.setOnClickListener( this.clickListener7 );
            this.bannerLayout.setOnClickListener( this.clickListener9 );
            this.statusImage.setOnClickListener( this.clickListener2 );
            this.footerImage.setOnClickListener( this.clickListener4 );
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PreLoginFragment viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged( 13 );
        super.requestRebind();
    }

    /**
     * Assigns rather than ORs, which drops bit 1; nothing is lost, because a full rebind covers
     * it.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No BR ids are generated for this layout, so no variable is set by id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
