-- 本模块的建模表，只含代码读写的列；日期为 yyyy-MM-dd 文本
-- 每张建模表登记为一个建模模块：workflow_bill(id = -n) 与 modeinfo(id = n)

-- 适用组织：dxlx 0-人员 1-人员组 2-部门 3-分部；dx 为 "对象id-名称"；modeid 为所属建模模块，dataid 为其数据id
create table uf_jcl_syzz (id int auto_increment primary key, modeid int, dataid int, dxlx varchar(10), dx varchar(200));
-- 考勤项目
create table uf_jcl_kq_kqxm (id int auto_increment primary key, mc varchar(200), tyxm varchar(10), xmlx varchar(10),
    hsdw varchar(10), hsl decimal(15,2), jcbyxsyqjb varchar(10), yxsydjb int, qzsyyxjb varchar(10),
    sydbc varchar(1000), bxsdxm varchar(1000), ljbcngzsj varchar(10), xysjd varchar(10), sjd varchar(5), jljxysjdzqdsc varchar(10),
    jtqsfzs int, zdhsfzs int, cchsfzs int, kqzqnxzsycs varchar(10), ygbcycb varchar(10), xzsydcs int, hbjrdkqxm int);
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
    j5 varchar(19), c5 varchar(19), j6 varchar(19), c6 varchar(19), j7 varchar(19), c7 varchar(19), j8 varchar(19), c8 varchar(19));
-- 出勤津贴
create table uf_jcl_kq_cqjt (id int auto_increment primary key, formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int,
    modedatacreatedate varchar(10), modedatacreatetime varchar(8), szjg int, yg int, rq varchar(10), bc int, jtlx int, sc decimal(15,2));
-- 假期额度(jb 假别) 与假期余额
create table uf_jcl_kq_jqed (id int auto_increment primary key, jb int);
create table uf_jcl_kq_jqye (id int auto_increment primary key, ygid int, jqid int, sxrq varchar(10), yqsxrq varchar(10),
    ktsc decimal(15,2), yxsc decimal(15,2), wxsc decimal(15,2), ztsc decimal(15,2));
-- 请假记录：cxqj 1-已撤销；qtj/btj 全天/半天
create table uf_jcl_kq_qjjl (id int auto_increment primary key, qjry int, jqlx int, ksrq varchar(10), jsrq varchar(10));
create table uf_jcl_kq_qjjl_dt1 (id int auto_increment primary key, mainid int, cxqj varchar(10), ksrq varchar(10), kssj varchar(5),
    jsrq varchar(10), jssj varchar(5), qjsc decimal(15,2), qtj varchar(10), btj varchar(10), cxsm varchar(1000), cxly varchar(10), cxid int);
-- 出差记录：cxcc 1-已撤销
create table uf_jcl_kq_ccjl (id int auto_increment primary key, cclx int);
create table uf_jcl_kq_ccjl_dt1 (id int auto_increment primary key, mainid int, ccr int, cxcc varchar(10), ksrq varchar(10), kssj varchar(5),
    jsrq varchar(10), jssj varchar(5), ccsc decimal(15,2), qtcc varchar(10), btcc varchar(10), cxsm varchar(1000), cxly varchar(10), cxid int);
-- 考勤周期名称(mrzq 1-默认)；考勤周期：nd 年度 yf 月份，zt 1-已结束，gzrq/gzsj 关账日期时间；明细为停考部门(tsbm)单独的关账
create table uf_jcl_kq_kqzqmc (id int auto_increment primary key, mrzq varchar(10));
create table uf_jcl_kq_kqzq (id int auto_increment primary key, mc int, nd int, yf int, zt varchar(10), ksrq varchar(10), jsrq varchar(10),
    gzrq varchar(10), gzsj varchar(5));
create table uf_jcl_kq_kqzq_dt1 (id int auto_increment primary key, mainid int, zt varchar(10), tsbm int, gzrq varchar(10), gzsj varchar(5));

insert into workflow_bill (id, tablename) values (-60, 'uf_jcl_kq_kqzqmc'), (-61, 'uf_jcl_kq_cqjt');
insert into modeinfo (id, formid, modename) values (60, -60, '考勤周期名称'), (61, -61, '出勤津贴');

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
