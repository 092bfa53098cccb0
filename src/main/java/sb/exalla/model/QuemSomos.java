package sb.exalla.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoader;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.SBApplication;

/**
 * Local entity with three string properties (uid, codigo, html) and no primary key fields. Every
 * static query goes through dao, which exists only after the deferred registration below has run.
 */
public class QuemSomos implements Serializable, SBBean {

     private static final long serialVersionUID = 1L;

     /**
      * Stays null until the configuration callback registers the entity. A static query made
      * before that, or after a failed registration, throws NullPointerException.
      */
     protected static SBBeanDAO<QuemSomos> dao;
     protected static EntityLoader entityLoader;
     /**
      * Stays null if the container lookup does not run. The no-argument save() and delete() test
      * it to decide whether to call the persister.
      */
     protected static EntityPersister entityPersister;

     /**
      * Filled when the class loads, so it is ready before the deferred registration. The
      * loader-backed overloads pass it as the set of classes to load or count.
      */
     @SuppressWarnings("unchecked")
     protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

     static {
        beanClasses[0] = QuemSomos.class;
           // Registration is deferred until the application is configured, so loading this class
           // does not register anything by itself.
           SBApplication.runAfterConfiguration(new Runnable() {
               public void run() {
                try {
                    // fromCursor reads columns 0, 1 and 2 in this order, and getPropertiesValues
                    // uses these names as keys. A rename or reorder here must be mirrored in both
                    // places.
                    String[] entityProperties = new String[]{"uid","codigo","html"};
                    // There are no key fields here, and equals and hashCode compare no field
                    // either.
                    String[] entityPrimaryKey = new String[]{};

                    // This name must stay equal to the string returned by entityName().
                    dao = SBApplication.registerEntity("QuemSomos",QuemSomos.class, entityProperties, entityPrimaryKey);
                    entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
                } catch (Exception e) {
                    // A failure is only printed. Any of the three statics assigned after the
                    // throwing call stays null.
                    e.printStackTrace();
                }
            }
           });
     }

   
     private java.lang.String _uid;

    public void setUID(java.lang.String uid){
             _uid = uid;
    }

    public java.lang.String getUID(){
             return _uid;
    }
  
     private java.lang.String _codigo;

    public java.lang.String getCodigo(){
             return _codigo;
    }
  
     private java.lang.String _html;

    public java.lang.String getHtml(){
             return _html;
    }
  

    public void setCodigo(java.lang.String codigo){
        
             _codigo = codigo;
    }
  

    public void setHtml(java.lang.String html){
        
             _html = html;
    }
  

    /**
     * Returns all beans.
     * @return List<QuemSomos>
     */
    public static List<QuemSomos> list(){
        return dao.list();
    }

    /**
     * Returns all beans matching a where clause.
     * @param where
     * @return List<QuemSomos>
     */
    public static List<QuemSomos> list(String where){
        return dao.list(where);
    }

    /**
     * Returns all beans matching a where clause.
     * @param where
     * @param whereArgs
     * @return List<QuemSomos>
     */
    public static List<QuemSomos> list(String where, Object[] whereArgs){
        return dao.list(where, whereArgs);
    }

    /**
     * Returns all beans matching all parameters.
     * @param limit
     * @param where
     * @param whereArgs
     * @return List<QuemSomos>
     */
    public static List<QuemSomos> list(Integer limit,
                                       String where,
                                       Object[] whereArgs){
        return dao.list(limit, where, whereArgs);
    }

    /**
     * Returns all beans matching all parameters.
     * @param where
     * @param limit
     * @param orderBy
     * @param whereArgs
     * @return List<QuemSomos>
     */
    public static List<QuemSomos> list(String where,
                                       Integer limit,
                                       String orderBy,
                                       Object[] whereArgs){
        return dao.list(where, limit, orderBy, whereArgs);
    }

    /**
     * Returns all beans matching all parameters.
     */
    public static List<QuemSomos> list(String where,
                                       String groupBy, 
                                       Integer limit,
                                       String orderBy,
                                       Object[] whereArgs){
        return dao.list(where, groupBy, limit, orderBy, whereArgs);
    }

    /**
     * Returns all beans matching all parameters, loading them through the entity loader first.
	 * @return List<QuemSomos> 
     * @throws java.lang.Exception
     */
    public static synchronized List<QuemSomos> list(String[] columns, String where,
                                                    String groupBy,Integer limit,
                                                    String orderBy,Object[] whereArgs) throws java.lang.Exception{
        // Only limit and columns reach the loader. where, groupBy, orderBy and whereArgs filter
        // only the local query that follows. The method is synchronized on the class, so
        // loader-backed calls run one at a time.
        entityLoader.load(beanClasses, limit, null, columns);
        return dao.list(where, groupBy, limit, orderBy, whereArgs);
    }
  
