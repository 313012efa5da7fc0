/*
 * Adapts BaseSignatureEnhancer to AnnotationOwner values. Each override either reads the owner
 * directly (its fully qualified name or its argument map) or resolves it through ClassIdResolver
 * to reach the annotation's class descriptor and the annotations on that class.
 * collectAnnotationNames walks the argument map and passes each value to collectAnnotationValues,
 * which flattens nested list constants recursively and keeps only enum entry names.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 注解签名增强器。
 * 继承 BaseSignatureEnhancer，专门处理 AnnotationOwner 类型。
 */
public final class AnnotationSignatureEnhancer extends BaseSignatureEnhancer<AnnotationOwner> {

    /**
     * 构造函数。
     *
     * @param javaTypeEnhancementState Java 类型增强状态。
     */
    public AnnotationSignatureEnhancer(JavaTypeEnhancementState javaTypeEnhancementState) {
        // Java requires the super call first, so the superclass receives the state before the null
        // check on it runs.
        super(javaTypeEnhancementState);
        Intrinsics.checkNotNullParameter(javaTypeEnhancementState, "javaTypeEnhancementState");
    }

    /**
     * 获取注解的类描述符。
     *
     * @param annotationOwner 注解拥有者。
     * @return 类描述符。
     */
    @Override
    public Object getClassDescriptorOf(AnnotationOwner annotationOwner) {
        Intrinsics.checkNotNullParameter(annotationOwner, "<this>");
        // Unlike getAnnotationOwners, there is no fallback when resolution yields null; the result
        // goes through Intrinsics.checkNotNull before it is returned.
        ClassDescriptor resolve = ClassIdResolver.resolve(annotationOwner);
        Intrinsics.checkNotNull(resolve);
        return resolve;
    }

    /**
     * 获取注解类上的注解列表。
     *
     * @param annotationOwner 注解拥有者。
     * @return 注解列表，无法解析时为空列表。
     */
    @Override
    public Iterable<AnnotationOwner> getAnnotationOwners(AnnotationOwner annotationOwner) {
        Intrinsics.checkNotNullParameter(annotationOwner, "<this>");
        // The resolved value is used only as an Annotated source. A null resolution and a null
        // annotation list both fall back to EmptyLists.empty(), so callers can iterate without
        // null checks.
        Annotated resolve = ClassIdResolver.resolve(annotationOwner);
        Iterable annotations = resolve == null ? null : resolve.getAnnotations();
        return annotations == null ? EmptyLists.empty() : annotations;
    }

    /**
     * 获取注解的全限定名。
     *
     * @param annotationOwner 注解拥有者。
     * @return 注解的全限定名。
     */
    @Override
    public FqName getAnnotationFqName(AnnotationOwner annotationOwner) {
        Intrinsics.checkNotNullParameter(annotationOwner, "<this>");
        return annotationOwner.getFqName();
    }

    /**
     * 收集注解参数中的枚举名称。
     *
     * @param annotationOwner 注解拥有者。
     * @param includeDefaultName 为 true 时只收集默认名称参数的值。
     * @return 名称的列表。
     */
    @Override
    public Iterable<String> collectAnnotationNames(AnnotationOwner annotationOwner, boolean includeDefaultName) {
        Intrinsics.checkNotNullParameter(annotationOwner, "<this>");
        Map argumentMap = annotationOwner.getArgumentMap();
        ArrayList<String> arrayList = new ArrayList<>();
        // Values are appended in the map's entry iteration order.
        Iterator it = argumentMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Name name = (Name) entry.getKey();
            ConstantValue constantValue = (ConstantValue) entry.getValue();
            // When includeDefaultName is true, only the entry keyed by SpecialNames.DEFAULT_NAME
            // contributes; when false, every entry does. Example: {DEFAULT_NAME -> enum A, other
            // -> [enum B, enum C]} yields [A] for true and A, B, C for false.
            CollectionUtils.addAll(arrayList, includeDefaultName && !Intrinsics.areEqual(name, SpecialNames.DEFAULT_NAME) ? EmptyLists.empty() : collectAnnotationValues(constantValue));
        }
        return arrayList;
    }

    /**
     * 收集注解值。
     *
     * @param constantValue 常量值。
     * @return 注解值的列表。
     */
    public final List<String> collectAnnotationValues(ConstantValue<?> constantValue) {
        // Recursion follows the nesting of list constants. Example: [E1, [E2, 7]] yields [E1, E2];
        // the inner list is flattened and the non-enum constant adds nothing.
        if (constantValue instanceof ListConstantValue) {
            // The elements come from computeType(), and each one is treated as a ConstantValue and
            // recursed into.
            Iterable iterable = (Iterable) ((ListConstantValue) constantValue).computeType();
            ArrayList arrayList = new ArrayList();
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                ConstantValue constantValue2 = (ConstantValue) it.next();
                CollectionUtils.addAll(arrayList, collectAnnotationValues(constantValue2));
            }
            return arrayList;
        } else if (constantValue instanceof EnumValue) {
            // An enum constant contributes exactly one string, the name of its entry.
            return ListUtils.singletonList(((EnumValue) constantValue).getEnumEntry().getName());
        } else {
            // Any other ConstantValue subtype contributes nothing.
            return EmptyLists.empty();
        }
    }
}
