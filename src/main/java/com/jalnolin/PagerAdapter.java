/*
 * Base class for pager adapters. Subclasses supply the page count, create and destroy page
 * objects, and say which view belongs to which object. It keeps one pager observer, set through
 * setViewPagerObserver, plus any number of observers registered with dataSetObservable.
 * notifyDataSetChanged tells the pager observer first, then the registered ones. The ViewGroup
 * entry points forward to deprecated View versions, which do nothing unless overridden.
 */
package com.jalnolin;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
   public final DataSetObservable dataSetObservable = new DataSetObservable();
   public DataSetObserver viewPagerObserver;

   public abstract int getCount();

   public abstract Object instantiateItem(ViewGroup container, int position);

   public abstract void destroyItem(ViewGroup container, int position, Object object);

   /**
    * The container is passed on to the deprecated View form, which is empty by default. Subclasses
    * may override either level.
    */
   public void startUpdateCompat(ViewGroup container) {
      this.startUpdateView(container);
   }

   @Deprecated
   public void startUpdateView(View view) {
   }

   public abstract boolean isViewFromObject(View view, Object object);

   public void finishUpdateCompat(ViewGroup container) {
      this.finishUpdateView(container);
   }

   @Deprecated
   public void finishUpdateView(View view) {
   }

   public CharSequence getPageTitle(int position) {
      return null;
   }

   public float getPageWidth(int position) {
      return 1.0F;
   }

   public int getItemPosition(Object object) {
      return -1;
   }

   public void notifyDataSetChanged() {
      // The lock guards only the read of the pager observer. The registered observers are notified
      // after the lock is released.
      synchronized(this) {
         if (this.viewPagerObserver != null) {
            this.viewPagerObserver.onChanged();
         }
      }

      this.dataSetObservable.notifyChanged();
   }

   public void registerDataSetObserver(DataSetObserver observer) {
      this.dataSetObservable.registerObserver(observer);
   }

   public void unregisterDataSetObserver(DataSetObserver observer) {
      this.dataSetObservable.unregisterObserver(observer);
   }

   public Parcelable saveState() {
      return null;
   }

   public void restoreState(Parcelable state, ClassLoader loader) {
   }

   /**
    * Only one pager observer is held. Setting a new one replaces the old one, and null stops its
    * notifications.
    */
   public void setViewPagerObserver(DataSetObserver observer) {
      synchronized(this) {
         this.viewPagerObserver = observer;
      }
   }

   public void destroyItemCompat(ViewGroup container, int position, Object object) {
      this.destroyItemView(container, position, object);
   }

   @Deprecated
   public void destroyItemView(View container, int position, Object object) {
   }
}
