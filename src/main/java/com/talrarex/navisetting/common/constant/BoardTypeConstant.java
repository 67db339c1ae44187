/*
 * Holds two board-type names as string constants; each value is the same text as its field name.
 */
package com.talrarex.navisetting.common.constant;

public class BoardTypeConstant {

    public static final String XMH811B = "XMH811B";

    public static final String TPVH811A = "TPVH811A";

}
