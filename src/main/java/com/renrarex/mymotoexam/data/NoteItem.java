package com.renrarex.mymotoexam.data;

import java.io.Serializable;

//: NOTE RECORD
public class NoteItem implements Serializable, Comparable<NoteItem>
{
    private String tag = "";
    private String code = "";
    private int score = 0;
    private String label = "";
    private String note = "";
    private String extra = "";

    public String getTag() {
        return tag;
    }

    public String getCode() {
        return code;
    }

    public int getScore() {
        return score;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Orders by code, then label; score, tag, note and extra are ignored, so items equal by this
     * order can still differ.
     */
    @Override
    public int compareTo(NoteItem item)
    {
        // Null code or label fields throw NullPointerException here.
        if (code.compareTo(item.code) > 0)
        {
            return 1;
        }
        else if (code.compareTo(item.code) < 0)
        {
            return -1;
        } else {
            if (label.compareTo(item.label) > 0)
            {
                return 1;
            }
            else if (label.compareTo(item.label) < 0)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

    public void setTag(String _tag)
    {
        tag = _tag;
    }
    public void setCode(String _code)
    {
        code = _code;
    }
    public void setScore(int _score)
    {
        score = _score;
    }

    public void setNote(String _note)
    {
        note = _note;
    }
    public void setLabel(String _label)
    {
        label = _label;
    }
    public void setExtra(String _extra)
    {
        extra = _extra;
    }
}
