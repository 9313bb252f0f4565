-- 本模块的建模表，只含代码读写的列；日期为 yyyy-MM-dd 文本
-- 每张建模表登记为一个建模模块：workflow_bill(id = -n) 与 modeinfo(id = n)

-- 适用组织：dxlx 0-人员 1-人员组 2-部门 3-分部；dx 为 "对象id-名称"；modeid 为所属建模模块，dataid 为其数据id
create table uf_jcl_syzz (id int auto_increment primary key, modeid int, dataid int, dxlx varchar(10), dx varchar(200), aqjb varchar(100));
-- 考勤项目
create table uf_jcl_kq_kqxm (id int auto_increment primary key, mc varchar(200), tyxm varchar(10), xmlx varchar(10),
    hsdw varchar(10), hsl decimal(15,2), jcbyxsyqjb varchar(10), yxsydjb int, qzsyyxjb varchar(10),
    sydbc varchar(1000), bxsdxm varchar(1000), ljbcngzsj varchar(10), xysjd varchar(10), sjd varchar(5), jljxysjdzqdsc varchar(10),
    jtqsfzs int, zdhsfzs int, cchsfzs int, kqzqnxzsycs varchar(10), ygbcycb varchar(10), xzsydcs int, hbjrdkqxm int,
    zysd varchar(100), zxhsl int, zdhsl int, bddrqlx varchar(100), kczgsc varchar(10), qbkcsc int, cckcbc int,
    fgsbxydk varchar(10), lgsbxydk varchar(10), thfghlfzs int, tqlghlfzs int, tybcndbjlhbjs varchar(10), zdycbcndfgzsd varchar(10), zdycrqqjndxxb varchar(10),
    ksjbbxydk varchar(10), jsjbbxydk varchar(10), tqdkyxfzs int, thdkyxfzs int, jbwdhlfzs int, jbzzhlfzs int, tqdkjrjb varchar(10), thdkjrjb varchar(10),
    jbscbdccsqsc varchar(10), zdkcjcxxsc varchar(10), ccclfs varchar(10), rzdjbxss decimal(15,2), yzdjbxss decimal(15,2), zzdjbxss decimal(15,2),
    jbqsfzs int, ccqszhdhsfzs int, jbzdzjqye varchar(10), zrdjb int, yesxrq varchar(10), yekyzq varchar(10), zdyqsc varchar(10),
    csjthdclfs varchar(10), tcscws decimal(15,2));
-- 考勤方案及其考勤项目
create table uf_jcl_kq_kqfa (id int auto_increment primary key, mc varchar(200), zt varchar(10));
create table uf_jcl_kq_kqfa_dt1 (id int auto_increment primary key, mainid int, kqxm int);
-- 人员分组明细：empid 单个人员，或 filters 人员条件；bdate~edate 有效期
create table uf_ryqz_dt1 (id int auto_increment primary key, mainid int, empid int, filters varchar(2000), bdate varchar(10), edate varchar(10));
-- 综合工时
create table uf_jcl_kq_zhgs (id int auto_increment primary key, mc varchar(200));

insert into workflow_bill (id, tablename) values (-1, 'uf_jcl_syzz'), (-2, 'uf_jcl_kq_kqxm'), (-3, 'uf_jcl_kq_kqfa'), (-5, 'uf_jcl_kq_zhgs');
insert into modeinfo (id, formid, modename) values (1, -1, '适用组织'), (2, -2, '考勤项目'), (3, -3, '考勤方案'), (5, -5, '综合工时');

