/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.Row，明细表的一行。
 */
package weaver.soa.workflow.request;

public class Row {

    private final String id;
    private final Cell[] cell;

    public Row(String id, Cell[] cell) {
        this.id = id;
        this.cell = cell;
    }

    /** 明细行数据id */
    public String getId() {
        return id;
    }

    public Cell[] getCell() {
        return cell;
    }
}
