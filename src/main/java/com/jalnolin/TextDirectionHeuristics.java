/*
 * Decides whether a span of text reads right to left. Each public checker pairs an optional
 * scanning strategy with a fallback answer. isRtl validates the range and, when there is no
 * strategy, returns the fallback directly. Otherwise it asks the strategy for a direction code
 * built from Character.getDirectionality values. RTL and LTR codes decide the answer, and an
 * unknown result falls back again. The six constants are built once in the static block.
 */
package com.jalnolin;

import java.util.Locale;

public final class TextDirectionHeuristics {
    public static final RtlChecker LTR;
    public static final RtlChecker RTL;
    public static final RtlChecker FIRST_STRONG_LTR;
    public static final RtlChecker FIRST_STRONG_RTL;
    public static final RtlChecker FIRST_STRONG_LTR_FALLBACK;
    public static final RtlChecker LOCALE;

    // Direction codes produced by the classifiers and algorithms
    private static final int DIR_RTL = 0;
    private static final int DIR_LTR = 1;
    private static final int DIR_UNKNOWN = 2;

    /**
     * The fallback is the fixed rtl flag given at construction, used when there is no strategy or
     * when the strategy finds no strong character.
     */
    public static class ConstantHeuristic extends AbstractHeuristic {

        public final boolean rtl;

        public ConstantHeuristic(DirectionAlgorithm direction, boolean rtl) {
            super(direction);
            this.rtl = rtl;
        }

        @Override
        public boolean fallbackRtl() {
            return this.rtl;
        }
    }

    public static class LocaleDirectionHeuristic extends AbstractHeuristic {
        public static final LocaleDirectionHeuristic INSTANCE = new LocaleDirectionHeuristic();

        public LocaleDirectionHeuristic() {
            super(null);
        }

        @Override
        public boolean fallbackRtl() {
            return LocaleUtils.getLayoutDirection(Locale.getDefault()) == 1;
        }
    }

    /**
     * Returns the code of the first character that classifyStrongDirection marks as strong. It
     * returns DIR_UNKNOWN for an empty range or a range with no such character.
     */
    public static class FirstStrongScanner implements DirectionAlgorithm {
        public static final FirstStrongScanner INSTANCE = new FirstStrongScanner();

        @Override
        public int checkDirection(CharSequence cs, int start, int count) {
            int state = TextDirectionHeuristics.DIR_UNKNOWN;
            int index = start;
            int charCount = count + start;
            while (index < charCount && state == TextDirectionHeuristics.DIR_UNKNOWN) {
                state = TextDirectionHeuristics.classifyStrongDirection(Character.getDirectionality(cs.charAt(index)));
                index++;
            }
            return state;
        }
    }

    /**
     * The shared INSTANCE uses defaultRtl true, which makes the loop below return DIR_RTL as soon
     * as any strongly right-to-left character appears anywhere in the range.
     */
    public static class FirstStrongHeuristic implements DirectionAlgorithm {
        public static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic(true);
        public final boolean defaultRtl;

        public FirstStrongHeuristic(boolean defaultRtl) {
            this.defaultRtl = defaultRtl;
        }

        @Override
        public int checkDirection(CharSequence cs, int start, int count) {
            int charCount = count + start;
            int direction = TextDirectionHeuristics.DIR_UNKNOWN;
            // With defaultRtl true, Latin-only text keeps direction at DIR_LTR through the loop
            // and ends with DIR_LTR, while Latin text followed by an Arabic letter returns DIR_RTL
            // at that letter. With defaultRtl false, the roles of the two codes are reversed.
            for (int index = start; index < charCount; index++) {
                int current = TextDirectionHeuristics.classifyDirection(Character.getDirectionality(cs.charAt(index)));
                if (current != TextDirectionHeuristics.DIR_UNKNOWN) {
                    direction = current;
                    if (direction != TextDirectionHeuristics.DIR_LTR) {
                        if (direction != TextDirectionHeuristics.DIR_RTL) {
                            continue;
                        }
                        if (this.defaultRtl) {
                            return TextDirectionHeuristics.DIR_RTL;
                        }
                    } else if (!this.defaultRtl) {
                        return TextDirectionHeuristics.DIR_LTR;
                    }
                }
            }
            if (direction == TextDirectionHeuristics.DIR_UNKNOWN) {
                return TextDirectionHeuristics.DIR_UNKNOWN;
            }
            return this.defaultRtl ? TextDirectionHeuristics.DIR_LTR : TextDirectionHeuristics.DIR_RTL;
        }
    }

