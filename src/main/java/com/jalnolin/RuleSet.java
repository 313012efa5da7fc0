/*
 * Holds a list of rules and tests whether a given list of rules can be paired one-to-one with some
 * of them. It tries every ordering of rule indices until one pairing matches.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.List;

public final class RuleSet {
    public final List<Rule> rules = new ArrayList();

    public boolean addRule(Rule rule) {
        return rules.add(rule);
    }

    /**
     * Backtracking: position elementIndex takes each value below n not used earlier, recursing
     * until the array is full, then a copy is stored. The copy is needed because the array is
     * reused. For n=3 it yields 6 arrays, starting 0,1,2 then 0,2,1.
     */
    public static void addPermutations(List<int[]> result, int n, int[] elements, int elementIndex) {
        if (elementIndex >= elements.length) {
            result.add(elements.clone());
            return;
        }
        int i = 0;
        while (i < n) {
            boolean contains = false;
            for (int j = 0; j < elementIndex; j++) {
                if (i == elements[j]) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                elements[elementIndex] = i;
                addPermutations(result, n, elements, elementIndex + 1);
            }
            i++;
        }
    }

    public final List<int[]> permutations(int n) {
        List<int[]> result = new ArrayList();
        addPermutations(result, n, new int[n], 0);
        return result;
    }

    /**
     * Each permutation gives every rule an index, and an index at or beyond elements.size() leaves
     * that rule unpaired. Each element thus meets exactly one rule. For 3 rules and 2 elements,
     * [2,0,1] skips rule 0 and checks rule 1 against element 0 and rule 2 against element 1. Cost
     * grows factorially with the rule count.
     */
    public boolean matchesAll(List<Rule> elements) {
        if (elements.isEmpty()) {
            return true;
        }
        if (elements.size() > rules.size()) {
            return false;
        }
        for (int[] permutation : permutations(rules.size())) {
            boolean matches = true;
            for (int ruleIndex = 0; ruleIndex < rules.size(); ruleIndex++) {
                if (permutation[ruleIndex] < elements.size()) {
                    matches &= rules.get(ruleIndex).matches(elements.get(permutation[ruleIndex]));
                    if (!matches) {
                        break;
                    }
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }
}
