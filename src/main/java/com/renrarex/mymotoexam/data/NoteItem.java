/*
 * Holds one saved note row: a log id and number, an mid, the user's answer, a memo and an update
 * time, each defaulting to empty or zero. compareTo sorts notes by logId and then mid, so a sorted
 * list groups the notes of one log together.
 */
package com.renrarex.mymotoexam.data;

import java.io.Serializable;

//: NOTE RECORD
public class NoteItem implements Serializable, Comparable<NoteItem>
{
    private String userAnswer = "";
    private String logId = "";
    private int logNo = 0;
    private String mid = "";
    private String memo = "";
    private String updateTime = "";

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getLogId() {
        return logId;
    }

    public int getLogNo() {
        return logNo;
    }

    public String getMemo() {
        return memo;
    }

    public String getMid() {
        return mid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Orders by logId, then mid; logNo, userAnswer, memo and updateTime are ignored, so items equal
     * by this order can still differ.
     */
    @Override
    public int compareTo(NoteItem item)
    {
        // Null logId or mid fields throw NullPointerException here.
        if (logId.compareTo(item.logId) > 0)
        {
            // Each branch returns exactly 1, -1 or 0, not the raw String difference.
            return 1;
        }
        else if (logId.compareTo(item.logId) < 0)
        {
            return -1;
        } else {
            // Reached only when the logIds are equal; mid breaks the tie in plain String order, so
            // "10" sorts before "9".
            if (mid.compareTo(item.mid) > 0)
            {
                return 1;
            }
            else if (mid.compareTo(item.mid) < 0)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

    public void setUserAnswer(String _userAnswer)
    {
        userAnswer = _userAnswer;
    }
    public void setLogId(String _logId)
    {
        logId = _logId;
    }
    public void setLogNo(int _logNo)
    {
        logNo = _logNo;
    }

    public void setMemo(String _memo)
    {
        memo = _memo;
    }
    public void setMid(String _mid)
    {
        mid = _mid;
    }
    public void setUpdateTime(String _updateTime)
    {
        updateTime = _updateTime;
    }
}
