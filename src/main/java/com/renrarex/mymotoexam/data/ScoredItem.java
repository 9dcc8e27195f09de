package com.renrarex.mymotoexam.data;

import java.io.Serializable;

//: NUMBER ITEM or SCORED ITEM
public class ScoredItem implements Serializable, Comparable<ScoredItem>
{
    private String updateTime = "";
    private String logId = "";
    private int score = 0;
    private String examTime = "";

    public String getExamTime() {
        return examTime;
    }

    public String getLogId() {
        return logId;
    }

    public int getScore() {
        return score;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Orders by logId only, so items with the same logId compare equal whatever their examTime or
     * score.
     */
    @Override
    public int compareTo(ScoredItem item)
    {
        try
        {
            if (logId.compareTo(item.logId) > 0)
            {
                return 1;
            }
            else if (logId.compareTo(item.logId) < 0)
            {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception ex){
            // Rethrows unchanged, so a null logId still surfaces as NullPointerException.
            throw ex;
        }
    }

    public void setExamTime(String _examTime)
    {
        examTime = _examTime;
    }
    public void setLogId(String _logId)
    {
        logId = _logId;
    }
    public void setScore(int _score)
    {
        score = _score;
    }
    public void setUpdateTime(String _updateTime)
    {
        updateTime = _updateTime;
    }
}
