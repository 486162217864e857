package com.ralrazo.aurora.helper;

/**
 * Stateless checks on the value 2 of a type code, shared through one instance.
 */
public final class ModeChecker {

    public static final ModeChecker INSTANCE = new ModeChecker();

    // 判断是否 type 不等于 2
    public static boolean isNotTypeTwo(int type) {
        return type != 2;
    }

    // 判断是否 type 等于 2
    public static boolean isTypeTwo(int type) {
        return type == 2;
    }

    // 判断 "type != 2 或者 flag 为 true"
    public static boolean isNotTypeTwoOrFlag(int type, boolean flag) {
        return type != 2 || flag;
    }
}
