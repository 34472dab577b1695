/*
 * Mutable bean describing one aggregate column; the tests turn a COUNT and a SUM into "select
 * count(*) as total,sum(age) as ages from Person", leaving fieldName unset for COUNT, which then
 * yields count(*).
 */
package bap.core.formbean;

import bap.core.enums.AggregateFunType;

/**
 * 统计项：结果别名、统计字段与聚合函数
 */
public class StatisticsInfo {
    private String name;
    private String fieldName;
    private AggregateFunType funType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public AggregateFunType getFunType() {
        return funType;
    }

    public void setFunType(AggregateFunType funType) {
        this.funType = funType;
    }
}