    /**
     * Returns the first bean.
     * @return QuemSomos
     */
    public static QuemSomos getFirst(){
        return dao.getFirst();
    }

	/**
     * Returns first bean matching a where clause.
     * @param where
     * @return QuemSomos
     */
    public static QuemSomos get(String where){
        return dao.get(where);
    }

    /**
     * Returns first bean matching a where clause.
     * @param where
     * @param whereArgs
     * @return QuemSomos
     */
    public static QuemSomos get(String where,Object... whereArgs){
        return dao.get(where,whereArgs);
    }
  
    /**
     * Returns first bean matching a where clause.
     * @param where
     * @param orderBy
     * @param whereArgs
     * @return QuemSomos
     */
    public static QuemSomos getP(String where, String orderBy,Object... whereArgs){
        return dao.getP(where, orderBy,whereArgs);
    }
    
    /**
     * Returns the number of records available for this bean.
     * @return int
     */
    public static int count(){
        return dao.count();
    }
    
    /**
     * Returns the number of records available for this bean.
	 * @param columns
     * @return int number of records
     * @throws java.lang.Exception
     */
    public static synchronized int count(String[] columns) throws java.lang.Exception{
    	// USE_DEFAULT_COUNT means the loader has no count of its own, so the local count is used.
    	// Any other value is returned as it is.
    	int count = entityLoader.count(beanClasses, columns);
    	if(count == EntityLoader.USE_DEFAULT_COUNT){
            return dao.count();
    	}else{
            return count;
    	}
    }

	/**
     * Returns the number of records available for this bean.
  	 * @param where
     * @return int number of records
     */
    public static int count(String where,Object... whereArgs){
        return dao.count(where,whereArgs);
    }
    
    /**
     * Returns the number of records available for this bean.
     * @param columns
     * @param where
     * @param whereArgs
     * @return int number of records
     * @throws java.lang.Exception
     */
    public static synchronized int count(String[] columns,String where, Object... whereArgs) throws java.lang.Exception{
    	// The loader never sees where or whereArgs. Any count other than USE_DEFAULT_COUNT ignores
    	// them.
    	int count = entityLoader.count(beanClasses, columns);
    	if(count == EntityLoader.USE_DEFAULT_COUNT){
            return dao.count(where,whereArgs);
    	}else{
            return count;
    	}
    }
    
    /**
     * Returns the number of records available for this bean.
 	 * @param where
     * @param groupBy
     * @param whereArgs
     * @return int number of records
     */
    public static int countP(String where,String groupBy,Object... whereArgs){
        return dao.countP(where, groupBy,whereArgs);
    }
    
    /**
     * Returns the number of records available for this bean.
     * @param columns
     * @param where
     * @param groupBy
     * @param whereArgs
     * @return int number of records
     * @throws java.lang.Exception
     */
    public static synchronized int countP(String[] columns,String where,String groupBy, Object... whereArgs) throws java.lang.Exception{
    	int count = entityLoader.count(beanClasses, columns);
    	if(count == EntityLoader.USE_DEFAULT_COUNT){
            return dao.countP(where, groupBy,whereArgs);
    	}else{
            return count;
    	}
    }
    
    /**
     * Generic query functionality.
     * @return Map<String,Integer>
     */
    public static Map<String,Integer> countMap(String field, String groupBy,Object... whereArgs){
        
        return dao.countMap(field, groupBy,whereArgs);
    }
    
    /**
     * Generic query functionality.
     * @return Map<String,Integer>
     */
    public static Map<String,Integer> countMap(String field,String where,String groupBy,Object... whereArgs){
        
        return dao.countMap(field, where, groupBy,whereArgs);
    }

    /**
     * Generic query functionality.
     * @return List<SumResult>
     */
    public static List<SumResult> sum(String column,String where,String groupBy,String havingBy,String orderBy,Integer limit){
        return dao.sum(column, where, groupBy, havingBy, orderBy, limit);
    }
    
    /**
     * Generic query functionality.
     * @return List<SumResult>
     */
    public static List<SumResult> sum(String column,String where){
        // The shorter sum and sumv overloads pass null for each argument they leave out.
        return dao.sum(column, where, null, null, null, null);
    }

    /**
     * Generic query functionality.
     * @return List<SumResult>
     */
    public static List<SumResult> sum(String column,String where,String orderBy){
        return dao.sum(column, where, null, null, orderBy, null);
    }

    /**
     * Generic query functionality.
     * @return List<SumResult>
     */
    public static List<SumResult> sum(String column,String where,Integer limit){
        return dao.sum(column, where, null, null, null, limit);
    }

    /**
     * Generic query functionality.
     * @return List<SumResult>
     */
    public static List<SumResult> sum(String column,String where,String orderBy,Integer limit){
        return dao.sum(column, where, null, null, orderBy, limit);
    }

