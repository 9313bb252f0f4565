/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.HrmUserVarify。不做登录，
 * 取请求头 userid 对应的人员，没有时为系统管理员(id 1)。
 */
package weaver.hrm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weaver.general.Util;

public class HrmUserVarify {

    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        return new User(Util.getIntValue(request.getHeader("userid"), 1));
    }
}
