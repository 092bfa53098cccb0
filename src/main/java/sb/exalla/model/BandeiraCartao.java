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

public class BandeiraCartao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<BandeiraCartao> dao;
	
	protected static EntityLoader entityLoader;
	
	protected static EntityPersister entityPersister;
	
	protected static Class<? extends SBBean>[] beanClasses;
	
	static {
		
		// beanClasses is filled when the class loads, before the deferred block runs, so it is
		// ready for the loader calls even if registration fails.
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		
		beanClasses[0] = BandeiraCartao.class;
		
		// The DAO, loader and persister are only assigned once the application has finished
		// configuring. Until then they are null, and every static query, count or save below
		// throws NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable() {
		
			@Override
			public void run() {
				
				try {
					
					final String uid = "uid";
					final String codigo = "codigo";
					final String nome = "nome";
					
					// The order here must match the cursor indices read in fromCursor: uid 0,
					// codigo 1, nome 2. Adding a column means updating fromCursor and
					// getPropertiesValues too.
					String[] columns = new String[] { uid, codigo, nome };
					// codigo is the key. equals and hashCode compare only codigo, so instances
					// with the same codigo but a different uid or nome count as equal.
					String[] primaryKeyProperties = new String[] { codigo };
									
					dao = SBApplication.registerEntity("BandeiraCartao", BandeiraCartao.class, columns, primaryKeyProperties);
					
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
					
				} catch (Exception e) {
					// A failure here is only printed. The class still loads, but the fields
					// assigned above it in this block stay null.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setUID(String uid) { this._uid = uid; }
	
	@Override
	public String getUID() { return _uid; }
		
	private String _uid;
		
	
	

	public Integer getCodigo() {
		return _codigo;
	}
	
	public String getNome() {
		return _nome;
	}
	

	public void setCodigo(Integer codigo) {
		this._codigo = codigo;
	}
	
	public void setNome(String nome) {
		this._nome = nome;
	}
	

	
	/**
	 * Defaults to 0, not null, so a fresh instance already has a key value. Two unsaved instances
	 * are therefore equal and hash alike.
	 */
	private Integer _codigo = 0;
	private String _nome;
	

	/**
	* Returns all the persisted records
	*/
	public static List<BandeiraCartao> list(){ return dao.list(); }

	/**
	* Returns all the persisted records in the collection using the passed where clause
	* @param where
	* @return The list of {@link BandeiraCartao} instances in the DB
	*/	
	public static List<BandeiraCartao> list(String where){ return dao.list(where); }

	public static List<BandeiraCartao> list(String where, Object[] params){ return dao.list(where, params); }

	/**
	*  Returns the persisted records matching the passed where clause, up to the given limit
	* @param limit
	* @return The list of {@link BandeiraCartao} instances in the DB
	*/	
	public static List<BandeiraCartao> list(Integer limit, String where, Object[] params){ return dao.list(limit, where, params); }


	/**
	*  Returns all the persisted records in the collection using the passed order by clause
	* @param orderBy
	* @return The list of {@link BandeiraCartao} instances in the DB
	*/
	public static List<BandeiraCartao> list(String where, Integer limit, String orderBy, Object[] params){ return dao.list(where, limit, orderBy, params); }
	
	/**
	*
	* @param where
	* @param orderBy
	* @param limit
	* @return
	* The list of {@link BandeiraCartao} instances in the DB
	*/	
	public static List<BandeiraCartao> list(String where, String orderBy, Integer limit, String groupBy, Object[] params) { return dao.list(where, orderBy, limit, groupBy, params); }
	
	/**
	*
	* @param where
	* @param orderBy
	* @param limit
	* @return
	* The list of {@link BandeiraCartao} instances in the DB
	*/	
	synchronized public static List<BandeiraCartao> list(String[] properties, String where, String orderBy, Integer limit, String groupBy, Object[] params) throws Exception {
		
		// The loader runs before the local query so the list reflects what it brought in. The
		// class-level lock keeps another thread's load or count from interleaving with this pair.
		entityLoader.load(beanClasses, limit, null, properties);
		return dao.list(where, orderBy, limit, groupBy, params);
	}
	
	public static BandeiraCartao getFirst() {
		return dao.getFirst();
	}
	
	/**
	* Returns the persisted record using the passed where clause
	* @param where
	* @return BandeiraCartao instance found in the database or null
	*/	
	public static BandeiraCartao get(String where){ return dao.get(where); }
	
	public static BandeiraCartao get(String where, Object... args){ return dao.get(where, args); }
	
	/**
	* Returns the persisted record using the passed where clause
	* @param where
	* @return BandeiraCartao instance found in the database or null
	*/	
	public static BandeiraCartao getP(String join, String where, Object... args) { return dao.getP(join, where, args); }
	

	/**
	* Returns the number of persisted records
	* @return int the count of the records
	*/	
	public static int count(){
		return dao.count();
	}
	
	/**
	* Counts through the entity loader; a result of -100 falls back to the local count
	* @return int the count of the records
	*/	
	synchronized public static int count(String[] properties) throws Exception {
		
		int count = entityLoader.count(beanClasses, properties);
		
		// Any other result, zero included, is returned as is without consulting the local table.
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
	}

	/**
	* Returns the number of persisted records matching the passed where clause
	* @param where
	* @return int the count of the records
	*/	
	public static int count(String where, Object... params){ return dao.count(where, params); }
	
	/**
	* Counts through the entity loader; a result of -100 falls back to the local count using the passed where clause
	* @param where
	* @return int the count of the records
	*/
	synchronized public static int count(String[] properties, String where, Object... params) throws Exception {
	
		int count = entityLoader.count(beanClasses, properties);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, params) : count;
	}

	public static int countP(String join, String where, Object... params) { return dao.countP(join, where, params); }
	
	synchronized public static int countP(String[] properties, String join, String where, Object... params) throws Exception {
		
		int count = entityLoader.count(beanClasses, properties);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(join, where, params) : count;
	}

	public static Map<String, Integer> countMap(String property, String where, Object... params){ return dao.countMap(property, where, params); }
	public static Map<String, Integer> countMap(String property, String groupBy, String where, Object... params){ return dao.countMap(property, groupBy, where, params); }
	
	public static List<SumResult> sum(String property, String parameters, String join, String groupBy, String having, Integer limit) {
		return dao.sum(property, parameters, join, groupBy, having, limit);
	}
	
	public static List<SumResult> sum(String property, String parameters) {
		return dao.sum(property, parameters, null, null, null, null);
	}
	
	public static List<SumResult> sum(String property, String parameters, String where) {
		return dao.sum(property, parameters, where, null, null, null);
	}
	
	public static List<SumResult> sum(String property, String parameters, Integer limit) {
		return dao.sum(property, parameters, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String property, String parameters, String where, Integer limit) {
		return dao.sum(property, parameters, where, null, null, limit);
	}
	
	public static double[] sumv(String property, String parameters) {
		return dao.sumv(property, parameters, null, null, null, null);
	}
	
	public static double[] sumv(String property, String parameters, String where) {
		return dao.sumv(property, parameters, where, null, null, null);
	}
	
	public static double[] sumv(String property, String parameters, Integer limit) {
		return dao.sumv(property, parameters, null, null, null, limit);
	}
	
	public static double[] sumv(String property, String parameters, String where, Integer limit) {
		return dao.sumv(property, parameters, where, null, null, limit);
	}
	
	public static double[] sumv(String property, String parameters, String join, String groupBy, String having, Integer limit) {
		return dao.sumv(property, parameters, join, groupBy, having, limit);
	}
	
	public static void deleteAll(){
		dao.deleteAll();
	}	

	@Override
	public void load(){
		dao.load(this);
	}
	
	@Override
	public void refresh(){
		dao.refresh(this);
	}

	public void save(){
		// Goes through the persister only when one was registered. Otherwise the record is saved
		// locally only.
		save(entityPersister != null);
	}

	public void delete(){
		delete(entityPersister != null);
	}
	
	public static void deleteBatch(String where, Object... params) {
		dao.deleteBatch(where, params);	
	}
	
	public static void deleteBatch(String[] properties, String where, Object... params) {
		dao.deleteBatch(where, params);	
	}
	
	public static void deleteBatch(String join, String where, Object... params) {
		dao.deleteBatch(join, where, params);	
	}
	
	public static void deleteBatch(String[] properties, String join, String where, Object... params) {
		dao.deleteBatch(join, where, params);	
	}
	
	@Override
	public void save(boolean persist){
		
		if(persist) {
			// The insert or update choice uses the uid as it stands before the local save. A null
			// uid means insert.
			if(_uid == null) entityPersister.insert(this);
			else entityPersister.update(this);
		}
		// The local save runs whether or not persist is true. It runs after the persister call, so
		// an exception there skips it.
		dao.save(this);
	}
	
	@Override
	public void delete(boolean persist){
		
		// The remote removal comes first, so if it throws, the local row is kept.
		if(persist) entityPersister.remove(this);
		dao.delete(this);
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
				
		return BandeiraCartao.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		
		// Indices follow the order of the columns array registered in the static block.
		_uid = cursor.getString(0);
		_codigo = cursor.getInt(1);
		_nome = cursor.getString(2);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		
		Map<String, Object> propertiesValues = new HashMap<String, Object>();

		propertiesValues.put("uid", this._uid);
		propertiesValues.put("codigo", this._codigo);
		propertiesValues.put("nome", this._nome);

		return propertiesValues;		
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){ return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		
		BandeiraCartao other = (BandeiraCartao) obj; if (_codigo == null) {
			if (other._codigo != null) { return false; }
		} else if (!_codigo.equals(other._codigo)) {
			return false;
		}
		return true;
				
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With codigo 0 the result is 31*1 + 0 = 31, and with codigo 7 it is 38. A null codigo
		// also gives 31, the same as 0.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}

	public static String entityName() {
		
		return "BandeiraCartao";
	}
	
	@Override
	public String getEntityName() {
		
		return "BandeiraCartao";
	}
}
