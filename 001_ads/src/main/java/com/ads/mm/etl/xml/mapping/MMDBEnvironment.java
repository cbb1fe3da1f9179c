/*
 * Holds one database environment: its name, the tables under it keyed by schema.table, its DBMS
 * type and connection fields, and an optional GUID. MMMappingUtil creates it on the first row
 * naming the environment and sets the type and connection once. It then adds tables to the table
 * map as later rows name them.
 */
package com.ads.mm.etl.xml.mapping;

import java.util.UUID;

public class MMDBEnvironment {
    private final MMMappingUtil mappingUtil;
    private final String environmentName;
    /**
     * Shared by every mapping that names this environment, so tables and their columns are reused
     * across mappings.
     */
    private final MMTableMap tableMap = new MMTableMap();
    private String dbmsType = "";
    private String dbmsName = "";
    private String hostAddress = "";
    private String hostPort = "";
    private String dbUserName = "";
    private String dbPassword = "";
    private String uuid;

    public MMDBEnvironment(MMMappingUtil mappingUtil, String environmentName) {
        this.mappingUtil = mappingUtil;
        this.environmentName = environmentName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public MMTableMap getTableMap() {
        return tableMap;
    }

    public String getDBMSType() {
        return dbmsType;
    }

    public void setDBMSType(String dbmsType) {
        this.dbmsType = dbmsType;
    }

    public String getDBMSName() {
        return dbmsName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    // a GUID without braces, made once per environment when the util generates GUIDs
    public String getUUID() {
        // Returns empty text while GUID generation is off, without creating a value; once it is
        // on, the first call fixes the GUID for this environment.
        if(mappingUtil == null || !mappingUtil.isGenerateGUID()) {
            return "";
        }
        if(uuid == null) {
            uuid = UUID.randomUUID().toString().toUpperCase();
        }
        return uuid;
    }

    // connection fields of the specification row that first names this environment
    void setConnection(String dbmsName, String hostAddress, String hostPort, String dbUserName, String dbPassword) {
        this.dbmsName = dbmsName;
        this.hostAddress = hostAddress;
        this.hostPort = hostPort;
        this.dbUserName = dbUserName;
        this.dbPassword = dbPassword;
    }
}
