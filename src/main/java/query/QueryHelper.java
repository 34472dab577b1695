/*
 * Turns request data and JSON strings into HQL fragments, with HTML form helpers alongside.
 * createWhereStatement turns a JSON array of search conditions into a " where ..." clause with ?
 * placeholders and a matching parameter list, merging in a scope condition whose #[name] tokens
 * replaceScopeParams resolves from the current scope or request. parseAliasMap encodes group and
 * aggregate columns into a LinkedHashMap, and buildGroupHql decodes that encoding into select and
 * group by clauses. The date helpers convert between a formatted date string and the same value
 * with its separators removed.
 */
package query;

import bap.core.config.util.web.CurrentInfo;
import bap.core.ct.WhereStatementWrapper;
import bap.core.enums.AggregateFunType;
import bap.core.formbean.StatisticsInfo;
import bap.core.logger.LoggerBox;
import bap.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.web.util.HtmlUtils;

/**
 * Holds only static members and keeps no per-call state, so its methods can be called in any
 * order.
 */
public final class QueryHelper {
    /**
     * Whitelist for the searchBy operator in createWhereStatement; filled once by the static block
     * and only read afterwards.
     */
    private static Set<String> OPERATORS = new HashSet<>();

    static {
        OPERATORS.addAll(Arrays.asList("like", "not like", "=", "!=", ">", ">=", "<", "<="));
    }

    /**
     * 将字符串中 #[xxx] 或 #[#xxx] 形式的参数替换为作用域中对应的值，作用域中没有时取请求参数的值；
     * params不为null时，请求参数的值不写入字符串：该参数（在单引号字符串之中时为整个字符串）换为?，值按?的位置加入params
     */
    private static String replaceScopeParams(String content, List<Object> params) {
        // Matches "#[", an optional "#", word characters and "]", so #[id] and #[#id] both match
        // and "id" or "#id" becomes the lookup name.
        String scopeRegex = "(#{1}\\[{1}#?\\w+\\]{1})";
        Pattern p = Pattern.compile(scopeRegex);
        // The matcher scans the original trimmed text while the loop rewrites content, so each
        // match is located again in content with indexOf.
        Matcher m = p.matcher(content.trim());
        String scopeRow = null, scopeRowName = null;
        while (m.find()) {
            scopeRow = m.group();
            scopeRowName = scopeRow.substring(scopeRow.indexOf("[") + 1, scopeRow.lastIndexOf("]"));
            Object value = CurrentInfo.getValueFromScope(scopeRowName);
            // Scope values win; a request parameter is used only when the scope has nothing under
            // that name.
            if (value == null) {
                value = CurrentInfo.getRequest().getParameter(scopeRowName);
                // Only request parameters become bound parameters; scope values are always written
                // into the text.
                if (value != null && params != null) {
                    int at = content.indexOf(scopeRow), end = at + scopeRow.length();
                    // An odd number of single quotes before the token means it sits inside a
                    // quoted literal, so the whole literal becomes the placeholder. For example,
                    // in b like '%#[y]%' with y=z, the literal is replaced by ? and the bound
                    // value is "%z%".
                    if (content.substring(0, at).replaceAll("[^']", "").length() % 2 == 1) {
                        at = content.lastIndexOf('\'', at);
                        end = content.indexOf('\'', end) + 1;
                        value = content.substring(at + 1, end - 1).replace(scopeRow, String.valueOf(value));
                    }
                    // The index is the count of ? before the token in this condition, so the value
                    // lands in the list at its placeholder's position. For "a = #[x] and b =
                    // #[y]", x goes to index 0 and y to index 1.
                    params.add(content.substring(0, at).replaceAll("[^?]", "").length(), value);
                    content = content.substring(0, at) + "?" + content.substring(end);
                    // Skips the textual replace below, which would otherwise put the value back
                    // into the text.
                    continue;
                }
            }
            // Replaces every occurrence; a name missing from both scope and request becomes an
            // empty string.
            content = content.replace(scopeRow, String.valueOf(value == null ? "" : value));
        }
        return content.trim();
    }

