/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.DetailTable，一个明细表。
 */
package weaver.soa.workflow.request;

public class DetailTable {

    private final String tableDBName;
    private final Row[] row;

    public DetailTable(String tableDBName, Row[] row) {
        this.tableDBName = tableDBName;
        this.row = row;
    }

    public String getTableDBName() {
        return tableDBName;
    }

    public Row[] getRow() {
        return row;
    }
}
