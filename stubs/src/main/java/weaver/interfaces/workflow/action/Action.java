/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.interfaces.workflow.action.Action（流程节点接口动作）。
 * 返回 "1" 流程继续，"0" 阻止提交并显示 RequestManager 的提示信息。
 */
package weaver.interfaces.workflow.action;

import weaver.soa.workflow.request.RequestInfo;

public interface Action {

    String execute(RequestInfo requestInfo);
}
