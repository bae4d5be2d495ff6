package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * News rows from news.php or news_detail.php, a top-level JSON array.
 */
public class Newses extends ArrayList<News>
{
}
