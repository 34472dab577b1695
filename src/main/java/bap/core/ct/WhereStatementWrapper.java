/*
 * Holds a where clause with positional ? markers together with their values, and can also render
 * the clause with each value written inline as a literal.
 */
package bap.core.ct;

import java.util.List;

/**
 * where语句与其中每个?占位符依次对应的值
 */
public class WhereStatementWrapper {
    private final String statement;
    private final List<Object> params;

    public WhereStatementWrapper(String statement, List<Object> params) {
        this.statement = statement;
        this.params = params;
    }

    public String getStatement() {
        return statement;
    }

    public List<Object> getParams() {
        return params;
    }

    /**
     * 将每个?依次替换为对应值的字面量：字符串加单引号（其中的单引号写两次），数字与布尔值原样写出
     */
    public String getStatementByJoinStr() {
        StringBuilder builder = new StringBuilder();
        // index walks params in step with the ? marks, so the list needs one value per ? in order;
        // for "a = ? and b = ?" with [5, "O'Neil"] the result is "a = 5 and b = 'O''Neil'".
        int index = 0;
        for (char c : statement.toCharArray()) {
            if (c != '?') {
                builder.append(c);
                continue;
            }
            Object value = params.get(index++);
            if (value instanceof Number || value instanceof Boolean) {
                builder.append(value);
            } else {
                builder.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
            }
        }
        return builder.toString();
    }
}
