/*
 * Holds one news item mapped from capitalised JSON keys (id, headline, date-time, story, stock
 * code), all kept as text. Every getter turns null into empty text.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class News
{
    @JsonProperty("NewsID")
    private String id;

    @JsonProperty("Headline")
    private String title;

    @JsonProperty("NewsDatetime")
    private String date;

    @JsonProperty("Story")
    private String story;

    @JsonProperty("Stock")
    private String stockCode;


    public String getDate()
    {
        return date == null ? "" : date;
    }

    public String getId()
    {
        return id == null ? "" : id;
    }

    public String getStockCode()
    {
        return stockCode == null ? "" : stockCode;
    }

    public String getStory()
    {
        return story == null ? "" : story;
    }

    public String getTitle()
    {
        return title == null ? "" : title;
    }
}
