/*
 * Holds one group record with five string fields and exposes static query, count, sum and delete
 * operations that forward to a shared DAO registered under the entity name "Grupo" with key
 * "codigo". A static initializer queues that registration with SBApplication, which also fetches
 * the shared entity loader and persister from the IoC container; until it runs, those static
 * fields are null. Some list and count variants call the entity loader before querying the DAO.
 * Save and delete go through the persister when one is present before touching the DAO. Rows are
 * read from a cursor in registered field order, and equality and hashing depend only on codigo.
 */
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

public class Grupo implements Serializable, SBBean {

	protected static SBBeanDAO<Grupo> dao;
	/**
	 * One-element array holding Grupo.class, filled in the static block and passed to the entity
	 * loader for loading and counting.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	private static final long serialVersionUID = 1L;

	static {
		beanClasses[0] = Grupo.class;
		// Registration is deferred to a runnable handed to runAfterConfiguration, so dao,
		// entityLoader and entityPersister stay null until it executes; calling the static query
		// methods earlier dereferences a null dao.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// This order is the column order fromCursor reads and the key set
					// getPropertiesValues returns; keys names codigo, the same field that equals
					// and hashCode compare.
					String[] fields = { "uid","codigo","descricao","id","imagemUrl" };
					String[] keys = { "codigo" };

					dao = SBApplication.registerEntity("Grupo", Grupo.class, fields, keys);
					
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					// The failure is printed and swallowed, leaving whichever of the three static
					// fields was not yet assigned as null.
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Null until set by setUID or fromCursor; save(boolean) treats a null value as a new record
	 * and inserts rather than updates.
	 */
	private String _uid;
	private String _codigo;
	private String _descricao;
	private String _id;
	private String _imagemUrl;

	
	public void setUID(String uid) {
		_uid = uid;
	}
	
	public String getUID() {
		return _uid;
	}

		
	public String getCodigo() {
		return _codigo;
	}

	public String getDescricao() {
		return _descricao;
	}

	public String getId() {
		return _id;
	}

	public String getImagemUrl() {
		return _imagemUrl;
	}


	public void setCodigo(String codigo) {
		_codigo = codigo;
	}

	public void setDescricao(String descricao) {
		_descricao = descricao;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setImagemUrl(String imagemUrl) {
		_imagemUrl = imagemUrl;
	}



	
	public static List<Grupo> list() {
		 return dao.list();
	}

	
	public static List<Grupo> list(String where) {
		 return dao.list(where);
	}

	
	public static List<Grupo> list(String where, Object[] args) {
		 return dao.list(where, args);
	}

	
	public static List<Grupo> list(Integer limit, String where, Object[] args) {
		 return dao.list(limit, where, args);
	}

	public static List<Grupo> list(String where, Integer limit, String orderBy, Object[] args) {
		 return dao.list(where, limit, orderBy, args);
	}

	public static List<Grupo> list(String where, String groupBy, Integer limit, String orderBy, Object[] args) {
		 return dao.list(where, groupBy, limit, orderBy, args);
	}

	/**
	 * Synchronized on the class, so loader calls from this method and the synchronized count
	 * methods do not overlap. The loader receives the limit and field list, with null as its third
	 * argument, and the DAO query runs only after it returns; an exception from the loader skips
	 * the query.
	 */
	public static synchronized List<Grupo> list(String[] fields, String where, String groupBy, Integer limit, String orderBy, Object[] args) throws Exception {
		entityLoader.load(beanClasses, limit, null, fields);
		return dao.list(where, groupBy, limit, orderBy, args);
	}

	

	
	public static Grupo getFirst() {
		return dao.getFirst();
	}

	
	public static Grupo get(String where) {
		return dao.get(where);
	}

	
	public static Grupo get(String where, Object... args) {
		return dao.get(where, args);
	}

	
	public static Grupo getP(String where, String orderBy, Object... args) {
		return dao.getP(where, orderBy, args);
	}

	
	public static int count() {
		return dao.count();
	}

	
	public static synchronized int count(String[] fields) throws Exception {
		// -100 from the loader means no count was given; fall back to the local DAO
		int ret = entityLoader.count(beanClasses, fields);
		return ret == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : ret;
	}

	
	public static int count(String where, Object... args) {
		return dao.count(where, args);
	}

	
	/**
	 * Same fallback as count(String[]): when the loader returns USE_DEFAULT_COUNT the filtered
	 * local count is used, otherwise the loader's count is returned and where and args are not
	 * applied.
	 */
	public static synchronized int count(String[] fields, String where, Object... args) throws Exception {
		int ret = entityLoader.count(beanClasses, fields);
		return ret == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, args) : ret;
	}

	
	public static int countP(String where, String orderBy, Object... args) {
		return dao.countP(where, orderBy, args);
	}

	
	public static synchronized int countP(String[] fields, String where, String orderBy, Object... args) throws Exception {
		int ret = entityLoader.count(beanClasses, fields);
		return ret == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(where, orderBy, args) : ret;
	}

	
	public static Map<String, Integer> countMap(String column, String where, Object... args) {
		return dao.countMap(column, where, args);
	}

	
	public static Map<String, Integer> countMap(String column, String groupBy, String where, Object... args) {
		return dao.countMap(column, groupBy, where, args);
	}

	
	/**
	 * Full form; the shorter overloads below pass null for the arguments they omit.
	 */
	public static List<SumResult> sum(String column, String groupBy, String orderBy, String having, String where, Integer limit) {
		 return dao.sum(column, groupBy, orderBy, having, where, limit);
	}