    /**
     * 根据当前HttpServletRequest中的成员变量（attr与paramter域）生成对应的隐藏输入域
     */
    public static String buildHiddenInputs() {
        StringBuilder builder = new StringBuilder();
        HttpServletRequest request = CurrentInfo.getRequest();
        Map<String, Object> map = new HashMap<>();
        // Parameter names containing a dot are skipped.
        List<String> list = Collections.list(request.getParameterNames());
        for (String item : list) {
            if (!item.contains(".")) {
                map.put(item, request.getParameter(item));
            }
        }
        // Attributes are added after parameters, so an attribute overrides a parameter of the same
        // name; names with a dot or starting with "_" or "#" are skipped.
        list = Collections.list(request.getAttributeNames());
        for (String attr : list) {
            if (!attr.contains(".") && !attr.startsWith("_") && !attr.startsWith("#")) {
                map.put(attr, request.getAttribute(attr));
            }
        }
        // HashMap iteration gives the inputs in no fixed order; names and values are HTML-escaped.
        for (Entry<String, Object> next : map.entrySet()) {
            builder.append("<input id=\"").append(HtmlUtils.htmlEscape(next.getKey()))
                    .append("\" name=\"").append(HtmlUtils.htmlEscape(next.getKey())).append("\" value=\"").append(HtmlUtils.htmlEscape(String.valueOf(next.getValue()))).append("\" type=\"hidden\"/>");
        }
        return builder.toString();
    }

    /**
     * 根据查询语句构建对应的where语句
     */
    public static String buildWhere(String search, String scopeCondition) {
        // Keeps only the clause text and drops the bound values.
        return createWhereStatement(search, scopeCondition).getStatementByJoinStr();
    }

    /**
     * 根据查询语句构建对应的where语句，并将每个查询占位符对应的值封装到List中
     */
    public static WhereStatementWrapper createWhereStatement(String search, String scopeCondition, Object... initedArgs) {
        // The search JSON may arrive HTML-entity encoded, so it is unescaped before parsing.
        search = HtmlUtils.htmlUnescape(search);
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<>();
        // Preset arguments come first in the parameter list; a JSON parse failure truncates the
        // list back to them.
        if (initedArgs != null && initedArgs.length > 0) {
            params.addAll(Arrays.asList(initedArgs));
        }
        if (!StringUtil.isEmpty(search) && !search.trim().equals("[]")) {
            String searchBy = null, searchVal = null, searchLink = null, proDType = null, searchPro = null;
            boolean isCaseSensitive = false;
            try {
                boolean isStringType;
                JSONArray jsonArray = new JSONArray(search);
                int jsonLen = jsonArray.length();
                JSONObject obj;
                for (int i = 0; i < jsonLen; i++) {
                    obj = jsonArray.getJSONObject(i);
                    // searchPro and searchVal are required; a missing key throws JSONException and
                    // cancels the whole search part.
                    searchPro = obj.getString("searchPro");
                    proDType = obj.has("proDType") ? obj.getString("proDType") : null;
                    // A missing or empty proDType counts as String.
                    isStringType = StringUtil.isEmpty(proDType) || proDType.equals("String");

                    searchBy = obj.has("searchBy") ? obj.getString("searchBy") : "=";
                    searchVal = obj.getString("searchVal");

                    searchLink = obj.has("searchLink") ? obj.getString("searchLink") : "and";
                    // Case sensitivity defaults to true, so lower() is applied only when
                    // isCaseSensitive is explicitly false.
                    isCaseSensitive = obj.has("isCaseSensitive") ? obj.getBoolean("isCaseSensitive") : true;

                    where.append(" ");
                    // 不区分大小写的字符串比较
                    if (isStringType && !isCaseSensitive) {
                        where.append("lower(");
                    }
                    // With no proDType and a numeric value, the column is cast to string so it
                    // compares against the string parameter added below.
                    boolean isNumeric = isNumeric(searchVal);
                    if (StringUtil.isEmpty(proDType) && isNumeric) {
                        where.append("cast(");
                    }

                    where.append(searchPro.replaceAll("[^A-Za-z0-9._$]", ""));

                    if (StringUtil.isEmpty(proDType) && isNumeric) {
                        where.append(" as string)");
                    }

                    if (isStringType && !isCaseSensitive) {
                        where.append(")");
                        searchVal = searchVal.toLowerCase();
                    }

                    // Assert.isTrue throws IllegalArgumentException, which the JSONException
                    // handler does not catch, so a bad operator fails the whole call.
                    Assert.isTrue(OPERATORS.contains(searchBy), "查询条件连接符设置不正确");

                    where.append(" ").append(searchBy).append(" ");

                    // like and not like wrap the value in %, so
                    // {"searchPro":"name","searchVal":"Ab","searchBy":"like","isCaseSensitive":false}
                    // yields " lower(name) like ? " with "%ab%".
                    String symbol = (searchBy.equals("like") || searchBy.equals("not like")) ? "%" : "";

                    where.append("? ");

                    if (!isStringType) {
                        // Integer.valueOf throws NumberFormatException on a non-integer value, and
                        // it is not caught here.
                        if (proDType.equals("int")) {
                            params.add(Integer.valueOf(searchVal));
                        } else if (proDType.equals("boolean")) {
                            params.add(Boolean.valueOf(searchVal));
                        } else {
                            throw new IllegalArgumentException("proDType表示的数据类型不支持");
                        }
                    } else {
                        params.add(symbol + searchVal + symbol);
                    }

                    // The link word (default "and", stripped to letters) goes only between
                    // conditions, and the leading space each condition appends separates it.
                    if (i < jsonLen - 1) {
                        where.append(searchLink.replaceAll("[^A-Za-z]", ""));
                    }
                }
            } catch (JSONException e) {
                LoggerBox.EXCEPTION_LOGGER.record("查询语句转化为JSONArray时出错。", e);
                where.setLength(0);
                // Resets both outputs so the query runs with just the scope condition and the
                // preset arguments.
                params.subList(initedArgs == null ? 0 : initedArgs.length, params.size()).clear();
            }
        }
        //区域条件判断处理
        if (!StringUtil.isEmpty(scopeCondition) && !scopeCondition.trim().equals("[]")) {
            // The scope condition is placed first, which matches replaceScopeParams inserting its
            // values from index 0.
            if (where.length() > 0) {
                where.insert(0, " where ( " + replaceScopeParams(scopeCondition, params) + ") and (").append(")");
            } else {
                where.append(" where ").append(replaceScopeParams(scopeCondition, params));
            }
        } else if (where.length() > 0) {
            where.insert(0, " where ");
        }
        return new WhereStatementWrapper(where.toString(), params);
    }

