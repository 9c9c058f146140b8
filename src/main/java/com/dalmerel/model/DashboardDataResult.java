/*
 * Pairs a question and one of its answers with a count, keeping the question, answer and section
 * ids as separate fields. getTotalBoxFrequencyCount sums the counts of the results whose answer id
 * is in a given set.
 */
package com.dalmerel.model;

import com.dalmerel.utils.ListUtil;

import java.util.List;

public class DashboardDataResult {
    Question question;
    long questionID;
    long answerID;
    long sectionID;
    double count;
    Answer answer;


    public DashboardDataResult() {


    }

    /**
     * Reads ids from que and ans, so neither may be null; sectionID is taken from the question.
     */
    public DashboardDataResult(Question que, Answer ans, double fre) {
        question = que;
        answer = ans;
        count = fre;
        setAnswerID(ans.id);
        setQuestionID(que.id);
        setSectionID(que.sectionID);
    }

    public void setQuestion(Question que) {
        question = que;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestionID(long val) {
        questionID = val;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setAnswerID(long val) {
        answerID = val;
    }

    public long getAnswerID() {
        return answerID;
    }

    public void setSectionID(long val) {
        sectionID = val;
    }

    public long getSectionID() {
        return sectionID;
    }

    public void setCount(double val) {
        count = val;
    }

    public double getCount() {
        return count;
    }

    public void setAnswer(Answer val) {
        answer = val;
    }

    public Answer getAnswer() {
        return answer;
    }


    /**
     * Uses only its arguments, not this instance's fields; an empty list gives 0.
     */
    public int getTotalBoxFrequencyCount(long[] answerIDArray, List<DashboardDataResult> allAnswers) {

        int totalCount = 0;

        for (DashboardDataResult dashboardDataResult : allAnswers) {
            if (ListUtil.isPresentIn(answerIDArray, dashboardDataResult.getAnswerID())) {
                // The compound += narrows each partial sum to int: counts 2.5 and 3.5 give
                // (int)2.5 = 2, then (int)5.5 = 5.
                totalCount += dashboardDataResult.getCount();
            }
        }

        return totalCount;

    }
}
