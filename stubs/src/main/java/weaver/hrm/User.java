/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.User（登录用户），只保留本模块调用的成员。
 */
package weaver.hrm;

public class User {

    private final int uid;

    public User(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }

    /** 系统语言：7-简体中文 */
    public int getLanguage() {
        return 7;
    }
}