-- 流程接口：津贴、请假、出差、提交校验、补卡
-- 出勤结果：xm1..xm8 考勤项目及其时长 sc1..sc8，j1..j8/c1..c8 签到/签退时间，bcbdxx 班次时段 "HH:mm-HH:mm|..."
create table uf_jcl_kq_cqjg (id int auto_increment primary key, ygid int, rq varchar(10), bc int, szjg int, cqsc decimal(15,2), bcbdxx varchar(200),
    xm1 int, xm2 int, xm3 int, xm4 int, xm5 int, xm6 int, xm7 int, xm8 int,
    sc1 decimal(15,2), sc2 decimal(15,2), sc3 decimal(15,2), sc4 decimal(15,2), sc5 decimal(15,2), sc6 decimal(15,2), sc7 decimal(15,2), sc8 decimal(15,2),
    j1 varchar(19), c1 varchar(19), j2 varchar(19), c2 varchar(19), j3 varchar(19), c3 varchar(19), j4 varchar(19), c4 varchar(19),
    j5 varchar(19), c5 varchar(19), j6 varchar(19), c6 varchar(19), j7 varchar(19), c7 varchar(19), j8 varchar(19), c8 varchar(19),
    fbid int, bm int, zw int, cqzt varchar(10), sjzt varchar(10), fxrq varchar(19), rqlx varchar(10), sfxx varchar(10),
    formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8));
-- 出勤津贴
create table uf_jcl_kq_cqjt (id int auto_increment primary key, formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int,
    modedatacreatedate varchar(10), modedatacreatetime varchar(8), szjg int, yg int, rq varchar(10), bc int, jtlx int, sc decimal(15,2), zt varchar(10));
-- 请假记录：cxqj 1-已撤销；qtj/btj 全天/半天
create table uf_jcl_kq_qjjl (id int auto_increment primary key, qjry int, jqlx int, ksrq varchar(10), jsrq varchar(10), cxjqj varchar(10));
create table uf_jcl_kq_qjjl_dt1 (id int auto_increment primary key, mainid int, cxqj varchar(10), ksrq varchar(10), kssj varchar(5),
    jsrq varchar(10), jssj varchar(5), qjsc decimal(15,2), qtj varchar(10), btj varchar(10), cxsm varchar(1000), cxly varchar(10), cxid int);
-- 出差记录：cxcc 1-已撤销
create table uf_jcl_kq_ccjl (id int auto_increment primary key, cclx int, ccsd varchar(10));
create table uf_jcl_kq_ccjl_dt1 (id int auto_increment primary key, mainid int, ccr int, cxcc varchar(10), ksrq varchar(10), kssj varchar(5),
    jsrq varchar(10), jssj varchar(5), ccsc decimal(15,2), qtcc varchar(10), btcc varchar(10), cxsm varchar(1000), cxly varchar(10), cxid int);
-- 考勤周期名称(mrzq 1-默认)；考勤周期：nd 年度 yf 月份，zt 1-已结束，gzrq/gzsj 关账日期时间；明细为停考部门(tsbm)单独的关账
create table uf_jcl_kq_kqzqmc (id int auto_increment primary key, mrzq varchar(10));
create table uf_jcl_kq_kqzq (id int auto_increment primary key, mc int, nd int, yf int, zt varchar(10), ksrq varchar(10), jsrq varchar(10),
    gzrq varchar(10), gzsj varchar(5));
create table uf_jcl_kq_kqzq_dt1 (id int auto_increment primary key, mainid int, zt varchar(10), tsbm int, gzrq varchar(10), gzsj varchar(5));

insert into workflow_bill (id, tablename) values (-60, 'uf_jcl_kq_kqzqmc'), (-61, 'uf_jcl_kq_cqjt');
insert into modeinfo (id, formid, modename) values (60, -60, '考勤周期名称'), (61, -61, '出勤津贴');

-- vacation
-- 假期额度规则：jb 假别(考勤项目)；edfffs 发放方式 0-一次性全额 1-按日程 2-按区间 3-一次性；edyj 额度依据；
-- qsrq/yjzd/ljcrglyfslwz 为人员字段名(起算日期/依据字段/累计工龄月数)；edyxq 有效期单位，edyxqsz 有效期数
create table uf_jcl_kq_jqed (id int auto_increment primary key, jb int, edfffs varchar(10), edyj varchar(10),
  qsrq varchar(100), yjzd varchar(100), ljcrglyfslwz varchar(100), edyxq varchar(10), edyxqsz int, dzqsrq varchar(10),
  fgrq varchar(10), dqtqffts int, ffdtffsj varchar(16), rzdqedablzs varchar(10), schdedablzs varchar(10),
  edbgsedclfs varchar(10), wscl varchar(10), schdedkzsxrq varchar(10), jywxcl varchar(10), yqsc varchar(10));
