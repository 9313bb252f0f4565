/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.Property，主表的一个字段。
 */
package weaver.soa.workflow.request;

public class Property {

    private final String name;
    private final String value;

    public Property(String name, String value) {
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
