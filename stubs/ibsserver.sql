-- Stand-in for the IBS server's database (stubs/, test sources only): the tables and columns
-- the editor's SQL reads, with a few sample rows. IBSServer runs it into an in-memory H2 at start.

-- 位置体系，ISDEFAULT 大者为默认
CREATE TABLE locsystem (systemid VARCHAR(20) PRIMARY KEY, description VARCHAR(100), isdefault INT);
-- 位置
CREATE TABLE locations (id INT PRIMARY KEY, location VARCHAR(30) UNIQUE, description VARCHAR(100), type VARCHAR(20));
-- 位置结构：每个体系中的上级位置，HASCHILD 为 '是' 时有下级
CREATE TABLE locstruct (location VARCHAR(30), parent VARCHAR(30), systemid VARCHAR(20), haschild VARCHAR(4), orderby INT);
-- 设备
CREATE TABLE equipment (id INT PRIMARY KEY, eqnum VARCHAR(30) UNIQUE, description VARCHAR(100), location VARCHAR(30), parent VARCHAR(30), deptnum VARCHAR(20));
-- 工程图纸目录
CREATE TABLE equipdraw (id INT PRIMARY KEY, drawnum VARCHAR(30) UNIQUE, description VARCHAR(100), drawpath VARCHAR(200), parent VARCHAR(30), haschild VARCHAR(4));
-- 用户组成员
CREATE TABLE ibsgroupusers (userid VARCHAR(30), grpname VARCHAR(30));
-- 文档库、文档库所属应用、文档版本
CREATE TABLE doclibary (libnum VARCHAR(30) PRIMARY KEY, description VARCHAR(100), parent VARCHAR(30), haschild VARCHAR(4));
CREATE TABLE docapplib (libnum VARCHAR(30), app VARCHAR(30));
CREATE TABLE docversion (id INT PRIMARY KEY, filename VARCHAR(100), description VARCHAR(100), urlpath VARCHAR(200), version VARCHAR(10), libnum VARCHAR(30));
-- eqdraw.cfg 的标签所分页的表：工单、测量记录
CREATE TABLE workorder (id INT PRIMARY KEY, wonum VARCHAR(30), description VARCHAR(100), status VARCHAR(20), location VARCHAR(30), eqnum VARCHAR(30), reportdate DATE);
CREATE TABLE measurement (id INT PRIMARY KEY, eqnum VARCHAR(30), pointnum VARCHAR(30), meavalue DECIMAL(10, 2), meadate TIMESTAMP);

INSERT INTO locsystem VALUES ('MAIN', '主位置体系', 1), ('PROCESS', '工艺位置体系', 0);

INSERT INTO locations VALUES
  (1, 'PLANT', '一号电厂', '厂区'),
  (2, 'BOILER', '锅炉车间', '车间'),
  (3, 'TURBINE', '汽机车间', '车间'),
  (4, 'FEEDPUMP', '给水泵房', '房间'),
  (5, 'OILSTATION', '润滑油站', '房间'),
  (6, 'WATERLINE', '汽水系统', '系统');
-- 锅炉各层平台（不在位置结构中）：位置查询多于一页（每页至少 20 条）
INSERT INTO locations VALUES
  (7, 'B-F01', '锅炉1层平台', '平台'),
  (8, 'B-F02', '锅炉2层平台', '平台'),
  (9, 'B-F03', '锅炉3层平台', '平台'),
  (10, 'B-F04', '锅炉4层平台', '平台'),
  (11, 'B-F05', '锅炉5层平台', '平台'),
  (12, 'B-F06', '锅炉6层平台', '平台'),
  (13, 'B-F07', '锅炉7层平台', '平台'),
  (14, 'B-F08', '锅炉8层平台', '平台'),
  (15, 'B-F09', '锅炉9层平台', '平台'),
  (16, 'B-F10', '锅炉10层平台', '平台'),
  (17, 'B-F11', '锅炉11层平台', '平台'),
  (18, 'B-F12', '锅炉12层平台', '平台'),
  (19, 'B-F13', '锅炉13层平台', '平台'),
  (20, 'B-F14', '锅炉14层平台', '平台'),
  (21, 'B-F15', '锅炉15层平台', '平台'),
  (22, 'B-F16', '锅炉16层平台', '平台');

