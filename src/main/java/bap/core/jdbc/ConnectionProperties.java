/*
 * Plain mutable bean with one getter and setter per JDBC setting; every field is a string, stays
 * null until it is set, and the bean does no loading or validation of its own.
 */
package bap.core.jdbc;

/**
 * JDBC连接设置：驱动类、URL、用户名与密码
 */
public class ConnectionProperties {
    private String driver;
    private String url;
    private String user;
    private String pass;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
