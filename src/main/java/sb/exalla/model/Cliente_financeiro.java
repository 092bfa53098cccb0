/*
 * Represents one record with a uid, a codigo string, three Double amounts and one more string. It
 * builds the record from a Cursor row, turns it into a name-to-value map, and forwards static
 * query, count, sum and delete calls to a shared SBBeanDAO. dao, entityLoader and entityPersister
 * are assigned only by a Runnable that the static initializer passes to
 * SBApplication.runAfterConfiguration, so every helper needs that Runnable to have run. Saving and
 * deleting go to entityPersister first when one was found, then to the local dao, and equality
 * rests on codigo alone.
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

public class Cliente_financeiro implements Serializable, SBBean {	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Single-slot array given to entityLoader.load and entityLoader.count. Its element is set to
	 * Cliente_financeiro.class during class initialization.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	
	private String _uid;
	
	private String _codigo;
		
	/**
	 * The three Double amounts start at 0.0, so a fresh instance reports zero instead of null.
	 * Only a setter called with null can make them null.
	 */
	private Double _limite_credito = new Double(0);
		
	private Double _percentual_tolerancia_saldo_credito = new Double(0);
		
	private Double _saldo_limite_credito = new Double(0);
		
	private String _situacao_cliente;
	
	
	static{
		beanClasses[0] = Cliente_financeiro.class;
		// Until this deferred Runnable runs, dao, entityLoader and entityPersister are null, and
		// every static helper that uses them throws NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable() {			
			@Override
			public void run() {
				try {
					// Names and order match the getPropertiesValues keys and the fromCursor column
					// positions 0 to 5, so a change here has to be made in all three places.
					String propertyList[] = new String[] {"uid","codigo","limite_credito","percentual_tolerancia_saldo_credito","saldo_limite_credito","situacao_cliente"};
					// codigo is the only key, and it is the same field that equals and hashCode
					// rely on.
					String keys[] = new String[] {"codigo"};
					dao = SBApplication.registerEntity("Cliente_financeiro", Cliente_financeiro.class, propertyList ,keys);
					
					entityLoader = ((EntityLoader) SBApplication.getIocContainer().get("entityLoader"));
					entityPersister = ((EntityPersister) SBApplication.getIocContainer().get("entityPersister"));
					
				} catch (Exception e) {
					// Failures are only printed and nothing retries. Whatever was assigned before
					// the exception stays, and the rest stays null.
					e.printStackTrace();
				}				
			}
		});	
	}
	
	public void setUID(String uuid){
		this._uid = uuid;
	}
	
	public String getUID(){
		return _uid;
	}
	
	public String getCodigo() {
		return _codigo;
	}
	
	public Double getLimite_credito() {
		return _limite_credito;
	}
	
	public Double getPercentual_tolerancia_saldo_credito() {
		return _percentual_tolerancia_saldo_credito;
	}
	
	public Double getSaldo_limite_credito() {
		return _saldo_limite_credito;
	}
	
	public String getSituacao_cliente() {
		return _situacao_cliente;
	}
	
	public void setCodigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	public void setLimite_credito(Double _limite_credito) {
		this._limite_credito = _limite_credito;
	}
	
	public void setPercentual_tolerancia_saldo_credito(Double _percentual_tolerancia_saldo_credito) {
		this._percentual_tolerancia_saldo_credito = _percentual_tolerancia_saldo_credito;
	}
	
	public void setSaldo_limite_credito(Double _saldo_limite_credito) {
		this._saldo_limite_credito = _saldo_limite_credito;
	}
	
	public void setSituacao_cliente(String _situacao_cliente) {
		this._situacao_cliente = _situacao_cliente;
	}
	
	
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	protected static SBBeanDAO<Cliente_financeiro> dao;
		
	public static List<Cliente_financeiro> list() {
		return dao.list();
	}
	
	public static List<Cliente_financeiro> list(String where) {
		return dao.list(where);
	}

	public static List<Cliente_financeiro> list(String where, Object[] args) {
		return dao.list(where, args);
	}

	public static List<Cliente_financeiro> list(Integer offset, String where, Object[] args) {
		return dao.list(offset, where, args);
	}	

	public static List<Cliente_financeiro> list(String where, Integer limit,
			String orderBy, Object[] args) 
	{
		return dao.list(where, limit, orderBy, args);
	}
	
	public static List<Cliente_financeiro> list(String where, String groupBy, Integer limit,
			String orderBy, Object[] args) 
	{
		return dao.list(where, groupBy, limit, orderBy, args);
	}
	
	/**
	 * Loads through entityLoader with the same limit before the local dao query. It holds the
	 * Cliente_financeiro.class lock, so the load and read never interleave with other synchronized
	 * helpers. Exceptions propagate.
	 */
	public static synchronized List<Cliente_financeiro> list(String[] fields, String where, String groupBy, Integer limit,
			String orderBy, Object[] args) 
			throws Exception
	{
		entityLoader.load(beanClasses, limit, null, fields);
		return dao.list(where, groupBy, limit, orderBy, args);
	}

	public static Cliente_financeiro getFirst() {
		return dao.getFirst();
	}
	
	public static Cliente_financeiro get(String where) {
		return dao.get(where);
	}

	public static Cliente_financeiro get(String where, Object... args) {
		return dao.get(where, args);
	}

	public static Cliente_financeiro getP(String where, String orderBy,
			Object... args) {
		return dao.getP(where, orderBy, args);
	}
	
	public static int count() {
		return dao.count();
	}

	/**
	 * A loader count other than USE_DEFAULT_COUNT is returned directly (7 gives 7). The sentinel
	 * falls back to dao.count().
	 */
	public static synchronized int count(String[] fields) 
		throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		// -100 means: fall back to the local DAO count
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : fieldCount; 
	}	
	
	public static int count(String where, Object... args) {
		return dao.count(where, args);
	}

	/**
	 * where and args reach only the fallback dao call; a count from the loader is returned
	 * unchanged.
	 */
	public static synchronized int count(String[] fields, String where, Object... args) 
			throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, args) : fieldCount; 
	}

	public static int countP(String groupByField, String where,
			Object... args) {
		return dao.countP(groupByField, where, args);
	}

	public static synchronized int countP(String[] fields, String groupByField, String where,
			Object... args) 
			throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(groupByField, where, args) : fieldCount; 
	}

	public static  Map<String, Integer> countMap(String groupByField, String orderByField,
			Object... args) {
		return dao.countMap(groupByField, orderByField,  args);
	}

	public static Map<String, Integer> countMap(String groupByField, String orderByField,
			String where, Object... args) {
		return dao.countMap(groupByField, orderByField, where, args);
	}

	public static List<SumResult> sum(String groupByField, String where, String having,
			String orderBy, String secondGroupByField, Integer limit) {
		return dao.sum(groupByField, where, having, orderBy, secondGroupByField, limit);
	}	

	/**
	 * The short overloads fill the omitted having, orderBy, secondGroupByField and limit with null
	 * for the six-argument DAO call.
	 */
	public static List<SumResult> sum(String groupByField, String where) {
		return dao.sum(groupByField, where, null, null, null, null);
	}

	public static List<SumResult> sum(String groupByField, String where, String secondGroupByField) {
		return dao.sum(groupByField, where, null, null, secondGroupByField, null);
	}
	
	public static List<SumResult> sum(String groupByField, String where, Integer limit) {
		return dao.sum(groupByField, where, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String groupByField, String where, String secondGroupByField, Integer limit) {
		return dao.sum(groupByField, where, null, null, secondGroupByField, limit);
	}	
	
	public static double[] sumv(String groupByField, String where) {
		return dao.sumv(groupByField, where, null, null, null, null);
	}
	
	public static double[] sumv(String groupByField, String where, String secondGroupByField) {
		return dao.sumv(groupByField, where, null, null, secondGroupByField, null);
	}
	
	public static double[] sumv(String groupByField, String where, Integer limit) {
		return dao.sumv(groupByField, where, null, null, null, limit);
	}
	
	public static double[] sumv(String groupByField, String where, String secondGroupByField, Integer limit) {
		return dao.sumv(groupByField, where, null, null, secondGroupByField, limit);
	}
	
	
	public static double[] sumv(String groupByField, String where, String having,
			String orderBy, String secondGroupByField, Integer limit) {
		return dao.sumv(groupByField, where, having, orderBy, secondGroupByField, limit);
	}

	public static void deleteAll(){
		dao.deleteAll();
	}
	
	public static void deleteBatch(String where, Object... args){
		dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String propertyMap[], String where, Object... args){
		dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String where, String orderby, Object... args){
		dao.deleteBatch(where, orderby, args);
	}
	
	public static void deleteBatch(String propertyMap[], String where, String orderby, Object... args){
		dao.deleteBatch(where, orderby, args);
	}	
	
	public void load() {
		dao.load(this);
	}

	public void refresh(){
		dao.refresh(this);
	}	
	
	public static String entityName(){
		return "Cliente_financeiro";
	}
	
	/**
	 * Passes true only when a persister was found during registration. Without one, the save stays
	 * local.
	 */
	public void save(){
		save(entityPersister != null);
	}
	
	public void delete(){
		delete(entityPersister != null);
	}
	
	/**
	 * A null _uid routes to entityPersister.insert and a set one to update. Either call runs
	 * before dao.save, so an exception there skips the local save.
	 */
	@Override
	public void save(boolean synchronize) {
		
		if (synchronize)
		{
			if (this._uid == null)
				entityPersister.insert(this);
			else
				entityPersister.update(this);
		}
		dao.save(this);
	}
	
	/**
	 * Persister removal comes first when requested. The local dao delete always follows unless
	 * remove throws.
	 */
	@Override
	public void delete(boolean synchronize) {
			
		if (synchronize)
			entityPersister.remove(this);
		
		dao.delete(this);
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Cliente_financeiro.class;
	}

	@Override
	public String getEntityName() {
		return entityName();
	}
	
	
	/**
	 * Columns are read by position in propertyList order. getDouble returns a primitive that is
	 * boxed into the Double fields, so the amounts are never null after loading.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		
		_uid = cursor.getString(0);
		_codigo = cursor.getString(1);
		_limite_credito = cursor.getDouble(2);
		_percentual_tolerancia_saldo_credito = cursor.getDouble(3);
		_saldo_limite_credito = cursor.getDouble(4);
		_situacao_cliente = cursor.getString(5);
	}
	
	/**
	 * Returns a new HashMap keyed by the propertyList names. The Double amounts are stored as
	 * Double objects, including null if a setter stored null.
	 */
	@Override
	public Map<String, Object> getPropertiesValues() {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uid", _uid);
		map.put("codigo", _codigo);
		map.put("limite_credito", _limite_credito);
		map.put("percentual_tolerancia_saldo_credito", _percentual_tolerancia_saldo_credito);
		map.put("saldo_limite_credito", _saldo_limite_credito);
		map.put("situacao_cliente", _situacao_cliente);
		
		return map;
	}
	
	
	/**
	 * Compares codigo only, treating two null values as equal and ignoring the amounts and the
	 * other fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		Cliente_financeiro other = (Cliente_financeiro) obj;
		
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		
		return true;
	}

	/**
	 * Mirrors equals: a null codigo hashes to 31, and codigo "A" hashes to 31+65 = 96.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