-- 额度明细：jgsc0~jgsc1 工龄区间，xxz 依据字段值，zyz 指定人员的查询语句，edktsc 额度，fdsc00~fdsc12 按日程各月额度
create table uf_jcl_kq_jqed_dt1 (id int auto_increment primary key, mainid int, jgsc0 decimal(15,2), jgsc1 decimal(15,2),
  xxz varchar(100), zyz varchar(2000), edktsc decimal(15,2), fdsc00 decimal(15,2), fdsc01 decimal(15,2),
  fdsc02 decimal(15,2), fdsc03 decimal(15,2), fdsc04 decimal(15,2), fdsc05 decimal(15,2), fdsc06 decimal(15,2),
  fdsc07 decimal(15,2), fdsc08 decimal(15,2), fdsc09 decimal(15,2), fdsc10 decimal(15,2), fdsc11 decimal(15,2),
  fdsc12 decimal(15,2));
-- 假期余额：lyid 来源(额度规则)，jqid 假别，ygid 人员；sxrq~jzrq 有效期，yqsxrq 延期失效日期；
-- ktsc 可休、yxsc 已休、ztsc 在途、wxsc 未休时长
create table uf_jcl_kq_jqye (id int auto_increment primary key, formmodeid int, lyid varchar(100), jqid int, ygid int,
  qsrq varchar(10), ffsj varchar(19), sxrq varchar(10), jzrq varchar(10), yqsxrq varchar(10), ktsc decimal(15,2),
  yxsc decimal(15,2), ztsc decimal(15,2), wxsc decimal(15,2));

insert into workflow_bill (id, tablename) values (-20, 'uf_jcl_kq_jqed'), (-21, 'uf_jcl_kq_jqye');
insert into modeinfo (id, formid, modename) values (20, -20, '假期额度'), (21, -21, '假期余额');

-- 人员分组、规律排班与部门日历排班
-- 规律排班：zzqlx 周期类型 0-每天 1-每周 2-每月 3-每年；qyrl 适用日历；jjrcl/gxrcl 节假日/公休日处理 0-个性班次 1-休息 2-照常排班；pbfs 0-固定班次 1-候选班组；gbbc 个性班次
create table uf_jcl_kq_glpb (id int auto_increment primary key, zzqlx varchar(10), qyrl int, jjrcl varchar(10), gxrcl varchar(10), bdate varchar(10), edate varchar(10), pbfs varchar(10), gbbc int);
-- 规律排班明细：每天 ksts~jsts 第几天，每周 ksxq~jsxq 0-星期一..6-星期日，每月 ksr~jsr 几号，每年 ksrq~jsrq MM-dd
create table uf_jcl_kq_glpb_dt1 (id int auto_increment primary key, mainid int, ksts int, jsts int, ksxq varchar(10), jsxq varchar(10), ksr int, jsr int, ksrq varchar(5), jsrq varchar(5), hxbz int, bcmc int);
-- 排班结果：dxlx 0-人员 1-人员分组 2-部门 3-分部，对象在 pbdxry/pbdxryfz/pbdxbm/pbdxfb；pbtj 排班途径 0-规律排班 2-日历排班；pbgl 规律排班
create table uf_pbjg (id int auto_increment primary key, formmodeid int, dxlx varchar(10), pbdxry int, pbdxryfz int, pbdxbm int, pbdxfb int, pbtj varchar(10), pbgl int, bcrq varchar(10), rqlx varchar(10), sfxx varchar(10), sfdkpp varchar(10), hxbz int, bcxx int, pbrq varchar(10), pbsj varchar(5));
-- 班次信息：sfxx 是否休息
create table uf_jcl_kq_bcxx (id int auto_increment primary key, mc varchar(200), jc varchar(100), ys varchar(50), bcsdxx varchar(1000), sfxx varchar(10),
    edsc decimal(15,2), zgzsc decimal(15,2), sfdx varchar(10), sfkt varchar(10), btgz varchar(10), fgsjd varchar(10), zddxfz int, dxhs int);
-- 候选班组
create table uf_jcl_kq_hxbz (id int auto_increment primary key, mc varchar(200));
-- 人员分组：list_type 0-人员 1-条件；userfor 5-排班计划员的授权范围，fzgly 分组管理员
create table uf_ryqz (id int auto_increment primary key, mc varchar(200), list_type varchar(10), userfor varchar(10), fzgly int);

