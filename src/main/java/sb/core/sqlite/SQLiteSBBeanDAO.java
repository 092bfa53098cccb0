/*
 * Maps one SQLite table to beans of type T and turns generic calls into SQL text built from the
 * table name, its column list (uid first) and its key columns. Rows become beans through a new T
 * filled by fromCursor. Writes read the bean's getPropertiesValues map, keyed by column name. save
 * inserts with a uid built from the key column values, or updates by uid. The grouped sum queries
 * share _sum and return either plain numbers or SumResult rows. A database must be supplied, by
 * constructor or setDatabase, before any query runs.
 */
package sb.core.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.support.UIDGenerator;

public class SQLiteSBBeanDAO<T extends SBBean>  extends SBBeanDAO<T>{
	
	private static final String TAG = SQLiteSBBeanDAO.class.getSimpleName();
	
	private static DecimalFormat counterFormatter	= new DecimalFormat("000000000");
	private static SimpleDateFormat dateIdFormatter   = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.GERMANY);
	private static long saveCounter = 0;
	
	private String entityName;			//Name of the DB Table
	/**
	 * Index 0 must be the uid column, because insert reserves it for the generated id and update
	 * skips it in the set list.
	 */
	private String[] entityColumns;		//Name of the columns, uid first
	/**
	 * Used as the lookup columns in load and as the tokens for uid generation in insert.
	 */
	private String[] entityIds;			//Key columns
	private Class<T> beanClass;
	private SQLiteDatabase database;
	


	/**
	 * Leaves database null until setDatabase is called.
	 */
	public SQLiteSBBeanDAO(Class<T> beanClass, String entityName, String[] entityColumns, String[] entityIds){
		this.beanClass = beanClass;	
		this.entityName = entityName;
		this.entityIds = entityIds;	
		this.entityColumns = entityColumns;
	}		

	/**
	 * Takes the key columns before the columns, the reverse of the other constructor, and hands
	 * them on in the right order.
	 */
	public SQLiteSBBeanDAO(SQLiteDatabase database, Class<T> beanClass, String entityName, String[] entityIds, String[] entityColumns){
		this(beanClass, entityName, entityColumns, entityIds);
		this.database = database;
	}
	
	/**
	 * lists all T in the table filtered by the parameter
	 * */
	@Override
	public List<T> list(String alias, String orderBy, Integer limit, String where, Object[] args) {
		StringBuilder sql = new StringBuilder();
		List<T> results = new ArrayList<T>(); 
		
		// Qualifies each column with the table name, so that with table items, uid becomes
		// items.uid.
		String linkedEntityColumns[] = new String[entityColumns.length];
		for (int i = 0; i < entityColumns.length; i++) {
			linkedEntityColumns[i] = entityName + "." + entityColumns[i];
		}
		
		sql.append("select ");
		appendArray(sql, linkedEntityColumns);
		sql.append(" from ");
		sql.append(entityName);	
		
		if (alias != null){
			sql.append(" ");
			sql.append(alias);		
		}
		
		// A where text starting with " AND" in any case loses those four characters, and one that
		// is exactly "AND" loses three, so " and x = ?" becomes " x = ?".
		if (where != null){
			String condition = null;
			if (where.length() > 3){
				condition = where.substring(0, 4);
			}else if (where.length() > 2){
				condition = where.substring(0, 3);
			}else{
				condition = where;
			}
			sql.append(" where ");			
			if (condition.equalsIgnoreCase(" AND")){
				where = where.substring(4);
			}else if (condition.equalsIgnoreCase("AND")){
				where = where.substring(3);
			}
			sql.append(where);
		}
		
		if (orderBy != null){
			sql.append(" order by ");
			sql.append(orderBy);
		}
		
		if (limit != null){
			sql.append(" limit ");
			sql.append(limit);			
		}
		
		// rawQuery binds strings only, so each arg goes through String.valueOf; null args bind
		// nothing.
		Cursor cur = database.rawQuery(sql.toString(), args == null ? new String[]{} : toStringArray(args));
		try {
			while (cur.moveToNext()){
				// Needs a no-argument constructor on beanClass, and each row gets a fresh bean.
				T instance = beanClass.newInstance();
				instance.fromCursor(cur);
				results.add(instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getCause());
		}finally{
			// Runs on both the normal path and the exception path, so the cursor never outlives
			// the call.
			cur.close();
		}
		
		return results;
	}
	
	/**
	 * @param args values bound to the ? placeholders of the where clause
	 */
	@Override
	public int countP(String alias, String where, Object... args) {
		StringBuilder sql = new StringBuilder();
		sql.append("select count(*) as c from ");
		sql.append(entityName);
		
		if (alias != null){
			sql.append(" ");
			sql.append(alias);		
		}
		
		if (where != null){
			sql.append(" where ");
			sql.append(where);		
		}
		
		Cursor cursor = database.rawQuery(sql.toString(), args == null ? new String[]{} : toStringArray(args));
		try{
			// A count(*) query always returns exactly one row, so reading column 0 of it is
			// enough.
			cursor .moveToNext();
			return cursor.getInt(0);
		}finally{
			cursor .close();
		}
	}
	
	@Override
	public void deleteBatch(String alias, String where, Object... args) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ");
		sql.append(entityName);
		
		if (alias != null){
			sql.append(" ");
			sql.append(alias);		
		}
		
		if (where != null){
			sql.append(" where ");
			sql.append(where);
		}
		
		// Unlike the queries, the args go to execSQL as objects and are not converted to strings.
		database.execSQL(sql.toString(), args == null ? new String[]{} : args);
	}
	
	/**
	 * null-safe operator
	 * @return a T instance or null
	 * */
	@Override
	public T getP(String alias, String where, Object... args) {
		// Asks list for at most one row and sets no order, so when several rows match, SQLite
		// picks which one comes back.
		List<T> result = list(alias, null, 1, where, args);
		return result.size() > 0 ? result.get(0) : null;
	}
	
	@Override
	public void save(T instance) {
		// A null uid is taken to mean the bean has never been stored.
		if ( instance.getUID() == null){
			insert(instance);
		} else{
			update(instance);
		}		
	}
	
	private void update(T instance) {		
		StringBuilder sql = new StringBuilder();
		// The uid column is left out of the set list but its value is bound last for the where
		// clause. Columns {uid,name,age} give "name = ?, age = ?" with values [name, age, uid].
		String columns[] = new String[entityColumns.length-1];
		Object values[] = new Object[entityColumns.length];
		Map<String, Object> propertiesMap = instance.getPropertiesValues();
		for (int i = 1; i < entityColumns.length;i++) {
			columns[i-1] = entityColumns[i] + " = ?";	
			values[i-1] = propertiesMap.get(entityColumns[i]);
		}		
		values[entityColumns.length-1] =  instance.getUID();
		sql.append("update ");
		sql.append(entityName);
		sql.append(" set ");
		appendArray(sql, columns);
		sql.append(" where uid = ?");	
		
		database.execSQL(sql.toString(), values);		
	}
	
	/**
	 * generates a new id
	 * */
	private void insert(T instance) {
		StringBuilder sql = new StringBuilder();
		// Every column, uid included, is written as a placeholder, and values[0] is filled later
		// with the generated id.
		String columns[] = new String[entityColumns.length];
		Object values[] = new Object[entityColumns.length];
		Map<String, Object> propertiesMap = instance.getPropertiesValues();
		List<String> tokens = new ArrayList<String>();
		for (int i = 1; i < entityColumns.length;i++) {			
			values[i] = propertiesMap.get(entityColumns[i]);
			columns[i] = "?";
		}
		
		//Copy keys into the tokens
		for (String keyColumn : entityIds) {
			// String.valueOf turns a missing key value into the text "null" in the token.
			tokens.add(String.valueOf(propertiesMap.get(keyColumn)));
		}
		
		columns[0] = "?";
		
		// The id is built from the table name as tag plus the key tokens.
		values[0] = generateId(tokens);
		
		sql.append("insert into ");
		sql.append(entityName);
		sql.append(" (");		
		appendArray(sql, entityColumns);
		sql.append(") values (");
		appendArray(sql, columns);
		sql.append(")");	
		
		database.execSQL(sql.toString(), values);	
		
		// Reached only if execSQL did not throw, so a failed insert leaves the UID null and the
		// next save inserts again.
		instance.setUID((String)values[0]);
	}
	
	/**
	 * the "insert or replace" statement of the instance, bound with its values
	 * */
	public SQLiteStatement compileInsert(T instance) {
		StringBuilder sql = new StringBuilder();
		String columns[] = new String[entityColumns.length];
		Map<String, Object> propertiesMap = instance.getPropertiesValues();
		for (int i = 0; i < entityColumns.length; i++) {
			columns[i] = "?";
		}
		sql.append("insert or replace into ");
		sql.append(entityName);
		sql.append(" (");
		appendArray(sql, entityColumns);
		sql.append(") values (");
		appendArray(sql, columns);
		sql.append(")");

		SQLiteStatement statement = database.compileStatement(sql.toString());
		for (int i = 0; i < entityColumns.length; i++) {
			// SQLite bind indexes start at 1, so column i goes to index i + 1.
			DatabaseUtils.bindObjectToProgram(statement, i + 1, propertiesMap.get(entityColumns[i]));
		}
		return statement;
	}

	/**
	 * Protected so that subclasses can change how ids are built.
	 */
	protected String generateId(List<String> tokens) {
		UIDGenerator generator = new UIDGenerator();
		generator.setTag(entityName);
		generator.setTokens(tokens);
		return generator.generate();
	}	
	
	
	@Override
	public void delete(T instance) {
		// Matches on uid only, so the bean's other values play no part.
		database.execSQL("delete from "+entityName+" where uid = ?", new Object[]{instance.getUID()});		
	}
	
	@Override
	public void load(T instance) {
		StringBuilder sql = new StringBuilder();
		String columns[] = new String[entityIds.length];
		String values[] = new String[entityIds.length];
		
		Map<String, Object> propertiesMap = instance.getPropertiesValues();
		for (int row=0;row < entityIds.length;row++) {
			// Key columns {code, year} give the condition "code = ? and year = ?", with each value
			// bound as its string form.
			columns[row] = entityIds[row] + " = ?";	
			values[row] = propertiesMap.get(entityIds[row]) == null ? null : String.valueOf(propertiesMap.get(entityIds[row]));
		}
		
		sql.append("select ");	
		appendArray(sql, entityColumns);
		sql.append(" from ");
		sql.append(entityName);
		sql.append(" where ");		
		appendArray(sql, columns, " and ");
		
		Cursor cur = database.rawQuery(sql.toString(), values);	
		try{
			// When no row matches, the bean keeps its current values.
			if (cur.moveToNext())
				instance.fromCursor(cur);
		}finally{
			cur.close();
		}
	}
	
	@Override
	public void refresh(T instance) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");	
		appendArray(sql, entityColumns);
		sql.append(" from ").append(entityName).append(" where uid = ?");
		// Looks the row up by uid, unlike load, which uses the key columns.
		Cursor cur = database.rawQuery(sql.toString(), new String[]{instance.getUID()});		
		try{
			cur.moveToNext();				
			instance.fromCursor(cur);
		}finally{
			cur.close();
		}
	}
	
	
	@Override
	public double[] sumv(
			String sumExpression, 
			String field, 
			String alias, 
			String having, 
			String orderBy, 
			Integer limit) {
		
		List<Double> valList = new ArrayList<Double>();
		double [] value = null	;
		
		Cursor cur = _sum(sumExpression, field, alias, having, orderBy, limit);
		try {
			while (cur.moveToNext()){	
				Double val = cur.getDouble(0);
				valList.add(val);
			}
			
			// Holds only the sum column of each group, in the query's row order, and is empty when
			// no group exists.
			value = new double[valList.size()];
			for (int i = 0; i < valList.size(); i++) {
				value[i] = valList.get(i);
			}
		}finally{
			cur.close();
		}
		
		return value;
	}

	@Override
	public List<SumResult> sum(
			String sumExpression, 
			String field, 
			String alias, 
			String having, 
			String orderBy, 
			Integer limit) {		
		
		List<SumResult> results = new ArrayList<SumResult>();
		
		Cursor cur = _sum(sumExpression, field, alias, having, orderBy, limit);	
		
		try {
			while (cur.moveToNext()){	
				// Column 0 is always _sumExpr from _sum, and every later column is stored by its
				// name.
				Double val = cur.getDouble(0);//Value of the sum	
				Map<String, Object> additionalValues = new HashMap<String, Object>();
				
				int i = 0;
				for (String columnName : cur.getColumnNames()) {					
					 if (i != 0){
						 additionalValues.put(columnName, getObjectFromRow(cur, i));
					 }
					 i++;
				}
				results.add(new SumResult(val, additionalValues));
			}
		}finally{
			cur.close();
		}
		
		return results;
	}
	
	/**
	 * @param alias where clause applied before grouping
	 * **/
	private Cursor _sum(
			String sumExpression, 
			String field, 
			String alias, 
			String having, 
			String orderBy, 
			Integer limit) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		
		//The sum expression
		sql.append(" sum(");
		sql.append(sumExpression);
		sql.append(") as _sumExpr, ");		
		
		sql.append(field);
		
		sql.append(" from ");
		sql.append(entityName);
		
		if (alias != null) {
			sql.append(" where ");
			sql.append(alias);
		}
		
		sql.append(" group by ");
		sql.append(field);
		
		if (having != null){
			sql.append(" having ");
			sql.append(having);
		}
		
		sql.append(" order by ");
		// With no order given, groups come back with the largest sum first.
		sql.append(orderBy == null ? "_sumExpr desc" : orderBy);
		
		if (limit != null) {
			sql.append(" limit ");
			sql.append(limit);
		}
		
		Cursor cur = database.rawQuery(sql.toString(), new String[]{});	
		return cur;
	}
	
	
	private void appendArray(StringBuilder sql, String [] elements){
		appendArray(sql, elements, ", ");
	}
	
	/**
	 * Reads elements[0] before looping, so the array must hold at least one element.
	 */
	private void appendArray(StringBuilder sql, String [] elements, String separator){
		sql.append(elements[0]);
		for (int i = 1; i < elements.length; i++) {
			sql.append(separator);
			sql.append(elements[i]);
		}
	}
	
	private Object getObjectFromRow(Cursor cursor, int columnIndex){
		Object o = null;
		
		// Integer values come back as Integer and real values as Float, and any type not listed is
		// read as a string.
		switch (cursor.getType(columnIndex)) {
		case Cursor.FIELD_TYPE_BLOB:
			o =  cursor.getBlob(columnIndex);
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			o =  cursor.getFloat(columnIndex);
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			o =  cursor.getInt(columnIndex);
			break;
		case Cursor.FIELD_TYPE_NULL:
			o =  null;
			break;
		case Cursor.FIELD_TYPE_STRING:
		default:
			o =  cursor.getString(columnIndex);
			break;
		}
		return o;
	}
	
	private String[] toStringArray(Object ... objects){
		String strings [] = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// String.valueOf turns a null element into the text "null" rather than a null bind.
			strings[i] = String.valueOf(objects[i]);
		}
		return strings;
	}
	
	public void setDatabase(SQLiteDatabase database){
		this.database = database;
	}
	
	public SQLiteDatabase getDatabase(){
		return database;
	}
	
	@Override
	public Class<T> getBeanClass() {
		return beanClass;
	}

	@Override
	public String getEntityName() {
		return entityName;
	}

	@Override
	public String[] getEntityPrimaryKeys() {
		// Hands back the stored array itself, not a copy.
		return entityIds;
	}

	@Override
	public String[] getEntityColumns() {
		return entityColumns;
	}
	

	@Override
	public Map<String, Integer> countMap(String field, String alias, String having, Object... args) {
		return null;
	}
}
