/*
 * DAO variant whose queries take String filters and an optional array of columns. Every
 * convenience overload fills the omitted parts with null and forwards to one abstract full-arity
 * method per operation: list, countP, countMap, deleteBatch or getP. list(), count(), deleteAll()
 * and get(String) have the same signatures as methods in SBBeanDAO, so they override them, and
 * callers using the base type reach these versions. Concrete subclasses must implement both these
 * abstract methods and the ones inherited from SBBeanDAO.
 */
package sb.core.bean;

import java.util.List;
import java.util.Map;

public abstract class EntityLoaderSBBeanDAO <T extends SBBean> extends SBBeanDAO<T> {

    public List<T> list() {
        // Passing an explicit empty String array keeps the call on the fixed-arity six-parameter
        // list.
        return list(null, null, null, null, null, new String[0]) ;
    }

    public List<T> list(String where, String ... filters) {
        return list(null, null, null, null, where, filters) ;
    }

    public List<T> list(Integer limit, String where, String ... filters) {
        return list(null, null, null, limit, where, filters) ;
    }

    public List<T> list(String orderBy, Integer limit, String where, String ... filters) {
        return list(null, null, orderBy, limit, where, filters) ;
    }

    public List<T> list(String groupBy, String orderBy, Integer limit, String where, String ... filters) {
        return list(null, groupBy, orderBy, limit, where, filters) ;
    }

    public abstract List<T> list(String[] columns, String groupBy, String orderBy, Integer limit, String where, String ... filters) ;


    public int count() {
        return countP(null, null, null, new String [0]) ;
    }

    public int count(String [] columns) {
        // Forwards with no where clause and no filters.
        return countP(columns, null, null) ;
    }

    public int count(String where, String ... filters) {
        return countP(null, null, where, filters) ;
    }

    public int count(String [] columns, String where, String ... filters) {
        return countP(columns, null, where, filters) ;
    }

    public int countP(String groupBy, String where, String ... filters) {
        return countP(null, groupBy, where, filters) ;
    }

    public abstract int countP(String [] columns, String groupBy, String where, String ... filters) ;


    /**
     * Here columns is a single String, unlike the String[] taken by list and countP.
     */
    public abstract Map<String, Integer> countMap(String columns, String groupBy, String where, String... filters) ;

    public Map<String, Integer> countMap(String groupBy, String where, String ... filters) {
        return countMap(null, groupBy, where, filters) ;
    }


    public void deleteAll() {
        // Deletes with every clause null and an empty filter array, so the scope is left to the
        // abstract deleteBatch.
        deleteBatch(null, null, null, (Object[]) new String[0]) ;
    }

    public void deleteBatch(String where, Object ... filters) {
        deleteBatch(null, null, where, filters) ;
    }

    public void deleteBatch(String [] columns, String where, Object ... filters) {
        deleteBatch(columns, null, where, filters) ;
    }

    public void deleteBatch(String groupBy, String where, Object ... filters) {
        deleteBatch(null, groupBy, where, filters) ;
    }

    public abstract void deleteBatch(String[] columns, String groupBy, String where, Object... filters) ;


    /**
     * Overrides SBBeanDAO.get(String); here the bean is looked up with "objectId = ?" instead of
     * "uid = ?".
     */
    public T get(String uid) {
        // The cast selects the four-parameter getP. With a plain null, the call would also fit the
        // overloads that read the arguments as groupBy, where and filters.
        return getP((String[]) null, null, "objectId = ?", uid) ;
    }

    public T get(String where, String ... filters) {
        return getP(null, null, where, filters) ;
    }

    public T get(String[] columns, String where, String ... filters) {
        return getP(columns, null, where, filters) ;
    }

    public T getP(String groupBy, String where, String ... filters) {
        return getP(null, groupBy, where, filters) ;
    }

    public abstract T getP(String[] columns, String groupBy, String where, String ... filters) ;
}
