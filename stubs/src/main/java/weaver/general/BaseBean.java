/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.general.BaseBean 的日志方法，经 slf4j 输出。
 */
package weaver.general;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    public void writeLog(Object msg) {
        if (msg instanceof Throwable) {
            log.error("", (Throwable) msg);
        } else {
            log.info(String.valueOf(msg));
        }
    }

    public void writeLog(String className, Object msg) {
        log.info("{} {}", className, msg);
    }

    public void errorLog(String msg, Exception e) {
        log.error(msg, e);
    }
}