    public interface DirectionAlgorithm {
        int checkDirection(CharSequence cs, int start, int count);
    }

    public abstract static class AbstractHeuristic implements RtlChecker {
        public final DirectionAlgorithm strategy;

        public abstract boolean fallbackRtl();

        public AbstractHeuristic(DirectionAlgorithm strategy) {
            this.strategy = strategy;
        }

        /**
         * Throws IllegalArgumentException when the range exceeds the text. For example, length 5,
         * count 3 and start 3 gives 5 - 3 = 2, which is less than 3. The check runs even for
         * checkers that never read the text.
         */
        @Override
        public boolean isRtl(CharSequence cs, int start, int count) {
            if (cs == null || start < 0 || count < 0 || cs.length() - count < start) {
                throw new IllegalArgumentException();
            }
            if (this.strategy == null) {
                return fallbackRtl();
            }
            return resolveRtl(cs, start, count);
        }

        /**
         * The first test reduces to result equal to DIR_RTL. DIR_UNKNOWN then defers to
         * fallbackRtl, so text with no strong character gets the subclass's default.
         */
        public final boolean resolveRtl(CharSequence cs, int start, int count) {
            int result = this.strategy.checkDirection(cs, start, count);
            if (result != TextDirectionHeuristics.DIR_LTR && result == TextDirectionHeuristics.DIR_RTL) {
                return true;
            }
            if (result != TextDirectionHeuristics.DIR_LTR) {
                return fallbackRtl();
            }
            return false;
        }
    }

    static {
        // LTR and RTL get a null strategy, so after the argument check they return false and true
        // without scanning.
        DirectionAlgorithm directionAlgorithm = null;
        LTR = new ConstantHeuristic(directionAlgorithm, false);
        RTL = new ConstantHeuristic(directionAlgorithm, true);
        FIRST_STRONG_LTR = new ConstantHeuristic(FirstStrongScanner.INSTANCE, false);
        FIRST_STRONG_RTL = new ConstantHeuristic(FirstStrongScanner.INSTANCE, true);
        FIRST_STRONG_LTR_FALLBACK = new ConstantHeuristic(FirstStrongHeuristic.INSTANCE, false);
        LOCALE = LocaleDirectionHeuristic.INSTANCE;
    }

    /**
     * Maps Character.DIRECTIONALITY_LEFT_TO_RIGHT (0) to DIR_LTR, and RIGHT_TO_LEFT (1) and
     * RIGHT_TO_LEFT_ARABIC (2) to DIR_RTL. Every other directionality gives DIR_UNKNOWN.
     */
    public static int classifyDirection(int dir) {
        if (dir != 0) {
            return (dir == 1 || dir == 2) ? 0 : 2;
        }
        return 1;
    }

    /**
     * Does the same as classifyDirection, but also maps the left-to-right embedding and override
     * values (14, 15) to DIR_LTR and the right-to-left ones (16, 17) to DIR_RTL.
     */
    public static int classifyStrongDirection(int dir) {
        if (dir != 0) {
            if (dir == 1 || dir == 2) {
                return 0;
            }
            if (!(dir == 14 || dir == 15)) {
                return (dir != 16 && dir != 17) ? 2 : 0;
            }
            return 1;
        }
        return 1;
    }
}
