/*
 * Represents one registered order row, with ten data columns plus a uid, and maps it to and from
 * local storage through a DAO shared by the class. The static block waits for application
 * configuration, then registers the column list and key column and fetches the shared loader and
 * persister. Static query, count, sum and delete methods delegate to that DAO. The overloads that
 * take `parts` first ask the loader to bring data in or to supply a count. Instance `save` and
 * `delete` go to the persister first when it exists, and then always to the local DAO.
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
public class Pedido_cadastrado implements Serializable, SBBean {
    
	private static final long serialVersionUID = 1L;
	// Stays null until the configuration callback below runs, so any static query called earlier
	// throws NullPointerException on the `dao` call.
	protected static SBBeanDAO<Pedido_cadastrado> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	// A one-element array holding only this class, handed to `entityLoader` so loads and counts
	// are scoped to this entity type.
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	
	static {
	    beanClasses[0] = Pedido_cadastrado.class;
	    // Registration is deferred until SBApplication has its configuration. Any exception is
	    // only printed, which leaves `dao`, `entityLoader` or `entityPersister` null for the rest
	    // of the run.
	    SBApplication.runAfterConfiguration(new Runnable() {
            public void run() {
                try {
                    // The order here must match the cursor indices in `fromCursor` and the keys in
                    // `getPropertiesValues`. For example, "valorFrete" is the tenth name and is
                    // read from column 9.
                    String[] fields = new String[]{"uid", "codigo_pedido", "data_faturamento", "data_pedido", "descricao_condicao_pagamento", "descricao_situacao_pedido", "descricao_tipo_pedido", "valor_faturado", "tipo_situacao_pedido", "valorFrete", "agendamentoEntrega" };
                    // The single key column is `codigo_pedido`, the same field that `equals` and
                    // `hashCode` compare.
                    String[] keyFields = new String[]{"codigo_pedido"};
                    dao = SBApplication.registerEntity("Pedido_cadastrado", Pedido_cadastrado.class, fields, keyFields);
                    // These objects are looked up by name from the IoC container. Whether
                    // `entityPersister` ends up non-null decides if `save()` and `delete()` also
                    // go through the persister.
                    entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");;
                    entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	// A null uid marks a record the persister has not stored yet, and `save(true)` uses it to
	// choose insert over update.
	private String _uid;
	public void setUID(String _uid) {
		this._uid = _uid;		
	}
	public String getUID() {
		return this._uid;
	}
	private String _codigo_pedido;
	private String _data_faturamento;
	private String _data_pedido;
	private String _descricao_condicao_pagamento;
	private String _descricao_situacao_pedido;
	private String _descricao_tipo_pedido;
	private String _valor_faturado;
	// This is the only non-String column, read with `getInt` in `fromCursor`.
	private Integer _tipo_situacao_pedido;
	private String _valorFrete;
	private String _agendamentoEntrega;
	public Integer getTipo_situacao_pedido() { return _tipo_situacao_pedido; }
	public String getValorFrete() { return _valorFrete; }
	public String getAgendamentoEntrega() { return _agendamentoEntrega; }
	public void setTipo_situacao_pedido(Integer tipo_situacao_pedido) { _tipo_situacao_pedido = tipo_situacao_pedido; }
	public void setValorFrete(String valorFrete) { _valorFrete = valorFrete; }
	public void setAgendamentoEntrega(String agendamentoEntrega) { _agendamentoEntrega = agendamentoEntrega; }
	

	public String getCodigo_pedido() {
		return this._codigo_pedido;
	}
	public String getData_faturamento() {
		return this._data_faturamento;
	}
	public String getData_pedido() {
		return this._data_pedido;
	}
	public String getDescricao_condicao_pagamento() {
		return this._descricao_condicao_pagamento;
	}
	public String getDescricao_situacao_pedido() {
		return this._descricao_situacao_pedido;
	}
	public String getDescricao_tipo_pedido() {
		return this._descricao_tipo_pedido;
	}
	public String getValor_faturado() {
		return this._valor_faturado;
	}
	
	
	public void setCodigo_pedido(String _codigo_pedido) {
		this._codigo_pedido = _codigo_pedido;
	}
	public void setData_faturamento(String _data_faturamento) {
		this._data_faturamento = _data_faturamento;
	}
	public void setData_pedido(String _data_pedido) {
		this._data_pedido = _data_pedido;
	}
	public void setDescricao_condicao_pagamento(String _descricao_condicao_pagamento) {
		this._descricao_condicao_pagamento = _descricao_condicao_pagamento;
	}
	public void setDescricao_situacao_pedido(String _descricao_situacao_pedido) {
		this._descricao_situacao_pedido = _descricao_situacao_pedido;
	}
	public void setDescricao_tipo_pedido(String _descricao_tipo_pedido) {
		this._descricao_tipo_pedido = _descricao_tipo_pedido;
	}
	public void setValor_faturado(String _valor_faturado) {
		this._valor_faturado = _valor_faturado;
	}
	
    
	
	
    
    //---------------------------------------
    //  DATABASE OPERATIONS
    //---------------------------------------
    
    public static List<Pedido_cadastrado> list() {
        return dao.list();
    }
    
    public static List<Pedido_cadastrado> list(String where) {
        return dao.list(where);
    }
    
    public static List<Pedido_cadastrado> list(String where, Object[] values) {
        return dao.list(where, values);
    }
    
    public static List<Pedido_cadastrado> list(Integer rowNum, String orderBy, Object[] values) {
        return dao.list(rowNum, orderBy, values);
    }
    
    public static List<Pedido_cadastrado> list(String where, Integer rowNum, String orderBy, Object[] values) {
        return dao.list(where, rowNum, orderBy, values);
    }
    
    public static List<Pedido_cadastrado> list(String where, String groupBy, Integer rowNum, String orderBy, Object[] values) {
        return dao.list(where, groupBy, rowNum, orderBy, values);
    }
    
    // Synchronized so that concurrent callers do not interleave a load with its query. The loader
    // first fills local storage for `parts`, limited by `rowNum`, and then the same filters run
    // locally. Any loader exception propagates and skips the query.
    public synchronized static List<Pedido_cadastrado> list(String[] parts, String where, String groupBy, Integer rowNum, String orderBy, Object[] values) throws Exception {
        entityLoader.load(beanClasses, rowNum, null, parts);
        return dao.list(where, groupBy, rowNum, orderBy, values);
    }
    
    public static Pedido_cadastrado getFirst() {
        return dao.getFirst();
    }
    
    public static Pedido_cadastrado get(String where) {
        return dao.get(where);
    }
    
    public static Pedido_cadastrado get(String where, Object ... values) {
        return dao.get(where, values);
    }
    
    public static Pedido_cadastrado getP(String where, String key, Object ... values) {
        return dao.getP(where, key, values);
    }
    
    public static int count() {
        return dao.count();
    }
    
    // -100 from the loader means the count is not available remotely; fall back to the local DAO
    public synchronized static int count(String[] parts) throws Exception {
        int count = entityLoader.count(beanClasses, parts);
        // For example, if the loader returns 42, the result is 42. If it returns
        // USE_DEFAULT_COUNT, the unfiltered local `dao.count()` is used instead.
        return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count);
    }
    
    public static int count(String where, Object ... values) {
        return dao.count(where, values);
    }
    
    public synchronized static int count(String[] parts, String where, Object ... values) throws Exception {
        // The loader's count ignores `where` and `values`; those apply only on the local fallback
        // path.
        int count = entityLoader.count(beanClasses, parts);
        return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, values) : count);
    }
    
    public static int countP(String where, String key, Object ... values) {
        return dao.countP(where, key, values);
    }
    
    public synchronized static int countP(String[] parts, String where, String key, Object ... values) throws Exception {
        // As above, the remote count takes priority, and `where`/`key` filter only the local
        // `countP` fallback.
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
    	// A convenience overload that passes null for groupBy, having, orderBy and rowNum; the
    	// overloads below fill only the arguments they take.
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
    	// Same argument filling as `sum`, but the DAO returns plain doubles instead of SumResult
    	// objects.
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
    	// Goes through the persister only when one was obtained at configuration; otherwise the
    	// save stays local.
    	save(entityPersister != null);
    }

    public void delete() {
        // Same rule as `save()`: removal goes through the persister only when it is available.
        delete((entityPersister != null));
    }

    // Passing true requires `entityPersister` to be non-null, or the call throws
    // NullPointerException before the local save. The local `dao.save` runs in both branches.
    public void save(boolean persist) {
    	if (persist) {
	    	if (_uid == null) {
	    		// A record without a uid is inserted; one that already has a uid is updated.
	    		entityPersister.insert(this);
	    	}
	    	else {
	    		entityPersister.update(this);
	    	}
    	}
    	dao.save(this);
    }

    public void delete(boolean persist) {
    	if (persist) {
    		// The persister removal runs before the local delete, so an exception here leaves the
    		// local row in place.
    		entityPersister.remove(this);
    	}    	
        dao.delete(this);
    }
    
    @SuppressWarnings("unchecked")
    public Class<? extends SBBean> getEntityClass() {
        return Pedido_cadastrado.class;
    }
    
	@Override
	public void fromCursor(Cursor cursor) {
		// Columns are read by position 0 to 10 in the same order as the registered `fields` array.
		// Reordering either one silently shifts values between fields.
		_uid = cursor.getString(0);
		_codigo_pedido = cursor.getString(1);
		_data_faturamento = cursor.getString(2);
		_data_pedido = cursor.getString(3);
		_descricao_condicao_pagamento = cursor.getString(4);
		_descricao_situacao_pedido = cursor.getString(5);
		_descricao_tipo_pedido = cursor.getString(6);
		_valor_faturado = cursor.getString(7);
		// Read as an int and autoboxed, so this field is always non-null after `fromCursor`.
		_tipo_situacao_pedido = cursor.getInt(8);
		_valorFrete = cursor.getString(9);
		_agendamentoEntrega = cursor.getString(10);
	}
	
	@Override
	public Map<String, Object> getPropertiesValues() {
		// A fresh map is built on each call, keyed by the same names registered in `fields`, so
		// callers can modify it without touching this object.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo_pedido", _codigo_pedido);
		values.put("data_faturamento", _data_faturamento);
		values.put("data_pedido", _data_pedido);
		values.put("descricao_condicao_pagamento", _descricao_condicao_pagamento);
		values.put("descricao_situacao_pedido", _descricao_situacao_pedido);
		values.put("descricao_tipo_pedido", _descricao_tipo_pedido);
		values.put("valor_faturado", _valor_faturado);
		values.put("tipo_situacao_pedido", _tipo_situacao_pedido);
		values.put("valorFrete", _valorFrete);
		values.put("agendamentoEntrega", _agendamentoEntrega);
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
		// An exact class comparison, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Pedido_cadastrado other = (Pedido_cadastrado) obj;
		// Only the key column decides equality, so two objects with the same `codigo_pedido` but
		// different other fields are equal. Two null codes are also equal.
		if (_codigo_pedido == null) {
			if (other._codigo_pedido != null) {
				return false;
			}
		}
		else if (!_codigo_pedido.equals(other._codigo_pedido)) {
			return false;
		}
		return true;
	}
	
	@Override
    public int hashCode() {
    	final int prime = 31;
        int result = 1;
        // Hashes only `codigo_pedido`, which keeps it consistent with `equals`. A null code gives
        // 31 * 1 + 0 = 31.
        result = prime * result + ((_codigo_pedido == null) ? 0 : _codigo_pedido.hashCode());
        return result;
    }
    
    // Returns the same name passed to `registerEntity` in the static block.
    public static String entityName() {
        return "Pedido_cadastrado";
    }
    
    public String getEntityName() {
        return "Pedido_cadastrado";
    }    
}
