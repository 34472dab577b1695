/*
 * Direction of a stored-routine parameter, as carried by Parameter.getMode.
 */
package bap.core.enums;

/**
 * 存储过程参数的种类
 */
public enum ParamMode {
    IN, OUT, INOUT
}
