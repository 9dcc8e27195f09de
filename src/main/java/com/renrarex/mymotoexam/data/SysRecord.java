package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * One exam question row with text, four options, answer, image, audio and hint.
 */
public class SysRecord implements Serializable
{
    public String questionId = "";
    public String category = "";
    public int number = 0;
    public String text = "";
    public String optionA = "";
    public String optionB = "";
    public String optionC = "";
    public String optionD = "";
    /**
     * There is a setter for answer but no getter.
     */
    public String answer = "";
    public String imageUrl = "";
    public String explanation = "";
    public String audio = "";
    public String hint = "";

    public String getText(){
        return text;
    }
    public String getAudio(){
        return audio;
    }
    public String getImageUrl(){
        return imageUrl;
    }
    public String getExplanation(){
        return explanation;
    }
    public String getQuestionId(){
        return questionId;
    }
    public int getNumber(){
        return number;
    }

    public String getOptionA(){
        return optionA;
    }
    public String getOptionB(){
        return optionB;
    }
    public String getOptionC(){
        return optionC;
    }
    public String getOptionD(){
        return optionD;
    }

    public String getCategory(){
        return category;
    }

    /**
     * Returns the same field as getImageUrl; there is no separate thumbnail.
     */
    public String getThumbnailUrl(){
        return imageUrl;
    }

    public String getHint(){
        return hint;
    }


    public void setText(String _text){
        text = _text;
    }
    public void setAudio(String _audio){
        audio = _audio;
    }
    public void setImageUrl(String _imageUrl) {
        imageUrl = _imageUrl;
    }

    public void setExplanation(String _explanation){
        explanation = _explanation;
    }
    public void setQuestionId(String _questionId){
        questionId = _questionId;
    }
    public void setNumber(int _number){
        number=_number;
    }
    public void setOptionA(String _optionA) {
        optionA = _optionA;
    }
    public void setOptionB(String _optionB) {
        optionB = _optionB;
    }

    public void setOptionC(String _optionC){
        optionC = _optionC;
    }
    public void setOptionD(String _optionD){
        optionD=_optionD;
    }

    public void setCategory(String _category){category=_category;}
    public void setAnswer(String _answer){
        answer=_answer;
    }
    public void setHint(String _hint){
        hint=_hint;
    }


}
