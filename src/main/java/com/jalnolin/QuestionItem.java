package com.jalnolin;

import java.io.Serializable;

/**
 * One security question of the FRM challenge and query screens: its id, its text, the answer typed and whether it is picked.
 */
public class QuestionItem implements Serializable {
    public String questionId;
    public String question;
    public String answer;
    public boolean selected;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getQuestionText() {
        return question;
    }

    public void setId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionText(String question) {
        this.question = question;
    }
}
