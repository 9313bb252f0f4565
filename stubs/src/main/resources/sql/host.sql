-- e-cology 宿主的表（替身）：只含本模块读写的列
create table hrmresource (id int primary key, lastname varchar(100), departmentid int, subcompanyid1 int, status int);
create table hrmdepartment (id int primary key, departmentname varchar(200), supdepid int, subcompanyid1 int);
create table cus_fielddata (id int, scope varchar(100), scopeid int);
-- 表单（建模表、流程表单）和建模模块
create table workflow_bill (id int primary key, tablename varchar(100));
create table modeinfo (id int primary key, formid int, modename varchar(200));
create table workflow_base (id int primary key, formid int, workflowname varchar(200));
create table workflow_requestbase (requestid int primary key, workflowid int);
create table htmllabelinfo (indexid int, labelname varchar(400), languageid int);
-- 考勤汇总报表：分部，考勤节假日设置(changetype 1-公众假日 2-调配工作日 3-调配休息日)，用户保存的每页条数
create table hrmsubcompany (id int primary key, subcompanyname varchar(200), supsubcomid int);
create table kq_holidayset (id int auto_increment primary key, holidaydate varchar(10), changetype int, holidaydesc varchar(200));
create table ecology_pagesize (pageid varchar(100), userid int, pagesize int);
