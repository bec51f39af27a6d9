/*
 * Defines the SQLite table of saved logins and a record type for one row of it. The column-name
 * constants build the create statement in the static block and are also used by LoginHistoryStore
 * in its insert, delete and select statements, so renaming one changes all of them together.
 * SQLite fills the ID column on insert, and the value comes back through the constructor's first
 * argument.
 */
package com.syvitia.viewipcam.buffer;

public class LoginHistoryInfo
{
    public static final String TABLE_NAME = "loginhistoryinfo";
    public static final String ID = "ID";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SERVER_IP = "server_ip";
    public static final String SERVER_NAME = "server_name";
    public static final String REMEMBER = "remember";
    public static final String AUTO_LOGIN = "auto_login";
    
    /**
     * Filled once by the static block below; as a shared mutable StringBuffer, it changes for
     * every reader if anything else appends to it.
     */
    public static final StringBuffer CREATE_TABLE_SQL = new StringBuffer("");
    
    static
    {
        // Produces "create table if not exists loginhistoryinfo(ID integer primary key
        // AUTOINCREMENT,username text not null,...,auto_login text not null)", so running it again
        // after the table exists raises no error.
        CREATE_TABLE_SQL.append("create table if not exists")
        .append(" ").append(TABLE_NAME);
        CREATE_TABLE_SQL.append("(");
        // With AUTOINCREMENT, SQLite does not reuse IDs of deleted rows, so a login that is
        // deleted and reinserted receives a new ID.
        CREATE_TABLE_SQL.append(ID).append(" ").append("integer primary key AUTOINCREMENT").append(",");
        CREATE_TABLE_SQL.append(USERNAME).append(" ").append("text not null").append(",");
        CREATE_TABLE_SQL.append(PASSWORD).append(" ").append("text not null").append(",");
        CREATE_TABLE_SQL.append(SERVER_IP).append(" ").append("text not null").append(",");
        CREATE_TABLE_SQL.append(SERVER_NAME).append(" ").append("text not null").append(",");
        // Remember and auto-login are stored as text; IsExist compares them with equals, so
        // callers must pass the same string form every time.
        CREATE_TABLE_SQL.append(REMEMBER).append(" ").append("text not null").append(",");
        CREATE_TABLE_SQL.append(AUTO_LOGIN).append(" ").append("text not null");
        CREATE_TABLE_SQL.append(")");
    }
    
    /**
     * Filled from the table's ID column by GetHistoryList.
     */
    private int m_nServerID;
    private String m_szUsername;
    private String m_szPassword;
    private String m_szServerIP;
    private String m_szServerName;
    private String m_szRemember;
    private String m_szAutoLogin;
    
    public LoginHistoryInfo(int ServerID, String username, String password,
                            String serverIP, String serverName, String szRemember,
                            String szAutoLogin)
    {
        m_nServerID = ServerID;
        m_szUsername = username;
        m_szPassword = password;
        m_szServerIP = serverIP;
        m_szServerName = serverName;
        m_szRemember = szRemember;
        m_szAutoLogin = szAutoLogin;
    }
    
    public int GetServerID()
    {
        return m_nServerID;
    }
    
    public void SetServerID(int ServerID)
    {
        m_nServerID = ServerID;
    }
    
    public String GetUsername()
    {
        return m_szUsername;
    }
    
    public void SetUsername(String username)
    {
        m_szUsername = username;
    }
    
    public String GetPassword()
    {
        return m_szPassword;
    }
    
    public void SetPassword(String password)
    {
        m_szPassword = password;
    }
    
    public String GetServerIP()
    {
        return m_szServerIP;
    }
    
    public void SetServerIP(String serverIP)
    {
        m_szServerIP = serverIP;
    }
    
    public String GetServerName()
    {
        return m_szServerName;
    }
    
    public void SetServerName(String serverName)
    {
        m_szServerName = serverName;
    }
    
    public String GetRemember()
    {
        return m_szRemember;
    }
    
    public void SetRemember(String szRemember)
    {
        m_szRemember = szRemember;
    }
    
    public String GetAutoLogin()
    {
        return m_szAutoLogin;
    }
    
    public void SetAutoLogin(String szAutoLogin)
    {
        m_szAutoLogin = szAutoLogin;
    }
    
    /**
     * Produces username@serverName; a null field is appended as the text null.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(m_szUsername).append("@");
        sb.append(m_szServerName);
        return sb.toString();
    }
    
}
