package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * A/H share pairs from ah.php, a top-level JSON array.
 */
public class AHShares extends ArrayList<AHStock>
{
}
