/*
 * Tests the static query-building helpers. Each test binds a mock servlet request to the thread
 * and opens a transaction, and checks hidden-input HTML, #[name] placeholder resolution, where
 * clauses built from a JSON search list, order-by, date formatting, and grouped and statistics
 * HQL. Several of the built queries are also run through the DAO against the five seeded people.
 * Teardown rolls back and then unbinds the request.
 */
package query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static testsupport.Db.DAO;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import bap.core.ct.WhereStatementWrapper;
import bap.core.enums.AggregateFunType;
import bap.core.formbean.StatisticsInfo;
import testsupport.Db;

public class QueryHelperTest {
    private MockHttpServletRequest request;

    @Before
    public void bindRequestAndBegin() {
        // Binding through RequestContextHolder lets code that reads the current request, such as
        // CurrentInfo, find it outside a web container.
        request = new MockHttpServletRequest();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        Db.begin();
    }

    @After
    public void rollback() {
        Db.rollback();
        // Resetting the holder keeps one test's request and attributes from leaking into the next
        // test on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void hiddenInputsSkipDottedAndMarkedNames() {
        // Parameters and attributes become hidden inputs with HTML-escaped values; names
        // containing a dot or starting with _ or # are expected to be left out, and every excluded
        // entry holds "no", so one contains check covers them all.
        request.addParameter("q", "a<b");
        request.addParameter("form.q", "no");
        request.setAttribute("title", "say \"hi\"");
        request.setAttribute("_inner", "no");
        request.setAttribute("#mark", "no");
        request.setAttribute("x.y", "no");
        String html = QueryHelper.buildHiddenInputs();
        assertTrue(html.contains("<input id=\"q\" name=\"q\" value=\"a&lt;b\" type=\"hidden\"/>"));
        assertTrue(html.contains("value=\"say &quot;hi&quot;\""));
        assertFalse(html.contains("no"));
    }

    @Test
    public void resolveParamsTakesRequestThenSessionThenParameter() {
        request.setAttribute("dept", "ops");
        request.getSession().setAttribute("#uid", 7);
        request.addParameter("p", "q");
        // Each #[name] is looked up in request attributes, then session attributes, then request
        // parameters; #uid lives only in the session and gives 7, an unknown name becomes empty
        // text, and the outer spaces are expected to be trimmed.
        assertEquals("dept = 'ops' and id = 7 and p = 'q' and n = ''",
                QueryHelper.resolveParams(" dept = '#[dept]' and id = #[#uid] and p = '#[p]' and n = '#[none]' "));
    }

