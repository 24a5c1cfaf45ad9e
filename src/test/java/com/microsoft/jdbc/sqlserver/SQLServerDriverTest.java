/*
 * Checks that the driver loaded under the old package name registers with DriverManager and
 * behaves like the driver in com.microsoft.sqlserver.jdbc. A class-level setup loads the class by
 * name and stores the driver found for an old-style URL in a static field that every test shares,
 * so that setup must run first. The tests cover URL acceptance, a login through SqlServerStandIn,
 * property parsing and version details.
 */
package com.microsoft.jdbc.sqlserver;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

public class SQLServerDriverTest
{
    private static final String OLD_URL = "jdbc:microsoft:sqlserver://host:1500;databaseName=pubs";
    private static final String OTHER_URL = "jdbc:derby:pubs";
    private static Driver driver;

    @BeforeClass
    public static void loadByOldName() throws Exception
    {
        // Loading the class by name runs its static initializer; getDriver on the next line throws
        // SQLException if no registered driver accepts OLD_URL.
        Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        driver = DriverManager.getDriver(OLD_URL);
    }

    @Test
    public void registersWithDriverManager()
    {
        assertEquals(SQLServerDriver.class, driver.getClass());
    }

    @Test
    public void acceptsOldAndNewPrefixesOnly() throws Exception
    {
        assertTrue(driver.acceptsURL(OLD_URL));
        assertTrue(driver.acceptsURL("jdbc:sqlserver://host"));
        assertFalse(driver.acceptsURL(OTHER_URL));
        // A null URL must raise SQLException rather than return false.
        assertThrows(SQLException.class, () -> driver.acceptsURL(null));
    }

    @Test
    public void connectsThroughOldUrl() throws Exception
    {
        int port = new SqlServerStandIn().getPort();
        // SqlServerStandIn answers only unencrypted logins, hence encrypt=false.
        String url = "jdbc:microsoft:sqlserver://localhost:" + port + ";databaseName=pubs;encrypt=false";
        try (Connection connection = DriverManager.getConnection(url, "sa", "pw"))
        {
            assertFalse(connection.isClosed());
            // The catalog comes back from the database named in the URL, which the server echoes
            // after login.
            assertEquals("pubs", connection.getCatalog());
        }
        // A driver returns null for a URL it does not accept, leaving it to other drivers.
        assertNull(driver.connect(OTHER_URL, new Properties()));
    }

    @Test
    public void readsPropertiesFromOldUrl() throws Exception
    {
        Map<String, String> values = new HashMap<>();
        // For example, "//host:1500;databaseName=pubs" should yield serverName host, portNumber
        // 1500 and databaseName pubs.
        for (DriverPropertyInfo property : driver.getPropertyInfo(OLD_URL, new Properties()))
        {
            values.put(property.name, property.value);
        }
        assertEquals("host", values.get("serverName"));
        assertEquals("1500", values.get("portNumber"));
        assertEquals("pubs", values.get("databaseName"));
    }

    @Test
    public void describesTheWrappedDriver() throws Exception
    {
        Driver wrapped = new com.microsoft.sqlserver.jdbc.SQLServerDriver();
        assertEquals(wrapped.getMajorVersion(), driver.getMajorVersion());
        assertEquals(wrapped.getMinorVersion(), driver.getMinorVersion());
        assertEquals(wrapped.jdbcCompliant(), driver.jdbcCompliant());
        // assertSame requires the very same logger instance, not an equal one.
        assertSame(wrapped.getParentLogger(), driver.getParentLogger());
    }
}
