/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.RequestManager，请求的表单信息和节点动作返回的提示信息。
 */
package weaver.soa.workflow.request;

public class RequestManager {

    private final int billid;
    private String messageid = "";
    private String messagecontent = "";

    public RequestManager(int billid) {
        this.billid = billid;
    }

    /** 主表数据id */
    public int getBillid() {
        return billid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public void setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
    }
}
