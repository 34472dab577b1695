/*
 * Immutable bundle of what a routine call produced, where each result set is a list of rows keyed
 * by column name and each OUT value is keyed by the same index given in Parameter, so the tests
 * read position 2 with getOuts().get(2).
 */
package bap.core.dao.procedure;

import java.util.List;
import java.util.Map;

/**
 * 存储过程的执行结果：各结果集、按位置存放的OUT参数值与返回值
 */
public class Result {
    private final List<List<Map<String, Object>>> results;
    private final Map<Integer, Object> outs;
    private final Object returnValue;

    public Result(List<List<Map<String, Object>>> results, Map<Integer, Object> outs, Object returnValue) {
        this.results = results;
        this.outs = outs;
        this.returnValue = returnValue;
    }

    public List<List<Map<String, Object>>> getResults() {
        return results;
    }

    public Map<Integer, Object> getOuts() {
        return outs;
    }

    public Object getReturnValue() {
        return returnValue;
    }
}
