/*
 * Maps each aggregate to the lowercase function name written into generated HQL, so SUM writes
 * sum.
 */
package bap.core.enums;

/**
 * 聚合函数及其HQL函数名
 */
public enum AggregateFunType {
    COUNT("count"), SUM("sum"), AVG("avg"), MAX("max"), MIN("min");

    private final String name;

    AggregateFunType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
