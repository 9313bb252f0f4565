/*
 * e-cology 宿主的替身(stand-in)：启动器。代替 e-cology 建库、发布接口（/api）、运行计划任务和流程节点动作。
 *   initdb                      重建数据库并执行 sql/host.sql、sql/attendance.sql
 *   serve [port]                发布 com.api 下的接口，默认端口 8080
 *   job CLASS [field=value ...] 创建计划任务，按参数设置字段后执行
 *   action CLASS REQUESTID      按请求的表单数据组装 RequestInfo，执行节点动作，打印返回值和提示信息
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import weaver.conn.RecordSet;
import weaver.interfaces.schedule.BaseCronJob;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.DetailTableInfo;
import weaver.soa.workflow.request.MainTableInfo;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.RequestManager;
import weaver.soa.workflow.request.Row;

public class Ecology {

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        switch (command) {
            case "initdb":
                initdb();
                break;
            case "serve":
                Server server = serve(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
                System.out.println("serving on http://localhost:" + server.getURI().getPort() + "/api");
                server.join();
                break;
            case "job":
                job(args[1], java.util.Arrays.copyOfRange(args, 2, args.length));
                break;
            case "action":
                RequestInfo requestInfo = requestInfo(args[2]);
                System.out.println(action(args[1], requestInfo));
                System.out.println(requestInfo.getRequestManager().getMessagecontent());
                break;
            default:
                System.out.println("usage: initdb | serve [port] | job CLASS [field=value ...] | action CLASS REQUESTID");
        }
    }

    /** 重建数据库，执行宿主表和本模块表的脚本 */
    public static void initdb() throws Exception {
        String url = System.getProperty("ecology.db.url", "jdbc:mariadb://localhost:3306/ecology");
        int slash = url.indexOf('/', "jdbc:mariadb://".length());
        int end = url.indexOf('?') < 0 ? url.length() : url.indexOf('?');
        String database = url.substring(slash + 1, end);
        try (Connection conn = DriverManager.getConnection(url.substring(0, slash + 1),
                System.getProperty("ecology.db.user", "root"), System.getProperty("ecology.db.password", ""));
             Statement st = conn.createStatement()) {
            st.execute("drop database if exists " + database);
            st.execute("create database " + database + " character set utf8mb4");
        }
        try (Connection conn = RecordSet.getConnection(); Statement st = conn.createStatement()) {
            for (String script : new String[]{"sql/host.sql", "sql/attendance.sql"}) {
                for (String sql : statements(script)) {
                    st.execute(sql);
                }
            }
        }
    }

    private static List<String> statements(String resource) throws Exception {
        List<String> list = new ArrayList<>();
        try (InputStream in = Ecology.class.getClassLoader().getResourceAsStream(resource)) {
            StringBuilder sql = new StringBuilder();
            for (String line : new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().split("\n")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    list.add(sql.toString().trim().replaceAll(";$", ""));
                    sql.setLength(0);
                }
            }
        }
        return list;
    }

    /** 发布 com.api 下的接口，port 为 0 时取空闲端口 */
    public static Server serve(int port) throws Exception {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        // 与 e-cology 的容器一样先解析表单参数，接口里 request.getParameter 才能取到表单提交的值
        context.addFilter(new FilterHolder(new Filter() {
            public void init(FilterConfig filterConfig) {
            }

            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                request.getParameterMap();
                chain.doFilter(request, response);
            }

            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().packages("com.api"))), "/api/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** 创建计划任务，按 field=value 设置字段（含私有字段），执行 */
    public static BaseCronJob job(String className, String... fieldValues) throws Exception {
        BaseCronJob job = (BaseCronJob) Class.forName(className).getDeclaredConstructor().newInstance();
        for (String fieldValue : fieldValues) {
            String name = fieldValue.substring(0, fieldValue.indexOf('='));
            String value = fieldValue.substring(fieldValue.indexOf('=') + 1);
            Field field = null;
            for (Class<?> c = job.getClass(); field == null && c != null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    field = null;
                }
            }
            if (field == null) {
                throw new IllegalArgumentException("no field " + name + " in " + className);
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(job, type == int.class || type == Integer.class ? (Object) Integer.valueOf(value) : value);
        }
        job.execute();
        return job;
    }

    /** 按流程引擎的方式由请求的表单数据组装 RequestInfo */
    public static RequestInfo requestInfo(String requestid) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select c.tablename from workflow_requestbase a join workflow_base b on a.workflowid = b.id"
                + " join workflow_bill c on b.formid = c.id where a.requestid = ?", requestid);
        if (!rs.next()) {
            throw new IllegalArgumentException("no request " + requestid);
        }
        String tableName = rs.getString("tablename");
        rs.executeQuery("select * from " + tableName + " where requestid = ?", requestid);
        rs.next();
        String mainId = rs.getString("id");
        List<Property> properties = new ArrayList<>();
        for (int i = 1; i <= rs.getColCounts(); i++) {
            String name = rs.getColumnName(i);
            if (!"id".equalsIgnoreCase(name) && !"requestid".equalsIgnoreCase(name)) {
                properties.add(new Property(name.toLowerCase(), rs.getString(i)));
            }
        }
        List<DetailTable> detailTables = new ArrayList<>();
        for (int n = 1; ; n++) {
            String detailName = tableName + "_dt" + n;
            rs.executeQuery("select count(*) from information_schema.tables where table_schema = database() and table_name = ?", detailName);
            if (!rs.next() || "0".equals(rs.getString(1))) {
                break;
            }
            rs.executeQuery("select * from " + detailName + " where mainid = ? order by id", mainId);
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                List<Cell> cells = new ArrayList<>();
                for (int i = 1; i <= rs.getColCounts(); i++) {
                    String name = rs.getColumnName(i);
                    if (!"id".equalsIgnoreCase(name) && !"mainid".equalsIgnoreCase(name)) {
                        cells.add(new Cell(name.toLowerCase(), rs.getString(i)));
                    }
                }
                rows.add(new Row(rs.getString("id"), cells.toArray(new Cell[0])));
            }
            detailTables.add(new DetailTable(detailName, rows.toArray(new Row[0])));
        }
        return new RequestInfo(requestid, new RequestManager(Integer.parseInt(mainId)),
                new MainTableInfo(properties.toArray(new Property[0])), new DetailTableInfo(detailTables.toArray(new DetailTable[0])));
    }

    /** 执行节点动作："1" 通过，"0" 阻止 */
    public static String action(String className, RequestInfo requestInfo) throws Exception {
        Action action = (Action) Class.forName(className).getDeclaredConstructor().newInstance();
        return action.execute(requestInfo);
    }
}
