/*
 * Holds one row of the Item_pedido_cadastrado entity as eight string fields and sends every query,
 * count, sum and delete to a shared static SBBeanDAO. The static initializer hands a callback to
 * SBApplication.runAfterConfiguration, and that callback fills in the DAO, the loader and the
 * persister. Every static query and every instance load, refresh, save or delete therefore depends
 * on that callback having run. Rows come in through fromCursor and go out through
 * getPropertiesValues, both following the registered property order. Equality and hashing use only
 * the product code, which is the registered key.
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

public class Item_pedido_cadastrado implements Serializable, SBBean {
    
    private static final long serialVersionUID = 1L;
    /**
     * Assigned only inside the configuration callback below. Until that callback runs it is null,
     * and every static query and instance load, refresh, save or delete that reaches it would
     * dereference null.
     */
    protected static SBBeanDAO<Item_pedido_cadastrado> dao;
    /**
     * Also set in the callback. The no-argument save() and delete() check whether it is null to
     * decide whether to forward changes through it.
     */
    protected static EntityPersister entityPersister;
    protected static EntityLoader entityLoader;
    /**
     * One-slot array that receives this class in the static initializer. It is passed to
     * entityLoader so the loader is told which entity a load or count is for.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    
    private String _uid;
    private String _codigo_produto;
    private String _descricao_produto;
    private String _Pedido_cadastrado_Codigo;
    /**
     * Quantities and prices are kept as the strings read from the cursor. This class never parses
     * them as numbers.
     */
    private String _quantidade_falta;
    private String _quantidade_faturada;
    private String _valor_preco_total;
    private String _valor_preco_unitario;
    
    public void setUID(String uid) {
        _uid = uid;
    }
    
    public String getUID() {
        return _uid;
    }
    
    public String getCodigo_produto() {
        return _codigo_produto;
    }
    
    
    public String getDescricao_produto() {
        return _descricao_produto;
    }
    
    
    public String getPedido_cadastrado_Codigo() {
        return _Pedido_cadastrado_Codigo;
    }
    
    
    public String getQuantidade_falta() {
        return _quantidade_falta;
    }
    
    
    public String getQuantidade_faturada() {
        return _quantidade_faturada;
    }
    
    
    public String getValor_preco_total() {
        return _valor_preco_total;
    }
    
    
    public String getValor_preco_unitario() {
        return _valor_preco_unitario;
    }
    
    
    public void setCodigo_produto(String a_Codigo_produto) {
        _codigo_produto = a_Codigo_produto;
    }
    
    
    public void setDescricao_produto(String a_Descricao_produto) {
        _descricao_produto = a_Descricao_produto;
    }
    
    
    public void setPedido_cadastrado_Codigo(String a_Pedido_cadastrado_Codigo) {
        _Pedido_cadastrado_Codigo = a_Pedido_cadastrado_Codigo;
    }
    
    
    public void setQuantidade_falta(String a_Quantidade_falta) {
        _quantidade_falta = a_Quantidade_falta;
    }
    
    
    public void setQuantidade_faturada(String a_Quantidade_faturada) {
        _quantidade_faturada = a_Quantidade_faturada;
    }
    
    
    public void setValor_preco_total(String a_Valor_preco_total) {
        _valor_preco_total = a_Valor_preco_total;
    }
    
    
    public void setValor_preco_unitario(String a_Valor_preco_unitario) {
        _valor_preco_unitario = a_Valor_preco_unitario;
    }
    
    static {
        // Runs immediately at class load, unlike the dao assignment, so beanClasses is filled
        // before configuration completes.
        beanClasses[0] = Item_pedido_cadastrado.class;
        // Registration waits until the application is configured, because the callback reads the
        // entity registry and the IoC container.
        SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
                // The order matters. fromCursor reads columns 0 through 7 in this same sequence,
                // and getPropertiesValues uses these exact names as map keys.
                String[] properties = new String[]{"uid","codigo_produto","descricao_produto","Pedido_cadastrado_Codigo","quantidade_falta","quantidade_faturada","valor_preco_total","valor_preco_unitario"};
                // codigo_produto is the only key, and it is also the only field that equals and
                // hashCode compare.
                String[] keys = {"codigo_produto"};
                try {
                    dao = SBApplication.registerEntity("Item_pedido_cadastrado", Item_pedido_cadastrado.class, properties, keys);
                    entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static List<Item_pedido_cadastrado> list() {
        return dao.list();
    }
    
    public static List<Item_pedido_cadastrado> list(String condition) {
        return dao.list(condition);
    }
    
    public static List<Item_pedido_cadastrado> list(String condition, Object[] params) {
        return dao.list(condition, params);
    }
    
    public static List<Item_pedido_cadastrado> list(Integer limit, String condition, Object[] params) {
        return dao.list(limit, condition, params);
    }
    
    public static List<Item_pedido_cadastrado> list(String queryExtra, Integer limit, String condition, Object[] params) {
        return dao.list(queryExtra, limit, condition, params);
    }
    
    public static List<Item_pedido_cadastrado> list(String sortField, String sortOrder, Integer limit, String condition, Object[] params) {
        return dao.list(sortField, sortOrder, limit, condition, params);
    }
    
    /**
     * Calls entityLoader.load for this entity with the given properties and limit before running
     * the same sorted, limited query against the DAO. A load failure propagates as the declared
     * Exception, and the DAO query is then skipped. The static synchronized modifier locks on the
     * class, so two of these calls for this entity never overlap.
     */
    public static synchronized List<Item_pedido_cadastrado> list(String[] properties, String sortField, String sortOrder, Integer limit, String condition, Object[] params) throws Exception {
        entityLoader.load(beanClasses, limit, null, properties);
        return dao.list(sortField, sortOrder, limit, condition, params);
    }
    
    public static Item_pedido_cadastrado getFirst() {
        return dao.getFirst();
    }
    
    public static Item_pedido_cadastrado get(String condition) {
        return dao.get(condition);
    }
    
    public static Item_pedido_cadastrado get(String condition, Object... params) {
        return dao.get(condition, params);
    }
    
    public static Item_pedido_cadastrado getP(String extra, String condition, Object... params) {
        return dao.getP(extra, condition, params);
    }
    
    public static int count() {
        return dao.count();
    }
    
    public static synchronized int count(String[] properties) throws Exception {
        // The loader may supply the count itself. When it returns the sentinel USE_DEFAULT_COUNT,
        // the method counts locally through dao.count() instead. Any other value, zero included,
        // is returned unchanged.
        int result = entityLoader.count(beanClasses, properties);
        return result == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : result;
    }
    
    public static int count(String condition, Object... params) {
        return dao.count(condition, params);
    }
    
    public static synchronized int count(String[] properties, String condition, Object... params) throws Exception {
        // Same fallback rule as above, but the local count is filtered by condition and params.
        int result = entityLoader.count(beanClasses, properties);
        return result == EntityLoader.USE_DEFAULT_COUNT ? dao.count(condition, params) : result;
    }
    
    public static int countP(String queryExtra, String condition, Object... params) {
        return dao.countP(queryExtra, condition, params);
    }
    
    public static synchronized int countP(String[] properties, String queryExtra, String condition, Object... params) throws Exception {
        // Same fallback rule, with the queryExtra clause also passed to the local count.
        int result = entityLoader.count(beanClasses, properties);
        return result == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(queryExtra, condition, params) : result;
    }
    
    public static Map<String, Integer> countMap(String groupBy, String condition, Object... params) {
        return dao.countMap(groupBy, condition, params);
    }
    
    public static Map<String, Integer> countMap(String name, String groupBy, String condition, Object... params) {
        return dao.countMap(name, groupBy, condition, params);
    }
    
    public static List<SumResult> sum(String groupBy, String condition, String aggregate, String unitFilter, String sortOrder, Integer limit) {
        return dao.sum(groupBy, condition, aggregate, unitFilter, sortOrder, limit);
    }
    
    /**
     * Each shorter sum and sumv overload forwards to the six-argument DAO call and fills the slots
     * it does not take with null.
     */
    public static List<SumResult> sum(String groupBy, String selector) {
        return dao.sum(groupBy, selector, null, null, null, null);
    }
    
    public static List<SumResult> sum(String groupBy, String selector, String aggregate) {
        return dao.sum(groupBy, selector, null, null, aggregate, null);
    }
    
    public static List<SumResult> sum(String groupBy, String selector, Integer limit) {
        return dao.sum(groupBy, selector, null, null, null, limit);
    }
    
    public static List<SumResult> sum(String groupBy, String selector, String aggregate, Integer limit) {
        return dao.sum(groupBy, selector, null, null, aggregate, limit);
    }
    
    public static double[] sumv(String groupBy, String selector) {
        return dao.sumv(groupBy, selector, null, null, null, null);
    }
    
    public static double[] sumv(String groupBy, String selector, String aggregate) {
        return dao.sumv(groupBy, selector, null, null, aggregate, null);
    }
    
    public static double[] sumv(String groupBy, String selector, Integer limit) {
        return dao.sumv(groupBy, selector, null, null, null, limit);
    }
    
    public static double[] sumv(String groupBy, String selector, String aggregate, Integer limit) {
        return dao.sumv(groupBy, selector, null, null, aggregate, limit);
    }
    
    public static double[] sumv(String groupBy, String selector, String condition, String aggregate, String unitFilter, Integer limit) {
        return dao.sumv(groupBy, selector, condition, aggregate, unitFilter, limit);
    }
    
    public static void deleteAll() {
        dao.deleteAll();
    }
    
    public static void deleteBatch(String condition, Object... params) {
        dao.deleteBatch(condition, params);
    }
    
    public static void deleteBatch(String[] properties, String condition, Object... params) {
        dao.deleteBatch(condition, params);
    }
    
    public static void deleteBatch(String condition, String extra, Object... params) {
        dao.deleteBatch(condition, extra, params);
    }
    
    public static void deleteBatch(String[] properties, String condition, String extra, Object... params) {
        dao.deleteBatch(condition, extra, params);
    }
    
    public void load() {
        dao.load(this);
    }
    
    public void refresh() {
        dao.refresh(this);
    }
    
    public void save() {
        // Forwards the change remotely only when configuration produced an EntityPersister.
        // Otherwise the bean is saved through the DAO alone.
        save(entityPersister != null);
    }
    
    public void delete() {
        delete(entityPersister != null);
    }
    
    /**
     * A null UID sends the bean to insert, and any non-null UID sends it to update. The persister
     * is called before dao.save, so an unchecked exception from it stops the local save. Passing
     * true while entityPersister is null dereferences null.
     */
    public void save(boolean updateRemote) {
        if(updateRemote) {
            if(_uid == null) {
                entityPersister.insert(this);
            } else {
                entityPersister.update(this);
            }
        }
        dao.save(this);
    }
    
    /**
     * Follows the same order as save: remote removal first, then the local delete. updateRemote
     * set to true requires a non-null entityPersister.
     */
    public void delete(boolean updateRemote) {
        if(updateRemote) {
            entityPersister.remove(this);
        }
        dao.delete(this);
    }
    
    public Class<? extends SBBean> getEntityClass() {
        return Item_pedido_cadastrado.class;
    }
    
    /**
     * Reads positions 0 to 7 as strings, in the registered properties order. A cursor whose
     * columns come in a different order would fill the wrong fields.
     */
    public void fromCursor(Cursor src) {
        setUID(src.getString(0));
        setCodigo_produto(src.getString(1));
        setDescricao_produto(src.getString(2));
        setPedido_cadastrado_Codigo(src.getString(3));
        setQuantidade_falta(src.getString(4));
        setQuantidade_faturada(src.getString(5));
        setValor_preco_total(src.getString(6));
        setValor_preco_unitario(src.getString(7));
    }
    
    /**
     * Builds a new map on every call, pairing each registered property name with its current
     * value. Null values are included.
     */
    public Map<String, Object> getPropertiesValues() {
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("uid", _uid);
        ret.put("codigo_produto", _codigo_produto);
        ret.put("descricao_produto", _descricao_produto);
        ret.put("Pedido_cadastrado_Codigo", _Pedido_cadastrado_Codigo);
        ret.put("quantidade_falta", _quantidade_falta);
        ret.put("quantidade_faturada", _quantidade_faturada);
        ret.put("valor_preco_total", _valor_preco_total);
        ret.put("valor_preco_unitario", _valor_preco_unitario);
        return ret;
    }
    
    /**
     * Identity rests on codigo_produto alone. Two items with the same product code are equal even
     * if their order code, quantities or prices differ, and two items whose codes are both null
     * are equal too.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        
        Item_pedido_cadastrado other = (Item_pedido_cadastrado) obj;
        
        if (_codigo_produto == null) {
            if (other._codigo_produto!= null) return false;
        } else if(!_codigo_produto.equals(other._codigo_produto)) {
            return false;
        }
        
        return true;

    }
    
    @Override
    public int hashCode() {

        // Hashes the one field that equals compares, which keeps the two consistent. A null code
        // gives 31 * 1 + 0 = 31, and the code "A" gives 31 + 65 = 96.
        final int prime = 31;
        int result = 1;

        result = prime * result + ((_codigo_produto == null) ? 0 : _codigo_produto.hashCode());
    
        return result;

    }
    
    /**
     * Both the static and the instance form return the same name that the callback passed to
     * registerEntity.
     */
    public static String entityName() {
        return "Item_pedido_cadastrado";
    }
    
    public String getEntityName() {
        return "Item_pedido_cadastrado";
    }
    
}
