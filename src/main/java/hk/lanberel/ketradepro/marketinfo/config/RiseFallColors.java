/*
 * Caches theme colors from the app resources in public fields and chooses a rise, fall or neutral
 * color or background from the sign of a value. An inverted mode swaps rise and fall. Icons for a
 * stock are chosen from its connect flags first and then its type, with null when nothing matches.
 * A single instance is created when the class loads, and its constructor reads resources from
 * AppContext's global context, so that context must be ready before the first getInstance call.
 */
package hk.lanberel.ketradepro.marketinfo.config;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;

public class RiseFallColors {
    public int riseColor;
    public int fallColor;
    public int valueColor;
    public int valueOnlyColor;
    public int quoteTitleColor;
    public int marketTitleColor;
    public int backgroundColor;
    public int bidColor;
    public int askColor;
    public int highlightBackgroundColor;
    public int dividendBackgroundColor;


    /**
     * Creating this eagerly runs initColors during class loading.
     */
    private static RiseFallColors instance = new RiseFallColors();
    private boolean riseFallInverted = false;

    private RiseFallColors() {
        initColors();
    }

    public static RiseFallColors getInstance() {
        return instance;
    }

    /**
     * Normally 2.5 gives riseColor, -1 gives fallColor and 0 gives valueOnlyColor, and inversion
     * swaps the first two. NaN fails both comparisons, so it also gets valueOnlyColor.
     */
    public int getRiseFallColor(double value) {
        if (riseFallInverted)
            return (value < 0) ? riseColor : (value > 0) ? fallColor : valueOnlyColor;

        return (value > 0) ? riseColor : (value < 0) ? fallColor : valueOnlyColor;
    }

    /**
     * isSHHK is checked first, then isSZHK, then the type. Only types 3 and 4 have an icon, so any
     * other type gives null, and a null stock throws NullPointerException.
     */
    public Drawable getStockZcaiIcon(Stock stock) {
        if (stock.isSHHK)
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_shhk_zcai);
        else if (stock.isSZHK)
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_szhk_zcai);

        switch (stock.type) {
            case 3:
                return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_warrant_zcai);
            case 4:
                return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_cbbc_zcai);
        }
        return null;
    }

    public void setRiseFallColorInverted(boolean isInverted) {
        riseFallInverted = isInverted;
    }

    /**
     * Returns a drawable resource id, not a color, and follows the same sign and inversion rules
     * as getRiseFallColor.
     */
    public int getRiseFallBackground(double value) {
        if (riseFallInverted) {
            if (value < 0)
                return R.drawable.round_corner_background_risecolor;
            else if (value > 0)
                return R.drawable.round_corner_background_fallcolor;
            else
                return R.drawable.round_corner_background_zerocolor;
        } else {
            if (value > 0)
                return R.drawable.round_corner_background_risecolor;
            else if (value < 0)
                return R.drawable.round_corner_background_fallcolor;
            else
                return R.drawable.round_corner_background_zerocolor;
        }
    }

    /**
     * Uses the same order of checks as getStockZcaiIcon but returns the plain icons.
     */
    public Drawable getStockIcon(Stock stock) {
        if (stock.isSHHK)
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_shhk);
        else if (stock.isSZHK)
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_szhk);

        switch (stock.type) {
            case 3:
                return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_warrant);
            case 4:
                return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.item_cbbc);
        }
        return null;
    }

    /**
     * Returns null when neither share check passes.
     */
    public Drawable getShareTypeIcon(Stock stock) {
        if (stock.isAShare())
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.hshare);
        else if (stock.isHShare())
            return AppContext.getGlobalContext().getResources().getDrawable(R.drawable.ashare);
        return null;
    }

    /**
     * Public, so it can be called again to reload every color field from the current resources.
     */
    public void initColors() {
        Resources resources = AppContext.getGlobalContext().getResources();
        resources.getColor(R.color.MKT_bidAskBoard_title_text_color);
        quoteTitleColor = resources.getColor(R.color.MKT_quote_title_text_color);
        marketTitleColor = resources.getColor(R.color.MKT_market_title_text_color);
        valueOnlyColor = resources.getColor(R.color.colorMainValue_quote_valueonly);
        valueColor = resources.getColor(R.color.colorMainValue_quote);
        backgroundColor = resources.getColor(R.color.colorMainBackground_quote);
        highlightBackgroundColor = resources.getColor(R.color.colorMainHighlightBackground_quote);
        dividendBackgroundColor = resources.getColor(R.color.dividendBackgroundColor2);
        riseColor = resources.getColor(R.color.riseColor);
        fallColor = resources.getColor(R.color.fallColor);
        bidColor = resources.getColor(R.color.bidColor);
        askColor = resources.getColor(R.color.askColor);
    }
}
