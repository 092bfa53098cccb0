/*
 * Persisted installment-plan entity keyed by a unique integer codigo, with a plan count, a
 * description, a percentage and a minimum order value. Its static helpers hand queries, counts,
 * sums and deletes to a DAO that SBApplication registers after configuration, along with the
 * optional loader and persister. listaParcelaNovoCartao works out a cart's total from its freight
 * and items and keeps the plans whose valorMinimo that total reaches. Saving and deleting go
 * through the persister when one exists, then through the DAO. Equality and hashing use codigo
 * only, matching the unique column declared at registration.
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
import sb.exalla.business.pedido.CarrinhoCompras;

public class Parcelas implements Serializable, SBBean {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until the registration runnable runs; every static helper depends on it.
     */
    protected static SBBeanDAO<Parcelas> dao;
    protected static EntityPersister entityPersister;
    protected static EntityLoader entityLoader;
    
    static {
        // Class loading only schedules registration; nothing here touches the DAO.
        registerEntity();
    }

    private static void registerEntity() {
        SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Order must stay aligned with fromCursor, which reads uid at 0, codigo at 1
                    // and valorMinimo at 5, and with the keys in getPropertiesValues.
                    String[] columns = { "uid", "codigo","numeroParcelas", "descricao", "percentual", "valorMinimo" };
                    // codigo is registered as unique, which is why equals and hashCode key on it
                    // rather than on uid.
                    String[] uniqueColumns = { "codigo" };
                    Parcelas.dao = SBApplication.registerEntity("Parcelas", Parcelas.class, columns, uniqueColumns);
                    Parcelas.entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                    Parcelas.entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
                }
                catch(Exception e)
                {
                    // A failure is only printed; the DAO and collaborators left unassigned stay
                    // null and later calls throw NullPointerException.
                    e.printStackTrace();
                }
            }
        });
    }
	// Fields
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	private String _uid;
	/**
	 * New instances start with codigo 0, percentual 0.0 and valorMinimo 0.0, so
	 * getPropertiesValues yields numbers, not null, for them.
	 */
	private Integer _codigo = 0;
	/**
	 * Has no default, so it is null until set or read from a cursor.
	 */
	private Integer _numeroParcelas;
	private String _descricao;
	private Double _percentual = 0.0;
	private Double _valorMinimo = 0.0;
    // Static init
    static {
        // Fills the one-element array handed to the loader's load and count calls.
        beanClasses[0] = Parcelas.class;
    }    
	// Getters
	public void setUID(String uid)
	{
		_uid = uid;
	}
	public String getUID()
	{
		return _uid;
	}
	public Integer getCodigo()
	{
		return _codigo;
	}
	public Integer getNumeroParcelas()
	{
		return _numeroParcelas;
	}
	public String getDescricao()
	{
		return _descricao;
	}
	public Double getPercentual()
	{
		return _percentual;
	}
	public Double getValorMinimo()
	{
		return _valorMinimo;
	}
	// Setters
	public void setDescricao(String value)
	{
		_descricao = value;
	}
	public void setPercentual(Double value)
	{
		_percentual = value;
	}
	public void setValorMinimo(Double value)
	{
		_valorMinimo = value;
	}
	public void setCodigo(Integer value)
	{
		_codigo = value;
	}
	public void setNumeroParcelas(Integer value)
	{
		_numeroParcelas = value;
	}
	// List methods
	public static List<Parcelas> list()
	{
		return dao.list();
	}
	public static List<Parcelas> list(String where)
	{
		return dao.list(where);
	}
	public static List<Parcelas> list(String where, Object[] args)
	{
		return dao.list(where, args);
	}
	public static List<Parcelas> list(Integer lim, String where, Object[] args)
	{
		return dao.list(lim,where,args);
	}
	public static List<Parcelas> list(String where, Integer maxPerPage, String orderByColumn, Object[] args)
	{
		return dao.list(where, maxPerPage, orderByColumn, args);
	}
	public static List<Parcelas> list(String joins, String where, Integer maxPerPage, String orderByColumn, Object[] args)
	{
		return dao.list(joins, where, maxPerPage, orderByColumn, args);
	}
	public static synchronized List<Parcelas> list(String[] fields, String joins, String where, Integer maxPerPage, String orderByColumn, Object[] args) throws Exception
	{
		// The loader runs before the DAO query, under the class lock, and its exceptions reach the
		// caller.
		entityLoader.load(beanClasses, maxPerPage, null, fields);
		return dao.list(joins, where, maxPerPage, orderByColumn, args);
	}
	/** The installment plans open to the cart's total (items plus freight). */
	public static List<Parcelas> listaParcelaNovoCartao(CarrinhoCompras carrinhoCompras)
	{
		// The running total starts from the freight, so an empty cart totals just the freight.
		double total = carrinhoCompras.getFrete();
		for (ItemPedido itemPedido : carrinhoCompras.getItensPedido())
			total += itemPedido.getPreco_unitario_venda() * itemPedido.getQuantidade();
		// Example: freight 10, two items at 25 and one at 40 give 10 + 50 + 40 = 100, so only
		// plans with valorMinimo at most 100 are returned; the total is passed as a bound
		// argument, not pasted into the SQL.
		return list("valorMinimo <= ?", new Object[]{ total });
	}
	// Get methods
	public static Parcelas getFirst()
	{
		return dao.getFirst();
	}
	public static Parcelas get(String where)
	{
		return dao.get(where);
	}
	public static Parcelas get(String where, Object... whereArgs)
	{
		return dao.get(where, whereArgs);
	}
	public static Parcelas getP(String joins, String where, Object... whereArgs)
	{
		return dao.getP(joins, where, whereArgs);
	}
	// Count methods
	public static int count()
	{
		return dao.count();
	}
	public static synchronized int count(String[] fields) throws Exception
	{
		int count = entityLoader.count(beanClasses, fields);
		// USE_DEFAULT_COUNT from the loader means "no count of its own", so the plain DAO count is
		// used; any other value wins.
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
	}
	public static int count(String where, Object... whereArgs)
	{
		return dao.count(where, whereArgs);
	}
	public static synchronized int count(String[] fields, String where, Object... whereArgs) throws Exception
	{
        int count = entityLoader.count(beanClasses, fields);
        // Same fallback, with the DAO count limited by where.
        return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, whereArgs) : count;
	}
	public static int countP(String joins, String where, Object... whereArgs)
	{
		return dao.countP(joins, where, whereArgs);
	}
	public static synchronized int countP(String[] fields, String joins, String where, Object... whereArgs) throws Exception
	{
        int count = entityLoader.count(beanClasses, fields);
        // Same fallback, with joins and where applied to the DAO count.
        return count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(joins, where, whereArgs) : count;
	}
	public static Map<String, Integer> countMap(String distinctField, String groupByColumn, Object... whereArgs)
	{
		return dao.countMap(distinctField, groupByColumn, whereArgs);
	}
	public static Map<String, Integer> countMap(String distinctField, String groupByColumn, String where, Object... whereArgs)
	{
		return dao.countMap(distinctField, groupByColumn, where, whereArgs);
	}
	// Sum methods
	public static List<SumResult> sum(String sumColumn, String groupByColumn, String joins, String where, String groupBy, Integer limit)
	{
		return dao.sum(sumColumn, groupByColumn, joins, where, groupBy, limit);
	}
	public static List<SumResult> sum(String groupByColumn, String sumColumn)
	{
		return dao.sum(groupByColumn, sumColumn, null, null, null, null);
	}
	public static List<SumResult> sum(String groupByColumn, String sumColumn, String where)
	{
		return dao.sum(groupByColumn, sumColumn, where, null, null, null);
	}
	public static List<SumResult> sum(String groupByColumn, String sumColumn, Integer limit)
	{
		return dao.sum(groupByColumn, sumColumn, null, null, null, limit);
	}
	public static List<SumResult> sum(String groupByColumn, String sumColumn, String where, Integer limit)
	{
		return dao.sum(groupByColumn, sumColumn, where, null, null, limit);
	}
	public static double[] sumv(String groupByColumn, String sumColumn)
	{
		return dao.sumv(groupByColumn, sumColumn, null, null, null, null);
	}
	public static double[] sumv(String groupByColumn, String sumColumn, String where)
	{
		return dao.sumv(groupByColumn, sumColumn, where, null, null, null);
	}
	public static double[] sumv(String groupByColumn, String sumColumn, Integer limit)
	{
		return dao.sumv(groupByColumn, sumColumn, null, null, null, limit);
	}
	public static double[] sumv(String groupByColumn, String sumColumn, String where, Integer limit)
	{
		return dao.sumv(groupByColumn, sumColumn, where, null, null, limit);
	}
	public static double[] sumv(String groupByColumn, String sumColumn, String joins, String where, String groupBy, Integer limit)
	{
		return dao.sumv(groupByColumn, sumColumn, joins, where, groupBy, limit);
	}
	// Delete methods
	public static void deleteAll()
	{
		dao.deleteAll();
	}
	public static void deleteBatch(String where, Object... whereArgs)
	{
		dao.deleteBatch(where, whereArgs);
	}
	public static void deleteBatch(String[] fields, String where, Object... whereArgs)
	{
		dao.deleteBatch(where, whereArgs);
	}
	public static void deleteBatch(String joins, String where, Object... whereArgs)
	{
		dao.deleteBatch(joins, where, whereArgs);
	}
	public static void deleteBatch(String[] fields, String joins, String where, Object... whereArgs)
	{
		dao.deleteBatch(joins, where, whereArgs);
	}
	// Bean methods
	@Override
	public void load()
	{
		dao.load(this);
	}
	@Override
	public void refresh()
	{
		dao.refresh(this);
	}
	public void save()
	{
		// The persister is used only if registration found one in the container.
		save(entityPersister != null);
	}
	public void delete()
	{
		delete(entityPersister != null);
	}
	@Override
    public void save(boolean useEntityPersister)
    {
        if(useEntityPersister)
        {
            // Without a uid the persister inserts; with one it updates.
            if(_uid == null)
            {
                entityPersister.insert(this);
            }
            else
            {
                entityPersister.update(this);
            }
        }
        // The DAO save always follows, whether or not the persister ran.
        dao.save(this);
    }	
	@Override
    public void delete(boolean useEntityPersister)
    {
        if(useEntityPersister) {
            // The persister removal happens first, then the DAO delete.
            entityPersister.remove(this);
        }
        dao.delete(this);
    }	
	@Override
	public Class<? extends SBBean> getEntityClass()
	{
		return Parcelas.class;
	}
	@Override
	public void fromCursor(Cursor cursor)
	{
		int i = 0;
		_uid = cursor.getString(i++);
		// codigo, numeroParcelas, percentual and valorMinimo are read with getInt or getDouble and
		// boxed, so the cursor must hold numbers at positions 1, 2, 4 and 5.
		_codigo = cursor.getInt(i++);
		_numeroParcelas = cursor.getInt(i++);
		_descricao = cursor.getString(i++);
		_percentual = cursor.getDouble(i++);
		_valorMinimo = cursor.getDouble(i++);
	}
	@Override
	public Map<String, Object> getPropertiesValues()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("codigo", _codigo);
		map.put("numeroParcelas", _numeroParcelas);
		map.put("descricao", _descricao);
		map.put("percentual", _percentual);
		map.put("valorMinimo", _valorMinimo);
		return map;
	}
	//Class methods
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Parcelas other = (Parcelas) obj;
		// Two plans are equal when their codigo values match, null matching only null; uid and the
		// other fields are ignored.
		if (_codigo == null) {
			if (other._codigo != null) return false;
		} else if (!_codigo.equals(other._codigo)) return false;
		return true;
	}
    public static String entityName() { return "Parcelas"; }
    @Override
	public String getEntityName() { return "Parcelas"; }
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Integer.hashCode is the value itself, so codigo 5 gives 31 * 1 + 5 = 36, and a null
		// codigo gives 31, consistent with equals.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
