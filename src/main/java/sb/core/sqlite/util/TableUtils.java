/*
 * Adds to an entity's SQLite table each column that its DAO declares but the table lacks.
 * createMissingColumns instantiates the bean class to get its entity name and fetches the
 * registered DAO. It compares the DAO's column names with those read by listColumns. For each
 * absent name it issues ALTER TABLE ADD COLUMN, with a type chosen by getDAOFieldTableType from
 * the bean's getter.
 */
package sb.core.sqlite.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

public class TableUtils {

	public static void createMissingColumns(SQLiteDatabase database, Class<? extends SBBean> daoClazz) throws IllegalAccessException, InstantiationException {

		// Needs an accessible no-argument constructor; the instance only supplies the entity name.
		SBBean objeto = daoClazz.newInstance();
		SBBeanDAO dao = SBApplication.getEntityDAO(objeto.getEntityName());
		List<String> columnTableList = listColumns(database, dao.getEntityName());
		String[] daoFieldNames = dao.getEntityColumns();

		for (String daoFieldName : daoFieldNames) {
			boolean exists = false;
			for (String columnName : columnTableList) {
				// Exact, case-sensitive match.
				if (daoFieldName.equals(columnName)) {
					exists = true;
				}
			}
			if (!exists) {
				String sql = "ALTER TABLE " + dao.getEntityName() + " ADD COLUMN "
						+ daoFieldName + " " + getDAOFieldTableType(daoClazz, daoFieldName);
				System.out.println(sql);
				// A failed ALTER is printed and the loop goes on with the next field.
				try {
					database.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the public getter built from the field name, e.g. preco gives getPreco, and maps
	 * its return type. Primitives such as int, any other type, or a missing getter all fall back
	 * to TEXT.
	 */
	private static String getDAOFieldTableType(Class<?> daoClass, String daoFieldName) {

		String tableFieldType = "TEXT";
		Class<?> fieldClass;
		try {
			String getMethodName = "get" + daoFieldName.substring(0, 1).toUpperCase() + daoFieldName.substring(1);
			Method getMethod = daoClass.getMethod(getMethodName);
			fieldClass = getMethod.getReturnType();

			if (fieldClass == String.class) {
				tableFieldType = "TEXT";
			} else if (fieldClass == Double.class || fieldClass == Float.class) {
				tableFieldType = "DECIMAL";
			} else if (fieldClass == Integer.class || fieldClass == Boolean.class) {
				tableFieldType = "INTEGER";
			} else if (fieldClass == byte[].class) {
				tableFieldType = "BLOB";
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return tableFieldType;
	}

	/**
	 * Column names come from the cursor's metadata, so an empty table still lists them. Any error,
	 * such as a missing table, yields an empty list and makes every DAO column look absent.
	 */
	private static List<String> listColumns(SQLiteDatabase db, String tableName) {
		Cursor c = null;
		List<String> columns = new ArrayList<String>();
		try {
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null) {
				columns = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		} catch (Exception ex) {
			Log.v(tableName, ex.getMessage(), ex);
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return columns;
	}

}
