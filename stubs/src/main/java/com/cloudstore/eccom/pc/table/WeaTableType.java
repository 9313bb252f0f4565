/*
 * e-cology 宿主的替身(stand-in)：代替 com.cloudstore.eccom.pc.table.WeaTableType（列表的选择方式）。
 */
package com.cloudstore.eccom.pc.table;

public enum WeaTableType {
    RADIO
}
