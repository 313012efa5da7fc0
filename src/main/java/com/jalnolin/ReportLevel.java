/*
 * Defines three report levels, each carrying a lowercase label, with helpers that test for IGNORE
 * or WARN by identity.
 */
package com.jalnolin;

public enum ReportLevel {
   IGNORE("ignore"),
   WARN("warn"),
   STRICT("strict");

   public static final ReportLevel.Companion Companion = new ReportLevel.Companion((NoOpHolder)null);
   public final String label;

   /**
    * Returns a new array on each call, ordered IGNORE, WARN, STRICT, so a caller can change it
    * without affecting others.
    */
   public static final ReportLevel[] allLevels() {
      return new ReportLevel[]{IGNORE, WARN, STRICT};
   }

   private ReportLevel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }

   public final boolean isIgnore() {
      return this == IGNORE;
   }

   public final boolean isWarn() {
      return this == WARN;
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(NoOpHolder marker) {
         this();
      }
   }
}
