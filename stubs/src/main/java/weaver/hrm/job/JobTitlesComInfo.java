/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.job.JobTitlesComInfo（岗位缓存）；本模块只创建它，不调用其成员。
 */
package weaver.hrm.job;

public class JobTitlesComInfo {
}
