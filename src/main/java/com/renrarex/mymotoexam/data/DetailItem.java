package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * One question of a saved exam: the answer log row joined with its question-bank record.
 */
public class DetailItem implements Serializable
{
    public String logId = "";
    public String mid = "";
    public int logNo = 0;
    public String examinee = "";
    public String memo = "";
    public String updateTime = "";

    public String category = "";
    public int number = 0;
    public String answer = "";
    public String question = "";
    public String option1 = "";
    public String option2 = "";
    public String option3 = "";
    public String thumbnailUrl = "";
    public String imageName = "";
}
