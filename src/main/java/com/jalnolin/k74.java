/*
 * Static helpers over t02, t44 and gl4 values. Some test or cast the gl4 returned by W0(). d
 * rebuilds an or1 by replacing each member that vj4.l flags, and g uses it. e and h each try three
 * sources in turn. f and i wrap e and h with a bit mask that forces the flag to false.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class k74 {
    /**
     * Returns W0() cast to r, or null when it has any other type.
     */
    public static final r a(t02 t) {
        rr1.f(t, "<this>");
        gl4 gl = t.W0();
        if (gl instanceof r) {
            return (r) gl;
        }
        return null;
    }

    /**
     * Goes through a, so a null from a gives null here instead of a call to f1().
     */
    public static final t44 b(t02 t) {
        rr1.f(t, "<this>");
        r r1 = a(t);
        if (r1 != null) {
            return r1.f1();
        }
        return null;
    }

    public static final boolean c(t02 t) {
        rr1.f(t, "<this>");
        return t.W0() instanceof yk0;
    }

    /**
     * Returns null when no member was replaced. Otherwise it builds a new or1 from the mapped list
     * and passes m() the i() value: mapped through f when vj4.l flags it, kept as it is when not,
     * and null when i() is null.
     */
    public static final or1 d(or1 or) {
        Iterable iterable = or.a();
        Collection collection = new ArrayList(p20.s(iterable, 10));
        Iterator iterator = iterable.iterator();
        boolean isChange = false;
        while (iterator.hasNext()) {
            t02 t = (t02) iterator.next();
            // Each flagged member is replaced by f applied to its W0() with the flag false, and
            // isChange records that at least one replacement happened.
            if (vj4.l(t)) {
                t = f(t.W0(), false, 1, null);
                isChange = true;
            }
            collection.add(t);
        }
        if (isChange) {
            t02 t2 = or.i();
            return new or1(collection).m(t2 != null ? vj4.l(t2) ? f(t2.W0(), false, 1, null) : t2 : null);
        }
        return null;
    }

    /**
     * Tries yk0.i.b, then g, then X0(false) on the receiver; the first non-null result is
     * returned.
     */
    public static final gl4 e(gl4 gl, boolean z) {
        rr1.f(gl, "<this>");
        gl4 gl2 = yk0.i.b(gl, z);
        if (gl2 == null) {
            gl2 = g(gl);
            if (gl2 == null) {
                gl2 = gl.X0(false);
            }
        }
        return gl2;
    }

    /**
     * When bit 0 of i is set, z is forced to false, and obj is ignored: f(x, true, 1, null) calls
     * e(x, false).
     */
    public static gl4 f(gl4 gl, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = false;
        }
        return e(gl, z);
    }

    /**
     * Yields null unless T0() is an or1 whose members d actually changed; in that case it returns
     * h() of the rebuilt or1.
     */
    public static final t44 g(t02 t) {
        li4 li = t.T0();
        or1 or = li instanceof or1 ? (or1) li : null;
        if (or == null) {
            return null;
        }
        or1 orVar = d(or);
        if (orVar == null) {
            return null;
        }
        return orVar.h();
    }

    public static final t44 h(t44 t, boolean z) {
        rr1.f(t, "<this>");
        t44 t2 = yk0.i.b(t, z);
        if (t2 == null) {
            t2 = g(t);
            if (t2 == null) {
                t2 = t.a1_2(false);
            }
        }
        return t2;
    }

    public static t44 i(t44 t, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = false;
        }
        return h(t, z);
    }

    /**
     * Returns t unchanged when w02.a(t) is true; otherwise it wraps t with abbreviatedType in a
     * new r.
     */
    public static final t44 j(t44 t, t44 abbreviatedType) {
        rr1.f(t, "<this>");
        rr1.f(abbreviatedType, "abbreviatedType");
        return w02.a(t) ? t : new r(t, abbreviatedType);
    }

    /**
     * Builds a new st2 from the receiver's own values, with the last constructor argument set to
     * true.
     */
    public static final st2 k(st2 st) {
        rr1.f(st, "<this>");
        return new st2(st.c1(), st.T0(), st.e1(), st.getAnnotations(), st.U0(), true);
    }
}
