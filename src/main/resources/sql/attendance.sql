-- 本模块的建模表，只含代码读写的列；日期为 yyyy-MM-dd 文本
-- 每张建模表登记为一个建模模块：workflow_bill(id = -n) 与 modeinfo(id = n)

-- 适用组织：dxlx 0-人员 1-人员组 2-部门 3-分部；dx 为 "对象id-名称"；modeid 为所属建模模块，dataid 为其数据id
create table uf_jcl_syzz (id int auto_increment primary key, modeid int, dataid int, dxlx varchar(10), dx varchar(200));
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
