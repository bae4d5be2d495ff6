/*
 * Holds one account row in public mutable fields; the three-argument constructor fills all three
 * names from a single title.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * One client-account row of an account search: the account code and its name in English,
 * traditional (Big5) and simplified (GB) Chinese.
 */
public class ClientAccItem {

    public String clientAccCode;
    public String nameEng;
    public String nameBig5;
    public String nameGb;

    public ClientAccItem(String clientAccCode, String nameEng, String nameBig5, String nameGb) {
        this.clientAccCode = clientAccCode;
        this.nameEng = nameEng;
        this.nameBig5 = nameBig5;
        this.nameGb = nameGb;
    }

    /**
     * From an id/title/value reply: the id is the account code and the title, which has one
     * language only, is the name in every language. The value is not shown.
     */
    public ClientAccItem(String id, String title, String value) {
        // E.g. ("A1", "Chan", "x") yields code A1 with "Chan" as nameEng, nameBig5 and nameGb, and
        // "x" is discarded.
        this(id, title, title, title);
    }
}