    /**
     * Generic query functionality(Simple array).
     * @return double[]
     */
    public static double[] sumv(String column,String where){
        return dao.sumv(column, where, null, null, null, null);
    }
    
    /**
     * Generic query functionality(Simple array).
     * @return double[]
     */
    public static double[] sumv(String column,String where,String orderBy){
        return dao.sumv(column, where, null, null, orderBy, null);
    }
    
    /**
     * Generic query functionality(Simple array).
     * @return double[]
     */
    public static double[] sumv(String column,String where,Integer limit){
        return dao.sumv(column, where, null, null, null, limit);
    }
    
    /**
     * Generic query functionality(Simple array).
     * @return double[]
     */
    public static double[] sumv(String column,String where,String orderBy,Integer limit){
        return dao.sumv(column, where, null, null, orderBy, limit);
    }
    
    /**
     * Generic query functionality(Simple array).
     * @return double[]
     */
    public static double[] sumv(String column,String where,String groupBy,String havingBy,String orderBy,Integer limit){
        return dao.sumv(column, where, groupBy, havingBy, orderBy, limit);
    }
    
    public static void deleteAll(){
        dao.deleteAll();
    }

    public static void deleteBatch(String where,Object... whereArgs){
        dao.deleteBatch(where, whereArgs);
    }
    
    /**
     * columns is ignored, so this behaves exactly like deleteBatch(where, whereArgs).
     */
    public static void deleteBatch(String[] columns,String where,Object... whereArgs){
        dao.deleteBatch(where, whereArgs);
    }
    
    public static void deleteBatch(String where,String groupBy,Object... whereArgs){
        dao.deleteBatch(where, groupBy,whereArgs);
    }
    
    public static void deleteBatch(String[] columns,String where,String groupBy,Object... whereArgs){
        dao.deleteBatch(where, groupBy,whereArgs);
    }
    
    public void load(){
          dao.load(this);
    }

    public void refresh(){
               dao.refresh(this);
    }
    
    public void save(){
    	// The persister is used only if it was resolved at registration. Otherwise the bean is
    	// saved only on the device.
    	save((QuemSomos.entityPersister!=null));
    }
    
    public void delete(){
    	delete((QuemSomos.entityPersister!=null));
    }

    /**
     * Passing true while entityPersister is null throws NullPointerException before the local save
     * runs.
     */
    public void save(boolean persist){
           // Open to handle adapters and so.
           if(persist){
               // A null uid selects insert and any other value selects update. This method never
               // assigns uid itself.
               if(_uid==null){
                   entityPersister.insert(this);
               }else{
                   entityPersister.update(this);
               }
           }
           // Always save in device database
           dao.save(this);
    }

    public void delete(boolean persist){
           // Open to handle adapters and so.
           if(persist){
               // The persister runs first. If it throws, the local delete below is skipped.
               entityPersister.remove(this);
           }
           // Always delete from device database
           dao.delete(this);
    }
  
    /**
     * Returns the entity class of this bean.
     * @return Class<? extends SBBean>
     */
    public Class<? extends SBBean> getEntityClass(){ return QuemSomos.class; }

    /**
     * Fills this bean from the current cursor row.
     */
    public void fromCursor(Cursor cursor){
       // Positions follow the order in entityProperties: 0 uid, 1 codigo, 2 html.
       _uid = cursor.getString(0);
       _codigo = cursor.getString(1);
       _html = cursor.getString(2);
    }
    

    /**
     * Returns a map with current bean property values
     * @return Map<String, Object>
     */
    public Map<String, Object> getPropertiesValues(){
           // A new map is built on each call, keyed by the names given to registerEntity. Changing
           // the map does not change the bean's fields.
           Map<String, Object> map = new HashMap<String, Object>();
		 	map.put("uid",_uid);
		 	map.put("codigo",_codigo);
		 	map.put("html",_html);
           return map;
    }

    /**
     * No field is compared, so any two QuemSomos instances are equal. This matches the empty
     * primary key.
     */
    @Override
    public boolean equals(Object obj) {
           if (this == obj)
                  return true;
           if (obj == null)
                  return false;
           if (getClass() != obj.getClass())
                  return false;
           QuemSomos other = (QuemSomos) obj;
            return true;
    }

    public static String entityName(){
         return "QuemSomos";
    }

	public String getEntityName(){
         return QuemSomos.entityName();
    }
  
    /**
     * You must override hashCode() in every class that overrides equals(). 
     * Associated equals(java.lang.Object).
     */
    public int hashCode() {
         // Returning the constant 1 keeps hashCode consistent with equals, which treats all
         // instances as equal. In a HashSet, all instances collapse into one element.
         int result = 1;
         return result;
    }
}
