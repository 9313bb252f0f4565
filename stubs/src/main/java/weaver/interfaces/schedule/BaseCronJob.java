/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.interfaces.schedule.BaseCronJob（计划任务基类）。
 */
package weaver.interfaces.schedule;

public class BaseCronJob {

    public void execute() {
    }
}
