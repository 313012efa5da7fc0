/*
 * A captured type projection over one type parameter: its variance is always OUT_VARIANCE,
 * isCaptured always returns true, and refine returns the same instance. Its type is built on first
 * access by converting the parameter with TypeUtilsKt.toKotlinType and is held by a lazy delegate
 * created with PUBLICATION mode, so getType and getProjectedType return that stored value.
 */
package com.jalnolin;

public final class CapturedTypeProjection extends TypeProjectionBase {
   public final TypeParameter typeParameter;
   public final Lazy lazyType$delegate;

   public CapturedTypeProjection(TypeParameter typeParameter) {
      super();
      Intrinsics.checkNotNullParameter(typeParameter, "typeParameter");
      this.typeParameter = typeParameter;
      this.lazyType$delegate = LazyUtils.lazy(LazyThreadSafetyMode.PUBLICATION, new Function0() {
         @Override
         public final KotlinType invoke() {
            return TypeUtilsKt.toKotlinType(CapturedTypeProjection.getTypeParameter$p(CapturedTypeProjection.this));
         }
      });
   }

   public static final TypeParameter getTypeParameter$p(CapturedTypeProjection projection) {
      return projection.typeParameter;
   }

   @Override
   public Variance getVariance() {
      return Variance.OUT_VARIANCE;
   }

   @Override
   public TypeProjection refine(KotlinTypeRefiner kotlinTypeRefiner) {
      Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
      return this;
   }

   @Override
   public boolean isCaptured() {
      return true;
   }

   public final KotlinType getProjectedType() {
      return (KotlinType)this.lazyType$delegate.getValue();
   }

   @Override
   public KotlinType getType() {
      return this.getProjectedType();
   }
}
