/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.soa.workflow.request.RequestInfo，流程引擎交给节点动作的请求信息。
 */
package weaver.soa.workflow.request;

public class RequestInfo {

    private final String requestid;
    private final RequestManager requestManager;
    private final MainTableInfo mainTableInfo;
    private final DetailTableInfo detailTableInfo;

    public RequestInfo(String requestid, RequestManager requestManager,
                       MainTableInfo mainTableInfo, DetailTableInfo detailTableInfo) {
        this.requestid = requestid;
        this.requestManager = requestManager;
        this.mainTableInfo = mainTableInfo;
        this.detailTableInfo = detailTableInfo;
    }

    public String getRequestid() {
        return requestid;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public MainTableInfo getMainTableInfo() {
        return mainTableInfo;
    }

    public DetailTableInfo getDetailTableInfo() {
        return detailTableInfo;
    }
}
