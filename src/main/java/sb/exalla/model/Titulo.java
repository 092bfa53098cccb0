/*
 * Holds one receivable installment for a client, identified by codigo_titulo alone, and offers
 * static list, count, sum and delete helpers over a shared SBBeanDAO. Registration waits for
 * SBApplication configuration, then fills the static dao, entityLoader and entityPersister that
 * all instances rely on. Every column, including dates, amounts and day counts, is carried as a
 * string. fromCursor and getPropertiesValues follow the registered field order. save and delete
 * mirror changes to the persister when one exists and always apply them through the DAO, in that
 * order.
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

@SuppressWarnings("rawtypes")
public class Titulo implements Serializable, SBBean {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Never compared by equals; its nullness alone steers save between the persister's insert and
	 * update.
	 */
	private String _uid;
		
	/**
	 * Client reference stored as given; no lookup or check against a client record happens here.
	 */
	private String _Cliente_codigo;
		
	private String _codigo_titulo;
		
	/**
	 * The due date, overdue day count and both amounts are kept as raw strings, so any date or
	 * numeric handling is left to the caller.
	 */
	private String _data_vencimento;
		
	private String _descricao_forma_pagamento;
		
	private String _numero_titulo;
		
	private String _parcela;
		
	private String _quantidade_dias_atraso;
		
	private String _valor_saldo_titulo;
		
	private String _valor_titulo;
	
	
	public void setUID(String uid) {
		this._uid = uid;
	}

	public String getUID() {
		return this._uid;
	}


	public String getCliente_codigo() {
		return this._Cliente_codigo;
	}
	
	
	
	public String getCodigo_titulo() {
		return this._codigo_titulo;
	}
	
	
	
	public String getData_vencimento() {
		return this._data_vencimento;
	}
	
	
	
	public String getDescricao_forma_pagamento() {
		return this._descricao_forma_pagamento;
	}
	
	
	
	public String getNumero_titulo() {
		return this._numero_titulo;
	}
	
	
	
	public String getParcela() {
		return this._parcela;
	}
	
	
	
	public String getQuantidade_dias_atraso() {
		return this._quantidade_dias_atraso;
	}
	
	
	
	public String getValor_saldo_titulo() {
		return this._valor_saldo_titulo;
	}
	
	
	
	public String getValor_titulo() {
		return this._valor_titulo;
	}
	
	
	public void setCliente_codigo(String cliente_codigo) {
		this._Cliente_codigo = cliente_codigo;
	}
	
	
	public void setCodigo_titulo(String codigo_titulo) {
		this._codigo_titulo = codigo_titulo;
	}
	
	
	public void setData_vencimento(String data_vencimento) {
		this._data_vencimento = data_vencimento;
	}
	
	
	public void setDescricao_forma_pagamento(String descricao_forma_pagamento) {
		this._descricao_forma_pagamento = descricao_forma_pagamento;
	}
	
	
	public void setNumero_titulo(String numero_titulo) {
		this._numero_titulo = numero_titulo;
	}
	
	
	public void setParcela(String parcela) {
		this._parcela = parcela;
	}
	
	
	public void setQuantidade_dias_atraso(String quantidade_dias_atraso) {
		this._quantidade_dias_atraso = quantidade_dias_atraso;
	}
	
	
	public void setValor_saldo_titulo(String valor_saldo_titulo) {
		this._valor_saldo_titulo = valor_saldo_titulo;
	}
	
	
	public void setValor_titulo(String valor_titulo) {
		this._valor_titulo = valor_titulo;
	}
	
	
	/**
	 * Null until the configuration callback below assigns it, so every helper that reaches the DAO
	 * fails with NullPointerException if called earlier.
	 */
	protected static SBBeanDAO<Titulo> dao;
	protected static EntityLoader entityLoader;
	/**
	 * May stay null; the no-argument save and delete treat a null persister as local-only.
	 */
	protected static EntityPersister entityPersister;
	/**
	 * Single-entry class array handed to the loader calls, holding only Titulo.class.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	static {
		// Set during class initialization, so it is usable before the deferred registration has
		// run.
		beanClasses[0] = Titulo.class;
		// Postpones registration and the container lookups until SBApplication signals that
		// configuration has finished.
		SBApplication.runAfterConfiguration(new Runnable() {
			public void run() {
				try {
					// These ten names set the column order fromCursor depends on (uid at 0 through
					// valor_titulo at 9) and the keys getPropertiesValues produces.
					String[] fields = {
						"uid",
						"Cliente_codigo",
						"codigo_titulo",
						"data_vencimento",
						"descricao_forma_pagamento",
						"numero_titulo",
						"parcela",
						"quantidade_dias_atraso",
						"valor_saldo_titulo",
						"valor_titulo",
					};
					// Single-column key; equals and hashCode look only at codigo_titulo.
					String[] primaryKey = {
						"codigo_titulo", 
					};
					dao = SBApplication.registerEntity("Titulo", Titulo.class, fields, primaryKey);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				} catch(Exception e) {
					// Errors are printed and swallowed, leaving any unassigned static fields null.
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	public static List<Titulo> list() {
		return Titulo.dao.list();
	}
	public static List<Titulo> list(String where) {
		return Titulo.dao.list(where);
	}
	public static List<Titulo> list(String where, Object[] args) {
		return Titulo.dao.list(where, args);
	}
	public static List<Titulo> list(Integer limitCount, String where, Object[] args) {
		return Titulo.dao.list(limitCount, where, args);
	}
	public static List<Titulo> list(String where, Integer offset, String orderBy, Object[] args) {
		return Titulo.dao.list( where, offset, orderBy, args);
	}
	public static List<Titulo> list(String select, String where, Integer offset, String orderBy, Object[] args) {
		return Titulo.dao.list(select, where, offset, orderBy, args);
	}
	
	
	
	/**
	 * Calls entityLoader.load with this class, the offset and the fields before the DAO query
	 * runs; holding the class lock keeps it from overlapping the other synchronized helpers.
	 */
	public synchronized static List<Titulo> list(String[] fields, String select, String where, Integer offset, String orderBy, Object[] args)
		throws Exception
	{
		Titulo.entityLoader.load(beanClasses, offset, null, fields);
		return Titulo.dao.list(select, where, offset, orderBy, args);
	}
	
	
	
	public static Titulo getFirst() {
		return Titulo.dao.getFirst();
	}
	public static Titulo get(String where) {
		return Titulo.dao.get(where);
	}
	public static Titulo get(String where, Object... args) {
		return Titulo.dao.get(where, args);
	}
	public static Titulo getP(String select, String where, Object... args) {
		return Titulo.dao.getP(select, where, args);
	}
	
	
	
	public static int count() {
		return Titulo.dao.count();
	}
	
	
	/**
	 * Returns the loader's count unless it is USE_DEFAULT_COUNT, in which case the DAO counts all
	 * rows.
	 */
	public synchronized static int count(String[] fields)
		throws Exception
	{
		int count = Titulo.entityLoader.count(beanClasses, fields);
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = Titulo.dao.count();
		}
		return count;
	}
	
	
	public static int count(String where, Object... args) {
		return Titulo.dao.count(where, args);
	}
	
	
	/**
	 * Only the DAO fallback applies the where clause; the loader is asked with the class and
	 * fields alone.
	 */
	public synchronized static int count(String[] fields, String where, Object... args)
		throws Exception
	{
		int count = Titulo.entityLoader.count(beanClasses, fields);
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = Titulo.dao.count(where, args);
		}
		return count;
	}
	
	
	
	public static int countP(String select, String where, Object... args) {
		return Titulo.dao.countP(select, where, args);
	}
	
	
	
	/**
	 * Falls back to the DAO's countP with the custom select only when the loader returns the
	 * USE_DEFAULT_COUNT sentinel.
	 */
	public synchronized static int countP(String[] fields, String select, String where, Object... args)
		throws Exception
	{
		int count = Titulo.entityLoader.count(beanClasses, fields);
		
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = Titulo.dao.countP(select, where, args);
		}
		return count;
	}
	
	
	
	
	public static Map<String, Integer> countMap(String where, String orderBy, Object... args) {
		return Titulo.dao.countMap(where, orderBy, args);
	}
	
	public static Map<String, Integer> countMap(String body, String where, String orderBy, Object... args) {
		return Titulo.dao.countMap(body, where, orderBy, args);
	}
	
	public static List<SumResult> sum(String fields, String where, String orderBy, String groupBy, String join, Integer offset) {
		return Titulo.dao.sum(fields, where, orderBy, groupBy, join, offset);
	}
	
	public static List<SumResult> sum(String where, String orderBy) {
		return Titulo.dao.sum(null, null, where, null, orderBy, null);
	}
	
	public static List<SumResult> sum(String where, String orderBy, String groupBy) {
		return Titulo.dao.sum(null, groupBy, where, null, orderBy, null);
	}
	
	public static List<SumResult> sum(String where, String orderBy, Integer offset) {
		return Titulo.dao.sum(null, null, where, null, orderBy, offset);
	}
	
	public static List<SumResult> sum(String where, String orderBy, String groupBy, Integer offset) {
		return Titulo.dao.sum(null, groupBy, where, null, orderBy, offset);
	}
	
	public static double[] sumv(String where, String orderBy) {
		return Titulo.dao.sumv(null, null, where, null, orderBy, null);
	}
	
	public static double[] sumv(String where, String orderBy, String groupBy) {
		return Titulo.dao.sumv(null, groupBy, where, null, orderBy, null);
	}
	
	public static double[] sumv(String where, String orderBy, Integer offset) {
		return Titulo.dao.sumv(null, null, where, null, orderBy, offset);
	}
	
	public static double[] sumv(String where, String orderBy, String groupBy, Integer offset) {
		return Titulo.dao.sumv(null, groupBy, where, null, orderBy, offset);
	}
	
	public static double[] sumv(String fields, String where, String orderBy, String groupBy, String join, Integer offset) {
		return Titulo.dao.sumv(fields, where, orderBy, groupBy, join, offset);
	}
	
	
	
	
	public static void deleteAll() {
		Titulo.dao.deleteAll();
	}
	public static void deleteBatch(String where, Object... args) {
		Titulo.dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String[] fields, String where, Object... args) {
		Titulo.dao.deleteBatch(where, args);
	}
	
	
	
	
	public static void deleteBatch(String select, String where, Object... args) {
		Titulo.dao.deleteBatch(select, where, args);
	}
	
	public static void deleteBatch(String[] fields, String select, String where, Object... args) {
		Titulo.dao.deleteBatch(select, where, args);
	}
	
	
	
	public void load() {
		Titulo.dao.load(this);
	}
	public void refresh() {
		Titulo.dao.refresh(this);
	}
	/**
	 * Chooses the remote path whenever an EntityPersister was found at registration.
	 */
	public void save() {
		save(entityPersister!=null);
	}
	public void delete() {
		delete(entityPersister!=null);
	}
	
	
	
	
	
	/**
	 * A remote save inserts when uid is null and updates otherwise, then always saves through the
	 * DAO. If the remote call throws, the DAO save never runs, and passing true with no persister
	 * throws NullPointerException.
	 */
	public void save(boolean remote) {
		if(remote) {
			if(this._uid==null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		Titulo.dao.save(this);
	}
	/**
	 * Removes remotely before deleting locally, so a failing remove leaves the local row in place.
	 */
	@SuppressWarnings({ "unchecked"})
	public void delete(boolean remote) {
		if(remote) {
			entityPersister.remove(this);
		}
		Titulo.dao.delete(this);
	}
	
	
	
	
	public Class<? extends SBBean> getEntityClass() {
		return Titulo.class;
	}
	
	
	
	
	/**
	 * Columns are read by index with getString, so the cursor's columns must follow the registered
	 * field order; for example, column 6 holds parcela and column 9 holds valor_titulo.
	 */
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		_Cliente_codigo= cursor.getString(1);
		_codigo_titulo= cursor.getString(2);
		_data_vencimento= cursor.getString(3);
		_descricao_forma_pagamento= cursor.getString(4);
		_numero_titulo= cursor.getString(5);
		_parcela= cursor.getString(6);
		_quantidade_dias_atraso= cursor.getString(7);
		_valor_saldo_titulo= cursor.getString(8);
		_valor_titulo= cursor.getString(9);
		
	}
	
	
	
	
	/**
	 * Returns a new map on each call, with a key for every registered field and null values
	 * included.
	 */
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("uid", this._uid);
		props.put("Cliente_codigo", this._Cliente_codigo);
		props.put("codigo_titulo", this._codigo_titulo);
		props.put("data_vencimento", this._data_vencimento);
		props.put("descricao_forma_pagamento", this._descricao_forma_pagamento);
		props.put("numero_titulo", this._numero_titulo);
		props.put("parcela", this._parcela);
		props.put("quantidade_dias_atraso", this._quantidade_dias_atraso);
		props.put("valor_saldo_titulo", this._valor_saldo_titulo);
		props.put("valor_titulo", this._valor_titulo);
		
		return props;
	}
	

	
	
	
	/**
	 * Two titles are equal when their codigo_titulo values match, both null included, whatever
	 * their other fields hold. The getClass check means a subclass instance never equals a Titulo.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Titulo other = (Titulo) obj;
		if (_codigo_titulo == null) {
			if (other._codigo_titulo != null)
				return false;
		} else if (!_codigo_titulo.equals(other._codigo_titulo))
			return false;
		return true;
	}
	
	/**
	 * Consistent with equals because it hashes only codigo_titulo. A null key gives 31*1+0 = 31;
	 * the key "A" (hash 65) gives 31+65 = 96.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo_titulo == null) ? 0 : _codigo_titulo.hashCode());
		return result;
	}
	

	
	/**
	 * Both methods return the entity name that was passed to registerEntity.
	 */
	public static String entityName() {
		return "Titulo";
	}
	public String getEntityName() {
		return "Titulo";
	}
	
	
	
}
