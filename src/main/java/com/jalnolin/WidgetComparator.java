/*
 * Orders Annotated items by kind rank, highest rank first, then by name; items that tie on both
 * compare as 0.
 */
package com.jalnolin;

import java.util.Comparator;

public class WidgetComparator implements Comparator<Annotated> {
    public static final WidgetComparator INSTANCE = new WidgetComparator();

    @Override
    public int compare(Annotated view, Annotated baseView) {
        Integer result = compareWidgets(view, baseView);
        return result != null ? result : 0;
    }

    public static Integer compareWidgets(Annotated view, Annotated baseView) {
        // The reversed subtraction sorts higher ranks first: an OwnerBase (7) against a
        // ClassDescriptor (2) gives 2 - 7 = -5, so the OwnerBase comes first.
        int result = rankOf(baseView) - rankOf(view);
        if (result != 0) {
            return result;
        }
        // Two special items are equal without comparing their names.
        if (DescriptorPredicates.isSpecial(view) && DescriptorPredicates.isSpecial(baseView)) {
            return 0;
        }
        int result2 = view.getName().compareTo(baseView.getName());
        if (result2 != 0) {
            return result2;
        }
        // Returns null for the same rank and name, which compare turns into 0.
        return null;
    }

    /**
     * Checks run in order, so the first matching kind decides. Within a kind, a null dispatch
     * receiver ranks one above a non-null one.
     */
    public static int rankOf(Annotated view) {
        if (DescriptorPredicates.isSpecial(view)) {
            return 8;
        }
        if (view instanceof OwnerBase) {
            return 7;
        }
        if (view instanceof MemberDescriptor) {
            return ((MemberDescriptor) view).getDispatchReceiverParameter() == null ? 6 : 5;
        }
        if (view instanceof BaseViewContract) {
            return ((BaseViewContract) view).getDispatchReceiverParameter() == null ? 4 : 3;
        }
        if (view instanceof ClassDescriptor) {
            return 2;
        }
        return view instanceof PackageDescriptor ? 1 : 0;
    }
}
