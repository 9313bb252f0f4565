/*
 * Tests a job that grants leave balances (uf_jcl_kq_jqye) from quota rules (uf_jcl_kq_jqed and its
 * detail rows) and the people those rules cover through uf_jcl_syzz. rows() seeds five people, a
 * custom seniority field, leave item 31 and four rules, one per payment mode, once for the class.
 * clear() empties only the balance table, so every test sees the same rules. job() and jobWith()
 * start the job and return balances() as a person-to-text map. jobWith() also adds temporary rows
 * with ids above 310 (people) or 10 (rules) and deletes them afterwards.
 */
package com.engine.attendance.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Ecology;
import host.TestHost;

/**
 * 假期额度生成：每种发放方式一条规则，发放日期 2026-03-10
 */
class HolidayGenerationTest {

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        // uf_jcl_syzz rows are keyed by the form-mode id of the quota table, so the same id is
        // used as modeid below.
        String jqed = Utils.getFormmodeIdMap().get("uf_jcl_kq_jqed");
        // Rule 3 covers department 31 (dxlx '2'), which holds 303 and 305. Its detail rows then
        // pick each person through the SQL in zyz, each with its own amount.
        TestHost.sql("delete from hrmresource", "delete from cus_fielddata", "delete from uf_jcl_kq_kqxm",
                "delete from uf_jcl_syzz", "delete from uf_jcl_kq_jqed",
                "delete from uf_jcl_kq_jqed_dt1",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1,companystartdate) values (301,'甲',30,1,'2020-03-15'),"
                        + "(302,'乙',30,1,'2018-06-01'),(303,'丙',31,1,'2025-01-01'),(305,'戊',31,1,'2025-01-01'),(304,'丁',30,1,'2026-01-15')",
                // 301 累计工龄 12 个月（人员自定义字段 field0，其它 scope 的行不取）
                "insert into cus_fielddata (id,scope,scopeid,field0) values (301,'HrmCustomFieldByInfoType',-1,'12'),(301,'HrmCustomFieldByInfoType',1,'99')",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx) values (31,'年假',1,0)",
                // 1 一次性全额/自然年/折算；2 按日程/起算年/未休延期一个月；3 按区间/自然月/指定人员；4 一次性/自然月
                "insert into uf_jcl_kq_jqed (id,jb,edfffs,edyj,qsrq,ljcrglyfslwz,edyxq,edyxqsz,dzqsrq,dqtqffts,ffdtffsj,"
                        + "rzdqedablzs,schdedablzs,edbgsedclfs,wscl,schdedkzsxrq,jywxcl,yqsc) values "
                        + "(1,31,'0','0','companystartdate','field0','0',1,'0',0,'','0','0','1','1','0','',''),"
                        + "(2,31,'1','0','companystartdate','','1',1,'0',0,'','0','0','0','1','0','1','0'),"
                        + "(3,31,'2','3','companystartdate','','2',1,'0',0,'','0','0','0','1','0','',''),"
                        + "(4,31,'3','0','companystartdate','','2',1,'0',0,'','0','0','0','1','0','','')",
                "insert into uf_jcl_kq_jqed_dt1 (mainid,jgsc0,jgsc1,zyz,edktsc,fdsc03,fdsc09) values "
                        + "(1,0,6,null,5,null,null),(1,7,50,null,10,null,null),(2,0,50,null,null,9,2.5),"
                        + "(3,0,0,'select id from hrmresource where id=303',3.1,null,null),"
                        + "(3,0,0,'select id from hrmresource where id=305',6.2,null,null),"
                        + "(4,0,0,null,1,null,null),(4,1,2,null,2,null,null)",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (" + jqed + ",1,'0','301-甲'),(" + jqed + ",2,'0','302-乙'),"
                        + "(" + jqed + ",3,'2','31-部门31'),(" + jqed + ",4,'0','304-丁')");
    }

    @BeforeEach
    void clear() {
        TestHost.sql("delete from uf_jcl_kq_jqye");
    }

    /** 人员 -> "生效日期~截止日期 可休时长" */
    private static Map<String, String> balances() {
        Map<String, String> balances = new TreeMap<>();
        // Every balance must have equal granted and unused hours and belong to leave item 31. The
        // TreeMap sorts by the person id string, which fixes the keySet order checked by the API
        // test.
        for (Map<String, Object> row : DbTools.getSqlToList("select ygid,sxrq,jzrq,ktsc,wxsc,lyid,jqid from uf_jcl_kq_jqye")) {
            assertEquals(row.get("ktsc"), row.get("wxsc"));
            assertEquals("31", row.get("jqid"));
            balances.put(row.get("ygid") + "", row.get("sxrq") + "~" + row.get("jzrq") + " " + row.get("ktsc"));
        }
        return balances;
    }

    private static Map<String, String> job(String cover) throws Exception {
        // The tests pass "0" or "1" for cover. Passing "1" rewrites balances that already exist,
        // as coverRewritesTheExistingBalance shows.
        Ecology.job("com.engine.attendance.vacation.job.holidaygeneration.HolidayGenerationJob", "executeDate=2026-03-10", "cover=" + cover);
        return balances();
    }

    /** 加入人员 311 起、规则 11 起的行，在 executeDate 运行任务，再删去这些行 */
    private static Map<String, String> jobWith(String executeDate, String... rows) throws Exception {
        // The extra rows must use people above 310 and rules above 10, because the finally block
        // deletes by those thresholds.
        TestHost.sql(rows);
        try {
            Ecology.job("com.engine.attendance.vacation.job.holidaygeneration.HolidayGenerationJob", "executeDate=" + executeDate, "cover=0");
            // Balances are read before the finally block removes the temporary rows. The cleanup
            // still runs when the job or a read throws.
            return balances();
        } finally {
            TestHost.sql("delete from hrmresource where id > 310", "delete from cus_fielddata where id > 310", "delete from uf_jcl_kq_jqed where id > 10",
                    "delete from uf_jcl_kq_jqed_dt1 where mainid > 10", "delete from uf_jcl_syzz where dataid > 10");
        }
    }

    /**
     * This is a shorter column list for the temporary rules. Columns not listed here are left to
     * their table defaults.
     */
    private static final String RULES = "insert into uf_jcl_kq_jqed (id,jb,edfffs,edyj,qsrq,yjzd,edyxq,edyxqsz,dzqsrq,dqtqffts,wscl) values ";

    @Test
    void apiGeneratesBalancesForEveryoneTheRulesCover() throws Exception {
        // The endpoint takes releaseDate and cover. It must answer code 200 and msg success, then
        // leave one balance for each of the five covered people.
        JSONObject answer = TestHost.get("/attendance/vacation/generateVocation", "releaseDate", "2026-03-10", "cover", "0");
        assertEquals("200", answer.getString("code"));
        assertEquals("success", answer.getString("msg"));
        assertEquals("[301, 302, 303, 304, 305]", balances().keySet().toString());
    }

    @Test
    void singlePaymentInFullConvertsAcrossTheSeniorityStep() throws Exception {
        // 工龄(含累计12个月) 3/15 起由 6 年升到 7 年：73/365*5 + 293/365*10 = 1.00 + 8.03
        assertEquals("2026-01-01~2026-12-31 9.03", job("0").get("301"));
    }

    @Test
    void bySchedulePaysTheMonthStageOfTheStartingYear() throws Exception {
        // 起算月 6 月，发放月 3 月为第 9 期
        assertEquals("2025-06-01~2026-05-31 2.50", job("0").get("302"));
        // 未休延期一个月；不延期的失效日期即截止日期
        assertEquals("2026-06-30", DbTools.getSqlToMap("select yqsxrq from uf_jcl_kq_jqye where ygid=302").get("yqsxrq"));
        // Rule 1 sets no extension (yqsc empty), so 301's expiry date equals its end date.
        assertEquals("2026-12-31", DbTools.getSqlToMap("select yqsxrq from uf_jcl_kq_jqye where ygid=301").get("yqsxrq"));
    }

    @Test
    void byIntervalAccruesTheDaysOfTheMonthForTheNamedPersons() throws Exception {
        // 10/31 个月的额度，指定人员 303 为 3.1、305 为 6.2
        Map<String, String> balances = job("0");
        assertEquals("2026-03-01~2026-03-31 1.00", balances.get("303"));
        assertEquals("2026-03-01~2026-03-31 2.00", balances.get("305"));
    }

    @Test
    void oneTimePaysEveryPeriodOfTheRuleAtOnce() throws Exception {
        // 1、2、3 月：第 0 月 1 天，第 1~2 月 2 天
        assertEquals("2026-01-01~2026-03-31 4.00", job("0").get("304"));
    }

    @Test
    void validityPeriodsEndOnTheLastDayOfTheirMonthOrWeek() throws Exception {
        // 2024-03-31 是月末、周日：自然月、自然周到期（提前 0 天）即发下一期；起算周以入职日 3-27（周三）为周首
        String jqed = Utils.getFormmodeIdMap().get("uf_jcl_kq_jqed");
        // Running on 2024-03-31, the last day of both a month and a week, shows that the next
        // period is issued on its final day when zero days in advance are set.
        Map<String, String> balances = jobWith("2024-03-31",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1,companystartdate) values "
                        + "(311,'自然月',30,1,'2023-01-01'),(312,'起算周',30,1,'2024-03-27'),(313,'自然周',30,1,'2023-01-01'),(314,'按区间',30,1,'2023-01-01')",
                RULES + "(11,31,'0','0','companystartdate','','2',2,'0',0,'1'),(12,31,'0','0','companystartdate','','5',1,'0',0,'1'),"
                        + "(13,31,'0','0','companystartdate','','4',1,'0',0,'1'),(14,31,'2','0','companystartdate','','4',1,'0',0,'1')",
                "insert into uf_jcl_kq_jqed_dt1 (mainid,jgsc0,jgsc1,edktsc) values (11,0,99,1),(12,0,99,1),(13,0,99,1),(14,0,99,7)",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (" + jqed + ",11,'0','311'),(" + jqed + ",12,'0','312'),"
                        + "(" + jqed + ",13,'0','313'),(" + jqed + ",14,'0','314')");
        // Rule 11 has edyxq '2' and edyxqsz 2, so the two natural months after March give 04-01 to
        // 05-31.
        assertEquals("2024-04-01~2024-05-31 1.00", balances.get("311"));
        // Rule 12's week starts on the join date, Wednesday 03-27, so the week runs 03-27 to
        // 04-02.
        assertEquals("2024-03-27~2024-04-02 1.00", balances.get("312"));
        // Rule 13 uses natural weeks, so the next week after Sunday 03-31 is Monday 04-01 to
        // Sunday 04-07.
        assertEquals("2024-04-01~2024-04-07 1.00", balances.get("313"));
        // 按区间累计：下一周尚未开始，累计为 0
        assertEquals("2024-04-01~2024-04-07 0.00", balances.get("314"));
    }

    @Test
    void byConditionValueAPersonWithoutTheValueGetsNoQuota() throws Exception {
        // 依据字段 field0：317 没有值（先于 316 计算），316 为 2
        String jqed = Utils.getFormmodeIdMap().get("uf_jcl_kq_jqed");
        // 317 has no cus_fielddata row and is listed first. So 316 also checks that a missing
        // value does not disturb the next person.
        Map<String, String> balances = jobWith("2026-03-10",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1,companystartdate) values (316,'庚',30,1,'2020-01-01'),(317,'辛',30,1,'2020-01-01')",
                "insert into cus_fielddata (id,scope,scopeid,field0) values (316,'HrmCustomFieldByInfoType',-1,'2')",
                RULES + "(15,31,'0','1','companystartdate','field0','1',1,'0',0,'1')",
                "insert into uf_jcl_kq_jqed_dt1 (mainid,xxz,edktsc) values (15,'2',5),(15,'3',8)",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (" + jqed + ",15,'0','317'),(" + jqed + ",15,'0','316')");
        assertEquals("2026-01-01~2026-12-31 0.00", balances.get("317"));
        // 316's field0 value '2' matches the detail row with xxz '2', giving 5 (not 8).
        assertEquals("2026-01-01~2026-12-31 5.00", balances.get("316"));
    }

    @Test
    void coverRewritesTheExistingBalance() throws Exception {
        job("0");
        TestHost.sql("update uf_jcl_kq_jqye set ktsc=99,wxsc=99");
        // With cover=1 the hand-set 99 values are replaced by the computed amounts. All five
        // people still have a balance.
        Map<String, String> balances = job("1");
        assertEquals(5, balances.size());
        assertEquals("2026-01-01~2026-12-31 9.03", balances.get("301"));
        assertEquals("2026-01-01~2026-03-31 4.00", balances.get("304"));
    }

    @Test
    void withoutCoverTheExistingBalanceIsLeft() throws Exception {
        job("0");
        TestHost.sql("update uf_jcl_kq_jqye set ktsc=99,wxsc=99");
        Map<String, String> balances = job("0");
        // Without cover, the hand-edited 99 stays for the single, by-schedule and one-time rules.
        assertEquals("2026-01-01~2026-12-31 99.00", balances.get("301"));
        assertEquals("2025-06-01~2026-05-31 99.00", balances.get("302"));
        assertEquals("2026-01-01~2026-03-31 99.00", balances.get("304"));
        // 按区间发放每次按发放日重算累计额度
        assertEquals("2026-03-01~2026-03-31 1.00", balances.get("303"));
    }
}