    /**
     * 根据排序语句与默认排序语句生成对应的orderby语句
     */
    public static String buildOrderBy(String orderby, String defaultLine) {
        // Returns "" only when both inputs are empty.
        if (StringUtil.isEmpty(orderby) && StringUtil.isEmpty(defaultLine)) {
            return "";
        } else if (StringUtil.isEmpty(orderby)) {
            orderby = " order by ";
        } else {
            //将排序语句中的order by提取出来,由程序自动拼接
            orderby = " order by " + orderby.replace("order by", "");
        }

        // The default ordering is used only when no ordering text remains after the keyword.
        if (!StringUtil.isEmpty(defaultLine) && orderby.trim().equals("order by")) {
            orderby += defaultLine;
        }

        return orderby;
    }


    /**
     * 将字符串日期数据根据指定的模式转化为无格式字符串
     */
    public static String formatDate(String dateStr, String pattern) {
        if (StringUtil.isEmpty(dateStr)) {
            return "";
        }
        // Assert.state throws IllegalStateException for a null or blank pattern; an empty dateStr
        // returns before this check.
        Assert.state(pattern != null && !pattern.trim().equals(""), "dateStr_pattern 必须为有效值 【日期格式不能为null并且不能为空字符串】");

        SimpleDateFormat formatter = new SimpleDateFormat();
        Date date;
        try {
            formatter.applyPattern(pattern);
            date = formatter.parse(dateStr);
            // Formats with the same pattern minus separators, so "09:30" with "HH:mm" becomes
            // "0930".
            formatter.applyPattern(stripNonWord(pattern));
            return formatter.format(date);
        } catch (ParseException e) {
            LoggerBox.EXCEPTION_LOGGER.record("日期字符串转为无格式字符串出错。", e);
            // On a parse failure the input is returned unchanged.
            return dateStr;
        }
    }


