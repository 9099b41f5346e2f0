package com.welbenex.ecs.isamsql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The data control block of a dataset kept in a SQL database: the table named by the last part of the
 * dataset's name path (other characters than letters, digits and '_' made '_'), with its key column(s) as
 * primary key and a column <code>record</code> holding the whole record. The database is reached over JDBC
 * with the system properties <code>sql.url</code>, <code>sql.user</code> and <code>sql.password</code>.
 */
public class DCB {
    private String datasetNamePath;
    private String tableName;
    private boolean indexed;

    public void setDatasetNamePath(String path) {
        datasetNamePath = path;
        tableName = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Finds the dataset's table.
     * 
     * @param create whether a missing dataset may be created; tables are made by their DDL, so it is not
     */
    public void loadDCB(boolean create) {
        indexed = false;
        try (Connection connection = connect()) {
            DatabaseMetaData meta = connection.getMetaData();
            for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
                try (ResultSet keys = meta.getPrimaryKeys(null, null, name)) {
                    if (keys.next()) {
                        tableName = name;
                        indexed = true;
                        return;
                    }
                }
            }
        } catch (SQLException e) {
            System.err.println("DCB: " + datasetNamePath + ": " + e.getMessage());
        }
    }

    /**
     * @return whether the table exists and has a primary key
     */
    public boolean isIndexed() {
        return indexed;
    }

    String getTableName() {
        return tableName;
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("sql.url"), System.getProperty("sql.user"),
                System.getProperty("sql.password"));
    }
}
