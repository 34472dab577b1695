/*
 * Tests a JDBC connection helper built from a settings prefix, from explicit driver, URL, user and
 * password, or through a static default. The tests check that close ends a connection and reports
 * how long it was open, that a closed connection is replaced by a new one, and that an unknown
 * prefix gives null.
 */
package jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class DbConnectionTest {

    /**
     * Runs select 1 and returns its single column to prove the connection works;
     * try-with-resources closes the statement and the result set.
     */
    private static int selectOne(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("select 1"); ResultSet rs = statement.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void prefixSettingsGiveAConnectionThatReopensAfterClose() throws SQLException {
        DbConnection db = new DbConnection("test");
        Connection first = db.getConnection();
        PreparedStatement statement = first.prepareStatement("select 1");
        statement.executeQuery();
        // System.out is swapped for a buffer to capture what close prints, and it is restored in
        // finally even if close throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            db.close(first, null, statement);
        } finally {
            System.setOut(out);
        }
        // The printed line includes how long the connection was open, and since it was just opened
        // the test expects zero days, hours and minutes.
        assertTrue(printed.toString().contains("配置属性前缀为：test的数据库连接关闭【耗时：0天0小时0分"));
        assertTrue(first.isClosed());
        // After close, getConnection is expected to open a new connection rather than return the
        // closed one.
        Connection second = db.getConnection();
        assertNotSame(first, second);
        assertEquals(1, selectOne(second));
        db.close(second, null, null);
    }

    @Test
    public void settingsGivenDirectlyGiveAConnection() throws Exception {
        Properties settings = new Properties();
        // Reads the test_ settings directly so the four-argument constructor is exercised against
        // the same server.
        settings.load(getClass().getClassLoader().getResourceAsStream("JDBCConfigParams.properties"));
        DbConnection db = new DbConnection(settings.getProperty("test_driver"), settings.getProperty("test_url"),
                settings.getProperty("test_user"), settings.getProperty("test_pass"));
        assertEquals(1, selectOne(db.getConnection()));
        db.close(db.getConnection(), null, null);
    }

    @Test
    public void encodedDefaultSettingsGiveAConnectionThatAnInstanceCloses() throws SQLException {
        Connection connection = DbConnection.getDefaultConnection();
        assertEquals(1, selectOne(connection));
        // An instance is expected to close a connection it did not open itself.
        new DbConnection("test").close(connection, null, null);
        assertTrue(connection.isClosed());
    }

    @Test
    public void missingPrefixGivesNoConnection() {
        // No settings exist for this prefix, and the test expects null rather than an exception.
        assertNull(new DbConnection("missing").getConnection());
    }
}
