/*
 * FormaPagamento is a stored record with fields uid, codigo, descricao and id, and it is
 * identified by codigo rather than by the id field. Its static methods hand queries, counts, sums
 * and batch deletes to a DAO created in a deferred configuration callback. The overloads that take
 * a field array first consult an entity loader for server or cache data. save and delete first go
 * through an entity persister when one was found, then write to the local store. All three
 * collaborators are static, so the DAO-backed calls depend on that callback having run.
 */
package sb.exalla.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoader;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.SBApplication;

public class FormaPagamento implements java.io.Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	public FormaPagamento() {}

	/**
	 * _uid comes from column 0. It decides between a server insert and a server update in save,
	 * and it plays no part in equals.
	 */
	private java.lang.String _uid;
	private java.lang.String _codigo;
	private java.lang.String _descricao;
	private java.lang.String _id;

	public void setUID(java.lang.String uid) {
		_uid = uid;
	}

	public java.lang.String getUID() {
		return _uid;
	}

	public java.lang.String getCodigo() {
		return _codigo;
	}

	public java.lang.String getDescricao() {
		return _descricao;
	}

	public java.lang.String getId() {
		return _id;
	}

	public void setCodigo(java.lang.String value) {
		_codigo = value;
	}

	public void setDescricao(java.lang.String value) {
		_descricao = value;
	}

	public void setId(java.lang.String value) {
		_id = value;
	}

	/**
	 * Remains null until configuration runs, and also stays null if registration throws, since the
	 * catch only prints the trace.
	 */
	protected static SBBeanDAO<FormaPagamento> dao;

	protected static EntityLoader entityLoader;
	/**
	 * save and delete check this for null to decide whether to sync. The loader-based overloads
	 * use entityLoader without such a check.
	 */
	protected static EntityPersister entityPersister;

	/**
	 * A one-element array holding this class, which the loader receives in place of a table name.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	static {
		beanClasses[0] = FormaPagamento.class;
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					final String[] fieldNames = { "uid", "codigo", "descricao", "id" };
					// codigo is the primary field, and equals and hashCode are built on the same
					// field. The id column is stored but not used for identity.
					final String[] primaryFields = { "codigo" };
					dao = SBApplication.registerEntity("FormaPagamento", FormaPagamento.class, fieldNames, primaryFields);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static java.util.List<FormaPagamento> list() {
		return dao.list();
	}

	public static java.util.List<FormaPagamento> list(java.lang.String where) {
		return dao.list(where);
	}

	public static java.util.List<FormaPagamento> list(java.lang.String where, java.lang.Object[] args) {
		return dao.list(where, args);
	}

	public static java.util.List<FormaPagamento> list(java.lang.Integer limit, java.lang.String where, java.lang.Object[] args) {
		return dao.list(limit, where, args);
	}

	public static java.util.List<FormaPagamento> list(java.lang.String where, java.lang.Integer limit, java.lang.String groupBy, java.lang.Object[] args) {
		return dao.list(where, limit, groupBy, args);
	}

	public static java.util.List<FormaPagamento> list(java.lang.String where, java.lang.String groupBy, java.lang.Integer limit, java.lang.String orderBy,
			java.lang.Object[] args) {
		return dao.list(where, groupBy, limit, orderBy, args);
	}

	/**
	 * List objects synchronizing with server/cache instances
	 */
	public static synchronized java.util.List<FormaPagamento> list(String[] fields, String where, String joinClause, Integer limit, String orderBy,
			java.lang.Object[] args) throws Exception {
		// The load happens before the local query so that rows fetched with this limit and these
		// fields are visible to it.
		entityLoader.load(beanClasses, limit, null, fields);
		return dao.list(where, joinClause, limit, orderBy, args);
	}

	public static FormaPagamento getFirst() {
		return dao.getFirst();
	}

	public static FormaPagamento get(java.lang.String where) {
		return dao.get(where);
	}

	public static FormaPagamento get(java.lang.String where, java.lang.Object... args) {
		return dao.get(where, args);
	}

	public static FormaPagamento getP(java.lang.String cols, java.lang.String where, java.lang.Object... args) {
		return dao.getP(cols, where, args);
	}

	public static int count() {
		return dao.count();
	}

	/**
	 * Count objects synchronizing with server/cache instances
	 */
	public static synchronized int count(String[] fields) throws Exception {
		// If the loader returns USE_DEFAULT_COUNT instead of a real count, the local table is
		// counted instead.
		int count = entityLoader.count(beanClasses, fields);
		if (count == EntityLoader.USE_DEFAULT_COUNT) {
			count = dao.count();
		}
		return count;
	}

	public static int count(java.lang.String where, java.lang.Object... args) {
		return dao.count(where, args);
	}

	/** Count objects synchronizing with server/cache instances */
	public static synchronized int count(String[] fields, String where, java.lang.Object... args) throws Exception {
		// Only the fallback count applies where and args. The loader's count gets no filter.
		int count = entityLoader.count(beanClasses, fields);
		if (count == EntityLoader.USE_DEFAULT_COUNT) {
			count = dao.count(where, args);
		}
		return count;
	}

	public static int countP(java.lang.String cols, java.lang.String where, java.lang.Object... args) {
		return dao.countP(cols, where, args);
	}

	/** Count objects synchronizing with server/cache instances */
	public static synchronized int countP(String[] fields, String groupBy, String where, java.lang.Object... args) throws Exception {
		// On the sentinel, groupBy, where and args go to the DAO's countP.
		int count = entityLoader.count(beanClasses, fields);
		if (count == EntityLoader.USE_DEFAULT_COUNT) {
			count = dao.countP(groupBy, where, args);
		}
		return count;
	}

	public static java.util.Map<String, Integer> countMap(String cols, String where, java.lang.Object... args) {
		return dao.countMap(cols, where, args);
	}

	public static java.util.Map<String, Integer> countMap(String cols, String groupBy, String where, java.lang.Object... args) {
		return dao.countMap(cols, groupBy, where, args);
	}

	public static List<SumResult> sum(String sumField, String where, String orderBy, String having, String columns, Integer limit) {
		// Sums are computed from local rows only. The loader is not involved.
		return dao.sum(sumField, where, orderBy, having, columns, limit);
	}

	public static List<SumResult> sum(String sumField, String where) {
		return dao.sum(sumField, where, null, null, null, null);
	}

	public static List<SumResult> sum(String sumField, String where, String orderBy) {
		return dao.sum(sumField, where, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String sumField, String where, Integer limit) {
		return dao.sum(sumField, where, null, null, null, limit);
	}

	public static List<SumResult> sum(String sumField, String where, String orderBy, Integer limit) {
		return dao.sum(sumField, where, null, null, orderBy, limit);
	}

	public static double[] sumv(String sumField, String where, String orderBy, String having, String columns, Integer limit) {
		return dao.sumv(sumField, where, orderBy, having, columns, limit);
	}

	public static double[] sumv(String sumField, String where) {
		return dao.sumv(sumField, where, null, null, null, null);
	}

	public static double[] sumv(String sumField, String where, String orderBy) {
		return dao.sumv(sumField, where, null, null, orderBy, null);
	}

	public static double[] sumv(String sumField, String where, Integer limit) {
		return dao.sumv(sumField, where, null, null, null, limit);
	}

	public static double[] sumv(String sumField, String where, String orderBy, Integer limit) {
		return dao.sumv(sumField, where, null, null, orderBy, limit);
	}

	public static void deleteAll() {
		dao.deleteAll();
	}

	public static void deleteBatch(java.lang.String where, java.lang.Object... args) {
		dao.deleteBatch(where, args);
	}

	public static void deleteBatch(String[] fields, java.lang.String where, java.lang.Object... args) {
		dao.deleteBatch(where, args);
	}

	public static void deleteBatch(java.lang.String where, java.lang.String orderBy, java.lang.Object... args) {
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

	/**
	 * Sync to server and save on database
	 */
	public void save() {
		// The server is included only when a persister was found during configuration.
		save(entityPersister != null);
	}

	/**
	 * Sync to server and remove from database
	 */
	public void delete() {
		delete(entityPersister != null);
	}

	/**
	 * Save on database (flag sync for save on server)
	 */
	public void save(boolean updateServer) {
		if (updateServer) {
			// A null uid gives a server insert and a set uid gives an update, and dao.save runs
			// afterwards either way. For example, a payment method read from the local table with
			// uid set takes the update path.
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}

	/**
	 * Remove from database (flag sync for remove on server)
	 */
	public void delete(boolean updateServer) {
		if (updateServer) {
			// If the remote removal throws, the exception propagates before dao.delete, so the
			// local row is kept.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	public Class<? extends SBBean> getEntityClass() {
		return FormaPagamento.class;
	}

	public void fromCursor(Cursor cursor) {
		// Column indices 0 to 3 line up with the order of fieldNames at registration.
		_uid = cursor.getString(0);
		_codigo = cursor.getString(1);
		_descricao = cursor.getString(2);
		_id = cursor.getString(3);
	}

	public Map<String, Object> getPropertiesValues() {
		// A new map is built on each call, keyed by the registered field names, and null values
		// are kept.
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("uid", _uid);
		props.put("codigo", _codigo);
		props.put("descricao", _descricao);
		props.put("id", _id);
		return props;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FormaPagamento other = (FormaPagamento) obj;
		// Equality depends only on codigo. Two records with codigo "A" are equal even if their
		// descricao or id differ, and two null codigo values also match.
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		return true;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes codigo alone to match equals. A null codigo hashes to 31.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}

	public static String entityName() {
		return "FormaPagamento";
	}

	public String getEntityName() {
		return entityName();
	}
}
