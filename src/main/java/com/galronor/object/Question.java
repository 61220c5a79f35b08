/*
 * Immutable record of one bank question: the constructor sets all ten values once, and there are
 * no setters. The answer and the image name stay strings exactly as given. The extra field has no
 * getter, so nothing outside this class reads it.
 */
package com.galronor.object;

/**
 * One question of the bank, with its fields in the data file's order.
 */
public class Question {
    private String id;
    private String content;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    /**
     * Number of the right choice, "1" to "4".
     */
    private String answer;
    /**
     * Drawable name of the picture, or empty.
     */
    private String image;
    private String extra;
    /**
     * True for critical questions. The tests show these carry a label on the study and review
     * screens, and one answered wrong or left blank fails a mock exam.
     */
    private boolean critical;

    /**
     * Arguments follow the field order and nothing is checked. A null or out-of-range answer is
     * kept as is, and UserAnswer.isCorrect then never matches it.
     */
    public Question(String id, String content, String choice1, String choice2, String choice3,
                    String choice4, String answer, String image, String extra, boolean critical) {
        this.id = id;
        this.content = content;
        this.choice1 = choice1;
        this.choice2 = choice2;
        this.choice3 = choice3;
        this.choice4 = choice4;
        this.answer = answer;
        this.image = image;
        this.extra = extra;
        this.critical = critical;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getChoice1() {
        return choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public String getChoice3() {
        return choice3;
    }

    public String getChoice4() {
        return choice4;
    }

    public String getAnswer() {
        return answer;
    }

    public String getImage() {
        return image;
    }

    public boolean isCritical() {
        return critical;
    }
}
