/*
 * Contract for loading or counting entity beans by text filters; -100 is the sentinel
 * AbstractEntityLoader returns when no subclass count exists.
 */
package sb.core.bean;

public interface EntityLoader {

    public static final int USE_DEFAULT_COUNT = -100 ;

    public int count(Class<? extends SBBean>[] entities, String... filters) throws Exception ;

    public void load(Class<? extends SBBean>[] entities, Integer limit, Integer offset, String... filters) throws Exception ;

}
