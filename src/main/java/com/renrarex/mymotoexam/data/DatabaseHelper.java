/*
 * Gives the app one shared SQLite connection to data.sqlite, plus helpers around it.
 * prepareDatabase copies the bundled asset database into the app's database folder when no file is
 * there yet. getDatabase then opens that file through this helper and caches the connection in a
 * static field, which vacuum reuses. onUpgrade applies schema steps inside one transaction, chosen
 * by the old version.
 */
package com.renrarex.mymotoexam.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Shared by every caller of getDatabase, and reopened whenever it is null or closed.
	 */
	private static SQLiteDatabase database;
	public static int DB_VERSION = 1;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public static void vacuum(Context context) {
		try {
			SQLiteDatabase db = getDatabase(context);
			// VACUUM rebuilds the file to reclaim free space; a failure is only logged, so the
			// caller gets no signal.
			db.execSQL("VACUUM");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MyDBHelper", String.valueOf(e.getMessage()));
		}
	}
	
	// returns 0 when no column matches, -1 on error
	public static int findColumnIndex(Cursor cur, String columnName) {
		try {
			String[] cols = cur.getColumnNames();
			for (int i = 0; i < cols.length; i++) {
				// The match ignores case and the first matching column wins, so with duplicate
				// names the lower index is returned.
				if (cols[i].equalsIgnoreCase(columnName)) return i;
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static SQLiteDatabase getDatabase(Context context) {
		if (database == null || !database.isOpen()) {
			// Opening for writing runs onCreate or onUpgrade on first use; onCreate creates no
			// tables, so the asset's tables exist only if prepareDatabase ran first.
			database = (new DatabaseHelper(context, "data.sqlite", null, 
					DB_VERSION)).getWritableDatabase();
		}
		return database;
	}
	
	// write database from assets folder into internal database folder...
	public static void prepareDatabase(String package_name, Context context) {
		String db_file = context.getDatabasePath("data.sqlite").getParent() + "/";
		File dbFile = new File(db_file + "data.sqlite");
		// The asset is copied only when the file is absent, so an existing database and its
		// changes are never overwritten.
		if (!dbFile.exists()) {
			File dir = new File(db_file);
			if (!dir.exists()) dir.mkdir();
			try {
				//Open your local db as the input stream
				InputStream myInput = context.getAssets().open("data.sqlite");
				String outFileName = db_file + "data.sqlite";
				//Open the empty db as the output stream
				OutputStream myOutput = new FileOutputStream(outFileName);
		
				//transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}
		
				//Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (Exception e) {
				// A failed copy is only printed, and the code below still opens the path, creating
				// an empty file if needed.
				e.printStackTrace();
			}
		}
		String path = db_file + "data.sqlite";
		// This connection is opened directly, not through the helper or the shared field, and it
		// is closed at the end.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
		Cursor cur = database.rawQuery("select * from " + AppConstants.sysDataTable, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			try {
				int firstValue = cur.getInt(0);
				System.out.println(firstValue);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		cur.close();
		database.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case migrates from one old version; for any other version successful stays false
		// and the transaction rolls back.
		if (newVersion > oldVersion) {
			db.beginTransaction();
			boolean successful = false;
			String sql = "";
			switch (oldVersion) {
				case 98:
					// 增加 moto_exam 表格
					sql = "CREATE TABLE moto_exam (mid TEXT, topic TEXT, no INTEGER, a1 TEXT, q1 TEXT, s1 TEXT, s2 TEXT, s3 TEXT, type_id TEXT, image1 TEXT, killer TEXT, analysis TEXT, update_time TEXT)";
					db.execSQL(sql);
					successful = true;
					break;
				case 99:
					sql = "ALTER TABLE t1 ADD COLUMN reminder integer DEFAULT 0";
					db.execSQL(sql);
					sql = "ALTER TABLE t1 ADD COLUMN type VARCHAR";
					db.execSQL(sql);
					successful = true;
					break;
				default:
					break;
			}
			
			if (successful) {
				db.setTransactionSuccessful();
			}
			// Without setTransactionSuccessful, this rolls back every statement run since
			// beginTransaction.
			db.endTransaction();
		} else {
			onCreate(db);
		}	
	}
	
}
