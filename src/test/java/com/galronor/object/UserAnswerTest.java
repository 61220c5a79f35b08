/*
 * Walks one UserAnswer through no pick, a pick, a replacing pick and an unpick, checking isCorrect
 * and the flags after each step.
 */
package com.galronor.object;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserAnswerTest {

    @Test
    public void isCorrectOnlyForTheRightPick() {
        UserAnswer answer = new UserAnswer("1");
        assertFalse(answer.isCorrect("2"));
        answer.setChoice(2, true);
        assertTrue(answer.isCorrect("2"));
        assertFalse(answer.isCorrect("3"));
        // Picking 3 after 2 must clear choice 2, so only the latest pick scores.
        answer.setChoice(3, true);
        assertFalse(answer.isChoice2());
        assertFalse(answer.isCorrect("2"));
        assertTrue(answer.isCorrect("3"));
        // Unchecking the only pick leaves nothing picked, so no answer matches.
        answer.setChoice(3, false);
        assertFalse(answer.isCorrect("3"));
    }
}