INSERT INTO locstruct VALUES
  ('PLANT', NULL, 'MAIN', '是', 1),
  ('BOILER', 'PLANT', 'MAIN', '是', 1),
  ('TURBINE', 'PLANT', 'MAIN', '是', 2),
  ('FEEDPUMP', 'BOILER', 'MAIN', '否', 1),
  ('OILSTATION', 'TURBINE', 'MAIN', '否', 1),
  ('WATERLINE', NULL, 'PROCESS', '是', 1),
  ('FEEDPUMP', 'WATERLINE', 'PROCESS', '否', 1),
  ('TURBINE', 'WATERLINE', 'PROCESS', '否', 2);

INSERT INTO equipment VALUES
  (1, 'B-01', '一号锅炉', 'BOILER', NULL, 'D-BOIL'),
  (2, 'FAN-01', '送风机', 'BOILER', 'B-01', 'D-BOIL'),
  (3, 'P-101', '给水泵A', 'FEEDPUMP', NULL, 'D-BOIL'),
  (4, 'P-102', '给水泵B', 'FEEDPUMP', NULL, 'D-BOIL'),
  (5, 'T-01', '一号汽轮机', 'TURBINE', NULL, 'D-TURB'),
  (6, 'OP-01', '润滑油泵', 'OILSTATION', 'T-01', 'D-TURB');

INSERT INTO equipdraw VALUES
  (1, 'PRJ', '工程图纸', '/eqdraw/project/PRJ.ibx', NULL, '是'),
  (2, 'PRJ-B', '锅炉系统图', '/eqdraw/project/PRJ-B.ibx', 'PRJ', '是'),
  (3, 'PRJ-T', '汽机系统图', '/eqdraw/project/PRJ-T.ibx', 'PRJ', '否'),
  (4, 'PRJ-B1', '给水系统图', '/eqdraw/project/PRJ-B1.ibx', 'PRJ-B', '否'),
  (5, 'PRJ-B2', '烟风系统图', '/eqdraw/project/PRJ-B2.ibx', 'PRJ-B', '否');

INSERT INTO ibsgroupusers VALUES ('admin', 'ADMIN'), ('admin', 'USERS'), ('zhang', 'USERS');

INSERT INTO doclibary VALUES
  ('LIB-EQ', '设备图库', NULL, '是'),
  ('LIB-EQ-B', '锅炉图纸', 'LIB-EQ', '否'),
  ('LIB-DOC', '技术文档', NULL, '否');
INSERT INTO docapplib VALUES ('LIB-EQ', 'EQUIPDRAW'), ('LIB-EQ-B', 'EQUIPDRAW'), ('LIB-DOC', 'DOCUMENT');

INSERT INTO docversion VALUES
  (1, 'PLANT.ibx', '一号电厂位置图', '/eqdraw/location/', '1', 'LIB-EQ'),
  (2, 'BOILER.ibx', '锅炉车间位置图', '/eqdraw/location/', '2', 'LIB-EQ-B'),
  (3, 'PRJ-B1.ibx', '给水系统图', '/eqdraw/project/', '1', 'LIB-EQ-B'),
  (4, 'manual.doc', '锅炉运行规程', '/doc/', '1', 'LIB-DOC');

INSERT INTO workorder VALUES
  (1, 'WO-1001', '给水泵A 轴承温度高', '完成', 'FEEDPUMP', 'P-101', DATE '2024-03-02'),
  (2, 'WO-1002', '给水泵A 机械密封更换', '进行中', 'FEEDPUMP', 'P-101', DATE '2024-04-11'),
  (3, 'WO-1003', '送风机 叶片检查', '待批', 'BOILER', 'FAN-01', DATE '2024-04-20'),
  (4, 'WO-1004', '润滑油泵 换油', '完成', 'OILSTATION', 'OP-01', DATE '2024-05-06');

INSERT INTO measurement VALUES
  (1, 'P-101', 'P-101-TEMP', 62.50, TIMESTAMP '2024-05-01 08:00:00'),
  (2, 'P-101', 'P-101-TEMP', 71.20, TIMESTAMP '2024-05-02 08:00:00'),
  (3, 'P-101', 'P-101-VIB', 3.40, TIMESTAMP '2024-05-02 08:00:00'),
  (4, 'T-01', 'T-01-SPEED', 3000.00, TIMESTAMP '2024-05-02 08:00:00');
