/*
 * Fixed values only, with no state or methods. The tests open the same PREFS_NAME preferences to
 * preset the study position and the tour flags.
 */
package com.galronor.object;

/**
 * Settings shared by the study and mock exam screens.
 */
public class AppConfig {
    public static final String PREFS_NAME = "thilaioto";
    /**
     * Questions in the bank, and the critical ones among them, for the study screen.
     */
    public static final int QUESTION_COUNT = 600;
    public static final int CRITICAL_QUESTION_COUNT = 60;
    /**
     * A mock exam: 35 questions, 32 right to pass, 22 minutes.
     */
    public static final int questionCount = 35;
    public static final int passCount = 32;
    /**
     * The value is in milliseconds: 22 * 60 * 1000 = 1,320,000. The L suffix makes the product a
     * long.
     */
    public static final long examDuration = 22 * 60 * 1000L;
}
