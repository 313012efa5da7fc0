/*
 * Holds the jsr305 settings together with a function that maps an annotation's qualified name to a
 * ReportLevel. The constructor computes the enabled flag once from both of them. DEFAULT is built
 * at class load from the default jsr305 settings and DefaultReportLevelFunction.INSTANCE, and both
 * getDEFAULT methods return it.
 */
package com.jalnolin;

public final class JavaTypeEnhancementState {
   public static final JavaTypeEnhancementState.Companion Companion = new JavaTypeEnhancementState.Companion((NoOpHolder)null);
   public static final JavaTypeEnhancementState DEFAULT;
   public final Jsr305Settings jsr305;
   public final Predicate<FqName, ReportLevel> reportLevelForAnnotation;
   public final boolean enabled;

   public JavaTypeEnhancementState(Jsr305Settings jsr305, Predicate<? super FqName, ? extends ReportLevel> getReportLevelForAnnotation) {
      Intrinsics.checkNotNullParameter(jsr305, "jsr305");
      Intrinsics.checkNotNullParameter(getReportLevelForAnnotation, "getReportLevelForAnnotation");
      this.jsr305 = jsr305;
      // The cast only narrows the wildcard type for storage; the object kept is the same one that
      // was passed in.
      this.reportLevelForAnnotation = (Predicate<FqName, ReportLevel>) getReportLevelForAnnotation;
      boolean enabledValue;
      // enabled is true only when jsr305 is not disabled and the function returns something other
      // than IGNORE for annotationPackageName(). For example, WARN or STRICT gives true. The flag
      // is never recomputed.
      if(!this.jsr305.isDisabled() && getReportLevelForAnnotation.invoke(TypeEnhancementUtils.annotationPackageName()) != ReportLevel.IGNORE) {
         enabledValue = true;
      } else {
         enabledValue = false;
      }

      this.enabled = enabledValue;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final Predicate<FqName, ReportLevel> getReportLevelFunction() {
      return this.reportLevelForAnnotation;
   }

   public final Jsr305Settings getJsr305() {
      return this.jsr305;
   }

   @Override
   public String toString() {
      return "JavaTypeEnhancementState(jsr305=" + this.jsr305 + ", getReportLevelForAnnotation=" + this.reportLevelForAnnotation + ')';
   }

   public static final JavaTypeEnhancementState getDEFAULT() {
      return DEFAULT;
   }

   static {
      // Because this is built in the static initializer, DEFAULT is set before either getDEFAULT
      // can be called.
      JavaTypeEnhancementState state = new JavaTypeEnhancementState(TypeEnhancementUtils.defaultJsr305Settings(null, 1, null), DefaultReportLevelFunction.INSTANCE);
      DEFAULT = state;
   }

   public static final class Companion {
      public Companion() {
      }

      public final JavaTypeEnhancementState getDEFAULT() {
         return JavaTypeEnhancementState.getDEFAULT();
      }

      public Companion(NoOpHolder marker) {
         this();
      }
   }
}
