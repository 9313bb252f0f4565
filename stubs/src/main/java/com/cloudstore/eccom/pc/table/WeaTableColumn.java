/*
 * e-cology 宿主的替身(stand-in)：代替 com.cloudstore.eccom.pc.table.WeaTableColumn（列表的一列）。
 */
package com.cloudstore.eccom.pc.table;

import com.cloudstore.eccom.constant.WeaBoolAttr;

public class WeaTableColumn {

    String width;
    String text;
    String column;
    WeaBoolAttr display;

    public WeaTableColumn(String column) {
        this.column = column;
    }

    public WeaTableColumn(String width, String text, String column) {
        this.width = width;
        this.text = text;
        this.column = column;
    }

    public WeaTableColumn setDisplay(WeaBoolAttr display) {
        this.display = display;
        return this;
    }
}
