/*
 * Declares the data-binding class for a dashboard layout: it keeps a final reference to each view
 * it is given and a viewModel slot typed as PreLoginFragment. The constructor hands the binding
 * component, root view and local field count to ViewDataBinding and stores every other argument in
 * the field of the same name. setViewModel is left to a concrete subclass, which decides how the
 * value is stored and applied.
 */
package com.jalnolin;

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
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public abstract class DashboardBinding extends ViewDataBinding {

    /**
     * Every view field is final and marked NonNull, so each is assigned once in the constructor
     * and callers are told they may use it without a null check.
     */
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final AppCompatButton actionButton;
    @NonNull
    public final View dividerView;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final ImageView menuImage;
    @NonNull
    public final TextView amountText;
    @NonNull
    public final TextView balanceText;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final LinearLayout topRowLayout;
    @NonNull
    public final LinearLayout middleRowLayout;
    @NonNull
    public final LinearLayout bottomRowLayout;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final ImageView trailingImage;
    @NonNull
    public final MaterialCardView cardView;
    @NonNull
    public final LinearLayout actionRowLayout;
    @NonNull
    public final RecyclerView listRecycler;
    @NonNull
    public final TextView countText;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final RecyclerView gridRecycler;
    @NonNull
    public final ViewPager bannerPager;
    @NonNull
    public final SpringDotsIndicator dotsIndicator;
    @NonNull
    public final TextView bannerTitleText;
    @NonNull
    public final ConstraintLayout bannerLayout;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TabItem firstTab;
    @NonNull
    public final TabItem secondTab;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final RelativeLayout overlayLayout;
    @NonNull
    public final ImageView statusImage;
    @NonNull
    public final TextView captionText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final ImageView footerImage;
    /**
     * Neither final nor annotated NonNull, so it holds null until a value is assigned; how it gets
     * set is up to the subclass that implements setViewModel.
     */
    public PreLoginFragment viewModel;

    /**
     * The parameter is marked Nullable, so implementations must accept null as a valid argument.
     */
    public abstract void setViewModel(@Nullable PreLoginFragment viewModel);

    /**
     * Arguments are matched to fields purely by position, and many share a type, such as the
     * ImageView and TextView ones, so passing two of them in swapped order still compiles and
     * silently binds the wrong views.
     */
    public DashboardBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout headerLayout, AppCompatButton actionButton, View dividerView, ImageView logoImage, ImageView iconImage, TextView titleText, TextView subtitleText, ImageView arrowImage, ImageView menuImage, TextView amountText, TextView balanceText, ConstraintLayout contentLayout, LinearLayout topRowLayout, LinearLayout middleRowLayout, LinearLayout bottomRowLayout, ImageView badgeImage, ImageView trailingImage, MaterialCardView cardView, LinearLayout actionRowLayout, RecyclerView listRecycler, TextView countText, RelativeLayout footerLayout, RecyclerView gridRecycler, ViewPager bannerPager, SpringDotsIndicator dotsIndicator, TextView bannerTitleText, ConstraintLayout bannerLayout, LottieAnimationView animationView, TabItem firstTab, TabItem secondTab, TabLayout tabLayout, RelativeLayout overlayLayout, ImageView statusImage, TextView captionText, TextView detailText, TextView valueText, ImageView footerImage) {
        // Java requires the superclass constructor to run first; ViewDataBinding receives the
        // binding component, the root view and the local field count.
        super(bindingComponent, root, localFieldCount);
        // Each assignment stores its parameter unchanged and none is checked for null here, so the
        // NonNull contract of the fields rests on whoever calls this constructor.
        this.headerLayout = headerLayout;
        this.actionButton = actionButton;
        this.dividerView = dividerView;
        this.logoImage = logoImage;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.arrowImage = arrowImage;
        this.menuImage = menuImage;
        this.amountText = amountText;
        this.balanceText = balanceText;
        this.contentLayout = contentLayout;
        this.topRowLayout = topRowLayout;
        this.middleRowLayout = middleRowLayout;
        this.bottomRowLayout = bottomRowLayout;
        this.badgeImage = badgeImage;
        this.trailingImage = trailingImage;
        this.cardView = cardView;
        this.actionRowLayout = actionRowLayout;
        this.listRecycler = listRecycler;
        this.countText = countText;
        this.footerLayout = footerLayout;
        this.gridRecycler = gridRecycler;
        this.bannerPager = bannerPager;
        this.dotsIndicator = dotsIndicator;
        this.bannerTitleText = bannerTitleText;
        this.bannerLayout = bannerLayout;
        this.animationView = animationView;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.tabLayout = tabLayout;
        this.overlayLayout = overlayLayout;
        this.statusImage = statusImage;
        this.captionText = captionText;
        this.detailText = detailText;
        this.valueText = valueText;
        this.footerImage = footerImage;
    }
}
