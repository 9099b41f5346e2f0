package com.welbenex.ecs.isamsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A COBOL file whose records are the <code>record</code> column of its dataset's table.
 */
public class COBOLFile {
    public enum Mode {
        READWRITE
    }

    private final DCB dcb;
    private Connection connection;

    public COBOLFile(DCB dcb) {
        this.dcb = dcb;
    }

    /**
     * Opens the table.
     * 
     * @return false when it can't
     */
    public boolean open(Mode mode) {
        try {
            connection = DCB.connect();
            try (Statement statement = connection.createStatement()) {
                // WHERE 1=0 checks that the table and its record column exist without reading any
                // rows.
                statement.executeQuery("SELECT record FROM " + dcb.getTableName() + " WHERE 1=0").close();
            } catch (SQLException e) {
                // Closes the connection before rethrowing, so a failed open doesn't leave it open.
                connection.close();
                throw e;
            }
            return true;
        } catch (SQLException e) {
            System.err.println("COBOLFile: " + e.getMessage());
            return false;
        }
    }
}
