-- Source of the asset china_province_city_zone (a SQLite file read by myutils/AddressUtil):
--   sqlite3 china_province_city_zone < china_province_city_zone.sql
CREATE TABLE province(id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE city(id INTEGER PRIMARY KEY, pid INTEGER, name TEXT);
CREATE TABLE zone(id INTEGER PRIMARY KEY, pid INTEGER, name TEXT);
INSERT INTO province VALUES (1,'北京市'),(2,'上海市'),(3,'广东省'),(4,'浙江省');
INSERT INTO city VALUES (101,1,'北京市'),(201,2,'上海市'),(301,3,'广州市'),(302,3,'深圳市'),(401,4,'杭州市'),(402,4,'宁波市');
INSERT INTO zone VALUES (10101,101,'东城区'),(10102,101,'朝阳区'),(10103,101,'海淀区'),
 (20101,201,'黄浦区'),(20102,201,'浦东新区'),
 (30101,301,'天河区'),(30102,301,'越秀区'),(30201,302,'福田区'),(30202,302,'南山区'),
 (40101,401,'西湖区'),(40102,401,'上城区'),(40201,402,'鄞州区');
