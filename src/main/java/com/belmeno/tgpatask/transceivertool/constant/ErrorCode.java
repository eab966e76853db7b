/*
 * Fixed result codes: zero for success and a distinct negative integer for each failure. getKey
 * gives the number sent outward.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Result codes returned to the game and reported as executeCode.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_DATA_INIT_INVALID(-1),
    ERROR_PARAM_TASK_INVALID(-2),
    NO_CALLBACK(-3),
    ERROR_TASK_FAIL_UNKNOWN(-4);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
