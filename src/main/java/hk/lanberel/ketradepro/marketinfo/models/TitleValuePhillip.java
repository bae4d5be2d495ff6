/*
 * Holds a title string and its value string for one table cell, both returned exactly as stored.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One title/value cell of a Phillip company-information table; a null or "null" value marks a section header.
 */
public class TitleValuePhillip
{
    private String title;
    private String value;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * No "null" text is converted here, so header checks stay with callers.
     */
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