    @Test
    public void whereStatementsAreBuiltFromTheSearch() {
        // searchPro names the property, searchBy the operator (equality when it is absent),
        // searchVal the value and searchLink the connector to the next term. A case-insensitive
        // like lowers both column and value and wraps the value in %, so NEI becomes %nei%.
        // Without proDType the column is compared as a string through a cast.
        WhereStatementWrapper like = QueryHelper.createWhereStatement(
                "[{\"searchPro\":\"name\",\"searchBy\":\"like\",\"searchVal\":\"NEI\",\"isCaseSensitive\":false,\"searchLink\":\"or\"},"
                        + "{\"searchPro\":\"age\",\"searchVal\":\"40\"}]", null);
        assertEquals(" where  lower(name) like ? or cast(age as string) = ? ", like.getStatement());
        assertEquals(Arrays.asList("%nei%", "40"), like.getParams());

        // proDType converts the value, so 26 becomes an Integer and true a Boolean. The extra
        // condition is bracketed first, and its own values come ahead of the search values in
        // getParams.
        WhereStatementWrapper typed = QueryHelper.createWhereStatement(
                "[{\"searchPro\":\"age\",\"searchBy\":\">\",\"searchVal\":\"26\",\"proDType\":\"int\"},"
                        + "{\"searchPro\":\"active\",\"searchVal\":\"true\",\"proDType\":\"boolean\"}]", "dept = ?", "ops");
        assertEquals(" where ( dept = ?) and ( age > ? and active = ? )", typed.getStatement());
        assertEquals(Arrays.asList("ops", 26, true), typed.getParams());
        // An empty search list leaves only the extra condition.
        assertEquals(" where dept = 'hr'", QueryHelper.buildWhere("[]", "dept = 'hr'"));

        // between with a single value, and the unsupported type date, are both expected to be
        // rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> QueryHelper.buildWhere(
                "[{\"searchPro\":\"age\",\"searchBy\":\"between\",\"searchVal\":\"1\"}]", null));
        assertThrows(IllegalArgumentException.class, () -> QueryHelper.buildWhere(
                "[{\"searchPro\":\"age\",\"searchVal\":\"1\",\"proDType\":\"date\"}]", null));
    }

    @Test
    public void builtWhereClausesRunThroughQueryDao() {
        // buildWhere returns plain text with the value written inline, and since O'Neil contains a
        // quote the test expects the query still to run and find age 40.
        String where = QueryHelper.buildWhere("[{\"searchPro\":\"name\",\"searchVal\":\"O'Neil\"}]", "");
        assertEquals(Arrays.asList(40), DAO.queryHqlList("select age from Person" + where));

        // Ops people under 40 leave only Cid, 35; the value "ops" comes first in getParams to
        // match the position of its ? in the bracketed condition.
        WhereStatementWrapper statement = QueryHelper.createWhereStatement(
                "[{\"searchPro\":\"age\",\"searchBy\":\"<\",\"searchVal\":\"40\",\"proDType\":\"int\"}]", "dept = ?", "ops");
        assertEquals(Arrays.asList("Cid"),
                DAO.queryHqlList("select name from Person" + statement.getStatement(), statement.getParams().toArray()));

        request.addParameter("who", "O'Neil");
        // #[who] is filled from the request parameter before the query runs, and with ops and age
        // over 30 the test expects only O'Neil's age of 40.
        WhereStatementWrapper scoped = QueryHelper.createWhereStatement(
                "[{\"searchPro\":\"age\",\"searchBy\":\">\",\"searchVal\":\"30\",\"proDType\":\"int\"}]", "name like '%#[who]%' and dept = ?", "ops");
        assertEquals(Arrays.asList(40), DAO.queryHqlList("select age from Person" + scoped.getStatement(), scoped.getParams().toArray()));
    }

    @Test
    public void orderByUsesTheClauseElseTheDefault() {
        // A leading order by in the clause is replaced, which leaves a double space; a null clause
        // falls back to order by plus the default, and an empty clause with no default gives empty
        // text.
        assertEquals(" order by  name desc", QueryHelper.buildOrderBy("order by name desc", "id"));
        assertEquals(" order by id", QueryHelper.buildOrderBy(null, "id"));
        assertEquals("", QueryHelper.buildOrderBy("", null));
    }

    @Test
    public void datesConvertBothWaysAndUnparsableOnesStay() {
        // 2026-12-12 read with yyyy-MM-dd becomes 20261212, and 20261212 is written back as
        // 2026/12/12 or 2026-12-12 depending on the last pattern. stripNonWord drops the hyphen,
        // underscore, space and colon, and text that cannot be parsed, such as soon, comes back
        // unchanged.
        assertEquals("20261212", QueryHelper.formatDate("2026-12-12", "yyyy-MM-dd"));
        assertEquals("2026/12/12", QueryHelper.formatDateWithFallback("20261212", "yyyy-MM-dd", "yyyy/MM/dd"));
        assertEquals("2026-12-12", QueryHelper.formatDateWithFallback("20261212", null, "yyyy-MM-dd"));
        assertEquals("yyyyMMddHHmm", QueryHelper.stripNonWord("yyyy-MM_dd HH:mm"));
        assertEquals("soon", QueryHelper.formatDate("soon", "yyyy-MM-dd"));
        assertEquals("soon", QueryHelper.formatDateWithFallback("soon", "yyyy-MM-dd", "yyyy/MM/dd"));
    }

    @Test
    public void groupQueryRunsAndGivesGroupedValues() {
        // Each aggregate gets a display key funcName(aliasName) and a column alias made of func,
        // _l_, the alias and _r_, so sum over age is sum_l_age_r; count uses * instead of its
        // alias, written as _s_, which gives count_l__s__r.
        String groupby = "[{\"alias\":\"dept\",\"aliasName\":\"部门\"}]";
        String aggrn = "[{\"alias\":\"age\",\"aliasName\":\"年龄\",\"func\":\"sum\",\"funcName\":\"合计\"},"
                + "{\"alias\":\"id\",\"aliasName\":\"人数\",\"func\":\"count\",\"funcName\":\"计数\"}]";
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("部门", "dept");
        expected.put("合计(年龄)", "sum_l_age_r");
        expected.put("计数(人数)", "count_l__s__r");
        assertEquals(expected, QueryHelper.parseAliasMap(groupby, aggrn));

        String hql = QueryHelper.buildGroupQuery(testsupport.Person.class,
                "[{\"searchPro\":\"age\",\"searchBy\":\">\",\"searchVal\":\"26\",\"proDType\":\"int\"}]", groupby, aggrn, " order by dept");
        // Only ages over 26 remain, which drops Bob at 25: dev sums to 30, hr to 28 and ops to 40
        // + 35 = 75, with counts 1, 1 and 2. Hibernate returns sum and count over integers as
        // Long.
        assertEquals("select dept as dept,sum(age) as sum_l_age_r,count(*) as count_l__s__r from Person where  age > 26  group by dept order by dept", hql);
        List<Map<String, Object>> rows = DAO.queryHqlMaps(hql);
        assertEquals(Arrays.asList("dev", 30L, 1L, "hr", 28L, 1L, "ops", 75L, 2L), Arrays.asList(
                rows.get(0).get("dept"), rows.get(0).get("sum_l_age_r"), rows.get(0).get("count_l__s__r"),
                rows.get(1).get("dept"), rows.get(1).get("sum_l_age_r"), rows.get(1).get("count_l__s__r"),
                rows.get(2).get("dept"), rows.get(2).get("sum_l_age_r"), rows.get(2).get("count_l__s__r")));
        // An empty group list is expected to give null; with groups, the table form writes the
        // alias as given, so user_rank becomes max_l_user_rank_r.
        assertNull(QueryHelper.buildGroupQueryForTable("Person", null, "[]", aggrn, null));
        assertEquals("select dept as dept,max(user_rank) as max_l_user_rank_r from Person group by dept",
                QueryHelper.buildGroupQueryForTable("Person", "[]", groupby, "[{\"alias\":\"user_rank\",\"aliasName\":\"级别\",\"func\":\"max\",\"funcName\":\"最高\"}]", null));
    }

    @Test
    public void statisticsHqlGivesTheTotals() {
        StatisticsInfo count = new StatisticsInfo();
        count.setName("total");
        count.setFunType(AggregateFunType.COUNT);
        StatisticsInfo sum = new StatisticsInfo();
        sum.setName("ages");
        sum.setFieldName("age");
        sum.setFunType(AggregateFunType.SUM);
        // COUNT without a fieldName becomes count(*); the seeded ages 30 + 25 + 40 + 35 + 28 sum
        // to 158, and both totals come back as Long.
        String hql = QueryHelper.buildStatisticsHql("Person", Arrays.asList(count, sum));
        assertEquals("select count(*) as total,sum(age) as ages from Person", hql);
        Map<String, Object> totals = DAO.queryHqlMaps(hql).get(0);
        assertEquals(5L, totals.get("total"));
        assertEquals(158L, totals.get("ages"));
    }

    @Test
    public void notDeletedConditionAndNumbers() {
        // appendNotDeleted pads the condition with spaces and joins it with "and" when there is
        // text before it; isNumeric accepts a signed decimal but rejects exponent notation and
        // null.
        assertEquals(" deleted = 0 ", QueryHelper.appendNotDeleted(""));
        assertEquals("a = 1 and deleted = 0 ", QueryHelper.appendNotDeleted("a = 1"));
        assertTrue(QueryHelper.isNumeric("-3.5"));
        assertFalse(QueryHelper.isNumeric("1e3"));
        assertFalse(QueryHelper.isNumeric(null));
    }
}
