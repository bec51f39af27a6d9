/*
 * Saves, lists and deletes login records in the SQLite table defined by LoginHistoryInfo, through
 * a DBHelper built from the given Context. Each method opens its own database handle and closes it
 * in finally, so no handle is shared between calls and no setup order is needed. AddHistory checks
 * IsExist first: an identical record is kept, a record with the same username and server address
 * but other settings is deleted, and only then is the new row inserted. Inserts made through
 * AddHistory therefore leave at most one row per username and address.
 */
package com.syvitia.viewipcam.buffer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syvitia.viewipcam.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryStore
{
    private static final String TAG = "LoginHistoryStore ";
    
    private DBHelper m_dbHelper;
    
    public LoginHistoryStore(Context context)
    {
        m_dbHelper = new DBHelper(context);
    }
    
    /**
     * Returns true when an identical record is already stored or the insert succeeds, and false
     * when any argument is null or empty or the insert throws SQLException.
     */
    public boolean AddHistory(String username,
                              String password,
                              String serverIP,
                              String serverName,
                              String szRemember,
                              String szAutoLogin)
    {
        // 参数判断
        if (username == null
            || username.equals("")
            || password == null
            || password.equals("")
            || serverIP == null
            || serverIP.equals("")
            || serverName == null
            || serverName.equals("")
            || szRemember == null
            || szRemember.equals("")
            || szAutoLogin == null
            || szAutoLogin.equals(""))
        {
            return false;
        }
        
        // 历史是否存在
        int nResult = IsExist(username, password, serverIP, szRemember, szAutoLogin);
        Log.e(TAG, "LoginHistoryStore AddHistory: nResult=" + nResult);
        // IsExist returns 0 for an identical record, a positive row ID for a row with the same
        // username and address but a different password, remember or auto-login value, and -1 when
        // nothing matches or the query fails; -1 falls through to a plain insert. Server name is
        // not compared, so a change of name alone keeps the old row. For example, changing only
        // the password for a saved user on one address deletes that row and inserts a new one with
        // a new ID.
        if (nResult == 0)
            return true;
        else if (nResult > 0)
            DelHistory(nResult);
        
        // Stays false unless execSQL returns without throwing.
        boolean bResult = false;
        SQLiteDatabase db = null;
        try
        {
            db = m_dbHelper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("insert into")
            .append(" ").append(LoginHistoryInfo.TABLE_NAME);
            sql.append("(");
            sql.append(LoginHistoryInfo.USERNAME).append(",");
            sql.append(LoginHistoryInfo.PASSWORD).append(",");
            sql.append(LoginHistoryInfo.SERVER_IP).append(",");
            sql.append(LoginHistoryInfo.SERVER_NAME).append(",");
            sql.append(LoginHistoryInfo.REMEMBER).append(",");
            sql.append(LoginHistoryInfo.AUTO_LOGIN);
            sql.append(")");
            // Values are bound as arguments rather than written into the SQL text, so quotes in a
            // username or password do not alter the statement.
            sql.append(" values(?,?,?,?,?,?)");
            Object[] bindArgs = {username, password, serverIP, serverName,
                                 szRemember, szAutoLogin};
            db.execSQL(sql.toString(), bindArgs);
            bResult = true;
        }
        catch (SQLException e)
        {
            Log.e(getClass().getSimpleName(), "插入访问历史异常", e);
        }
        finally
        {
            // db is null only if getWritableDatabase threw; only SQLException is caught, so other
            // exceptions still propagate after the handle is closed.
            if (db != null)
            {
                db.close();
            }
        }
        
        return bResult;
    }
    
    /**
     * Deletes the row whose ID column equals serverID; deleting an ID that does not exist still
     * returns true, because SQLite treats a delete that matches no rows as success.
     */
    public boolean DelHistory(int serverID)
    {
        boolean bResult = false;
        SQLiteDatabase db = null;
        try
        {
            db = m_dbHelper.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("delete from")
            .append(" ").append(LoginHistoryInfo.TABLE_NAME);
            sql.append(" where ").append(LoginHistoryInfo.ID).append("=?");
            Object[] bindArgs = {serverID};
            db.execSQL(sql.toString(), bindArgs);
            bResult = true;
        }
        catch (SQLException e)
        {
            Log.e(getClass().getSimpleName(), "删除访问历史异常", e);
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        
        return bResult;
    }
    
    /**
     * Reads every row into new LoginHistoryInfo objects; on any exception, the rows read so far
     * are returned. The result is an empty list, never null, when the table is empty or cannot be
     * read.
     */
    public List<LoginHistoryInfo> GetHistoryList()
    {
        List<LoginHistoryInfo> resultList = new ArrayList<LoginHistoryInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = m_dbHelper.getReadableDatabase();
            String sql = "select * from " + LoginHistoryInfo.TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                // Column indexes are looked up by name for each row, so the column order in the
                // table does not matter.
                int serverID =
                    cursor.getInt(cursor.getColumnIndex(LoginHistoryInfo.ID));
                String username =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.USERNAME));
                String password =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.PASSWORD));
                String serverIP =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.SERVER_IP));
                String serverName =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.SERVER_NAME));
                String szRemember =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.REMEMBER));
                String szAutoLogin =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.AUTO_LOGIN));
                LoginHistoryInfo historyInfo = new LoginHistoryInfo(serverID, username,
                                                                    password, serverIP,
                                                                    serverName, szRemember,
                                                                    szAutoLogin);
                resultList.add(historyInfo);
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "查询访问历史异常", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return resultList;
    }
    
    /**
     * Queries rows by username and server address; the break means only the first row returned is
     * examined, and its password, remember and auto-login values decide between 0 and its ID. The
     * password is compared in code, not in the query, so -1 means either no row for that username
     * and address or an exception.
     */
    public int IsExist(String szUsername,
                       String szPassword,
                       String szServerIP,
                       String szRemember,
                       String szAutoLogin)
    {
        int nResult = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = m_dbHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from").append(" ")
            .append(LoginHistoryInfo.TABLE_NAME);
            sql.append(" where ").append(LoginHistoryInfo.USERNAME).append("=?");
            sql.append(" and ").append(LoginHistoryInfo.SERVER_IP).append("=?");
            
            String[] selectionArgs = {szUsername, szServerIP};
            cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext())
            {
                int serverID =
                    cursor.getInt(cursor.getColumnIndex(LoginHistoryInfo.ID));
                String password =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.PASSWORD));
                String remember =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.REMEMBER));
                String autoLogin =
                    cursor.getString(cursor.getColumnIndex(LoginHistoryInfo.AUTO_LOGIN));
                
                // Calls equals on the stored values, which the table's not-null columns keep
                // non-null.
                if (password.equals(szPassword)
                    && remember.equals(szRemember)
                    && autoLogin.equals(szAutoLogin))
                {
                    nResult = 0;
                }
                else
                {
                    nResult = serverID;
                }
                
                break;
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "查询访问历史异常", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return nResult;
    }
}
