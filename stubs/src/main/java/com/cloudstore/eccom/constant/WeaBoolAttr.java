/*
 * e-cology 宿主的替身(stand-in)：代替 com.cloudstore.eccom.constant.WeaBoolAttr（列表组件的布尔属性）。
 */
package com.cloudstore.eccom.constant;

public enum WeaBoolAttr {
    FALSE
}
