package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Quote rows of the requested indexes from data.php, a top-level JSON array.
 */
public class IndexesQuote extends ArrayList<Quote>
{
}
