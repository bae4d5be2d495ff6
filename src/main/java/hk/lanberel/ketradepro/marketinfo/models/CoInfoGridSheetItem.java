/*
 * Represents one three-column grid row: a label followed by two values. Every constructor sets
 * each text's colour to the shared value colour from RiseFallColors. The colour fields stay public
 * so callers can recolour cells after construction, and the getters return empty text for null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.TextFormat;

public class CoInfoGridSheetItem
{
    private String col0_Text;
    private String col1_Text;
    private String col2_Text;

    public int col0_TextColor;
    public int col1_TextColor;
    public int col2_TextColor;

    public String getCol0_Text()
    {
        return col0_Text == null ? "" : col0_Text;
    }

    public String getCol1_Text()
    {
        return col1_Text == null ? "" : col1_Text;
    }

    public String getCol2_Text()
    {
        return col2_Text == null ? "" : col2_Text;
    }


    /**
     * Formats both numbers with digit grouping through TextFormat.formatGroupedMax, using the
     * given count of decimals.
     */
    public CoInfoGridSheetItem(String leftText, double col1_Double, double col2_Double, int decimal)
    {
        this.col0_Text = leftText;
        this.col1_Text = TextFormat.formatGroupedMax(col1_Double,decimal);
        this.col2_Text = TextFormat.formatGroupedMax(col2_Double,decimal);

        col0_TextColor = col1_TextColor = col2_TextColor = RiseFallColors.getInstance().valueColor;
    }

    /**
     * Same as the four-argument form with zero decimals.
     */
    public CoInfoGridSheetItem(String leftText, double col1_Double, double col2_Double)
    {
        this.col0_Text = leftText;
        this.col1_Text = TextFormat.formatGroupedMax(col1_Double,0);
        this.col2_Text = TextFormat.formatGroupedMax(col2_Double,0);

        col0_TextColor = col1_TextColor = col2_TextColor = RiseFallColors.getInstance().valueColor;
    }

    /**
     * Takes already formatted texts as they are; nulls show as empty text through the getters.
     */
    public CoInfoGridSheetItem(String leftText, String col1_Text, String col2_Text)
    {
        this.col0_Text = leftText;
        this.col1_Text = col1_Text;
        this.col2_Text = col2_Text;

        col0_TextColor = col1_TextColor = col2_TextColor = RiseFallColors.getInstance().valueColor;
    }

}
