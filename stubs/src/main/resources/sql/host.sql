-- e-cology 宿主的表（替身）：只含本模块读写的列
create table hrmresource (id int primary key, lastname varchar(100), departmentid int, subcompanyid1 int, companystartdate varchar(10), workcode varchar(60), seclevel int,
    status int, jobtitle int);
create table hrmdepartment (id int primary key, departmentname varchar(200), supdepid int, subcompanyid1 int);
create table cus_fielddata (id int, scope varchar(100), scopeid int, field0 varchar(100));
-- 表单（建模表、流程表单）和建模模块
create table workflow_bill (id int primary key, tablename varchar(100));
create table modeinfo (id int primary key, formid int, modename varchar(200));
create table workflow_base (id int primary key, formid int, workflowname varchar(200));
create table workflow_requestbase (requestid int primary key, workflowid int);
create table htmllabelinfo (indexid int, labelname varchar(400), languageid int);

-- 人员分组、规律排班与部门日历排班、考勤汇总报表
create table hrmsubcompany (id int primary key, subcompanyname varchar(200), supsubcomid int);
-- 人事字段：自定义字段(cus_formfield + cus_formdict)、系统字段(hrm_formfield)，字段分组，下拉选项，浏览框
create table cus_formfield (fieldid int, fieldlable int, ismand varchar(10), dmlurl varchar(200), fieldorder int, isuse varchar(10), isModify varchar(10), groupid int, scope varchar(100), scopeid int);
create table cus_formdict (id int, fieldname varchar(100), fielddbtype varchar(100), fieldhtmltype varchar(10), type int);
create table hrm_formfield (fieldid int, fieldname varchar(100), fieldlabel int, ismand varchar(10), fielddbtype varchar(100), fieldhtmltype varchar(10), type int, dmlurl varchar(200), fieldorder int, isuse varchar(10), isModify varchar(10), allowModify varchar(10), groupid int, allowhide varchar(10));
create table hrm_fieldgroup (id int, grouptype varchar(10));
create table hrm_selectitem (fieldid int, selectvalue varchar(10), selectname varchar(200));
create table cus_selectitem (fieldid int, selectvalue varchar(10), selectname varchar(200));
create table wf_browser_config (type int, linkurl varchar(400));
-- 考勤节假日设置(changetype 1-公众假日 2-调配工作日 3-调配休息日)
create table kq_holidayset (id int auto_increment primary key, holidaydate varchar(10), changetype int, holidaydesc varchar(200));
-- 用户设置的列表每页条数
create table ecology_pagesize (pageid varchar(100), userid int, pagesize int);

-- 考勤分析
-- 打卡记录：isincom 1-有效
create table hrmschedulesign (id int auto_increment primary key, userid int, signdate varchar(10), signtime varchar(8), isincom varchar(10));