insert into workflow_bill (id, tablename) values (-40, 'uf_jcl_kq_glpb'), (-41, 'uf_pbjg');
insert into modeinfo (id, formid, modename) values (40, -40, '规律排班'), (41, -41, '排班结果');

-- 考勤汇总报表、企业日历
-- 出勤结果的 fbid 分部、bm 考勤部门、cqzt 出勤状态(0-正常)、rqlx 日期类型见上面 uf_jcl_kq_cqjg
-- 考勤汇总：fb 分部(含下级)，ksrq~jsrq 考勤期间，nd/yf 年月；明细：ry 人员，kqxm 考勤项目，lc 次数，lt/ls/lf 天/小时/分钟
create table uf_jcl_kq_cqhz (id int auto_increment primary key, fb int, ksrq varchar(10), jsrq varchar(10), nd int, yf int);
create table uf_jcl_kq_cqhz_dt1 (id int auto_increment primary key, mainid int, ry int, kqxm int, lc int,
    lt decimal(15,2), ls decimal(15,2), lf decimal(15,2), gzfb int, gzbm int);
-- 日历名称：mrrl 默认日历；szjg 所属机构；dxzsz 单双休设置 0-双休 1-大小周 2-单休；dzxxr/xzxxr 大周/小周休息日(星期 0-6 对应周一到周日)；
-- dxzz 大小周转换(1-第一周为大周)；asynjx 是否按上一年结转
create table uf_jcl_kq_rlmc (id int auto_increment primary key, mrrl varchar(10), szjg int, dxzsz varchar(10), dzxxr varchar(100), xzxxr varchar(100),
    dxzz varchar(10), asynjx varchar(10));
-- 日历信息：每天一条，nlrq 农历，xq 星期(0-周一)，mc 节气和节日，rqlx 0-工作日 1-节假日 2-公休日 3-调休日 4-调班日
create table uf_jcl_kq_rlxx (id int auto_increment primary key, formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int,
    modedatacreatedate varchar(10), modedatacreatetime varchar(8), rlmc int, nd int, szjg int, rq varchar(10), nlrq varchar(100),
    xq varchar(10), mc varchar(200), rqlx varchar(10));
insert into workflow_bill (id, tablename) values (-80, 'uf_jcl_kq_rlxx'), (-81, 'uf_jcl_kq_rlmc');
insert into modeinfo (id, formid, modename) values (80, -80, '日历信息'), (81, -81, '日历名称');
-- 报表显示的标签
insert into htmllabelinfo (indexid, labelname, languageid) values (413, '姓名', 7), (528842, '分部', 7), (528843, '部门', 7),
    (518514, '天', 7), (518515, '小时', 7), (518516, '分钟', 7), (18083, '次', 7);

-- 流程节点动作：动作写入的表，及所在流程的表单 formtable_main_n（workflow_bill(-n)，流程 workflow_base(n)），只含动作读取的字段
-- 请假记录明细2：请假明细(glrq 其开始日期)占用的假期余额 jqye 及时长 sysc
create table uf_jcl_kq_qjjl_dt2 (id int auto_increment primary key, mainid int, glmxid int, jqye int, glrq varchar(10), sysc decimal(15,2));
-- 补打卡记录：bdklx 补打卡的考勤项目
create table uf_jcl_kq_bdkjl (id int auto_increment primary key, formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int,
    modedatacreatedate varchar(10), modedatacreatetime varchar(8), bdkry int, dkrq varchar(10), dksj varchar(8), dksm varchar(1000), bdklx int);