    /**
     * 将无格式字符串按原模式解析后转为目标模式的日期字符串，原模式为空时使用目标模式
     */
    public static String formatDateWithFallback(String dateStr, String originalPattern, String targetPattern) {
        if (StringUtil.isEmpty(dateStr)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat();
        Date date;
        try {
            // Reverses formatDate: the input is parsed with the separator-free form of the
            // original pattern, so "0930" with "HH:mm" reads back as 09:30.
            originalPattern = StringUtil.isEmpty(originalPattern) ? targetPattern : originalPattern;
            formatter.applyPattern(stripNonWord(originalPattern));
            date = formatter.parse(dateStr);
            formatter.applyPattern(targetPattern);
            return formatter.format(date);
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("无格式字符串转为日期字符串出错。", e);
            return dateStr == null || dateStr.trim().equals("") ? "" : dateStr;
        }
    }

    /**
     * 去除模式中的非单词字符和下划线
     */
    public static String stripNonWord(String pattern) {
        if (StringUtil.isEmpty(pattern)) {
            return "";
        }
        // The class removes non-word characters, the pipe and underscores, leaving letters and
        // digits; "yyyy-MM-dd HH:mm" becomes "yyyyMMddHHmm".
        return pattern.replaceAll("[\\W|_]", "");
    }

    /**
     * 将groupby字符串和aggregate字符串转为对应的Map对象
     */
    public static Map<String, String> parseAliasMap(String groupby, String aggrn) {
        // Stays null, and null is returned, when groupby is null or "[]" or any parse error
        // occurs.
        Map<String, String> resultMap = null;
        if (groupby != null && !groupby.equals("[]")) {
            // Insertion order is kept so buildGroupHql emits select columns in the order they were
            // given.
            resultMap = new LinkedHashMap<>();
            try {
                JSONArray groupArray = null, aggrnArray = null;
                JSONObject obj;
                groupArray = new JSONArray(groupby);
                int groupLen = groupArray.length(), aggrnLen;
                String alias = null;
                for (int i = 0; i < groupLen; i++) {
                    obj = groupArray.getJSONObject(i);
                    alias = obj.getString("alias");
                    // Maps the display name to the column alias; a repeated aliasName keeps its
                    // first position but takes the last alias.
                    resultMap.put(obj.getString("aliasName"), alias);

                }

                if (aggrn != null && !aggrn.equals("[]")) {
                    aggrnArray = new JSONArray(aggrn);
                    aggrnLen = aggrnArray.length();
                    String func, aliasName, funcName;
                    for (int i = 0; i < aggrnLen; i++) {
                        obj = aggrnArray.getJSONObject(i);
                        alias = obj.getString("alias");
                        aliasName = obj.getString("aliasName");
                        func = obj.getString("func");
                        funcName = obj.getString("funcName");
                        // Encodes the aggregate as func_l_alias_r with the key
                        // funcName(aliasName); count uses _s_ instead of the alias, so sum on
                        // price gives "sum_l_price_r" and count gives "count_l__s__r".
                        resultMap.put(funcName + "(" + aliasName + ")", func + "_l_" + (func.equals("count") ? "_s_" : alias) + "_r");
                    }
                }

                return resultMap;
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("解析分组和聚合条件字符串为对应的列表显示列名和描述时出错。", e);
            }
        }
        return null;
    }

    /**
     * 根据group和aggregate字符串来生成对应的分组查询hql语句
     */
    public static String buildGroupQuery(Class<?> clazz, String search, String groupby, String aggrn, String customizeIfNeed) {
        return buildGroupQueryForTable(clazz.getSimpleName(), search, groupby, aggrn, customizeIfNeed);
    }

    /**
     * 根据group和aggregate字符串来生成对应的分组查询hql语句
     */
    public static String buildGroupQueryForTable(String tabName, String search, String groupby, String aggrn, String customizeIfNeed) {
        Map<String, String> columnMap = parseAliasMap(groupby, aggrn);
        return columnMap != null ? buildGroupHql(tabName, columnMap, search, customizeIfNeed) : null;
    }

    /**
     * 根据列的别名集合来生成对应的分组查询hql语句
     */
    public static String buildGroupHql(String tabName, Map<String, String> columnMap, String search, String customizeIfNeed) {
        if (columnMap != null) {
            try {
                StringBuilder result = new StringBuilder();
                StringBuilder select = new StringBuilder("select ");
                StringBuilder groupby = new StringBuilder(" group by ");
                Iterator<String> iter = columnMap.values().iterator();
                String column, rawColumn = null;
                while (iter.hasNext()) {
                    // rawColumn keeps the original form for use as the select alias.
                    rawColumn = column = iter.next();
                    // A $ in an alias stands for a dot in the property path.
                    column = column.replaceAll("\\$", ".");
                    // Only values matching the aggregate encoding are decoded; "count_l__s__r"
                    // becomes "count(*)", and every other value is also added to group by.
                    if (column.matches("^\\w+_l_\\S*_r$")) {
                        column = column.replace("_l_", "(").replaceAll("_r$", ")").replace("_s_", "*");
                    } else {
                        groupby.append(column).append(",");
                    }

                    select.append(column).append(" as ").append(rawColumn).append(",");
                }
                // Removes the trailing comma left by the loop; group by gets the same trim.
                select.deleteCharAt(select.length() - 1);
                groupby.deleteCharAt(groupby.length() - 1);

                // The where clause comes from buildWhere with no scope condition, and
                // customizeIfNeed is appended verbatim at the end.
                result.append(select).append(" from ").append(tabName).append(buildWhere(search, "")).append(groupby).append(customizeIfNeed == null ? "" : customizeIfNeed);
                return result.toString();
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("生成分组对应的hql语句时出错。", e);
            }
        }
        return null;
    }

    /**
     * 将统计列表解析成对应的查询语句
     */
    public static String buildStatisticsHql(String tabName, List<StatisticsInfo> statisticsList) {
        if (statisticsList != null && statisticsList.size() > 0) {
            try {
                StringBuilder builder = new StringBuilder("select ");
                Iterator<StatisticsInfo> iterator = statisticsList.iterator();
                StatisticsInfo record;
                AggregateFunType aggFunType;
                while (iterator.hasNext()) {
                    record = iterator.next();
                    aggFunType = record.getFunType();
                    builder.append(aggFunType.getName()).append("(");
                    // COUNT always uses *, so its field name is ignored.
                    if (aggFunType == AggregateFunType.COUNT) {
                        builder.append("*");
                    } else {
                        builder.append(record.getFieldName());
                    }
                    builder.append(") as ").append(record.getName()).append(",");
                }
                // Removes the trailing comma, giving for example "select sum(price) as total from
                // Item".
                builder.deleteCharAt(builder.lastIndexOf(",")).append(" from ").append(tabName);

                return builder.toString();
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("生成统计对应的hql语句时出错。", e);
            }
        }
        return null;
    }

    /**
     * 将deleted=0条件添加到hql语句末尾
     */
    public static String appendNotDeleted(String hql) {
        // An empty hql gets a leading space instead of " and ", so "" becomes " deleted = 0 "; a
        // null hql throws NullPointerException.
        return hql + (hql.equals("") ? " " : " and ") + "deleted = 0 ";
    }

    /**
     * 将字符串中 #[xxx] 或 #[#xxx] 形式的参数替换为作用域中对应的值，作用域中没有时取请求参数的值
     */
    public static String resolveParams(String content) {
        // With no parameter list, every value, request parameters included, is written into the
        // text.
        return replaceScopeParams(content, null);
    }

    /**
     * 判断某个字符串是否数字
     */
    public static boolean isNumeric(String str) {
        if (StringUtil.isEmpty(str)) {
            return false;
        }
        // Accepts an optional sign, digits and an optional decimal part: "12", "-3.5" and "+7"
        // match, while ".5", "1." and "1e3" do not.
        Pattern pattern = Pattern.compile("^[-+]?\\d+(\\d*|([.]?\\d+))$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

}
