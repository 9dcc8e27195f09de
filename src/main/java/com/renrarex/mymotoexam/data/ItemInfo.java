package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * Topic id, name, display order and update time of one question topic.
 */
public class ItemInfo implements Serializable
{
    private String topicId = "";
    private String topicName = "";
    /**
     * Boxed Integer behind int accessors; auto-unboxing makes getTopicOrder return 0 until it is
     * set.
     */
    private Integer topicOrder = 0;
    private String updateTime = "";

    public String getTopicId(){ return topicId; }
    public String getTopicName(){ return topicName; }
    public int getTopicOrder(){ return topicOrder; }
    public String getUpdateTime(){ return updateTime; }

    public void setTopicId(String _topicId){ topicId = _topicId; }
    public void setTopicName(String _topicName) { topicName = _topicName; }
    public void setTopicOrder(int _topicOrder){ topicOrder = _topicOrder; }
    public void setUpdateTime(String _updateTime){ updateTime = _updateTime; }
}