	public static List<SumResult> sum(String column, String groupBy) {
		 return dao.sum(column, groupBy, null, null, null, null);
	}

	public static List<SumResult> sum(String column, String groupBy, String where) {
		 return dao.sum(column, groupBy, where, null, null, null);
	}

	public static List<SumResult> sum(String column, String groupBy, Integer limit) {
		 return dao.sum(column, groupBy, null, null, null, limit);
	}

	public static List<SumResult> sum(String column, String groupBy, String where, Integer limit) {
		 return dao.sum(column, groupBy, where, null, null, limit);
	}

	
	public static double[] sumv(String column, String groupBy) {
		 return dao.sumv(column, groupBy, null, null, null, null);
	}

	public static double[] sumv(String column, String groupBy, String where) {
		 return dao.sumv(column, groupBy, where, null, null, null);
	}

	public static double[] sumv(String column, String groupBy, Integer limit) {
		 return dao.sumv(column, groupBy, null, null, null, limit);
	}

	public static double[] sumv(String column, String groupBy, String where, Integer limit) {
		 return dao.sumv(column, groupBy, where, null, null, limit);
	}

	public static double[] sumv(String column, String groupBy, String orderBy, String having, String where, Integer limit) {
		 return dao.sumv(column, groupBy, orderBy, having, where, limit);
	}

	
	public static void deleteAll() {
		dao.deleteAll();
	}

	
	public static void deleteBatch(String where, Object... args) {
		dao.deleteBatch(where, args);
	}

	
	public static void deleteBatch(String[] fields, String where, Object... args) {
		
		dao.deleteBatch(where, args);
		
	}

	
	public static void deleteBatch(String where, String orderBy, Object... args) {
		dao.deleteBatch(where, orderBy, args);
	}

	
	public static void deleteBatch(String[] fields, String where, String orderBy, Object... args) {
		
		dao.deleteBatch(where, orderBy, args);
		
	}


	
	public void load() {
		dao.load(this);
	}
	
	public void refresh() {
		dao.refresh(this);
	}
	
	
	public void save() {
		// Uses the persister whenever the static initializer managed to obtain one, so the same
		// call takes a different path before and after configuration.
		save(entityPersister != null);
	}
	
	public void delete() {
		delete(entityPersister != null);
	}

	
	/**
	 * With usePersister true, a null _uid sends an insert and any other value an update through
	 * the persister; the DAO save follows in every case, so the local store is written even when
	 * the persister is bypassed.
	 */
	public void save(boolean usePersister) {
		if (usePersister) {
			if (_uid == null) entityPersister.insert(this);
			else entityPersister.update(this);
		}
		dao.save(this);
	}

	
	public void delete(boolean usePersister) {
		// The persister removal comes before the local delete, so an exception from remove stops
		// the DAO delete.
		if (usePersister) entityPersister.remove(this);
		dao.delete(this);
	}
	
	public Class<? extends SBBean> getEntityClass() {
		return Grupo.class;
	}

	public void fromCursor(Cursor cursor) {
		// column order matches the fields registered with the DAO
		int idx = 0;
		// Each getString advances idx, so the five reads take columns 0 through 4.
		_uid = cursor.getString(idx++);
	
		_codigo = cursor.getString(idx++);
		_descricao = cursor.getString(idx++);
		_id = cursor.getString(idx++);
		_imagemUrl = cursor.getString(idx++);
	}

	/**
	 * Keys are the registered field names; unset fields appear with null values, which HashMap
	 * accepts.
	 */
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uid",_uid);
		map.put("codigo",_codigo);
		map.put("descricao",_descricao);
		map.put("id",_id);
		map.put("imagemUrl",_imagemUrl);

		return map;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Grupo other = (Grupo) obj;
		// Two records with null codigo compare equal, as do records sharing a codigo, whatever
		// their other fields hold.
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For a null codigo the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the string's
		// hash, wrapping on overflow, which keeps it consistent with equals using only codigo.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
	
	public static String entityName() {
		return "Grupo";
	}
	
	public String getEntityName() {
		return "Grupo";
	}

	/**
	 * Both are set only by the static initializer's runnable; save() and delete() test
	 * entityPersister for null to choose their path.
	 */
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;

	
}
