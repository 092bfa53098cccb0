/*
 * Base DAO for one bean type, queried with a where clause whose "?" placeholders take Object
 * filters. Subclasses supply the entity metadata and the abstract query, save, load, refresh,
 * delete, count, sum and batch-delete methods. The concrete overloads only fill omitted arguments
 * with null and forward them. getP is built on list with a limit of 1, so single-bean lookups
 * share the list implementation.
 */
package sb.core.bean;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public abstract class SBBeanDAO<T extends SBBean> {

    // Generic arrays can't be created directly, so the array is built through reflection
    public static Class<? extends SBBean> [] createSBBeanClassArray(int size) {
        return (Class<? extends SBBean> []) Array.newInstance(Class.class, size);
    }

    public abstract Class<? extends SBBean> getBeanClass() ;
    public abstract String [] getEntityColumns() ;
    public abstract String [] getEntityPrimaryKeys() ;
    public abstract String getEntityName() ;

    public List<T> list() {
        return list(null, null, null, null, new Object[0]) ;
    }

    public List<T> list(String where) {
        // No varargs are supplied, so this reaches the five-parameter list with an empty filter
        // array.
        return list(null, null, null, where) ;
    }

    public List<T> list(String where, Object[] filters) {
        return list(null, null, null, where, filters) ;
    }

    public List<T> list(Integer limit, String where, Object[] filters) {
        return list(null, null, limit, where, filters) ;
    }

    public List<T> list(String orderBy, Integer limit, String where, Object[] filters) {
        return list(null, orderBy, limit, where, filters) ;
    }

    public abstract List<T> list(String columns, String orderBy, Integer limit, String where, Object ... filters) ;

    public abstract void save(T bean);

    public abstract void load(T bean);

    public abstract void refresh(T bean);

    public abstract void delete(T bean);

    public int count() {
        return countP(null, null, new Object[0]) ;
    }

    public int count(String where, Object[] filters) {
        return countP(null, where, filters) ;
    }

    public abstract int countP(String columns, String where, Object ... filters) ;

    public abstract Map<String, Integer> countMap(String columns, String groupBy, String where, Object... filters) ;

    public Map<String, Integer> countMap(String groupBy, String where, Object ... filters) {
        return countMap(null, groupBy, where, filters) ;
    }

    /**
     * Produces SumResult objects, each pairing a summed value with the values of the grouping
     * columns.
     */
    public abstract List<SumResult> sum(String column, String where, String orderBy, String groupBy, String groupByFilter, Integer limit) ;

    public abstract double[] sumv(String column, String where, String orderBy, String groupBy, String groupByFilter, Integer limit) ;

    public void deleteAll() {
        deleteBatch(null, null, new Object[0]) ;
    }

    public void deleteBatch(String where, Object ... filters) {
        deleteBatch(null, where, filters) ;
    }

    /**
     * deleteBatch(where, filters) reaches this method with groupBy set to null.
     */
    public abstract void deleteBatch(String groupBy, String where, Object ... filters) ;

    public T getFirst() {
        // The cast makes where a String, so the call resolves to getP with no filters. It returns
        // the first row of a list with no where clause or ordering.
        return getP(null, (String) null) ;
    }

    /**
     * A call with a single String argument resolves here rather than to get(where, filters...),
     * because the fixed-arity overload wins. The argument is matched against the uid column.
     */
    public T get(String objectId) {
        return getP(null, "uid = ?", objectId) ;
    }

    public T get(String where, Object ... filters) {
        return getP(null, where, filters) ;
    }

    public T getP(String columns, String where, Object ... filters) {
        // Asks for at most one row with no ordering, then returns it, or null when the list is
        // empty; list must therefore not return null.
        List<T> list = list(columns, null, 1, where, filters) ;
        return list.size() > 0 ? list.get(0) : null ;
    }

}
