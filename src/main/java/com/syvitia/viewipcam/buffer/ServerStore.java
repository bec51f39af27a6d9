/*
 * Stores server entries, each a name and an IP, in the SQLite table server_info through DBHelper.
 * Every method opens its own database from the helper, runs one parameterized statement, and
 * closes the cursor and database in finally, so no connection is shared between calls. Writes
 * report success as a boolean that becomes true only when execSQL returns without an SQLException.
 * Reads return null or an empty list when nothing matches or a query fails.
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

/**
 * @ClassName: ServerStore
 * @Description: ServerInfo操作类
 */
public class ServerStore {

	/**
	 * Source of database handles. Each call gets a fresh handle and closes it before returning.
	 */
	private DBHelper m_dbHelper;

	public ServerStore(Context context) {
		m_dbHelper		= new DBHelper(context);
	}

	// 添加
	public boolean AddServer(String serverName, String serverIP) {
		// Stays false if opening the database or execSQL throws an SQLException. Other exceptions
		// are not caught here and propagate after finally closes the database.
		boolean result	= false;
		SQLiteDatabase db	= null;

		try {
			db	= m_dbHelper.getWritableDatabase();
			StringBuffer sb	= new StringBuffer();
	        sb.append("insert into ").append("server_info");
	        sb.append("(");
	        sb.append("server_name").append(",");
	        sb.append("server_ip");
	        sb.append(") values(?,?)");
	        db.execSQL(sb.toString(), new Object[]{serverName, serverIP});
	        result	= true;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), "插入服务器信息异常", e);
		} finally {
			// db is still null when getWritableDatabase threw, so close is skipped.
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 删除
	public boolean DelServer(long serverID) {
		boolean result	= false;
		SQLiteDatabase db	= null;

		try {
			db	= m_dbHelper.getWritableDatabase();
			StringBuffer sb	= new StringBuffer();
	        sb.append("delete from ").append("server_info");
	        sb.append(" where ").append("id").append("=?");
	        // execSQL reports no row count, so the method returns true even when no row has the
	        // given id.
	        db.execSQL(sb.toString(), new Object[]{serverID});
	        result	= true;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), "删除服务器信息异常", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 更新
	public boolean UpdateServer(long serverID, String newServerName, String newServerIP) {
		boolean result	= false;
		SQLiteDatabase db	= null;

		try {
			db	= m_dbHelper.getWritableDatabase();
			StringBuffer sb	= new StringBuffer();
	        sb.append("update ").append("server_info");
	        sb.append(" set ").append("server_name").append("=?,");
	        sb.append("server_ip").append("=?");
	        sb.append(" where ").append("id").append("=?");
	        // Bind order follows the placeholders: name, then IP, then the id for the where
	        // clause.
	        db.execSQL(sb.toString(), new Object[]{newServerName, newServerIP, serverID});
	        result	= true;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), "更新服务器信息异常", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 查询
	public ServerInfo GetServerInfoByName(String serverName) {
		ServerInfo result	= null;
		SQLiteDatabase db	= null;
		Cursor cursor	= null;
		
		try {
			db	= m_dbHelper.getReadableDatabase();
			// This is an exact match on server_name. If several rows share a name, the break below
			// keeps only the first.
			cursor	= db.rawQuery("select * from server_info where server_name=?", new String[]{serverName});
			while ( cursor.moveToNext() ) {
				String serverID		= cursor.getString( cursor.getColumnIndex("id") );
				String serverIP		= cursor.getString( cursor.getColumnIndex("server_ip") );

				// The id is read as text, parsed as a long and narrowed to an int. A parse failure
				// is caught below and leaves result null.
				result	= new ServerInfo((int)Long.parseLong(serverID), serverName, serverIP);
				break;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "查询服务器信息异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	/**
	 * Returns all rows in cursor order and is never null. An empty table or a failed query gives
	 * an empty list, and any rows read before a failure stay in it.
	 */
	public List<ServerInfo> GetServerList() {
		List<ServerInfo> resultList	= new ArrayList<ServerInfo>();

		SQLiteDatabase db	= null;
		Cursor cursor	= null;
		
		try {
			db	= m_dbHelper.getReadableDatabase();
			cursor	= db.rawQuery("select * from server_info", null);

			while ( cursor.moveToNext() ) {
				int serverID		= cursor.getInt( cursor.getColumnIndex("id") );
				String serverName	= cursor.getString( cursor.getColumnIndex("server_name") );
				String serverIP		= cursor.getString( cursor.getColumnIndex("server_ip") );

				ServerInfo serverInfo = new ServerInfo(serverID, serverName, serverIP);
				resultList.add(serverInfo);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "查询服务器信息异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return resultList;
	}

}
