/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.Cell，明细行的一个字段。
 */
package weaver.soa.workflow.request;

public class Cell {

    private final String name;
    private final String value;

    public Cell(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
