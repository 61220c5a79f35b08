/*
 * Records which of four options was picked for one question and scores that pick against the
 * bank's answer digit. setChoice keeps at most one flag true, so isCorrect can test each option
 * against its own digit on its own. questionId only ties the record to a question and is never
 * read here.
 */
package com.galronor.object;

/**
 * The user's pick for one exam question. Like the screen's radio group, at most one choice is
 * picked: a new pick replaces the earlier one.
 */
public class UserAnswer {
    private String questionId;
    private boolean choice1;
    private boolean choice2;
    private boolean choice3;
    private boolean choice4;

    /**
     * Leaves questionId null.
     */
    public UserAnswer() {
    }

    public UserAnswer(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Sets choice number (1 to 4) to checked; a checked choice clears the others.
     */
    public void setChoice(int number, boolean checked) {
        // Clearing all four first and then setting one means a pick of 3 after a pick of 2 leaves
        // only choice3 true. A call with checked false skips this step and clears only its own
        // flag.
        if (checked) {
            choice1 = choice2 = choice3 = choice4 = false;
        }
        // A number outside 1 to 4 matches no case. With checked true, every choice ends up
        // cleared; with false, nothing changes.
        switch (number) {
            case 1:
                choice1 = checked;
                break;
            case 2:
                choice2 = checked;
                break;
            case 3:
                choice3 = checked;
                break;
            case 4:
                choice4 = checked;
                break;
        }
    }

    public boolean isChoice1() {
        return choice1;
    }

    public boolean isChoice2() {
        return choice2;
    }

    public boolean isChoice3() {
        return choice3;
    }

    public boolean isChoice4() {
        return choice4;
    }

    /**
     * True when the picked choice is the one numbered answer ("1" to "4").
     */
    public boolean isCorrect(String answer) {
        // Nothing picked, a null answer, or an answer outside "1" to "4" all give false, so an
        // unanswered question counts as wrong.
        return ("1".equals(answer) && choice1) || ("2".equals(answer) && choice2)
                || ("3".equals(answer) && choice3) || ("4".equals(answer) && choice4);
    }
}
