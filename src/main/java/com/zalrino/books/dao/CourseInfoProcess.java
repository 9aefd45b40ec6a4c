/*
 * Stores textbook records (CourseInfo) in a SQLite table named Course, using the DatabaseHelper
 * passed in. The constructor creates the table if it is missing, so an instance can read and write
 * as soon as it is built. The bulk writers take lists and key each row by its text ID: one upserts
 * 14 columns, one only updates, and one inserts new IDs while changing just Disable and ImageUrl
 * on existing IDs through updateDisable. Single-column setters change one field by ID, and two
 * readers rebuild CourseInfo objects from 15 columns in a fixed order.
 */
package com.zalrino.books.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrino.books.beans.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseInfoProcess
{
    private final String TAG = "CourseInfoProcess";
    /**
     * Every query and write uses this name, but the CREATE statement in createTable spells
     * "Course" out, so both must change together.
     */
    private final String TABLE_NAME = "Course";
    
    /**
     * Each method asks this helper for a database handle; no handle is kept in a field.
     */
    private DatabaseHelper dbHelper;
    
    public CourseInfoProcess(DatabaseHelper dbHelper)
    {
        this.dbHelper = dbHelper;
        // The CREATE IF NOT EXISTS runs only here, so a table removed by dropTable returns only
        // when a new instance is constructed.
        this.createTable();
    }
    
    /**
     * 创建教材表
     */
    private void createTable()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        // ID is the only key and it is text, so IDs match as exact strings. GameFileName is not
        // among the columns the bulk writers fill; only updateGameFileName sets it.
        String sql = "CREATE TABLE IF NOT EXISTS Course"
                + " ([ID] nvarchar(100) PRIMARY KEY NOT NULL,"
                + "[EditionID] INTEGER,"
                + "[GradeName] nvarchar(100),"
                + "[TermName] nvarchar(100),"
                + "[Version] nvarchar(100),"
                + "[ImageUrl] nvarchar(100),"
                + "[State] INTEGER,"
                + "[Md5] nvarchar(100),"
                + "[FileName] nvarchar(100),"
                + "[FirstPage] INTEGER,"
                + "[PageNum] INTEGER,"
                + "[GradeID] INTEGER,"
                + "[TermID] INTEGER,"
                + "[GameFileName] nvarchar(100),"
                + "[Disable] nvarchar(100)"
                + ");";
        try
        {
            // execSQL throws SQLException on failure; it is caught below, so construction still
            // completes.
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
            // closeDatabase has an empty body, so this call and every later one leave the handle
            // from dbHelper as it is.
            this.closeDatabase();
        }
    }
    
    /**
     * 新增
     * 
     * @param list
     */
    public void insertItem00000(List<CourseInfo> list)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        try
        {
            // One ContentValues is reused for every row. Each pass puts the same 14 keys, so
            // nothing from the previous row is left over.
            ContentValues values = new ContentValues();
            
            // Rows are written in list order, so a duplicate ID later in the list updates the row
            // an earlier entry wrote, and the last entry wins. An empty list writes nothing, and a
            // null list throws NullPointerException, which the SQLException catch does not handle.
            for (int i = 0; i < list.size(); i++)
            {
                values.put("[ID]", list.get(i).getID());
                values.put("[EditionID]", list.get(i).getEditionID());
                values.put("[GradeName]", list.get(i).getGradeName());
                values.put("[TermName]", list.get(i).getTermName());
                values.put("[Version]", list.get(i).getVersion());
                values.put("[ImageUrl]", list.get(i).getImageURL());
                values.put("[State]", list.get(i).getState());
                values.put("[Md5]", list.get(i).getMd5());
                values.put("[FileName]", list.get(i).getFileName());
                values.put("[FirstPage]", list.get(i).getFirstPage());
                values.put("[PageNum]", list.get(i).getPageNum());
                values.put("[GradeID]", list.get(i).getGradeID());
                values.put("[TermID]", list.get(i).getTermID());
                values.put("[Disable]", list.get(i).getDisable());
                
                // A stored ID has its row updated, which keeps its GameFileName; a new ID is
                // inserted. Both report a failure by their result rather than throwing.
                if (db.update(TABLE_NAME, values, "ID=?", new String[] { String.valueOf(list.get(i).getID()) }) == 0)
                    db.insert(TABLE_NAME, null, values);
            }
        }
        catch (SQLException ex)
        {
            // Any rows handled before the failing one are already written, since no transaction
            // wraps the loop.
            Log.e(TAG, "插入数据失败！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }
    
    /**
     * 更新
     * 
     * @param list
     */
    public void updateItem(List<CourseInfo> list)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                ContentValues values = new ContentValues();
                values.put("[ID]", list.get(i).getID());
                values.put("[EditionID]", list.get(i).getEditionID());
                values.put("[GradeName]", list.get(i).getGradeName());
                values.put("[TermName]", list.get(i).getTermName());
                values.put("[Version]", list.get(i).getVersion());
                values.put("[ImageUrl]", list.get(i).getImageURL());
                values.put("[State]", list.get(i).getState());
                values.put("[Md5]", list.get(i).getMd5());
                values.put("[FileName]", list.get(i).getFileName());
                values.put("[FirstPage]", list.get(i).getFirstPage());
                values.put("[PageNum]", list.get(i).getPageNum());
                values.put("[GradeID]", list.get(i).getGradeID());
                values.put("[TermID]", list.get(i).getTermID());
                values.put("[Disable]", list.get(i).getDisable());
                
                // This is an update only: an ID not yet in the table matches no row and is skipped
                // without notice, and GameFileName keeps its stored value.
                db.update(TABLE_NAME, values, "ID=?", new String[] { String.valueOf(list.get(i).getID()) });
            }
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
     * 插入数据，如果教材ID已存在则只更新禁用状态和封面地址
     * @param list
     */
    public void insertItemIgnoreState(List<CourseInfo> list)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        try
        {
            // These columns serve only the existence test below; the cursor is counted, never
            // read.
            String[] column = new String[] { "[ID]", "[EditionID]",
                        "[GradeName]", "[TermName]", "[Version]", "[ImageUrl]",
                        "[State]", "[Md5]", "[FileName]", "[FirstPage]", "[PageNum]",
                        "[GradeID]", "[TermID]",
                        "[Disable]"};
            ContentValues values = new ContentValues();
            
            for (int i = 0; i < list.size(); i++)
            {
                // Because ID is the primary key, the count is 0 or 1.
                Cursor cursor = db.query(TABLE_NAME, column, "ID=?", new String[] { String.valueOf(list.get(i).getID()) }, null, null, null);
                // A new ID gets all 14 columns, with GameFileName left NULL. An existing ID
                // changes only Disable and ImageUrl, so its stored State, FileName, page numbers
                // and GameFileName survive.
                if(cursor.getCount() == 0){
                
                
                    values.put("[ID]", list.get(i).getID());
                    values.put("[EditionID]", list.get(i).getEditionID());
                    values.put("[GradeName]", list.get(i).getGradeName());
                    values.put("[TermName]", list.get(i).getTermName());
                    values.put("[Version]", list.get(i).getVersion());
                    values.put("[ImageUrl]", list.get(i).getImageURL());
                    values.put("[State]", list.get(i).getState());
                    values.put("[Md5]", list.get(i).getMd5());
                    values.put("[FileName]", list.get(i).getFileName());
                    values.put("[FirstPage]", list.get(i).getFirstPage());
                    values.put("[PageNum]", list.get(i).getPageNum());
                    values.put("[GradeID]", list.get(i).getGradeID());
                    values.put("[TermID]", list.get(i).getTermID());
                    values.put("[Disable]", list.get(i).getDisable());
                
                    // Because the count check lets only absent IDs reach this branch, replace acts
                    // as a plain insert here. It reports a failure by returning -1 rather than
                    // throwing.
                    db.replace(TABLE_NAME, null, values);
                }else{
                    // updateDisable gets its own writable database and calls closeDatabase, which
                    // does nothing, so this nested call closes nothing that the loop uses.
                    updateDisable(list.get(i).getID(),list.get(i).getDisable(),list.get(i).getImageURL());
                }
                // The cursor is closed on each pass, so the loop does not keep one open cursor per
                // list entry.
                cursor.close();
            }
        }
        catch (SQLException ex)
        {
            // Rows written before the failure stay, because there is no transaction.
            Log.e(TAG, "插入数据失败！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }
    /**
     * 根据教材ID更新教材状态
     * @param courseId
     * @param state
     */
    public void updateState(String courseId, int state)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        ContentValues args = new ContentValues();
        args.put("[State]", state);
        
        // update returns the number of changed rows: 1 for a stored ID, 0 for an unknown one. A
        // null courseId becomes the text "null" through String.valueOf. With no try block here, an
        // SQLException reaches the caller.
        int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
        Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"="+i);
        closeDatabase();
    }
   /**
    * 更新文件名
    * @param courseId
    * @param FileName
    */
    public void updateFileName(String courseId, String FileName)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        ContentValues args = new ContentValues();
        args.put("[FileName]", FileName);
        
        // Like updateState, this changes one column by ID and only logs the row count.
        int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
        Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"+"+i);
        closeDatabase();
    }
    
    /**
     * 更新游戏文件名
     * @param courseId
     * @param GameFileName
     */
     public void updateGameFileName(String courseId, String GameFileName)
     {
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         
         ContentValues args = new ContentValues();
         // Only this method writes GameFileName; rows inserted by the bulk writers start with it
         // NULL.
         args.put("[GameFileName]", GameFileName);
         
         int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
         Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"+"+i);
         closeDatabase();
     }
     /**
      * 更新禁用状态和封面地址
      * @param courseId
      * @param Disable
      * @param imgurl
      */
      public void updateDisable(String courseId, String Disable,String imgurl)
      {
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          
          ContentValues args = new ContentValues();
          // insertItemIgnoreState calls this for IDs already stored. Both values are written as
          // given, so a null imgurl sets ImageUrl to NULL.
          args.put("[Disable]", Disable);
          args.put("[ImageUrl]", imgurl);
          
          int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
          Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"+"+i);
          closeDatabase();
      }
     /**
     * 更新页码数
     * @param courseId
     * @param PageNum
     */
    public void updatePageNum(String courseId, int PageNum)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        ContentValues args = new ContentValues();
        // The value is stored as given, with no range check, so 0 or a negative count is kept.
        args.put("[PageNum]", PageNum);
        
        int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
        Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"+"+i);
        closeDatabase();
    }
    
    /**
     * 更新首页页码
     * @param courseId
     * @param FirstPage
     */
     public void updateFirstPage(String courseId, int FirstPage)
     {
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         
         ContentValues args = new ContentValues();
         args.put("[FirstPage]", FirstPage);
         
         int i = db.update(TABLE_NAME, args, "ID=?", new String[] { String.valueOf(courseId) });
         Log.e("^^^^^^^^^^^^^^^^^", "数据更新成功"+"+"+i);
         closeDatabase();
     }

    /**
     * 检索数据
     * 
     * @return 该版本下Disable为"true"的教材
     */
    public List<CourseInfo> getItemsByIdList(int EditionID)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<CourseInfo> list = new ArrayList<CourseInfo>();
        
        try
        {
            // The order of these names fixes the cursor indexes 0 to 14 read below, so adding or
            // moving a column means renumbering those reads.
            String[] column = new String[] { "[ID]", "[EditionID]",
                        "[GradeName]", "[TermName]", "[Version]", "[ImageUrl]",
                        "[State]", "[Md5]", "[FileName]", "[FirstPage]", "[PageNum]",
                        "[GradeID]", "[TermID]","[GameFileName]",
                        "[Disable]"};
            
            // EditionID goes in as quoted text, for example 3 becomes '3'. SQLite converts it to a
            // number for comparison because the column is INTEGER, so it matches rows stored as 3.
            Cursor cursor = db.query(TABLE_NAME, column, "EditionID='"+ EditionID+"'", null, null, null, null);
             
            while (cursor.moveToNext())
            {
                CourseInfo course = new CourseInfo();
                
                course.setID(cursor.getString(0));
                course.setEditionID(cursor.getInt(1));
                course.setGradeName(cursor.getString(2));
                course.setTermName(cursor.getString(3));
                course.setVersion(cursor.getString(4));
                course.setImageURL(cursor.getString(5));
                course.setState(cursor.getInt(6));
                course.setMd5(cursor.getString(7));
                course.setFileName(cursor.getString(8));
                course.setFirstPage(cursor.getInt(9));
                course.setPageNum(cursor.getInt(10));
                course.setGradeID(cursor.getInt(11));
                course.setTermID(cursor.getInt(12));
                course.setGameFileName(cursor.getString(13));  
                course.setDisable(cursor.getString(14));  
                // A row is kept only when its Disable text is exactly "true"; NULL, "false" or
                // "True" are read and then dropped. The null test runs first, so equals is never
                // called on null.
                if(!(null==cursor.getString(14)) && cursor.getString(14).equals("true"))
                list.add(course);
            }
            cursor.close();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "读取数据失败！");
            ex.printStackTrace();
        }
        // After an SQLException, the rows collected so far are returned, which may be none.
        return list;
    }
    /**
     * 检索数据
     * 
     * @return 指定ID的教材，不存在时返回null
     */
    public CourseInfo getItemsByCourseId(String ID)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<CourseInfo> list = new ArrayList<CourseInfo>();
        
        try
        {
            String[] column = new String[] { "[ID]", "[EditionID]",
                        "[GradeName]", "[TermName]", "[Version]", "[ImageUrl]",
                        "[State]", "[Md5]", "[FileName]", "[FirstPage]", "[PageNum]",
                        "[GradeID]", "[TermID]","[GameFileName]",
                        "[Disable]"};
            
            // ID is the primary key, so the loop below runs at most once.
            Cursor cursor = db.query(TABLE_NAME, column, "ID=?", new String[] { String.valueOf(ID) }, null, null, null);
            while (cursor.moveToNext())
            {
                CourseInfo course = new CourseInfo();
                
                course.setID(cursor.getString(0));
                course.setEditionID(cursor.getInt(1));
                course.setGradeName(cursor.getString(2));
                course.setTermName(cursor.getString(3));
                course.setVersion(cursor.getString(4));
                course.setImageURL(cursor.getString(5));
                course.setState(cursor.getInt(6));
                course.setMd5(cursor.getString(7));
                course.setFileName(cursor.getString(8));
                course.setFirstPage(cursor.getInt(9));
                course.setPageNum(cursor.getInt(10));
                course.setGradeID(cursor.getInt(11));
                course.setTermID(cursor.getInt(12));
                course.setGameFileName(cursor.getString(13));  
                course.setDisable(cursor.getString(14));  
                list.add(course);
            }
            cursor.close();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "读取数据失败！");
            ex.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
        // null comes back both for an unknown ID and for a failed read, so a caller cannot tell
        // the two apart.
        return list!= null&&list.size()>0?list.get(0):null;
    }

    /**
     * 删除数据表
     */
    public void dropTable()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // After this runs, the other methods fail on the missing table: the list methods log the
        // SQLException, and the single-column setters pass it to the caller.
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
     * 根据CourseID删除数据表中的一条数据
     * 
     * @param id
     */
    public void delete(String id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows are matched by exact text ID, and the logged count is 0 when nothing matched.
        int deleted = db.delete(TABLE_NAME, "[ID]=?", new String[] { String.valueOf(id) });
        Log.e("CourseInfoProcess>>>>>>>>>>>>>>>>>>", "==delete=" + deleted);
    }
    
    /**
     * 关闭数据库（空实现）
     */
    public void closeDatabase()
    {
    }
}
