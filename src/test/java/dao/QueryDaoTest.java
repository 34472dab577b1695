/*
 * Integration tests for the query DAO against the shared test database. A one-time setup creates
 * stored routines, and each test runs in its own transaction that is rolled back afterwards, so
 * inserts, updates and deletes never reach another test. The tests cover routine calls, SQL and
 * HQL updates, single values, key lookups, list and map shapes, paging and a cached query, all
 * checked against the five people Db seeds.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static testsupport.Db.DAO;
import static testsupport.Db.ids;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.CacheMode;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import bap.core.dao.cache.CacheContract;
import bap.core.dao.procedure.Parameter;
import bap.core.dao.procedure.Result;
import bap.core.enums.ParamMode;
import testsupport.Db;
import testsupport.Person;

public class QueryDaoTest {

    /**
     * Runs once per class. Each routine is dropped before it is created so reruns do not fail on
     * an existing name, and the server commits CREATE and DROP implicitly, so the closing rollback
     * only ends the transaction and does not undo them.
     */
    @BeforeClass
    public static void createRoutines() {
        Db.begin();
        String[] routines = {
                "procedure qd_add(p_id int, p_name varchar(50)) insert into qd_person (id, name) values (p_id, p_name)",
                "procedure qd_by_dept(p_dept varchar(50)) select id, name, age, dept from qd_person where dept = p_dept order by id",
                "procedure qd_count(p_dept varchar(50)) select count(*) from qd_person where dept = p_dept",
                "procedure qd_multi(in p_dept varchar(50), out p_total int) begin"
                        + " select id, name from qd_person where dept = p_dept order by id;"
                        + " select name from qd_person where age = (select max(age) from qd_person);"
                        + " select count(*) into p_total from qd_person where dept = p_dept; end",
                "function qd_double(x int) returns int deterministic return x * 2"};
        for (String routine : routines) {
            // Text before the first '(' is, for example, "function qd_double"; splitting it on the
            // space gives the kind and the name, which produces "drop function if exists
            // qd_double".
            String[] kindAndName = routine.substring(0, routine.indexOf('(')).split(" ");
            DAO.executeSqlUpdate("drop " + kindAndName[0] + " if exists " + kindAndName[1]);
            DAO.executeSqlUpdate("create " + routine);
        }
        Db.rollback();
    }

    @Before
    public void begin() {
        Db.begin();
    }

    @After
    public void rollback() {
        Db.rollback();
    }

    @Test
    public void procedureUpdateInsertsTheRow() {
        // Id 9 is not among the seeded ids 1 to 5, so the primary key does not clash, and the
        // follow-up query sees the row because both statements run in the same uncommitted
        // transaction.
        DAO.executeProcedureUpdate("qd_add", 9, "Zed");
        assertEquals("Zed", DAO.querySqlUnique("select name from qd_person where id = ?", 9));
    }

    @Test
    public void procedureQueriesGiveArraysEntitiesAndOneValue() {
        // Untyped procedure rows come back as Object[] in column order, so index 1 is name; the
        // ops rows ordered by id put id 3, O'Neil, first.
        List<?> rows = DAO.queryProcedure("qd_by_dept", "ops");
        assertEquals(2, rows.size());
        assertEquals("O'Neil", ((Object[]) rows.get(0))[1]);
        assertEquals(Arrays.asList(3, 4), ids(DAO.queryProcedureAs(Person.class, "qd_by_dept", "ops")));
        // Only Ann and Bob are in dev, so qd_count gives 2; the result is compared through
        // Number.intValue so its exact numeric class does not matter.
        assertEquals(2, ((Number) DAO.queryProcedureUnique("qd_count", "dev")).intValue());
    }

    @Test
    public void executeProcedureReadsResultSetsOutValuesAndReturnValue() {
        // qd_multi returns the dev rows Ann and Bob, then the name of the oldest person (O'Neil,
        // 40), and stores the dev count of 2 in its OUT parameter at position 2.
        Result result = DAO.executeProcedure("qd_multi",
                new Parameter(1, ParamMode.IN, Types.VARCHAR, "dev"),
                new Parameter(2, ParamMode.OUT, Types.INTEGER, null));
        assertEquals(2, result.getResults().size());
        List<Map<String, Object>> first = result.getResults().get(0);
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(first.get(0).get("name"), first.get(1).get("name")));
        assertEquals("O'Neil", result.getResults().get(1).get(0).get("name"));
        assertEquals(2, ((Number) result.getOuts().get(2)).intValue());
        assertNull(result.getReturnValue());

        // This overload also takes the SQL type of the function's return value; qd_double(21)
        // returns 42, while the plain procedure above leaves the return value null.
        Result function = DAO.executeProcedure("qd_double", Types.INTEGER,
                Collections.singletonList(new Parameter(1, ParamMode.IN, Types.INTEGER, 21)));
        assertEquals(42, ((Number) function.getReturnValue()).intValue());
        // The cast makes null resolve to a List<Parameter> argument rather than to the Parameter
        // varargs form, and the test expects a null list to be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DAO.executeProcedure("qd_multi", (List<Parameter>) null));
    }

    @Test
    public void updatesReturnTheirCountsAndTheChangeIsSeen() {
        // Dev has two people, so two rows change, and Ann's age goes from 30 to 31 when it is read
        // back in the same transaction.
        assertEquals(2, DAO.executeSqlUpdate("update qd_person set age = age + 1 where dept = ?", "dev"));
        assertEquals(31, DAO.querySqlInt("select age from qd_person where id = ?", 1));
        // The HQL delete names the entity Person rather than the table; once O'Neil, id 3, is
        // removed, the unique lookup finds nothing and gives null.
        assertEquals(1, DAO.executeHqlUpdate("delete from Person where name = ?", "O'Neil"));
        assertNull(DAO.queryHqlUnique("from Person where id = ?", 3));
    }

    @Test
    public void singleValueQueries() {
        assertEquals(Arrays.asList("Ann", "Bob"), DAO.querySql("select name from qd_person where dept = ? order by id", "dev"));
        assertEquals("Cid", DAO.querySqlUnique("select name from qd_person where id = ?", 4));
        // Five people are seeded, so count(*) is 5.
        assertEquals(5, DAO.querySqlInt("select count(*) from qd_person"));
        assertEquals(Integer.valueOf(5), ((Person) DAO.queryHqlUnique("from Person where name = ?", "Dee")).getId());
        // The test expects queryHql to give a single value here rather than a list: O'Neil's age
        // of 40.
        assertEquals(40, DAO.queryHql("select age from Person where id = ?", 3));
        assertEquals(2, DAO.queryHqlInt("select count(*) from Person where dept = ?", "ops"));
    }

    @Test
    public void queriesByKeys() {
        assertEquals(Arrays.asList(1, 2), ids(DAO.queryByKey(Person.class, "dept", "dev")));
        String[] keys = {"dept", "age"};
        // Keys pair with values by position; ops with age 40 matches only id 3, while hr with 99
        // matches nobody, so the first-match form returns null.
        assertEquals(Arrays.asList(3), ids(DAO.queryByKeys(Person.class, keys, new Object[] {"ops", 40})));
        assertEquals("Dee", DAO.queryFirstByKey(Person.class, "dept", "hr").getName());
        assertNull(DAO.queryFirstByKeys(Person.class, keys, new Object[] {"hr", 99}));
        // A values array shorter than the keys array is expected to be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DAO.queryByKeys(Person.class, keys, new Object[] {"ops"}));
    }

    @Test
    public void hqlLists() {
        assertEquals(Arrays.asList("Cid", "O'Neil"), DAO.queryHqlList("select name from Person where age > ? order by age", 30));
        // HQL map rows take their keys from explicit aliases; a query with no select list is
        // expected to fail with IllegalStateException, both for maps and for bean mapping.
        Map<String, Object> row = DAO.queryHqlMaps("select name as name, age as age from Person where id = ?", 1).get(0);
        assertEquals("Ann", row.get("name"));
        assertEquals(30, row.get("age"));
        assertEquals(Arrays.asList(Arrays.asList(2, "Bob")), DAO.queryHqlToList("select id, name from Person where id = ?", 2));
        assertEquals("Dee", DAO.queryHqlAs(Person.class, "select id as id, name as name from Person where dept = ?", "hr").get(0).getName());
        assertThrows(IllegalStateException.class, () -> DAO.queryHqlMaps("from Person"));
        assertThrows(IllegalStateException.class, () -> DAO.queryHqlAs(Person.class, "from Person"));
    }

    @Test
    public void sqlLists() {
        assertEquals(Arrays.asList(3, 4), DAO.querySqlList("select id from qd_person where dept = ? order by id", "ops"));
        // SQL map rows take their keys from the column labels name and age, with no alias needed.
        Map<String, Object> row = DAO.querySqlMaps("select name, age from qd_person where id = ?", 1).get(0);
        assertEquals("Ann", row.get("name"));
        assertEquals(30, row.get("age"));
        assertEquals(Arrays.asList(Arrays.asList(2, "Bob")), DAO.querySqlRows("select id, name from qd_person where id = ?", 2));
        assertEquals("Dee", DAO.querySqlAs(Person.class, "select id as id, name as name from qd_person where id = ?", 5).get(0).getName());
        // select * maps whole rows onto Person, and ordering by id makes dev give ids 1 then 2.
        assertEquals(Arrays.asList(1, 2), ids(DAO.querySqlEntities(Person.class, "select * from qd_person where dept = ? order by id", "dev")));
    }

    @Test
    public void pagesGiveTheRightRows() {
        String hql = "select name as name from Person order by id";
        String sql = "select * from qd_person order by id";
        // Ordered by id the rows are Ann, Bob, O'Neil, Cid and Dee. The plain page forms are
        // expected to take 0-based first and last positions, both included, so 2 to 3 gives O'Neil
        // and Cid. The forms with No in the name are expected to take a 1-based page number and a
        // page size, so page 2 of size 2 gives ids 3 and 4.
        assertEquals(Arrays.asList("Ann", "Bob"), DAO.queryHqlPage(hql, 0, 1));
        assertEquals("Cid", DAO.queryHqlPageMaps(hql, 2, 3).get(1).get("name"));
        assertEquals(Arrays.asList(Arrays.asList("Ann"), Arrays.asList("Bob")), DAO.queryHqlPageNoList(hql, 1, 2));
        assertEquals("Cid", DAO.queryHqlPageNoAs(Person.class, hql, 2, 2).get(1).getName());
        assertEquals(Arrays.asList(1, 2), ids(DAO.querySqlPageEntities(Person.class, sql, 0, 1)));
        assertEquals(Arrays.asList(3, 4), ids(DAO.querySqlPageAs(Person.class, "select id as id from qd_person order by id", 2, 3)));
        assertEquals("Bob", DAO.querySqlPageNoMaps(sql, 1, 2).get(1).get("name"));
        assertEquals(Arrays.asList(3, 4), ids(DAO.querySqlPageNoEntities(Person.class, sql, 2, 2)));
        // A first position after the last one is expected to fail with IllegalStateException in
        // both the HQL and the SQL forms.
        assertThrows(IllegalStateException.class, () -> DAO.queryHqlPage(hql, 3, 2));
        assertThrows(IllegalStateException.class, () -> DAO.querySqlPage(sql, 3, 2));
    }

    @Test
    public void cachedQueryRunsWithModeAndRegion() {
        // Turns caching on with NORMAL mode and a named region; only the returned rows, ids 1 and
        // 2, are checked.
        CacheContract contract = new CacheContract();
        contract.cacheable = true;
        contract.cacheMode = CacheMode.NORMAL;
        contract.cacheRegion = "people";
        assertEquals(Arrays.asList(1, 2), ids(DAO.queryByKeyCached(contract, Person.class, "dept", "dev")));
    }
}
