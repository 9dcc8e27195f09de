/*
 * Holds one exam question as public fields, each defaulting to an empty string or 0, with matching
 * getters and setters. Because the fields are public, callers can also read or write them
 * directly, and such writes bypass the setters. Being Serializable lets a whole record be written
 * out and passed as one object.
 */
package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * One exam question row with its question, three options, answer, type id, image, killer keyword,
 * analysis and update time.
 */
public class SysRecord implements Serializable
{
    /**
     * questionId is a text key and number a separate int; nothing here keeps the two in step.
     */
    public String questionId = "";
    public String category = "";
    public int number = 0;
    /**
     * The answer is kept as text like the three options; nothing in this class checks it against
     * them.
     */
    public String answer = "";
    public String question = "";
    public String option1 = "";
    public String option2 = "";
    public String option3 = "";
    /**
     * There is a setter for typeId but no getter.
     */
    public String typeId = "";
    public String imageName = "";
    public String killer = "";
    public String analysis = "";
    /**
     * Stored as given; this class neither parses nor checks its format.
     */
    public String updateTime = "";

    public String getAnswer(){
        return answer;
    }
    public String getAnalysis(){
        return analysis;
    }
    public String getImageName(){
        return imageName;
    }
    public String getKiller(){
        return killer;
    }
    public String getQuestionId(){
        return questionId;
    }
    public int getNumber(){
        return number;
    }

    public String getQuestion(){
        return question;
    }
    public String getOption1(){
        return option1;
    }
    public String getOption2(){
        return option2;
    }
    public String getOption3(){
        return option3;
    }

    public String getCategory(){
        return category;
    }

    /**
     * Returns the same field as getImageName; there is no separate thumbnail.
     */
    public String getThumbnailUrl(){
        return imageName;
    }

    public String getUpdateTime(){
        return updateTime;
    }


    public void setAnswer(String _answer){
        answer = _answer;
    }
    public void setAnalysis(String _analysis){
        analysis = _analysis;
    }
    public void setImageName(String _imageName) {
        imageName = _imageName;
    }

    public void setKiller(String _killer){
        killer = _killer;
    }
    public void setQuestionId(String _questionId){
        questionId = _questionId;
    }
    public void setNumber(int _number){
        number=_number;
    }
    public void setQuestion(String _question) {
        question = _question;
    }
    public void setOption1(String _option1) {
        option1 = _option1;
    }

    public void setOption2(String _option2){
        option2 = _option2;
    }
    public void setOption3(String _option3){
        option3=_option3;
    }

    public void setCategory(String _category){category=_category;}
    public void setTypeId(String _typeId){
        typeId=_typeId;
    }
    public void setUpdateTime(String _updateTime){
        updateTime=_updateTime;
    }


}
