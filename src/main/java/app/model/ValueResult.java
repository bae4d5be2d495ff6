/*
 * Holds a value response: an id plus an array of TopicValue entries. toString prints rc, tpc, day
 * and page for each entry in index order.
 */
package app.model;

public class ValueResult {

    private String id;
    private TopicValue[] values;

    public String getId() {
        return id;
    }

    /**
     * The TopicValue array is read and written through getVal and setVal and is stored by
     * reference.
     */
    public TopicValue[] getVal() {
        return values;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVal(TopicValue[] val) {
        this.values = val;
    }

    @Override
    public String toString() {
        final StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("id=");
        strBuffer.append(this.id);
        strBuffer.append(" ");

        // The loop reads length directly, so the array must be set before printing. The enable
        // flag of each entry is not printed; two entries give two runs of rc, tpc, day and page
        // after the id.
        for (int i = 0; i < values.length; i++) {
            strBuffer.append("rc=");
            strBuffer.append(values[i].getRc());
            strBuffer.append(" ");

            strBuffer.append("tpc=");
            strBuffer.append(values[i].getTpc());
            strBuffer.append(" ");

            strBuffer.append("day=");
            strBuffer.append(values[i].getDay());
            strBuffer.append(" ");

            strBuffer.append("page=");
            strBuffer.append(values[i].getPage());
            strBuffer.append(" ");
        }
        return strBuffer.toString();
    }
}
