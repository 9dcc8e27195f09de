package com.renrarex.mymotoexam.data;

import java.io.Serializable;

//: NUMBER ITEM or SCORED ITEM
public class ScoredItem implements Serializable, Comparable<ScoredItem>
{
    private String tag = "";
    private String code = "";
    private int score = 0;
    private String label = "";

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public int getScore() {
        return score;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Orders by code only, so items with the same code compare equal whatever their label or
     * score.
     */
    @Override
    public int compareTo(ScoredItem item)
    {
        try
        {
            if (code.compareTo(item.code) > 0)
            {
                return 1;
            }
            else if (code.compareTo(item.code) < 0)
            {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception ex){
            // Rethrows unchanged, so a null code still surfaces as NullPointerException.
            throw ex;
        }
    }

    public void setLabel(String _label)
    {
        label = _label;
    }
    public void setCode(String _code)
    {
        code = _code;
    }
    public void setScore(int _score)
    {
        score = _score;
    }
    public void setTag(String _tag)
    {
        tag = _tag;
    }
}
