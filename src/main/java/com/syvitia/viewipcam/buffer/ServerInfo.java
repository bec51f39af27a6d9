/*
 * Holds one saved server entry, an id with a name and an IP string. Its column-name constants
 * define the SQLite table that stores such entries.
 */
package com.syvitia.viewipcam.buffer;

public class ServerInfo {
  public static final String ID = "id";
  public static final String SERVER_NAME = "server_name";
  public static final String SERVER_IP = "server_ip";
  public static final String TABLE_NAME = "server_info";
  public static final StringBuffer CREATE_TABLE = new StringBuffer("");

  static {
    // Runs once at class load and leaves CREATE_TABLE holding: create table if not exists
    // server_info(id integer primary key AUTOINCREMENT,server_name text not null,server_ip text
    // not null)
    CREATE_TABLE.append("create table if not exists " + TABLE_NAME);
    CREATE_TABLE.append("(");
    CREATE_TABLE.append(ID + " integer primary key AUTOINCREMENT,");
    CREATE_TABLE.append(SERVER_NAME + " text not null,");
    CREATE_TABLE.append(SERVER_IP + " text not null");
    CREATE_TABLE.append(")");
  }

  private int m_nID;
  private String m_szName;
  private String m_szIP;

  public ServerInfo(int ID, String name, String IP) {
    m_nID = ID;
    m_szName = name;
    m_szIP = IP;
  }

  public int GetID() {
    return m_nID;
  }

  public void SetId(int ID) {
    m_nID = ID;
  }

  public String GetName() {
    return m_szName;
  }

  public void SetName(String name) {
    m_szName = name;
  }

  public String GetIP() {
    return m_szIP;
  }

  public void SetIP(String IP) {
    m_szIP = IP;
  }
}
