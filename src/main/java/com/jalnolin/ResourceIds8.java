/*
 * Pairs a 44-entry array of attribute ids with named index constants 40 through 43, which point at
 * its last four entries.
 */
package com.jalnolin;

// Attribute resource ids, and indices into that array.
public final class ResourceIds8 {
    /**
     * Each index must stay in step with the array order; inserting an entry before position 40
     * would make these constants point at different ids.
     */
    public static final int attrIndex40 = 40;
    public static final int attrIndex41 = 41;
    public static final int attrIndex42 = 42;
    public static final int attrIndex43 = 43;
    public static final int[] attrs = {2130968900, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918,
            2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926,
            2130968927, 2130968928, 2130968929, 2130968930, 2130968932, 2130968933, 2130968934, 2130968935,
            2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943,
            2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951,
            2130969131, 2130969530, 2130969536, 2130969540};
}
