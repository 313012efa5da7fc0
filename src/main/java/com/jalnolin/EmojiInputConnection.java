/*
 * Wraps a TextView's InputConnection so that deletions around emoji are offered to EmojiCompat
 * first. Each delete method hands the TextView's editable text to the helper, which calls
 * EmojiCompat.handleDeleteSurroundingText. The wrapped connection is used only when the helper
 * reports nothing handled. The constructor also passes the EditorInfo to the helper.
 */
package com.jalnolin;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {
   public final TextView textView;
   public final EmojiInputConnection.EmojiInputHelper helper;

   public EmojiInputConnection(TextView textView, InputConnection connection, EditorInfo info) {
      this(textView, connection, info, new EmojiInputConnection.EmojiInputHelper());
   }

   public EmojiInputConnection(TextView textView, InputConnection connection, EditorInfo info, EmojiInputConnection.EmojiInputHelper helper) {
      // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
      // connection.
      super(connection, false);
      this.textView = textView;
      this.helper = helper;
      this.helper.attachEditorInfo(info);
   }

   public final Editable getEditable() {
      return this.textView.getEditableText();
   }

   @Override
   public boolean deleteSurroundingText(int beforeLength, int afterLength) {
      boolean handled;
      // Because of short-circuit evaluation, the wrapped connection's delete runs only when the
      // helper returns false. The result is true if either one handled it. The code-point variant
      // below follows the same order with inCodePoints set to true.
      if (!this.helper.tryDeleteSurrounding(this, this.getEditable(), beforeLength, afterLength, false) && !super.deleteSurroundingText(beforeLength, afterLength)) {
         handled = false;
      } else {
         handled = true;
      }

      return handled;
   }

   @Override
   public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
      boolean handled;
      if (!this.helper.tryDeleteSurrounding(this, this.getEditable(), beforeLength, afterLength, true) && !super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)) {
         handled = false;
      } else {
         handled = true;
      }

      return handled;
   }

   /**
    * A separate class, so the four-argument constructor can accept a substitute helper in place of
    * this default.
    */
   public static class EmojiInputHelper {
      public boolean tryDeleteSurrounding(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
         return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
      }

      public void attachEditorInfo(EditorInfo editorInfo) {
         // EmojiCompat.get() is called only after this check, so an unconfigured EmojiCompat
         // leaves the EditorInfo untouched.
         if (EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(editorInfo);
         }

      }
   }
}
