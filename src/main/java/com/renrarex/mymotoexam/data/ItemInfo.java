package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * Name, url, count and date for one listed entry.
 */
public class ItemInfo implements Serializable
{
    private String name = "";
    private String url = "";
    /**
     * Boxed Integer behind int accessors; auto-unboxing makes getCount return 0 until it is set.
     */
    private Integer count = 0;
    private String date = "";

    public String getName(){ return name; }
    public String getUrl(){ return url; }
    public int getCount(){ return count; }
    public String getDate(){ return date; }

    public void setName(String _name){ name = _name; }
    public void setUrl(String _url) { url = _url; }
    public void setCount(int _count){ count = _count; }
    public void setDate(String _date){ date = _date; }
}
