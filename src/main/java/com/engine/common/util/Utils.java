package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 公共工具
 */
public class Utils<T> {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * 表名 -> 建模模块id
     */
    public static Map<String, String> getFormmodeIdMap() {
        String sql = "select a.id modeid, b.tablename from modeinfo a left join workflow_bill b on a.formid = b.id";
        Map<String, String> formmodeIdMap = Maps.newHashMap();
        for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
            formmodeIdMap.put(Util.null2String(map.get("tablename")).toLowerCase(), Util.null2String(map.get("modeid")));
        }
        return formmodeIdMap;
    }

    /**
     * 接口所在包中实现该接口的全部类，各创建一个实例
     */
    @SuppressWarnings("unchecked")
    public List<T> getAllClassByInterface(Class<T> clazz) {
        List<T> result = Lists.newArrayList();
        String packageName = clazz.getPackage().getName();
        String path = packageName.replace('.', '/');
        try {
            List<String> classNames = Lists.newArrayList();
            Enumeration<URL> urls = clazz.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    try (JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        Enumeration<JarEntry> entries = jarFile.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                                classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                } else {
                    File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        if (file.getName().endsWith(".class")) {
                            classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                        }
                    }
                }
            }
            for (String className : classNames) {
                Class<?> c = Class.forName(className);
                if (clazz.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    result.add((T) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            log.error("getAllClassByInterface error : {}", clazz.getName(), e);
        }
        return result;
    }

    /**
     * 插入建模表数据，formmodeid 取该表对应的建模模块id
     */
    public static void InsertFormTable(String tableName, Map<String, Object> dataMap, Map<String, ?> formmodeIdMap) {
        Map<String, Object> row = Maps.newLinkedHashMap(dataMap);
        row.put("formmodeid", formmodeIdMap.get(tableName));
        String sql = "insert into " + tableName + " (" + String.join(",", row.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(row.size(), "?")) + ")";
        DbTools.update(sql, row.values().toArray());
    }

    /**
     * 实际使用的排班：同一班次日期有多条排班结果时取排班途径(pbtj)最大的一条（日历、导入等调整覆盖规律排班），按日期排序
     */
    public static List<Map<String, Object>> getSchedulingList(List<Map<String, Object>> schedulingList) {
        Map<String, Map<String, Object>> dateMap = new TreeMap<>();
        for (Map<String, Object> map : schedulingList) {
            Map<String, Object> old = dateMap.get(Util.null2String(map.get("bcrq")));
            if (old == null || Util.getIntValue(Util.null2String(map.get("pbtj")), 0) >= Util.getIntValue(Util.null2String(old.get("pbtj")), 0)) {
                dateMap.put(Util.null2String(map.get("bcrq")), map);
            }
        }
        return Lists.newArrayList(dateMap.values());
    }

    /**
     * JSON 数组字符串转为 List<Map<String, String>>，空串时为空列表
     */
    public static List<Map<String, String>> resolveList_Map(String data) {
        List<Map<String, String>> list = JSON.parseObject(data, new TypeReference<List<Map<String, String>>>() {
        });
        return list == null ? Lists.newArrayList() : list;
    }

    /**
    /** 精确加法 */
    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** 精确减法 */
    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
