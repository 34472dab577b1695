/*
 * Opens and closes a JDBC connection whose driver, URL, user and password come either from a
 * classpath properties file, looked up by a key prefix, or from constructor arguments. Each
 * instance caches one connection. getConnection opens it on the first call and returns the same
 * object until close is handed that connection, which clears the cache. Every getConnection call
 * restarts a timer, and close prints the elapsed time to standard output. A static method builds a
 * separate, uncached connection from values read through PropertiesUtil.
 */
package jdbc;

import bap.core.jdbc.ConnectionProperties;
import bap.core.logger.LoggerBox;
import bap.util.properties.PropertiesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

public class DbConnection {
    /**
     * Null when loadConfig found no file or failed, in which case getConnection catches the
     * resulting exception and returns null.
     */
    private final ConnectionProperties connectionProperties;
    private final String prefix;

    public DbConnection(String prefix) {
        this.prefix = prefix;
        connectionProperties = loadConfig();
    }

    public DbConnection(String driver, String url, String user, String pass) {
        // An empty prefix means the closing log line shows no prefix.
        this.prefix = "";
        connectionProperties = new ConnectionProperties();
        connectionProperties.setDriver(driver);
        connectionProperties.setUrl(url);
        connectionProperties.setUser(user);
        connectionProperties.setPass(pass);
    }

    /**
     * Shared by getConnection and close; null means the next getConnection opens a new connection.
     */
    private Connection connection = null;
    private Date startTime = null;

    public Connection getConnection() {
        // Reset on every call, even when the cached connection is reused, so close reports the
        // time since the latest call.
        startTime = new Date();
        if (connection == null) {
            try {
                // On any failure the exception is printed and the field stays null, so the method
                // returns null and the next call tries again.
                DriverManager.registerDriver((Driver) Class.forName(connectionProperties.getDriver()).newInstance());
                connection = DriverManager.getConnection(
                        connectionProperties.getUrl(),
                        connectionProperties.getUser(),
                        connectionProperties.getPass());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    private void logElapsed(Date start) {
        // Whole seconds, truncated. For example, 90061 s gives 1 day, (90061 % 86400) / 3600 = 1
        // hour, (90061 % 3600) / 60 = 1 minute and 1 second.
        long elapsed = (new Date().getTime() - start.getTime()) / 1000;
        long days = elapsed / 86400;
        long hours = (elapsed % 86400) / 3600;
        long minutes = (elapsed % 3600) / 60;
        long seconds = elapsed % 60;
        System.out.println(
                "===================" +
                        "配置属性前缀为："+prefix + "的数据库连接关闭【耗时："+
                        days + "天" +
                        hours + "小时" +
                        minutes + "分" +
                        seconds + "秒】" +
                        "========================");
    }

    /**
     * Closes in reverse order of creation, statements before their connection. Any argument may be
     * null. When the cached connection is closed, the field is cleared, so the next
     * getConnection() opens a new connection.
     */
    public void close(Connection connection,
                      Statement statement,
                      PreparedStatement preparedStatement) {
        closePreparedStatement(preparedStatement);
        closeStatement(statement);
        closeConnection(connection);
        // Reference comparison: a connection not obtained from this instance is still closed, but
        // the cached one is kept.
        if (connection == this.connection) {
            this.connection = null;
        }
        // Nothing is logged if getConnection() was never called, because startTime is still null
        // then.
        if (startTime != null) {
            logElapsed(startTime);
        }
    }

    public ConnectionProperties getConnectionProperties() {
        return connectionProperties;
    }

    public String getPrefix() {
        return prefix;
    }

    private void closePreparedStatement(PreparedStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 读取 CLASSPATH 下的配置文件，按前缀取得 _driver/_url/_user/_pass
    private ConnectionProperties loadConfig() {
        ClassLoader loader = DbConnection.class.getClassLoader();
        InputStream in = null;
        ConnectionProperties param = null;
        try {
            in = loader.getResourceAsStream("JDBCConfigParams.properties");
            // System properties act as defaults, so a key missing from the file falls back to a
            // system property with the same name.
            Properties properties = new Properties(System.getProperties());
            if (in != null) {
                properties.load(in);
                param = new ConnectionProperties();
                // With prefix "mysql", the keys read are mysql_driver, mysql_url, mysql_user and
                // mysql_pass.
                param.setDriver(properties.getProperty(prefix + "_driver"));
                param.setUrl(properties.getProperty(prefix + "_url"));
                param.setUser(properties.getProperty(prefix + "_user"));
                param.setPass(properties.getProperty(prefix + "_pass"));
            } else {
                LoggerBox.EXCEPTION_LOGGER.record("请确保CLASSPATH下存在配置文件【JDBCConfigParams.properties】。");
            }
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("请确保CLASSPATH下存在配置文件【JDBCConfigParams.properties】。", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LoggerBox.EXCEPTION_LOGGER.record("请确保CLASSPATH下存在配置文件【JDBCConfigParams.properties】。", e);
                }
            }
        }
        // Null unless the file was found and loaded without an exception.
        return param;
    }


    /**
     * 默认数据库连接的获取
     */
    public static Connection getDefaultConnection() {
        // Each call registers the driver and opens a new connection that this class does not
        // cache, so the caller must close it. Any exception is printed and null is returned.
        Connection con = null;
        String fileName = "contextVariables.properties";
        String keyName = "encode.properties";
        try {
            DriverManager.registerDriver((Driver) Class.forName(PropertiesUtil.decodeValue(fileName, "driverClass", keyName)).newInstance());
            Properties connProperties = new Properties();
            connProperties.put("user", PropertiesUtil.decodeValue(fileName, "db.user", keyName));
            connProperties.put("password", PropertiesUtil.decodeValue(fileName, "db.password", keyName));
            // These two entries are passed to the driver along with user and password, unchanged.
            connProperties.put("useInformationSchema", "true");
            connProperties.put("remarksReporting", "true");
            con = DriverManager.getConnection(PropertiesUtil.decodeValue(fileName, "jdbcUrl", keyName), connProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

}
