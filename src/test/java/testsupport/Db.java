/*
 * Static fixture shared by all test classes. Class initialisation builds one SessionFactory from
 * the test_ JDBC settings, wires a QueryDao to it and commits five seeded qd_person rows. Tests
 * then wrap their work in begin and rollback on the thread's current session.
 */
package testsupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

import OoOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO_2.QueryDao;

/** The tests' SessionFactory on the MariaDB server of test.sh, a QueryDao on it, and five people. */
public final class Db {
    /**
     * FACTORY is declared before DAO and the static block, and static initialisation follows
     * textual order, so the factory exists before it is handed to the DAO.
     */
    public static final SessionFactory FACTORY = build();
    public static final QueryDao DAO = new QueryDao();

    static {
        DAO.setSessionFactory(FACTORY);
        // The seed runs once per JVM; hbm2ddl create drops and re-creates qd_person when the
        // factory is built, so the table is empty before these inserts.
        begin();
        Object[][] rows = {{1, "Ann", 30, "dev"}, {2, "Bob", 25, "dev"}, {3, "O'Neil", 40, "ops"}, {4, "Cid", 35, "ops"}, {5, "Dee", 28, "hr"}};
        for (Object[] row : rows) {
            // Each row array is passed as the varargs array, so its four values fill the four ?
            // marks in column order.
            DAO.executeSqlUpdate("insert into qd_person (id, name, age, dept) values (?, ?, ?, ?)", row);
        }
        // The commit makes the seed survive the rollbacks that end every test.
        FACTORY.getCurrentSession().getTransaction().commit();
    }

    private static SessionFactory build() {
        Properties jdbc = new Properties();
        try (InputStream in = Db.class.getClassLoader().getResourceAsStream("JDBCConfigParams.properties")) {
            jdbc.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The thread session context ties getCurrentSession to the calling thread, so begin, the
        // DAO calls and rollback within one test share one session and transaction.
        Configuration cfg = new Configuration()
                .setProperty("hibernate.connection.driver_class", jdbc.getProperty("test_driver"))
                .setProperty("hibernate.connection.url", jdbc.getProperty("test_url"))
                .setProperty("hibernate.connection.username", jdbc.getProperty("test_user"))
                .setProperty("hibernate.connection.password", jdbc.getProperty("test_pass"))
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
                .setProperty("hibernate.current_session_context_class", "thread")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .addAnnotatedClass(Person.class);
        // The service registry is built from the same properties, so the connection settings set
        // above reach Hibernate.
        return cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
    }

    public static void begin() {
        FACTORY.getCurrentSession().beginTransaction();
    }

    public static void rollback() {
        FACTORY.getCurrentSession().getTransaction().rollback();
    }

    /**
     * Keeps the list order so tests can compare against an ordered list of expected ids.
     */
    public static List<Integer> ids(List<Person> people) {
        List<Integer> ids = new ArrayList<>();
        for (Person person : people) {
            ids.add(person.getId());
        }
        return ids;
    }
}
