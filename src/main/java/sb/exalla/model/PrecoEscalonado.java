/*
 * Mirrors rows of the local entity "Preco_escalonado" as a bean with six text fields, and offers
 * static query, count, sum and delete helpers plus instance save, delete, load and refresh. A
 * static initializer hands a runnable to SBApplication.runAfterConfiguration, which registers the
 * entity and fetches the DAO, entity loader and entity persister. Every static helper goes through
 * those shared statics, so a call made before that runnable has run hits null fields. The
 * overloads that take parts first consult the entity loader and then read the DAO. Equality and
 * hashing use only the two key fields given at registration.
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

@SuppressWarnings({"unchecked","rawtypes"})
public class PrecoEscalonado implements Serializable, SBBean {
    
	private static final long serialVersionUID = 1L;
	// Set by the registration runnable below, and null until it runs; every query, count, sum and
	// delete helper dereferences it.
	protected static SBBeanDAO<PrecoEscalonado> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	// One-slot array naming this class; it is filled in the static block and passed to the entity
	// loader's load and count calls.
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	
	static {
	    beanClasses[0] = PrecoEscalonado.class;
	    SBApplication.runAfterConfiguration(new Runnable() {
            public void run() {
                try {
                    // Column order here must match the indexes read in fromCursor, where uid is 0
                    // and quantidade_faixa_inicial is 5.
                    String[] fields = new String[]{"uid", "codigo_tabela_preco", "percentual_desconto", "produto_id", "quantidade_faixa_final", "quantidade_faixa_inicial"};
                    // These are the same two fields that equals and hashCode compare.
                    String[] keyFields = new String[]{"codigo_tabela_preco", "produto_id"};
                    dao = SBApplication.registerEntity("Preco_escalonado", PrecoEscalonado.class, fields, keyFields);
                    entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");;
                    entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");;
                }
                catch (Exception e) {
                    // Any exception is printed and swallowed, and whichever statics were not yet
                    // assigned stay null, so later helper calls fail with NullPointerException.
                    e.printStackTrace();
                }
            }
        });
	}
	
	private String _uid;
	public void setUID(String _uid) {
		this._uid = _uid;		
	}
	public String getUID() {
		return this._uid;
	}
	private String _codigo_tabela_preco;
	private String _percentual_desconto;
	private String _produto_id;
	private String _quantidade_faixa_final;
	private String _quantidade_faixa_inicial;
	

	public String getCodigo_tabela_preco() {
		return this._codigo_tabela_preco;
	}
	public String getPercentual_desconto() {
		return this._percentual_desconto;
	}
	public String getProduto_id() {
		return this._produto_id;
	}
	public String getQuantidade_faixa_final() {
		return this._quantidade_faixa_final;
	}
	public String getQuantidade_faixa_inicial() {
		return this._quantidade_faixa_inicial;
	}
	
	
	public void setCodigo_tabela_preco(String _codigo_tabela_preco) {
		this._codigo_tabela_preco = _codigo_tabela_preco;
	}
	public void setPercentual_desconto(String _percentual_desconto) {
		this._percentual_desconto = _percentual_desconto;
	}
	public void setProduto_id(String _produto_id) {
		this._produto_id = _produto_id;
	}
	public void setQuantidade_faixa_final(String _quantidade_faixa_final) {
		this._quantidade_faixa_final = _quantidade_faixa_final;
	}
	public void setQuantidade_faixa_inicial(String _quantidade_faixa_inicial) {
		this._quantidade_faixa_inicial = _quantidade_faixa_inicial;
	}
	
    
	
	
    
    //---------------------------------------
    //  DATABASE OPERATIONS
    //---------------------------------------
    
    public static List<PrecoEscalonado> list() {
        return dao.list();
    }
    
    public static List<PrecoEscalonado> list(String where) {
        return dao.list(where);
    }
    
    public static List<PrecoEscalonado> list(String where, Object[] values) {
        return dao.list(where, values);
    }
    
    public static List<PrecoEscalonado> list(Integer rowNum, String orderBy, Object[] values) {
        return dao.list(rowNum, orderBy, values);
    }
    
    public static List<PrecoEscalonado> list(String where, Integer rowNum, String orderBy, Object[] values) {
        return dao.list(where, rowNum, orderBy, values);
    }
    
    public static List<PrecoEscalonado> list(String where, String groupBy, Integer rowNum, String orderBy, Object[] values) {
        return dao.list(where, groupBy, rowNum, orderBy, values);
    }
    
    // Synchronized on the class, so one caller's loader call and DAO read are not interleaved with
    // another synchronized parts-based call. The loader gets only the row limit and parts; where,
    // groupBy and orderBy are applied only by the DAO query.
    public synchronized static List<PrecoEscalonado> list(String[] parts, String where, String groupBy, Integer rowNum, String orderBy, Object[] values) throws Exception {
        entityLoader.load(beanClasses, rowNum, null, parts);
        return dao.list(where, groupBy, rowNum, orderBy, values);
    }
    
    public static PrecoEscalonado getFirst() {
        return dao.getFirst();
    }
    
    public static PrecoEscalonado get(String where) {
        return dao.get(where);
    }
    
    public static PrecoEscalonado get(String where, Object ... values) {
        return dao.get(where, values);
    }
    
    public static PrecoEscalonado getP(String where, String key, Object ... values) {
        return dao.getP(where, key, values);
    }
    
    public static int count() {
        return dao.count();
    }
    
    // -100 from the loader means the count is not available remotely; fall back to the local DAO
    public synchronized static int count(String[] parts) throws Exception {
        int count = entityLoader.count(beanClasses, parts);
        return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count);
    }
    
    public static int count(String where, Object ... values) {
        return dao.count(where, values);
    }
    
    public synchronized static int count(String[] parts, String where, Object ... values) throws Exception {
        // The loader's count does not see where or values; they filter only the fallback DAO
        // count, taken when the loader answers USE_DEFAULT_COUNT.
        int count = entityLoader.count(beanClasses, parts);
        return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, values) : count);
    }
    
    public static int countP(String where, String key, Object ... values) {
        return dao.countP(where, key, values);
    }
    
    public synchronized static int countP(String[] parts, String where, String key, Object ... values) throws Exception {
        int count = entityLoader.count(beanClasses, parts);
        return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(where, key, values) : count);
    }

    public static Map<String, Integer> countMap(String where, String groupBy, Object ... values) {
        return dao.countMap(where, groupBy, values);
    }    
    
    public static Map<String, Integer> countMap(String selection, String groupBy, String orderBy, Object ... values) {
        return dao.countMap(selection, groupBy, orderBy, values);
    }    

    public static List<SumResult> sum(String field, String where, String groupBy, String having, String orderBy, Integer rowNum) {
    	return dao.sum(field, where, groupBy, having, orderBy, rowNum);
    }
    
    public static List<SumResult> sum(String field, String where) {
    	return dao.sum(field, where, null, null, null, null);
    }
    
    public static List<SumResult> sum(String field, String where, String orderBy) {
    	return dao.sum(field, where, null, null, orderBy, null);
    }
    
    public static List<SumResult> sum(String field, String where, Integer rowNum) {
    	return dao.sum(field, where, null, null, null, rowNum);
    }

    public static List<SumResult> sum(String field, String where, String orderBy, Integer rowNum) {
    	return dao.sum(field, where, null, null, orderBy, rowNum);
    }

    public static double[] sumv(String field, String where) {
    	return dao.sumv(field, where, null, null, null, null);
    }
    
    public static double[] sumv(String field, String where, String orderBy) {
    	return dao.sumv(field, where, null, null, orderBy, null);
    }

    public static double[] sumv(String field, String where, Integer rowNum) {
    	return dao.sumv(field, where, null, null, null, rowNum);
    }

    public static double[] sumv(String field, String where, String orderBy, Integer rowNum) {
    	return dao.sumv(field, where, null, null, orderBy, rowNum);
    }

    public static double[] sumv(String field, String where, String groupBy, String having, String orderBy, Integer rowNum) {
    	return dao.sumv(field, where, groupBy, having, orderBy, rowNum);
    }

    public static void deleteAll() {
        dao.deleteAll();
    }

    public static void deleteBatch(String where, Object ... args) {
        dao.deleteBatch(where, args);
    }
    
    public static void deleteBatch(String[] parts, String where, Object ... args) {
        dao.deleteBatch(where, args);
    }
    
    public static void deleteBatch(String where, String key, Object ... args) {
        dao.deleteBatch(where, key, args);
    }
    
    public static void deleteBatch(String[] parts, String where, String key, Object ... args) {
        dao.deleteBatch(where, key, args);
    }
    
    public void load() {
        dao.load(this);
    }

    public void refresh() {
        dao.refresh(this);
    }
    
    public void save() {
    	// The persist flag is true only when an entity persister was registered, so without one
    	// the bean is saved only through the local DAO.
    	save(entityPersister != null);
    }

    public void delete() {
        delete((entityPersister != null));
    }

    public void save(boolean persist) {
    	if (persist) {
	    	// A null uid marks a bean that goes through insert, and any uid at all leads to
	    	// update. For example, a new PrecoEscalonado with no uid and a persister present is
	    	// inserted and then passed to dao.save.
	    	if (_uid == null) {
	    		entityPersister.insert(this);
	    	}
	    	else {
	    		entityPersister.update(this);
	    	}
    	}
    	// The local DAO save runs in both branches and also when persist is false.
    	dao.save(this);
    }

    public void delete(boolean persist) {
    	if (persist) {
    		// Removal through the persister comes before the local delete, so if remove throws,
    		// dao.delete is never reached.
    		entityPersister.remove(this);
    	}    	
        dao.delete(this);
    }
    
    @SuppressWarnings("unchecked")
    public Class<? extends SBBean> getEntityClass() {
        return PrecoEscalonado.class;
    }
    
	@Override
	public void fromCursor(Cursor cursor) {
		// Indexes follow the registered field order: 0 uid, 1 codigo_tabela_preco, 2
		// percentual_desconto, 3 produto_id, 4 quantidade_faixa_final, 5 quantidade_faixa_inicial.
		// Every value, numeric-looking or not, is read as a string.
		_uid = cursor.getString(0);
		_codigo_tabela_preco = cursor.getString(1);
		_percentual_desconto = cursor.getString(2);
		_produto_id = cursor.getString(3);
		_quantidade_faixa_final = cursor.getString(4);
		_quantidade_faixa_inicial = cursor.getString(5);
	}
	
	@Override
	public Map<String, Object> getPropertiesValues() {
		// Keys repeat the column names given at registration, uid included. Renaming a field means
		// changing it here, in the fields array and in fromCursor together.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo_tabela_preco", _codigo_tabela_preco);
		values.put("percentual_desconto", _percentual_desconto);
		values.put("produto_id", _produto_id);
		values.put("quantidade_faixa_final", _quantidade_faixa_final);
		values.put("quantidade_faixa_inicial", _quantidade_faixa_inicial);
		return values;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Only codigo_tabela_preco and produto_id decide equality. Two rows for the same price
		// table and product but with different quantity ranges or discounts are equal, and two
		// nulls in the same field count as a match.
		PrecoEscalonado other = (PrecoEscalonado) obj;
		if (_codigo_tabela_preco == null) {
			if (other._codigo_tabela_preco != null) {
				return false;
			}
		}
		else if (!_codigo_tabela_preco.equals(other._codigo_tabela_preco)) {
			return false;
		}
		if (_produto_id == null) {
			if (other._produto_id != null) {
				return false;
			}
		}
		else if (!_produto_id.equals(other._produto_id)) {
			return false;
		}
		return true;
	}
	
	@Override
    public int hashCode() {
    	final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal beans hash alike; with both fields null the
        // result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((_codigo_tabela_preco == null) ? 0 : _codigo_tabela_preco.hashCode());
        result = prime * result + ((_produto_id == null) ? 0 : _produto_id.hashCode());
        return result;
    }
    
    public static String entityName() {
        // Must match the name registered in the static block and the value returned by
        // getEntityName.
        return "Preco_escalonado";
    }
    
    public String getEntityName() {
        return "Preco_escalonado";
    }    
}
