package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Quote rows of a stock ranking or industry list from data.php, a top-level JSON array.
 */
public class StocksQuote extends ArrayList<Quote>
{
}
