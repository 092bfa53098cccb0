/*
 * Holds one price-table row identified by the pair codigo and Produto_codigo, and offers static
 * query, count, sum and delete helpers that pass work to a shared SBBeanDAO. The static
 * initializer puts off registration until SBApplication finishes configuring. At that point it
 * stores the DAO, an EntityLoader and an EntityPersister in static fields that every instance
 * uses. Rows come in through fromCursor and go out as a name-to-value map from
 * getPropertiesValues. save and delete first send the change to the persister when one was
 * obtained, then apply it through the DAO.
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
public class TabelaPreco implements Serializable, SBBean {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept apart from the primary key: save uses whether it is null to choose between insert and
	 * update on the persister, and equals and hashCode ignore it.
	 */
	private String _uid;
		
	private String _codigo;
		
	private String _Produto_codigo;
		
	/**
	 * The price limits and totals are held as plain strings, and nothing in this class parses them
	 * or checks their range.
	 */
	private String _valor_maximo;
		
	private String _valor_minimo;
		
	/**
	 * The only numeric field; it starts at 0.0 rather than null, so a fresh object reports 0.0,
	 * and fromCursor fills it with getDouble instead of getString.
	 */
	private Double _valor_tabela_preco = 0.0d ;
		
	private String _valor_total_bruto;
		
	private String _valor_venda;
	
	
	public void setUID(String uid) {
		this._uid = uid;
	}

	public String getUID() {
		return this._uid;
	}


	public String getCodigo() {
		return this._codigo;
	}
	
	
	
	public String getProduto_codigo() {
		return this._Produto_codigo;
	}
	
	
	
	public String getValor_maximo() {
		return this._valor_maximo;
	}
	
	
	
	public String getValor_minimo() {
		return this._valor_minimo;
	}
	
	
	
	public Double getValor_tabela_preco() {
		return this._valor_tabela_preco;
	}
	
	
	
	public String getValor_total_bruto() {
		return this._valor_total_bruto;
	}
	
	
	
	public String getValor_venda() {
		return this._valor_venda;
	}
	
	
	public void setCodigo(String codigo) {
		this._codigo = codigo;
	}
	
	
	public void setProduto_codigo(String produto_codigo) {
		this._Produto_codigo = produto_codigo;
	}
	
	
	public void setValor_maximo(String valor_maximo) {
		this._valor_maximo = valor_maximo;
	}
	
	
	public void setValor_minimo(String valor_minimo) {
		this._valor_minimo = valor_minimo;
	}
	
	
	public void setValor_tabela_preco(Double valor_tabela_preco) {
		this._valor_tabela_preco = valor_tabela_preco;
	}
	
	
	public void setValor_total_bruto(String valor_total_bruto) {
		this._valor_total_bruto = valor_total_bruto;
	}
	
	
	public void setValor_venda(String valor_venda) {
		this._valor_venda = valor_venda;
	}
	
	
	/**
	 * Assigned only inside the deferred callback below; until that runs, dao is null and any
	 * helper that goes through it throws NullPointerException.
	 */
	protected static SBBeanDAO<TabelaPreco> dao;
	protected static EntityLoader entityLoader;
	/**
	 * Can stay null if the container returns nothing for "entityPersister" or registration fails
	 * first; the no-argument save and delete test it to decide whether to touch the remote side.
	 */
	protected static EntityPersister entityPersister;
	/**
	 * One-element class array passed to every EntityLoader call, so the loader receives this
	 * entity as its only class.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	static {
		// Filled at class load, unlike the fields the callback assigns, so beanClasses is ready
		// even before configuration completes.
		beanClasses[0] = TabelaPreco.class;
		// Registration runs later, once SBApplication reports that configuration is done; the
		// class itself can be loaded before that.
		SBApplication.runAfterConfiguration(new Runnable() {
			public void run() {
				try {
					// Order matters: these names line up with the column indexes fromCursor reads
					// (uid at 0 through valor_venda at 7) and with the keys getPropertiesValues
					// writes.
					String[] fields = {
						"uid",
						"codigo",
						"Produto_codigo",
						"valor_maximo",
						"valor_minimo",
						"valor_tabela_preco",
						"valor_total_bruto",
						"valor_venda",
					};
					// Two-column key; equals and hashCode compare exactly these two fields.
					String[] primaryKey = {
						"codigo", 
						"Produto_codigo", 
					};
					dao = SBApplication.registerEntity("TabelaPreco", TabelaPreco.class, fields, primaryKey);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	public static List<TabelaPreco> list() {
		return TabelaPreco.dao.list();
	}
	public static List<TabelaPreco> list(String where) {
		return TabelaPreco.dao.list(where);
	}
	public static List<TabelaPreco> list(String where, Object[] args) {
		return TabelaPreco.dao.list(where, args);
	}
	public static List<TabelaPreco> list(Integer limitCount, String where, Object[] args) {
		return TabelaPreco.dao.list(limitCount, where, args);
	}
	public static List<TabelaPreco> list(String where, Integer offset, String orderBy, Object[] args) {
		return TabelaPreco.dao.list( where, offset, orderBy, args);
	}
	public static List<TabelaPreco> list(String select, String where, Integer offset, String orderBy, Object[] args) {
		return TabelaPreco.dao.list(select, where, offset, orderBy, args);
	}
	
	
	
	/**
	 * Calls entityLoader.load for this class with the given offset and fields, then queries
	 * through the DAO. The static synchronized lock on the class keeps it from overlapping the
	 * other synchronized helpers here.
	 */
	public synchronized static List<TabelaPreco> list(String[] fields, String select, String where, Integer offset, String orderBy, Object[] args)
		throws Exception
	{
		TabelaPreco.entityLoader.load(beanClasses, offset, null, fields);
		return TabelaPreco.dao.list(select, where, offset, orderBy, args);
	}
	
	
	
	public static TabelaPreco getFirst() {
		return TabelaPreco.dao.getFirst();
	}
	public static TabelaPreco get(String where) {
		return TabelaPreco.dao.get(where);
	}
	public static TabelaPreco get(String where, Object... args) {
		return TabelaPreco.dao.get(where, args);
	}
	public static TabelaPreco getP(String select, String where, Object... args) {
		return TabelaPreco.dao.getP(select, where, args);
	}
	
	
	
	public static int count() {
		return TabelaPreco.dao.count();
	}
	
	
	/**
	 * The loader supplies the count; only when it returns the USE_DEFAULT_COUNT sentinel does the
	 * DAO count all rows. Any other value, 0 included, is returned as is.
	 */
	public synchronized static int count(String[] fields)
		throws Exception
	{
		int count = TabelaPreco.entityLoader.count(beanClasses, fields);
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = TabelaPreco.dao.count();
		}
		return count;
	}
	
	
	public static int count(String where, Object... args) {
		return TabelaPreco.dao.count(where, args);
	}
	
	
	/**
	 * The where clause and args reach only the DAO fallback; the loader call receives just the
	 * class and the fields.
	 */
	public synchronized static int count(String[] fields, String where, Object... args)
		throws Exception
	{
		int count = TabelaPreco.entityLoader.count(beanClasses, fields);
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = TabelaPreco.dao.count(where, args);
		}
		return count;
	}
	
	
	
	public static int countP(String select, String where, Object... args) {
		return TabelaPreco.dao.countP(select, where, args);
	}
	
	
	
	/**
	 * Same sentinel rule for a custom select: the loader's answer wins unless it equals
	 * USE_DEFAULT_COUNT.
	 */
	public synchronized static int countP(String[] fields, String select, String where, Object... args)
		throws Exception
	{
		int count = TabelaPreco.entityLoader.count(beanClasses, fields);
		
		if(count==EntityLoader.USE_DEFAULT_COUNT) {
			count = TabelaPreco.dao.countP(select, where, args);
		}
		return count;
	}
	
	
	
	
	public static Map<String, Integer> countMap(String where, String orderBy, Object... args) {
		return TabelaPreco.dao.countMap(where, orderBy, args);
	}
	
	public static Map<String, Integer> countMap(String body, String where, String orderBy, Object... args) {
		return TabelaPreco.dao.countMap(body, where, orderBy, args);
	}
	
	public static List<SumResult> sum(String fields, String where, String orderBy, String groupBy, String join, Integer offset) {
		return TabelaPreco.dao.sum(fields, where, orderBy, groupBy, join, offset);
	}
	
	public static List<SumResult> sum(String where, String orderBy) {
		return TabelaPreco.dao.sum(where, orderBy, null, null, null, null);
	}
	
	public static List<SumResult> sum(String where, String orderBy, String groupBy) {
		return TabelaPreco.dao.sum(where, orderBy, null, null, groupBy, null);
	}
	
	public static List<SumResult> sum(String where, String orderBy, Integer offset) {
		return TabelaPreco.dao.sum(where, orderBy, null, null, null, offset);
	}
	
	public static List<SumResult> sum(String where, String orderBy, String groupBy, Integer offset) {
		return TabelaPreco.dao.sum(where, orderBy, null, null, groupBy, offset);
	}
	
	public static double[] sumv(String where, String orderBy) {
		return TabelaPreco.dao.sumv(where, orderBy, null, null, null, null);
	}
	
	public static double[] sumv(String where, String orderBy, String groupBy) {
		return TabelaPreco.dao.sumv(where, orderBy, null, null, groupBy, null);
	}
	
	public static double[] sumv(String where, String orderBy, Integer offset) {
		return TabelaPreco.dao.sumv(where, orderBy, null, null, null, offset);
	}
	
	public static double[] sumv(String where, String orderBy, String groupBy, Integer offset) {
		return TabelaPreco.dao.sumv(where, orderBy, null, null, groupBy, offset);
	}
	
	public static double[] sumv(String fields, String where, String orderBy, String groupBy, String join, Integer offset) {
		return TabelaPreco.dao.sumv(fields, where, orderBy, groupBy, join, offset);
	}
	
	
	
	
	public static void deleteAll() {
		TabelaPreco.dao.deleteAll();
	}
	public static void deleteBatch(String where, Object... args) {
		TabelaPreco.dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String[] fields, String where, Object... args) {
		TabelaPreco.dao.deleteBatch(where, args);
	}
	
	
	
	
	public static void deleteBatch(String select, String where, Object... args) {
		TabelaPreco.dao.deleteBatch(select, where, args);
	}
	
	public static void deleteBatch(String[] fields, String select, String where, Object... args) {
		TabelaPreco.dao.deleteBatch(select, where, args);
	}
	
	
	
	public void load() {
		TabelaPreco.dao.load(this);
	}
	public void refresh() {
		TabelaPreco.dao.refresh(this);
	}
	/**
	 * Writes remotely whenever registration obtained an EntityPersister, otherwise only locally.
	 */
	public void save() {
		save(entityPersister!=null);
	}
	public void delete() {
		delete(entityPersister!=null);
	}
	
	
	
	
	
	/**
	 * With remote set, a null uid goes to entityPersister.insert and a non-null one to update; the
	 * DAO save runs afterwards in both cases. Passing true while entityPersister is null throws
	 * NullPointerException before anything is saved locally.
	 */
	public void save(boolean remote) {
		if(remote) {
			if(this._uid==null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		TabelaPreco.dao.save(this);
	}
	/**
	 * The remote remove comes first, so an exception from it stops the local delete as well.
	 */
	@SuppressWarnings({ "unchecked"})
	public void delete(boolean remote) {
		if(remote) {
			entityPersister.remove(this);
		}
		TabelaPreco.dao.delete(this);
	}
	
	
	
	
	public Class<? extends SBBean> getEntityClass() {
		return TabelaPreco.class;
	}
	
	
	
	
	/**
	 * Reads columns by position, so the cursor must list them in the registered field order; for
	 * example, index 5 is read with getDouble into the table price, and every other index is read
	 * as a string.
	 */
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		_codigo= cursor.getString(1);
		_Produto_codigo= cursor.getString(2);
		_valor_maximo= cursor.getString(3);
		_valor_minimo= cursor.getString(4);
		_valor_tabela_preco= cursor.getDouble(5);
		_valor_total_bruto= cursor.getString(6);
		_valor_venda= cursor.getString(7);
		
	}
	
	
	
	
	/**
	 * Builds a new HashMap on every call, with one entry per registered field name and null values
	 * kept, so callers can change the map without affecting this object.
	 */
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("uid", this._uid);
		props.put("codigo", this._codigo);
		props.put("Produto_codigo", this._Produto_codigo);
		props.put("valor_maximo", this._valor_maximo);
		props.put("valor_minimo", this._valor_minimo);
		props.put("valor_tabela_preco", this._valor_tabela_preco);
		props.put("valor_total_bruto", this._valor_total_bruto);
		props.put("valor_venda", this._valor_venda);
		
		return props;
	}
	

	
	
	
	/**
	 * Identity rests on the key alone: two rows with equal codigo and Produto_codigo are equal
	 * even when uid or prices differ, and a null key field matches only null. Because it compares
	 * getClass, a subclass instance is never equal to a TabelaPreco.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TabelaPreco other = (TabelaPreco) obj;
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		if (_Produto_codigo == null) {
			if (other._Produto_codigo != null)
				return false;
		} else if (!_Produto_codigo.equals(other._Produto_codigo))
			return false;
		return true;
	}
	
	/**
	 * Hashes the same two fields equals compares, so equal objects get equal hashes. With both
	 * fields null: 31*1+0 = 31, then 31*31+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		result = prime * result + ((_Produto_codigo == null) ? 0 : _Produto_codigo.hashCode());
		return result;
	}
	

	
	/**
	 * The static and instance forms return the same name that registerEntity received.
	 */
	public static String entityName() {
		return "TabelaPreco";
	}
	public String getEntityName() {
		return "TabelaPreco";
	}
	
	
	
}
