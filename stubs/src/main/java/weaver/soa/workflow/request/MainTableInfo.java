/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.MainTableInfo，主表字段。
 */
package weaver.soa.workflow.request;

public class MainTableInfo {

    private final Property[] property;

    public MainTableInfo(Property[] property) {
        this.property = property;
    }

    public Property[] getProperty() {
        return property;
    }
}
