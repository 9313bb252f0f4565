-- 本模块的建模表，只含代码读写的列；日期为 yyyy-MM-dd 文本
-- 每张建模表登记为一个建模模块：workflow_bill(id = -n) 与 modeinfo(id = n)

-- 适用组织：dxlx 0-人员 1-人员组 2-部门 3-分部；dx 为 "对象id-名称"；modeid 为所属建模模块，dataid 为其数据id
create table uf_jcl_syzz (id int auto_increment primary key, modeid int, dataid int, dxlx varchar(10), dx varchar(200), aqjb varchar(100));
-- 考勤项目
create table uf_jcl_kq_kqxm (id int auto_increment primary key, mc varchar(200), tyxm varchar(10), xmlx varchar(10));
-- 考勤方案及其考勤项目
create table uf_jcl_kq_kqfa (id int auto_increment primary key, mc varchar(200));
create table uf_jcl_kq_kqfa_dt1 (id int auto_increment primary key, mainid int, kqxm int);
-- 人员分组明细：empid 单个人员，或 filters 人员条件；bdate~edate 有效期
create table uf_ryqz_dt1 (id int auto_increment primary key, mainid int, empid int, filters varchar(2000), bdate varchar(10), edate varchar(10));
-- 综合工时
create table uf_jcl_kq_zhgs (id int auto_increment primary key, mc varchar(200));

insert into workflow_bill (id, tablename) values (-1, 'uf_jcl_syzz'), (-2, 'uf_jcl_kq_kqxm'), (-3, 'uf_jcl_kq_kqfa'), (-5, 'uf_jcl_kq_zhgs');
insert into modeinfo (id, formid, modename) values (1, -1, '适用组织'), (2, -2, '考勤项目'), (3, -3, '考勤方案'), (5, -5, '综合工时');

-- 人员分组、规律排班与部门日历排班
-- 规律排班：zzqlx 周期类型 0-每天 1-每周 2-每月 3-每年；qyrl 适用日历；jjrcl/gxrcl 节假日/公休日处理 0-个性班次 1-休息 2-照常排班；pbfs 0-固定班次 1-候选班组；gbbc 个性班次
create table uf_jcl_kq_glpb (id int auto_increment primary key, zzqlx varchar(10), qyrl int, jjrcl varchar(10), gxrcl varchar(10), bdate varchar(10), edate varchar(10), pbfs varchar(10), gbbc int);
-- 规律排班明细：每天 ksts~jsts 第几天，每周 ksxq~jsxq 0-星期一..6-星期日，每月 ksr~jsr 几号，每年 ksrq~jsrq MM-dd
create table uf_jcl_kq_glpb_dt1 (id int auto_increment primary key, mainid int, ksts int, jsts int, ksxq varchar(10), jsxq varchar(10), ksr int, jsr int, ksrq varchar(5), jsrq varchar(5), hxbz int, bcmc int);
-- 排班结果：dxlx 0-人员 1-人员分组 2-部门 3-分部，对象在 pbdxry/pbdxryfz/pbdxbm/pbdxfb；pbtj 排班途径 0-规律排班 2-日历排班；pbgl 规律排班
create table uf_pbjg (id int auto_increment primary key, formmodeid int, dxlx varchar(10), pbdxry int, pbdxryfz int, pbdxbm int, pbdxfb int, pbtj varchar(10), pbgl int, bcrq varchar(10), rqlx varchar(10), sfxx varchar(10), sfdkpp varchar(10), hxbz int, bcxx int, pbrq varchar(10), pbsj varchar(5));
-- 班次信息：sfxx 是否休息
create table uf_jcl_kq_bcxx (id int auto_increment primary key, mc varchar(200), jc varchar(100), ys varchar(50), bcsdxx varchar(1000), sfxx varchar(10));
-- 候选班组
create table uf_jcl_kq_hxbz (id int auto_increment primary key, mc varchar(200));
-- 日历名称(mrrl 默认日历)与日历信息(rqlx 0-工作日 1-节假日 2-公休日 3-调休日 4-调班日)
create table uf_jcl_kq_rlmc (id int auto_increment primary key, mrrl varchar(10));
create table uf_jcl_kq_rlxx (id int auto_increment primary key, rlmc int, nd int, rq varchar(10), rqlx varchar(10));
-- 人员分组：list_type 0-人员 1-条件；userfor 5-排班计划员的授权范围，fzgly 分组管理员
create table uf_ryqz (id int auto_increment primary key, mc varchar(200), list_type varchar(10), userfor varchar(10), fzgly int);

insert into workflow_bill (id, tablename) values (-40, 'uf_jcl_kq_glpb'), (-41, 'uf_pbjg');
insert into modeinfo (id, formid, modename) values (40, -40, '规律排班'), (41, -41, '排班结果');
