-- 省、市、区三级地址数据（res/raw/city.db 由本文件生成）
-- Tables and columns match the ORMLite beans in com.selverel.app.aeon.db.bean (names from DbConst).
-- Codes follow GB/T 2260. Rebuild with:
--   python3 -c "import sqlite3,os; p='src/main/res/raw/city.db'; os.path.exists(p) and os.remove(p); c=sqlite3.connect(p); c.executescript(open('src/main/db/city.sql',encoding='utf-8').read()); c.commit(); c.close()"

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE `pre_province` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `provinceCode` VARCHAR , `provinceName` VARCHAR );
CREATE TABLE `pre_city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `cityCode` VARCHAR , `cityName` VARCHAR , `provinceCode` VARCHAR );
CREATE TABLE `pre_district` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `districtCode` VARCHAR , `districtName` VARCHAR , `cityCode` VARCHAR );

INSERT INTO pre_province (provinceCode, provinceName) VALUES ('110000', '北京市');
INSERT INTO pre_province (provinceCode, provinceName) VALUES ('120000', '天津市');
INSERT INTO pre_province (provinceCode, provinceName) VALUES ('320000', '江苏省');
INSERT INTO pre_province (provinceCode, provinceName) VALUES ('440000', '广东省');

INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('110100', '市辖区', '110000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('110200', '县', '110000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('120100', '市辖区', '120000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('120200', '县', '120000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('320100', '南京市', '320000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('320200', '无锡市', '320000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('320500', '苏州市', '320000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('440100', '广州市', '440000');
INSERT INTO pre_city (cityCode, cityName, provinceCode) VALUES ('440300', '深圳市', '440000');

INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('110101', '东城区', '110100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('110102', '西城区', '110100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('110105', '朝阳区', '110100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('110228', '密云县', '110200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('110229', '延庆县', '110200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120101', '和平区', '120100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120103', '河西区', '120100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120104', '南开区', '120100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120221', '宁河县', '120200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120223', '静海县', '120200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('120225', '蓟县', '120200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320102', '玄武区', '320100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320104', '秦淮区', '320100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320106', '鼓楼区', '320100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320202', '崇安区', '320200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320211', '滨湖区', '320200');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320505', '虎丘区', '320500');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320506', '吴中区', '320500');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('320507', '相城区', '320500');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440104', '越秀区', '440100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440105', '海珠区', '440100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440106', '天河区', '440100');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440303', '罗湖区', '440300');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440304', '福田区', '440300');
INSERT INTO pre_district (districtCode, districtName, cityCode) VALUES ('440305', '南山区', '440300');
