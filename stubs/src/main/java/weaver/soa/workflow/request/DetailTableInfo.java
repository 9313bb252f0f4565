/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.DetailTableInfo，全部明细表。
 */
package weaver.soa.workflow.request;

public class DetailTableInfo {

    private final DetailTable[] detailTable;

    public DetailTableInfo(DetailTable[] detailTable) {
        this.detailTable = detailTable;
    }

    public DetailTable[] getDetailTable() {
        return detailTable;
    }
}
