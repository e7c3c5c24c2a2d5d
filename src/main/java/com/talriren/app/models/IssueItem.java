/*
 * Holds one item with question text, a questionAr text, yes and no strings, two index fields and
 * an ISSUE_TYPE. The type can be set directly or derived from a string through setTypeString,
 * which stores the string and the enum together.
 */
package com.talriren.app.models;

import com.talriren.app.utils.AppUtils;

public class IssueItem {
    private int Id;
    private int indexId;
    private String questionAr;
    private String yes;
    private String no;
    private String question;
    private String index;
    private String typeString;
    /**
     * Stays null after the no-argument or single-argument constructor until setType or
     * setTypeString is called.
     */
    private AppUtils.ISSUE_TYPE type;

    public IssueItem(String question) {
        this.question = question;
    }

    public IssueItem() {
    }

    public IssueItem(String question, String index, AppUtils.ISSUE_TYPE type) {
        this.question = question;
        this.index = index;
        this.type = type;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public String getQuestionAr() {
        return questionAr;
    }

    public void setQuestionAr(String questionAr) {
        this.questionAr = questionAr;
    }

    public String getYes() {
        return yes;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public AppUtils.ISSUE_TYPE getType() {
        return type;
    }

    public void setType(AppUtils.ISSUE_TYPE type) {
        this.type = type;
    }

    public String getTypeString() {
        return typeString;
    }

    /**
     * The string is stored as given and also mapped to the enum by case-sensitive equality.
     * "multiple" maps to parent_service, and any unmatched string falls back to issue, so
     * "Question" or "foo" both become issue. A null argument throws a NullPointerException at the
     * first equals call.
     */
    public void setTypeString(String typeString) {
        this.typeString = typeString;
        setType(typeString.equals("question") ? AppUtils.ISSUE_TYPE.question :
                typeString.equals("answer") ? AppUtils.ISSUE_TYPE.answer:
                typeString.equals("issue") ? AppUtils.ISSUE_TYPE.issue:
                typeString.equals("service") ? AppUtils.ISSUE_TYPE.service:
                typeString.equals("parent_service") ? AppUtils.ISSUE_TYPE.parent_service:
                typeString.equals("multiple") ? AppUtils.ISSUE_TYPE.parent_service: AppUtils.ISSUE_TYPE.issue);
    }

    /**
     * Joins question, typeString and indexId with spaces. typeString prints as "null" when only
     * setType or the three-argument constructor set the type, for example "Brakes? null 0".
     */
    @Override
    public String toString() {
        return question +" "+typeString+" "+indexId;
    }
}
