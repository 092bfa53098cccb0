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
 * Bean for the Empresa entity, identified only by codigo. That is the registered key and the only
 * field equals and hashCode use, so uid and descricao do not affect equality.
 */
public class Empresa implements Serializable, SBBean
{
      private static final long serialVersionUID = 1L;
      
      private String _uid;
      private String _codigo;
      private String _descricao;
      

      @Override
      public void setUID(String uidBean) { _uid = uidBean; }
      @Override
      public String getUID() { return _uid; }
      
      public String getCodigo() { return _codigo; }
      
      public String getDescricao() { return _descricao; }
      
      public void setCodigo(String codigo) {
         _codigo = codigo;
      }
      
      public void setDescricao(String descricao) {
         _descricao = descricao;
      }
      
      /**
       * Null until the configuration callback runs. Static calls made earlier throw a
       * NullPointerException. These statics belong to the class, so every instance, including a
       * deserialized one, uses the same dao and loaders.
       */
      protected static SBBeanDAO<Empresa> dao;
      /**
       * Single-entry array naming only this class, so that loader calls touch only Empresa.
       */
      protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
      protected static EntityLoader entityLoader;
      protected static EntityPersister entityPersister;
      
      static{
         beanClasses[0] = Empresa.class;
         
         // Deferred to SBApplication configuration rather than run at class load. An exception is
         // printed and swallowed, leaving dao and both loaders null until something uses them.
         SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
               try {
                  // The order of these names is the column order read by fromCursor (uid 0, codigo
                  // 1, descricao 2) and must match the keys in getPropertiesValues. Change all
                  // three together.
                  String[] attributes = new String[]{"uid","codigo","descricao"};
                  // equals and hashCode compare codigo to stay in line with this key.
                  String[] pk = new String[]{"codigo"};
                  dao = SBApplication.registerEntity("Empresa", Empresa.class, attributes, pk);
                  
                  entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                  entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
      
      public static List<Empresa> list(){
      		return dao.list();
      }
      public static List<Empresa> list(String queryWhere) {
      		return dao.list(queryWhere);
      }
      public static List<Empresa> list(String queryWhere, Object[] parameters) {
      		return dao.list(queryWhere, parameters);
      }
      /**
       * Takes the limit first, unlike the overloads below that start with the where clause.
       */
      public static List<Empresa> list(Integer queryLimit,String queryWhere, Object[] parameters) {
      		return dao.list(queryLimit, queryWhere, parameters);
      }
      public static List<Empresa> list(String queryWhere, Integer queryLimit, String queryOrderBy, Object[] parameters) {
      		return dao.list(queryWhere, queryLimit, queryOrderBy, parameters);
      }
      public static List<Empresa> list(String queryWhere, String queryGroupBy, Integer queryLimit, String queryOrderBy, Object[] parameters) {
      		return dao.list(queryWhere, queryGroupBy, queryLimit, queryOrderBy, parameters);
      }
      /**
       * Synchronized on the class, so loads do not overlap. The loader receives only the limit and
       * the attribute list; the where, group and order clauses are applied by the dao query
       * afterward.
       */
      public synchronized static List<Empresa> list(final String[] attributes, String queryWhere, String queryGroupBy, Integer queryLimit, String queryOrderBy, Object[] parameters) throws Exception {
	   		entityLoader.load(beanClasses, queryLimit, null, attributes);
	   		return dao.list(queryWhere,queryGroupBy, queryLimit, queryOrderBy, parameters);
      }
      
      public static Empresa getFirst(){
      	return dao.getFirst();
      }
      public static Empresa get(String queryWhere){
      	return dao.get(queryWhere);
      }
      public static Empresa get(String queryWhere, Object... parameters){
      	return dao.get(queryWhere, parameters);
      }
      public static Empresa getP(String queryWhere,String queryGroupBy, Object... parameters){
      	return dao.getP(queryWhere,queryGroupBy, parameters);
      }
      
      // entityLoader.count devolve -100 quando o total deve ser obtido pelo dao
      public static int count() {
   		return dao.count();
   	  }
   	  public synchronized static int count(final String[] attributes) throws Exception {
	   	int totalWithBuffer = entityLoader.count(beanClasses, attributes);
	   	return (totalWithBuffer==EntityLoader.USE_DEFAULT_COUNT) ? dao.count() : totalWithBuffer;
   	  }
   	  public static int count(String queryWhere, Object... parameters) {
   		return dao.count(queryWhere, parameters);
   	  }
   	  /**
   	   * The loader total ignores queryWhere and parameters. They are applied only when the loader
   	   * answers USE_DEFAULT_COUNT and the dao counts instead.
   	   */
   	  public synchronized static int count(final String[] attributes, String queryWhere, Object... parameters) throws Exception {
	   	int totalWithBuffer = entityLoader.count(beanClasses, attributes);
	   	return (totalWithBuffer==EntityLoader.USE_DEFAULT_COUNT) ? dao.count(queryWhere, parameters) : totalWithBuffer;
   	  }
   	  public static int countP(String queryWhere, String queryGroupBy, Object... parameters) {
   		return dao.countP(queryWhere, queryGroupBy, parameters);
   	  }
   	  /**
   	   * Likewise, the grouping and filter reach only the dao fallback.
   	   */
   	  public synchronized static int countP(final String[] attributes, String queryWhere, String queryGroupBy, Object... parameters) throws Exception {
	   	int totalWithBuffer = entityLoader.count(beanClasses, attributes);
	   	return (totalWithBuffer==EntityLoader.USE_DEFAULT_COUNT) ? dao.countP(queryWhere, queryGroupBy, parameters) : totalWithBuffer;
   	  }
      public static Map<String, Integer> countMap(String queryWhere, String queryGroupBy, Object... parameters) {
      		return dao.countMap(queryWhere, queryGroupBy, parameters);
      }
      public static Map<String, Integer> countMap(String queryWhere, String queryGroupBy, String queryOrderBy, Object... parameters) {
      		return dao.countMap(queryWhere, queryGroupBy, queryOrderBy, parameters);
      }
      /**
      * Executa um "sum" sql.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param groupBy Mesmo uso da queryGroup de uma consulta padrão.
      * @param orderBy Mesmo uso do orderby de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return A lista de resultados do sum.
      */
      public static List<SumResult> sum(String column, String where, String groupBy, String orderBy, String having, Integer limit) {
      		return dao.sum(column, where, groupBy, orderBy, having, limit);
      }
      /**
      * Executa um "sum" sql com apenas where.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @return A lista de resultados do sum.
      */
      public static List<SumResult> sum(String column, String where) {
      		return dao.sum(column, where, null, null, null, null);
      }
      /**
      * Executa um "sum" sql com apenas where e having.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @return A lista de resultados do sum.
      */
      public static List<SumResult> sum(String column, String where, String having) {
      		return dao.sum(column, where, null, null, having, null);
      }
      /**
      * Executa um "sum" sql com apenas where e limit.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return A lista de resultados do sum.
      */
      public static List<SumResult> sum(String column, String where, Integer limit) {
      		return dao.sum(column, where, null, null, null, limit);
      }
      /**
      * Executa um "sum" sql com apenas where, having e limit.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return A lista de resultados do sum.
      */
      public static List<SumResult> sum(String column, String where, String having, Integer limit) {
      		return dao.sum(column, where, null, null, having, limit);
      }
      /**
      * Executa um "sum" sql com apenas where.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @return Os valores do sum.
      */
      public static double[] sumv(String column, String where) {
      		return dao.sumv(column, where, null, null, null, null);
      }
      /**
      * Executa um "sum" sql com apenas where e having.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @return Os valores do sum.
      */
      public static double[] sumv(String column, String where, String having) {
      		return dao.sumv(column, where, null, null, having, null);
      }
      /**
      * Executa um "sum" sql com apenas where e limit.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return Os valores do sum.
      */
      public static double[] sumv(String column, String where, Integer limit) {
      		return dao.sumv(column, where, null, null, null, limit);
      }
      /**
      * Executa um "sum" sql com apenas where, having e limit.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return Os valores do sum.
      */
      public static double[] sumv(String column, String where, String having, Integer limit) {
      		return dao.sumv(column, where, null, null, having, limit);
      }
      /**
      * Executa um "sum" sql.
      * @param column A coluna da operação é do tipo numérica. Pode-se usar qualquer expressão valida: nome da coluna, min(idade), etc.
      * @param where Mesmo uso da query where de uma consulta padrão.
      * @param groupBy Mesmo uso da queryGroup de uma consulta padrão.
      * @param orderBy Mesmo uso do orderby de uma consulta padrão.
      * @param having Mesmo uso do having de uma sql.
      * @param limit Mesmo uso da query limit de uma consulta padrão.
      * @return Os valores do sum.
      */
      public static double[] sumv(String column, String where, String groupBy, String orderBy, String having, Integer limit) {
      		return dao.sumv(column, where, groupBy, orderBy, having, limit);
      }
      
      public static void deleteAll(){ dao.deleteAll(); }
      public static void deleteBatch(String queryWhere, Object... parameters){ dao.deleteBatch(queryWhere, parameters); }
      public static void deleteBatch(final String[] attributes, String queryWhere, Object... parameters){ dao.deleteBatch(queryWhere, parameters); }
      public static void deleteBatch(String queryWhere, String queryGroupBy, Object... parameters){ dao.deleteBatch(queryWhere,queryGroupBy, parameters); }
      public static void deleteBatch(final String[] attributes, String queryWhere, String queryGroupBy, Object... parameters){ dao.deleteBatch(queryWhere,queryGroupBy, parameters); }
      
      @Override
      public void load() {
      	dao.load(this);
      }
      @Override
      public void refresh(){ dao.refresh(this); }
      
      /**
       * The persister is used only when the container supplied one; otherwise the bean is kept
       * only by the dao.
       */
      public void save(){ save((entityPersister!=null)); }
      public void delete(){ delete((entityPersister!=null)); }
      
      @Override
      public void save(boolean persist) {
      	// save(true) called directly does not check entityPersister for null.
      	if(persist){
			// A null uid means an insert; any uid means an update.
			if(this._uid==null)
				entityPersister.insert(this);
			else
				entityPersister.update(this);
      	}
			// Always runs, after the persister, so a persister exception skips the dao save.
			dao.save(this);
      }
      @Override
      public void delete(boolean persist) {
      	if(persist)
      		entityPersister.remove(this);
			// Runs after the persister remove, so a failure there keeps the dao copy.
			dao.delete(this);
      }
      @Override
      public Class<? extends SBBean> getEntityClass() {
         return Empresa.class;
      }
      @Override
      public void fromCursor(Cursor cursor) {
         // Reads three columns by position as strings. The cursor must be on a row, in the
         // registered order.
         _uid = cursor.getString(0);
         _codigo = cursor.getString(1);
         _descricao = cursor.getString(2);
      }
      @Override
      public Map<String, Object> getPropertiesValues() {
         Map<String, Object> values = new HashMap<String, Object>();
         values.put("uid",_uid);
         values.put("codigo",_codigo);
         values.put("descricao",_descricao);
         return values;
      }
      
      @Override
      	public boolean equals(Object obj) {
      		// Because getClass is compared, subclasses never compare equal. Beans with a null
      		// codigo are equal to each other.
      		if (this == obj)
      			return true;
      		if (obj == null)
      			return false;
      		if (getClass() != obj.getClass())
      			return false;
      		Empresa other = (Empresa) obj;
      		if (this._codigo == null) {
      			if (other._codigo != null)
      				return false;
      		} else if(this._codigo!=null && !this._codigo.equals(other._codigo))
      			return false;
      		return true;
      	}
      
      @Override
      	public int hashCode() {
      		final int PRIME = 31;
      		int result = 1;
      		// Hash uses only codigo to match equals. For example, "A" gives 31 * 1 + 65 = 96, and
      		// a null codigo gives 31.
      		result = PRIME * result + ((this._codigo == null) ? 0 : this._codigo.hashCode());
      		return result;
      	}
      /**
       * Must match the name registered in the static block.
       */
      public static String entityName(){ return "Empresa"; }
      @Override
      public String getEntityName(){ return "Empresa"; }
}
