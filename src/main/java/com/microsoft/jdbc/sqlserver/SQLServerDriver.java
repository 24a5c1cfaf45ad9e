package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Remap com.microsoft.jdbc.sqlserver.SQLServerDriver to
 * com.microsoft.sqlserver.jdbc.SQLServerDriver
 */
public class SQLServerDriver implements Driver 
{
    /**
     * Every call below is forwarded to this instance.
     */
    com.microsoft.sqlserver.jdbc.SQLServerDriver driver;
    
    public SQLServerDriver()
    {
        driver = new com.microsoft.sqlserver.jdbc.SQLServerDriver();
    }

    /*
     * Registers this driver with the DriverManager when the class is loaded.
     */
    static
    {
        try
        {
            // Create the driver instance and register it with the driver manager.
            DriverManager.registerDriver(new SQLServerDriver());
        }
        catch (SQLException e)
        {
            // A registration failure is only printed. The class still loads, but DriverManager
            // will not find this driver.
            e.printStackTrace();
        }
    }

    /**
     * Retrieves whether the driver thinks that it can open a connection to the specified URL.
     * 
     * @param url
     *            The URL of the database
     * @return
     *         True if this driver can connect to the given URL
     */
    public boolean acceptsURL(String url) throws SQLException
    {
        // The check runs on the rewritten URL, so old-prefix URLs are accepted by the wrapped
        // driver.
        return driver.acceptsURL(translateURL(url));
    }

    // Rewrites the old "jdbc:microsoft:sqlserver://" prefix to "jdbc:sqlserver://".
    private String translateURL(String url)
    {
        // A null URL and any URL without the old prefix pass through unchanged, so new-style URLs
        // also work through this class.
        if (url != null && url.startsWith("jdbc:microsoft:sqlserver://"))
        {
            url = new StringBuffer("jdbc:sqlserver://")
                    .append(url.substring(27))
                    .toString();
        }
        return url;
    }


    /**
     * Forms a connection to the SQL Server and provides access to a database.
     * 
     * @param url
     *            The URL of the database to connect to
     * @param info
     *            Connection properties to use for the connection
     * @return
     *         A <code>Connection</code> object that represents a connection to the URL
     */
    public Connection connect(String url, Properties info) throws SQLException
    {
        return driver.connect(translateURL(url), info);
    }

    /**
     * Returns this driver's major version.
     * 
     * @return
     *         The major version of this driver as an <code>int</code>
     */
    public int getMajorVersion()
    {
        return driver.getMajorVersion();
    }

    /**
     * Returns this driver's minor version.
     * 
     * @return
     *         The minor version of this driver as an <code>int</code>
     */
    public int getMinorVersion()
    {
        return driver.getMinorVersion();
    }

    /**
     * Returns the property information for all of the known properties of this driver that apply to this URL and
     * connection properties.
     * 
     * @param url
     *            The URL of the database
     * @param info
     *            Connection properties
     * @return
     *         A <code>DriverPropertyInfo</code> array filled with required information about the driver
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return driver.getPropertyInfo(translateURL(url), info);
    }

    /**
     * Returns whether this driver is a genuine JDBC compliant driver.
     * 
     * @return
     *         The value reported by the wrapped driver
     */
    public boolean jdbcCompliant()
    {
        return driver.jdbcCompliant();
    }

    /**
     * Returns the parent logger of all the loggers used by this driver.
     * 
     * @return
     *         The parent logger of the wrapped driver
     */
    public Logger getParentLogger()
    {
        return driver.getParentLogger();
    }
}
