/*
 * Represents one client list entry, made of a UID, a code, a CPF string and a trade name. All
 * persistence goes through a static SBBeanDAO that is registered once the application finishes
 * configuring. The static methods wrap DAO queries, counts, sums and deletes. The loader-backed
 * variants consult EntityLoader first, and save and delete tell the EntityPersister before
 * changing local data. Cursor input, property-map output and equality all rely on the registered
 * property list and the single key, codigo.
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

public class ListaCliente implements Serializable, SBBean {
    
    private static final long serialVersionUID = 1L;
    /**
     * Null until the configuration callback assigns it. Every static query and every instance
     * load, refresh, save or delete needs that callback to have completed.
     */
    protected static SBBeanDAO<ListaCliente> dao;
    protected static EntityPersister entityPersister;
    protected static EntityLoader entityLoader;
    /**
     * Filled with ListaCliente.class during class initialization and passed to the loader for load
     * and count calls.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    
    private String _uid;
    private String _codigo;
    private String _cpf_cliente;
    private String _nome_fantasia;
    
    public void setUID(String uid) {
        _uid = uid;
    }
    
    public String getUID() {
        return _uid;
    }
    
    public String getCodigo() {
        return _codigo;
    }
    
    
    public String getCpf_cliente() {
        return _cpf_cliente;
    }
    
    
    public String getNome_fantasia() {
        return _nome_fantasia;
    }
    
    
    public void setCodigo(String a_Codigo) {
        _codigo = a_Codigo;
    }
    
    
    public void setCpf_cliente(String a_Cpf_cliente) {
        _cpf_cliente = a_Cpf_cliente;
    }
    
    
    public void setNome_fantasia(String a_Nome_fantasia) {
        _nome_fantasia = a_Nome_fantasia;
    }
    
    static {
        // Runs immediately at class load, while dao and the two services are set only later inside
        // the deferred callback.
        beanClasses[0] = ListaCliente.class;
        // Deferred because the entity registry and the IoC container are read inside this
        // callback.
        SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
                // fromCursor relies on this order: uid at column 0, codigo at 1, cpf_cliente at 2,
                // nome_fantasia at 3.
                String[] properties = new String[]{"uid","codigo","cpf_cliente","nome_fantasia"};
                // codigo is the single key, and equals and hashCode match it.
                String[] keys = {"codigo"};
                try {
                    dao = SBApplication.registerEntity("ListaCliente", ListaCliente.class, properties, keys);
                    entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static List<ListaCliente> list() {
        return dao.list();
    }
    
    public static List<ListaCliente> list(String condition) {
        return dao.list(condition);
    }
    
    public static List<ListaCliente> list(String condition, Object[] params) {
        return dao.list(condition, params);
    }
    
    public static List<ListaCliente> list(Integer limit, String condition, Object[] params) {
        return dao.list(limit, condition, params);
    }
    
    public static List<ListaCliente> list(String queryExtra, Integer limit, String condition, Object[] params) {
        return dao.list(queryExtra, limit, condition, params);
    }
    
    public static List<ListaCliente> list(String sortField, String sortOrder, Integer limit, String condition, Object[] params) {
        return dao.list(sortField, sortOrder, limit, condition, params);
    }
    
    /**
     * Loads the requested properties through entityLoader first, then queries the DAO with the
     * same limit. A load failure propagates and skips the query. Because the method is
     * synchronized on the class, only one of these calls for ListaCliente runs at a time.
     */
    public static synchronized List<ListaCliente> list(String[] properties, String sortField, String sortOrder, Integer limit, String condition, Object[] params) throws Exception {
        entityLoader.load(beanClasses, limit, null, properties);
        return dao.list(sortField, sortOrder, limit, condition, params);
    }
    
    public static ListaCliente getFirst() {
        return dao.getFirst();
    }
    
    public static ListaCliente get(String condition) {
        return dao.get(condition);
    }
    
    public static ListaCliente get(String condition, Object... params) {
        return dao.get(condition, params);
    }
    
    public static ListaCliente getP(String extra, String condition, Object... params) {
        return dao.getP(extra, condition, params);
    }
    
    public static int count() {
        return dao.count();
    }
    
    public static synchronized int count(String[] properties) throws Exception {
        // A USE_DEFAULT_COUNT result means the loader did not count, so the local dao.count() is
        // returned. For example, the sentinel becomes the local row count, while any other value,
        // 0 included, passes through.
        int result = entityLoader.count(beanClasses, properties);
        return result == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : result;
    }
    
    public static int count(String condition, Object... params) {
        return dao.count(condition, params);
    }
    
    public static synchronized int count(String[] properties, String condition, Object... params) throws Exception {
        // Same sentinel fallback, filtered by condition and params.
        int result = entityLoader.count(beanClasses, properties);
        return result == EntityLoader.USE_DEFAULT_COUNT ? dao.count(condition, params) : result;
    }
    
    public static int countP(String queryExtra, String condition, Object... params) {
        return dao.countP(queryExtra, condition, params);
    }
    
    public static synchronized int countP(String[] properties, String queryExtra, String condition, Object... params) throws Exception {
        // Same sentinel fallback, with queryExtra passed to the local count as well.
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
     * The convenience sum and sumv overloads pass null for every slot they do not take.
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
    
    /**
     * The remote step is chosen only by whether the configuration callback obtained an
     * EntityPersister.
     */
    public void save() {
        save(entityPersister != null);
    }
    
    public void delete() {
        delete(entityPersister != null);
    }
    
    /**
     * A null UID leads to insert, and a non-null UID leads to update. The persister runs before
     * dao.save, so if it throws, the local save is skipped. true with a null entityPersister
     * dereferences null.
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
     * Remote removal runs before the local delete, so an exception from the persister leaves the
     * local row in place.
     */
    public void delete(boolean updateRemote) {
        if(updateRemote) {
            entityPersister.remove(this);
        }
        dao.delete(this);
    }
    
    public Class<? extends SBBean> getEntityClass() {
        return ListaCliente.class;
    }
    
    /**
     * Each column is read as a string by position, which assumes the cursor follows the registered
     * order.
     */
    public void fromCursor(Cursor src) {
        setUID(src.getString(0));
        setCodigo(src.getString(1));
        setCpf_cliente(src.getString(2));
        setNome_fantasia(src.getString(3));
    }
    
    /**
     * Returns a new map for each call, using the registered property names as keys and keeping
     * null values.
     */
    public Map<String, Object> getPropertiesValues() {
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("uid", _uid);
        ret.put("codigo", _codigo);
        ret.put("cpf_cliente", _cpf_cliente);
        ret.put("nome_fantasia", _nome_fantasia);
        return ret;
    }
    
    /**
     * Only codigo is compared. Entries that share a code are equal whatever their CPF or trade
     * name, and two null codes count as equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        
        ListaCliente other = (ListaCliente) obj;
        
        if (_codigo == null) {
            if (other._codigo!= null) return false;
        } else if(!_codigo.equals(other._codigo)) {
            return false;
        }
        
        return true;

    }
    
    @Override
    public int hashCode() {

        // Mirrors equals by hashing codigo alone. A null code yields 31, and the code "A" yields
        // 31 + 65 = 96.
        final int prime = 31;
        int result = 1;

        result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
    
        return result;

    }
    
    /**
     * Returns the name under which the callback registered the entity.
     */
    public static String entityName() {
        return "ListaCliente";
    }
    
    public String getEntityName() {
        return "ListaCliente";
    }
    
}
