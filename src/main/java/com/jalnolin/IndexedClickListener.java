/*
 * Turns a View click into a Callback call that also carries the position fixed at construction, so
 * one Callback can serve many views and tell them apart.
 */
package com.jalnolin;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
   public final IndexedClickListener.Callback listener;

   public final int position;

   public IndexedClickListener(IndexedClickListener.Callback listener, int position) {
      this.listener = listener;
      this.position = position;
   }

   @Override
   public void onClick(View v) {
      this.listener.onItemClick(this.position, v);
   }

   public interface Callback {

      void onItemClick(int position, View view);
   }
}
