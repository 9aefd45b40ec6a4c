/*
 * Keeps textbook editions in a SQLite table named CourseEdition that holds an integer ID and a
 * name, using the DatabaseHelper passed in. The constructor creates the table if it is missing.
 * insertItem writes each EditionData by ID, overwriting a stored row, while updateItem changes
 * only rows already present. getItemsByIdList reads every row back into EditionData objects.
 */
package com.zalrino.books.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrino.books.beans.EditionData;

import java.util.ArrayList;
import java.util.List;

public class EditionDataProcess
{
    private final String TAG = "CourseEditionInfoProcess";
    private final String TABLE_NAME = "CourseEdition";
    
    private DatabaseHelper dbHelper;
    
    public EditionDataProcess(DatabaseHelper dbHelper)
    {
        this.dbHelper = dbHelper;
        this.createTable();
    }

    /**
     * 创建数据表
     */
    private void createTable()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // ID is declared INTEGER PRIMARY KEY, so it is the rowid itself. Name comparisons ignore
        // ASCII letter case.
        String sql = "CREATE TABLE IF NOT EXISTS CourseEdition"
                + " ([ID] INTEGER PRIMARY KEY NOT NULL,"
                + "[Name] nvarchar(100) COLLATE NOCASE"
                + ");";
        try
        {
            db.execSQL(sql);
            Log.d(TAG, "数据表创建成功！");
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "数据表创建错误！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * 新增或更新数据
     */
    public void insertItem(List<EditionData> list)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try
        {
            ContentValues values = new ContentValues();

            for (int i = 0; i < list.size(); i++)
            {
                values.put("[ID]", list.get(i).getEditionID());
                values.put("[Name]", list.get(i).getEditionName());
                
                // replace deletes any row with the same ID and then inserts, so a new name
                // overwrites the stored one for that edition.
                db.replace(TABLE_NAME, "[ID]<>" + list.get(i).getEditionID() , values);
            }
            // The logged count is always list.size(), because replace reports a failed row by
            // returning -1 rather than by throwing.
            Log.d(TAG, "成功插入" + list.size() + "条数据！");
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "插入数据失败！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * 更新数据
     */
    public void updateItem(List<EditionData> list)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                ContentValues values = new ContentValues();
                values.put("[ID]", list.get(i).getEditionID());
                values.put("[Name]", list.get(i).getEditionName());
                
                // SQLite column names ignore case, so "id" matches ID. An edition that is not yet
                // stored changes nothing.
                db.update(TABLE_NAME, values, "id=" + list.get(i).getEditionID(), null);
            }
            Log.d(TAG, "成功更新" + list.size() + "条数据！");
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "更新数据失败！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }
    
    /**
     * 检索数据
     * 
     * @return 教材版本表中所有数据
     */
    public List<EditionData> getItemsByIdList()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<EditionData> list = new ArrayList<EditionData>();

        try
        {
            String[] column = new String[] { "[ID]", "[Name]"};

            // With no selection and no ORDER BY, every row comes back in whatever order SQLite
            // yields.
            Cursor cursor = db.query(TABLE_NAME, column, null, null, null, null, null);

            while (cursor.moveToNext())
            {
                EditionData edition = new EditionData();
                edition.setEditionID(cursor.getInt(0));
                edition.setEditionName(cursor.getString(1));
                list.add(edition);
            }
            cursor.close();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "读取数据失败！");
            ex.printStackTrace();
        }
        // After an SQLException, the rows read so far are returned, which may be none.
        return list;
    }

    /**
     * 删除数据表
     */
    public void dropTable()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        try
        {
            db.execSQL(sql);
            Log.d(TAG, "数据表删除成功！");
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "数据表删除错误！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * 关闭数据库（空实现）
     */
    public void closeDatabase()
    {
    }
}
