/*
 * Wraps a list of Requirement objects. A shared EMPTY instance built from EmptyLists.emptyList()
 * is returned by getEmpty and by the Factory whenever a RequirementTable reports a count of zero.
 * Otherwise fromTable stores the list returned by getRequirementList in a new instance.
 */
package com.jalnolin;

import java.util.List;

public final class Requirements {
    public static final Factory FACTORY = new Factory();
    public static final Requirements EMPTY = new Requirements(EmptyLists.emptyList());
    public final List<Requirement> requirements;

    public Requirements(List<Requirement> requirements) {
        this.requirements = requirements;
    }

    public static final Requirements getEmpty() {
        return EMPTY;
    }

    public static final class Factory {
        public Factory() {
        }

        public final Requirements emptyRequirements() {
            return Requirements.getEmpty();
        }

        public final Requirements fromTable(RequirementTable table) {
            rr1.f(table, "table");
            // A table with a count of zero reuses EMPTY instead of creating a new instance.
            if (table.getRequirementCount() == 0) {
                return emptyRequirements();
            }
            List<Requirement> list = table.getRequirementList();
            rr1.e(list, "table.requirementList");
            return new Requirements(list);
        }
    }
}
