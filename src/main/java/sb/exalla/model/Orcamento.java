/*
 * Persisted entity with six nullable string columns, whose static helpers hand every list, get,
 * count, sum and delete call to a DAO. SBApplication registers that DAO once configuration is
 * done, and it looks up the loader and persister the helpers use. On save or delete, an instance
 * first goes through the entity persister if one was registered, and then through the DAO. The
 * column order given at registration must match the order fromCursor reads and the keys
 * getPropertiesValues writes.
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

public class Orcamento implements Serializable, SBBean {
    private static final long serialVersionUID = 1L;
    /**
     * Assigned only inside the registration runnable, so it is null until that runs or if
     * registration throws; every static helper dereferences it.
     */
    protected static SBBeanDAO<Orcamento> dao;
    /**
     * May stay null; save() and delete() check it to decide whether the persister step runs at
     * all.
     */
    protected static EntityPersister entityPersister;
    protected static EntityLoader entityLoader;
    
    static {
        // Runs once when the class is loaded; it only schedules registration and touches no DAO
        // itself.
        registerEntity();
    }

    private static void registerEntity() {
        // Registration runs in a Runnable handed to runAfterConfiguration rather than inline, so
        // dao and both collaborators stay null until SBApplication runs it.
        SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Index order here must match fromCursor, which reads uid at 0 through
                    // urlImagem at 5; adding a column means changing this array, fromCursor and
                    // getPropertiesValues together.
                    String[] columns = { "uid", "email","mensagem","nome","telefone","urlImagem" };
                    // No unique columns are declared, so only uid identifies a row.
                    Orcamento.dao = SBApplication.registerEntity("Orcamento", Orcamento.class, columns, new String[0]);
                    Orcamento.entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                    Orcamento.entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
                }
                catch(Exception e)
                {
                    // The exception is printed and swallowed, so any field not yet assigned stays
                    // null and later static calls fail with NullPointerException.
                    e.printStackTrace();
                }
            }
        });
    }
	// Fields
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	private String _uid;
	private String _email;
	private String _mensagem;
	private String _nome;
	private String _telefone;
	private String _urlImagem;
    // Static init
    static {
        // Fills the single slot of the one-element array; entityLoader.load and entityLoader.count
        // receive this array to know which entity they act on.
        beanClasses[0] = Orcamento.class;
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
	public String getEmail()
	{
		return _email;
	}
	public String getMensagem()
	{
		return _mensagem;
	}
	public String getNome()
	{
		return _nome;
	}
	public String getTelefone()
	{
		return _telefone;
	}
	public String getUrlImagem()
	{
		return _urlImagem;
	}
	// Setters
	public void setEmail(String value)
	{
		_email = value;
	}
	public void setMensagem(String value)
	{
		_mensagem = value;
	}
	public void setNome(String value)
	{
		_nome = value;
	}
	public void setTelefone(String value)
	{
		_telefone = value;
	}
	public void setUrlImagem(String value)
	{
		_urlImagem = value;
	}
	// List methods
	public static List<Orcamento> list()
	{
		return dao.list();
	}
	public static List<Orcamento> list(String where)
	{
		return dao.list(where);
	}
	public static List<Orcamento> list(String where, Object[] args)
	{
		return dao.list(where, args);
	}
	public static List<Orcamento> list(Integer lim, String where, Object[] args)
	{
		return dao.list(lim,where,args);
	}
	public static List<Orcamento> list(String where, Integer maxPerPage, String orderByColumn, Object[] args)
	{
		return dao.list(where, maxPerPage, orderByColumn, args);
	}
	public static List<Orcamento> list(String joins, String where, Integer maxPerPage, String orderByColumn, Object[] args)
	{
		return dao.list(joins, where, maxPerPage, orderByColumn, args);
	}
	/**
	 * Synchronized on the class so concurrent loads of the same entity do not interleave with each
	 * other or with the synchronized count overloads.
	 */
	public static synchronized List<Orcamento> list(String[] fields, String joins, String where, Integer maxPerPage, String orderByColumn, Object[] args) throws Exception
	{
		// The loader runs first, with maxPerPage as its limit, so the DAO query that follows sees
		// whatever it brought in; its exceptions propagate to the caller.
		entityLoader.load(beanClasses, maxPerPage, null, fields);
		return dao.list(joins, where, maxPerPage, orderByColumn, args);
	}
	// Get methods
	public static Orcamento getFirst()
	{
		return dao.getFirst();
	}
	public static Orcamento get(String where)
	{
		return dao.get(where);
	}
	public static Orcamento get(String where, Object... whereArgs)
	{
		return dao.get(where, whereArgs);
	}
	public static Orcamento getP(String joins, String where, Object... whereArgs)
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
		// EntityLoader.USE_DEFAULT_COUNT is a sentinel meaning the loader has no count of its own,
		// so the local DAO count is used instead; any other value is returned as is.
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
	}
	public static int count(String where, Object... whereArgs)
	{
		return dao.count(where, whereArgs);
	}
	public static synchronized int count(String[] fields, String where, Object... whereArgs) throws Exception
	{
        int count = entityLoader.count(beanClasses, fields);
        // Same sentinel fallback, but the DAO count is filtered by where and its arguments.
        return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, whereArgs) : count;
	}
	public static int countP(String joins, String where, Object... whereArgs)
	{
		return dao.countP(joins, where, whereArgs);
	}
	public static synchronized int countP(String[] fields, String joins, String where, Object... whereArgs) throws Exception
	{
        int count = entityLoader.count(beanClasses, fields);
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
		// The overloads below fill the optional slots with null, leaving the DAO to apply its
		// defaults for them.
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
		// The persister step runs whenever a persister was registered; a null persister means
		// DAO-only saves.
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
            // A null uid marks an instance the persister has not seen yet, so it is inserted;
            // otherwise it is updated.
            if(_uid == null)
            {
                entityPersister.insert(this);
            }
            else
            {
                entityPersister.update(this);
            }
        }
        // Runs after the persister branch in every case, so the DAO write happens even when no
        // persister is used.
        dao.save(this);
    }	
	@Override
    public void delete(boolean useEntityPersister)
    {
        if(useEntityPersister) {
            // The persister removal comes before the DAO delete, while the instance still holds
            // its values.
            entityPersister.remove(this);
        }
        dao.delete(this);
    }	
	@Override
	public Class<? extends SBBean> getEntityClass()
	{
		return Orcamento.class;
	}
	@Override
	public void fromCursor(Cursor cursor)
	{
		int i = 0;
		// Reads by position, not by name, so the cursor's columns must come in registration order,
		// uid first.
		_uid = cursor.getString(i++);
		_email = cursor.getString(i++);
		_mensagem = cursor.getString(i++);
		_nome = cursor.getString(i++);
		_telefone = cursor.getString(i++);
		_urlImagem = cursor.getString(i++);
	}
	@Override
	public Map<String, Object> getPropertiesValues()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("email", _email);
		map.put("mensagem", _mensagem);
		map.put("nome", _nome);
		map.put("telefone", _telefone);
		map.put("urlImagem", _urlImagem);
		return map;
	}
	//Class methods
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Orcamento other = (Orcamento) obj;
		// Equality rests on uid alone, so two unsaved instances with null uid count as equal.
		if (_uid == null) return other._uid == null;
		return _uid.equals(other._uid);
	}
    public static String entityName() { return "Orcamento"; }
    @Override
	public String getEntityName() { return "Orcamento"; }
	@Override
	public int hashCode()
	{
		// A constant hash of 1 for every instance stays consistent with equals whatever uid holds,
		// at the cost of putting all instances in one hash bucket.
		int result = 1;
		return result;
	}
}
