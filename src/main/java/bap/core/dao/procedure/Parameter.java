/*
 * Immutable description of one stored-routine parameter that callers build and pass to the routine
 * executor; the tests pass null as the value of an OUT parameter and read its result back from
 * Result by the same index.
 */
package bap.core.dao.procedure;

import bap.core.enums.ParamMode;

/**
 * 存储过程参数：位置（从1开始）、种类、java.sql.Types类型与值
 */
public class Parameter {
    private final int index;
    private final ParamMode mode;
    private final int type;
    private final Object value;

    public Parameter(int index, ParamMode mode, int type, Object value) {
        this.index = index;
        this.mode = mode;
        this.type = type;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public ParamMode getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
