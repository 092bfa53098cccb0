/*
 * Entity with ten String properties that registers itself with SBApplication and passes every
 * query and write to a shared static DAO. The static initializer defers registration until
 * configuration has run, and that step fills dao, entityLoader and entityPersister, so the static
 * methods need it done first. The list and count overloads taking entityLoaderFilters first ask
 * entityLoader to load or count for beanClasses while holding the class lock. save and delete go
 * through entityPersister when asked, then always hit the DAO. Equality and hashing use token
 * alone, the field registered as unique.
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

public class Cartao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	//variáveis estáticas
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	protected static SBBeanDAO<Cartao> dao;
	/**
	 * Single-element array holding Cartao.class, passed to entityLoader.load and count as the
	 * classes to load.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static {
		beanClasses[0] = Cartao.class;

		// Registration waits for application configuration. Until the Runnable runs, dao,
		// entityLoader and entityPersister are null, and static methods that dereference them
		// throw NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable() {

			@Override			
			public void run() {

				try {
					// fromCursor reads columns by position in this same order, uid at 0 through
					// token at 9, and getPropertiesValues uses these names as keys, so all three
					// lists change together.
					String[] fields = new String[]{"uid", "anoVenc", "bandeira", "chaveCliente", "loginCliente", "mesVenc", "nomePortador", "numero", "numeroPlano", "token"};

					// token is declared unique and is also the only field equals and hashCode
					// compare.
					String[] uniqueFields = new String[]{"token"};

					dao = SBApplication.registerEntity("Cartao", Cartao.class, fields, uniqueFields);

					// Both are fetched from the IoC container by name and cast; save() and
					// delete() test entityPersister for null before choosing to use it.
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				}
				catch(Exception e) {

					// Any failure here is only printed: fields assigned before the exception keep
					// their values and the rest stay null.
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	private String _anoVenc;
	private String _bandeira;
	private String _chaveCliente;
	private String _loginCliente;
	private String _mesVenc;
	private String _nomePortador;
	private String _numero;
	private String _numeroPlano;
	private String _token;

	@Override
	public void setUID(String uid) {
		this._uid = uid;
	}

	@Override
	public String getUID() {
		return this._uid;
	}

	public String getAnoVenc() {
		return _anoVenc;
	}

	public String getBandeira() {
		return _bandeira;
	}

	public String getChaveCliente() {
		return _chaveCliente;
	}

	public String getLoginCliente() {
		return _loginCliente;
	}

	public String getMesVenc() {
		return _mesVenc;
	}

	public String getNomePortador() {
		return _nomePortador;
	}

	public String getNumero() {
		return _numero;
	}

	public String getNumeroPlano() {
		return _numeroPlano;
	}

	public String getToken() {
		return _token;
	}

	public void setAnoVenc(String anoVenc) {
		_anoVenc = anoVenc;
	}

	public void setBandeira(String bandeira) {
		_bandeira = bandeira;
	}

	public void setChaveCliente(String chaveCliente) {
		_chaveCliente = chaveCliente;
	}

	public void setLoginCliente(String loginCliente) {
		_loginCliente = loginCliente;
	}

	public void setMesVenc(String mesVenc) {
		_mesVenc = mesVenc;
	}

	public void setNomePortador(String nomePortador) {
		_nomePortador = nomePortador;
	}

	public void setNumero(String numero) {
		_numero = numero;
	}

	public void setNumeroPlano(String numeroPlano) {
		_numeroPlano = numeroPlano;
	}

	public void setToken(String token) {
		_token = token;
	}

	public static String entityName() {
		return "Cartao";
	}

	public static List<Cartao> list() {

		return dao.list();
	}

	public static List<Cartao> list(String selection) {

		return dao.list(selection);
	}

	public static List<Cartao> list(String selection, Object[] selectionArgs) {

		return dao.list(selection, selectionArgs);
	}

	public static List<Cartao> list(Integer limit, String selection, Object[] selectionArgs) {

		return dao.list(limit, selection, selectionArgs);
	}

	public static List<Cartao> list(String orderBy, Integer limit, String selection, Object[] selectionArgs) {

		return dao.list(orderBy, limit, selection, selectionArgs);
	}

	public static List<Cartao> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) {

		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * static synchronized and the inner synchronized(Cartao.class) lock the same monitor, so the
	 * load and the query that follows run as one step against other filtered calls. limit is
	 * passed to the loader as well as to the query.
	 */
	public static synchronized List<Cartao> list(String[] entityLoaderFilters, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception {

		synchronized (Cartao.class) {

			entityLoader.load(beanClasses, limit, null, entityLoaderFilters);

			return dao.list(projections, orderBy, limit, selection, selectionArgs);
		}
	}

	public static Cartao getFirst() {

		return dao.getFirst();
	}

	public static Cartao get(String uid) {

		return dao.get(uid);
	}

	public static Cartao get(String field, Object... value) {

		return dao.get(field, value);
	}

	public static Cartao getP(String alias, String field, Object... value) {

		return dao.getP(alias, field, value);
	}

	public static int count() {

		return dao.count();
	}

	public static synchronized int count(String[] entityLoaderFilters) throws Exception {

		synchronized (Cartao.class) {

			int count = entityLoader.count(beanClasses, entityLoaderFilters);

			// USE_DEFAULT_COUNT tells the caller to count through the DAO. If the loader returns
			// it, dao.count() decides; if it returns, say, 7, then 7 is returned without a DAO
			// query.
			return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
		}
	}

	public static int count(String field, Object... value) {

		return dao.count(field, value);
	}

	public static synchronized int count(String[] entityLoaderFilters, String field, Object... value) throws Exception {

		synchronized (Cartao.class) {

			int count = entityLoader.count(beanClasses, entityLoaderFilters);

			// Same fallback as count(String[]), but the DAO count is narrowed by field and value.
			return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(field, value) : count;
		}
	}

	public static int countP(String alias, String field, Object... value) {

		return dao.countP(alias, field, value);
	}

	public static synchronized int countP(String[] entityLoaderFilters, String alias, String field, Object... value) throws Exception {

		synchronized (Cartao.class) {

			int count = entityLoader.count(beanClasses, entityLoaderFilters);

			return count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(alias, field, value) : count;
		}
	}

	public static Map<String, Integer> countMap(String field, String selection, Object... selectionArgs) {

		return dao.countMap(field, selection, selectionArgs);
	}

	public static Map<String, Integer> countMap(String notNullField, String field, String selection, Object... selectionArgs) {

		return dao.countMap(notNullField, field, selection, selectionArgs);
	}

	public static List<SumResult> sum(String sum, String groupBy, String notNullField, String selection, String orderBy, Integer limit) {

		return dao.sum(sum, groupBy, notNullField, selection, orderBy, limit);
	}

	/**
	 * The first two arguments fill the positions that the six-argument sum calls sum and groupBy,
	 * and notNullField and selection are passed as null. These overloads differ only in which of
	 * orderBy and limit they pass.
	 */
	public static List<SumResult> sum(String order, String sumTerm) {

		return dao.sum(order, sumTerm, null, null, null, null);
	}

	public static List<SumResult> sum(String order, String sumTerm, String orderBy){

		return dao.sum(order, sumTerm, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String order, String sumTerm, Integer limit) {

		return dao.sum(order, sumTerm, null, null, null, limit);
	}

	public static List<SumResult> sum(String order, String sumTerm, String orderBy, Integer limit){

		return dao.sum(order, sumTerm, null, null, orderBy, limit);
	}

	/**
	 * The sumv overloads follow the same pattern but return a double array from the DAO instead of
	 * SumResult rows.
	 */
	public static double[] sumv(String sum, String groupBy) {

		return dao.sumv(sum, groupBy, null, null, null, null);
	}

	public static double[] sumv(String sum, String groupBy, String orderBy) {

		return dao.sumv(sum, groupBy, null, null, orderBy, null);

	}

	public static double[] sumv(String sum, String groupBy, Integer limit) {

		return dao.sumv(sum, groupBy, null, null, null, limit);
	}

	public static double[] sumv(String sum, String groupBy, String orderBy, Integer limit) {

		return dao.sumv(sum, groupBy, null, null, orderBy, limit);
	}

	public static double[] sumv(String sum, String groupBy, String notNullField, String selection, String orderBy, Integer limit) {

		return dao.sumv(sum, groupBy, notNullField, selection, orderBy, limit);
	}

	public static void deleteAll() {

		dao.deleteAll();
	}

	public static void deleteBatch(String selection, Object... selectionArgs) {

		dao.deleteBatch(selection, selectionArgs);
	}

	public static void deleteBatch(String[] entityLoaderFilters, String selection, Object... selectionArgs) {

		dao.deleteBatch(selection, selectionArgs);
	}

	public static void deleteBatch(String notNullField, String selection, Object... selectionArgs) {

		dao.deleteBatch(notNullField, selection, selectionArgs);
	}

	public static void deleteBatch(String[] entityLoaderFilters, String notNullField, String selection, Object... selectionArgs) {

		dao.deleteBatch(notNullField, selection, selectionArgs);
	}

	@Override
	public void load() {

		dao.load(this);
	}

	@Override
	public void refresh() {

		dao.refresh(this);
	}

	public void save() {

		// When entityPersister is null this becomes save(false), and only dao.save runs.
		this.save(entityPersister != null);
	}

	public void delete() {

		this.delete(entityPersister != null);
	}

	@Override
	public void save(boolean invokeEntityPersister) {

		if(invokeEntityPersister) {

			// A null uid selects insert and any other uid selects update. dao.save runs afterwards
			// either way, even when invokeEntityPersister is false.
			if(_uid == null) {

				entityPersister.insert(this);
			}
			else {

				entityPersister.update(this);
			}
		}

		dao.save(this);
	}

	@Override
	public void delete(boolean invokeEntityPersister) {

		if(invokeEntityPersister) {

			// Removal through the persister comes first, then the DAO delete runs regardless of
			// the flag.
			entityPersister.remove(this);
		}

		dao.delete(this);
	}

	public String getEntityName() {
		return "Cartao";
	}

	public Class<? extends SBBean> getEntityClass() {
		return Cartao.class;
	}

	@Override
	public void fromCursor(Cursor cursor) {

		// Columns are read by index, so the cursor must list uid first and token tenth, matching
		// the registered field order.
		_uid = cursor.getString(0);
		_anoVenc = cursor.getString(1);
		_bandeira = cursor.getString(2);
		_chaveCliente = cursor.getString(3);
		_loginCliente = cursor.getString(4);
		_mesVenc = cursor.getString(5);
		_nomePortador = cursor.getString(6);
		_numero = cursor.getString(7);
		_numeroPlano = cursor.getString(8);
		_token = cursor.getString(9);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {

		// A new map is built on each call, keyed by the registered field names; null fields are
		// stored as null values.
		Map<String, Object> propertiesValues = new HashMap<String, Object>();

		propertiesValues.put("uid", _uid);
		propertiesValues.put("anoVenc", _anoVenc);
		propertiesValues.put("bandeira", _bandeira);
		propertiesValues.put("chaveCliente", _chaveCliente);
		propertiesValues.put("loginCliente", _loginCliente);
		propertiesValues.put("mesVenc", _mesVenc);
		propertiesValues.put("nomePortador", _nomePortador);
		propertiesValues.put("numero", _numero);
		propertiesValues.put("numeroPlano", _numeroPlano);
		propertiesValues.put("token", _token);

		return propertiesValues;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Cartao other = (Cartao) obj;
		// Only token is compared, so two instances with null tokens are equal even if their uid or
		// other fields differ.
		if (_token == null) {
			if (other._token != null)
				return false;
		} else if (!_token.equals(other._token))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Consistent with equals: a null token gives 31 * 1 + 0 = 31, otherwise 31 plus the
		// token's hash code.
		result = prime * result + ((_token == null) ? 0 : _token.hashCode());
		return result;
	}
}