-- 请假：sjqjlx 实际请假类型，cxjqj 请假方式(0 全天 1 时间区间 2 半天 3 时长)；明细1 请假日期，明细2 提交时占用的假期余额
create table formtable_main_100 (id int auto_increment primary key, requestid int, qjry int, sjqjlx int, cxjqj varchar(10));
create table formtable_main_100_dt1 (id int auto_increment primary key, mainid int, ksrq varchar(10), qjsc decimal(15,2));
create table formtable_main_100_dt2 (id int auto_increment primary key, mainid int, glmxid int, jqye int, glrq varchar(10), sysc decimal(15,2));
-- 销假：明细 cx 1-撤销 cxlyid 请假记录明细(uf_jcl_kq_qjjl_dt1)
create table formtable_main_101 (id int auto_increment primary key, requestid int, xjr int, qjlx int);
create table formtable_main_101_dt1 (id int auto_increment primary key, mainid int, cx varchar(10), cxlyid int, cxsm varchar(1000));
-- 出差
create table formtable_main_102 (id int auto_increment primary key, requestid int, ccr int);
create table formtable_main_102_dt1 (id int auto_increment primary key, mainid int, ksrq varchar(10));
-- 出差撤销：明细 cx 1-撤销 cxlyid 出差记录明细(uf_jcl_kq_ccjl_dt1)
create table formtable_main_103 (id int auto_increment primary key, requestid int, xjr int);
create table formtable_main_103_dt1 (id int auto_increment primary key, mainid int, cx varchar(10), cxlyid int, cxsm varchar(1000));
-- 补打卡
create table formtable_main_104 (id int auto_increment primary key, requestid int, bdkry int);
create table formtable_main_104_dt1 (id int auto_increment primary key, mainid int, bdkrq varchar(10), bdksj varchar(8), bdksm varchar(1000), bdklx int);
-- 加班
create table formtable_main_105 (id int auto_increment primary key, requestid int, jbry int, ksrq varchar(10));

insert into workflow_bill (id, tablename) values (-100, 'formtable_main_100'), (-101, 'formtable_main_101'), (-102, 'formtable_main_102'),
    (-103, 'formtable_main_103'), (-104, 'formtable_main_104'), (-105, 'formtable_main_105'), (-106, 'uf_jcl_kq_bdkjl');
insert into workflow_base (id, formid, workflowname) values (100, -100, '请假'), (101, -101, '销假'), (102, -102, '出差'), (103, -103, '出差撤销'),
    (104, -104, '补打卡'), (105, -105, '加班');
insert into modeinfo (id, formid, modename) values (106, -106, '补打卡记录');

-- 考勤分析
-- 班段：bdlx 班段类型(ClassSegmentTypeEnum)，kssj~jssj 在归属日 gsrq(0-前一天 1-当天 2-次日)，ksdk/jsdk 开始/结束须打卡，
-- tqdkfzs/thdkfzs 可提前/推后打卡分钟数，edxss 额定小时数，sfdx/zddxfz/dxhs 弹性
create table uf_jcl_kq_bcxx_dt1 (id int auto_increment primary key, mainid int, bdlx varchar(10), kssj varchar(5), jssj varchar(5), gsrq varchar(10),
    ksdk varchar(10), jsdk varchar(10), tqdkfzs int, thdkfzs int, edxss decimal(15,2), sfdx varchar(10), zddxfz int, dxhs int);
-- 加班计划：jblx 加班类型(考勤项目)；明细 jbry 加班人员，jbsc 计划时长(小时)，jbcx 1-已撤销
create table uf_jcl_kq_jbjh (id int auto_increment primary key, jblx int);
create table uf_jcl_kq_jbjh_dt1 (id int auto_increment primary key, mainid int, jbry int, ksrq varchar(10), kssj varchar(5), jsrq varchar(10), jssj varchar(5),
    jbsc decimal(15,2), jbcx varchar(10));
-- 加班结果：sjjbsc 实际加班时长(加班项目的核算单位)，jbjgly 来源 4-考勤分析，lyid 来源出勤结果(分析时先记 "人员-日期")
create table uf_jcl_kq_jbjg (id int auto_increment primary key, formmodeid int, jbry int, jblx int, sjksrq varchar(10), sjkssj varchar(5),
    sjjsrq varchar(10), sjjssj varchar(5), sjjbsc decimal(15,2), jbjgly varchar(10), lyid varchar(100), zt varchar(10));

insert into workflow_bill (id, tablename) values (-140, 'uf_jcl_kq_jbjg'), (-141, 'uf_jcl_kq_cqjg');
insert into modeinfo (id, formid, modename) values (140, -140, '加班结果'), (141, -141, '出勤结果');
