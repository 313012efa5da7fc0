/*
 * Wraps TypeEnhancementUtils.getDefaultReportLevelForAnnotation as one shared function object,
 * INSTANCE, which the static initializer creates at class load. getName, getOwner and getSignature
 * describe that same target method. JavaTypeEnhancementState passes INSTANCE in when it builds its
 * DEFAULT.
 */
package com.jalnolin;

public final class DefaultReportLevelFunction extends FunctionBase implements Predicate<FqName, ReportLevel> {
   public static final DefaultReportLevelFunction INSTANCE;

   public DefaultReportLevelFunction() {
      super(1);
   }

   @Override
   public final ReportLevel invoke(FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "p0");
      return TypeEnhancementUtils.getDefaultReportLevelForAnnotation(fqName);
   }

   @Override
   public final String getName() {
      return "getDefaultReportLevelForAnnotation";
   }

   @Override
   public final DeclarationContainer getOwner() {
      return ReflectionRegistry.packageOf(TypeEnhancementUtils.class, "compiler.common.jvm");
   }

   @Override
   public final String getSignature() {
      // The descriptor encodes one FqName parameter and a ReportLevel result, which matches the
      // argument and return type of invoke.
      return "getDefaultReportLevelForAnnotation(Lorg/jetbrains/kotlin/name/FqName;)Lorg/jetbrains/kotlin/load/java/ReportLevel;";
   }

   static {
      DefaultReportLevelFunction function = new DefaultReportLevelFunction();
      INSTANCE = function;
   }
}
