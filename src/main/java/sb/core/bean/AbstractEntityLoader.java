/*
 * Loads entity beans from some source and saves them locally. load and count turn text filters
 * such as "Order.status=open" into FilterTerm maps, one map per entity class. These maps are
 * passed to subclass hooks: loadEntities fetches the beans, beforeSaveEntities runs before they
 * are saved without cascade, and countEntities counts them. After a load, an EntityLoadedEvent is
 * dispatched when an event manager has been set.
 */
package sb.core.bean;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.foundation.AppEventManager;

public abstract class AbstractEntityLoader implements EntityLoader {

    private AppEventManager eventManager ;

    /**
     * mapFilters only ever assigns EQ or LIKE; no code in this class produces the other values.
     */
    public enum FilterType {
        LIKE, IN, BETWEEN, GE, GT, EQ, NEQ, LT, LE
    }

    /**
     * One parsed filter: the entity's simple name, the property name, the operator and the raw
     * value text, with any quotes kept. The fields are written only by mapFilters.
     */
    public static class FilterTerm {

        String entityName ;

        String name ;

        FilterType type ;

        Object value ;

        public Object getValue() {
            return value;
        }

        public String getEntityName() {
            return entityName;
        }

        public String getName() {
            return name;
        }

        public FilterType getType() {
            return type;
        }
    }

    public final void load(Class<? extends SBBean>[] entities, Integer limit, Integer offset, String... filters) throws Exception {

        // entities must hold at least one class; the first one is used to qualify bare filters.
        Class<? extends SBBean> firstEntity = entities[0] ;

        Map<Class, Map<String, FilterTerm>> filtersByEntity = new HashMap<>() ;

        Log.d("", "list: "+ Arrays.asList(filters).toString());

        // A limit of zero or below skips loading, saving and the event entirely; a null limit is
        // passed through to loadEntities unchanged.
        if(limit == null || limit > 0) {

            // With a single entity, bare filters are prefixed in the caller's own array, so
            // "status=open" becomes "Order.status=open". A filter that already contains "Order."
            // anywhere is left as it is.
            if(entities.length == 1) {
                for (int i = 0; i < filters.length; i++) {
                    if(!filters[i].contains(firstEntity.getSimpleName() + ".")) {
                        filters[i] = firstEntity.getSimpleName() + "." + filters[i];
                    }
                }
            }

            for (Class<? extends SBBean> entity : entities) {
                filtersByEntity.put(entity, mapFilters(entity.getSimpleName(), filters)) ;
            }

            List<SBBean> list = loadEntities(entities, limit, offset, filtersByEntity) ;

            // Runs after the fetch and before any bean is saved, and receives the same arguments
            // as loadEntities.
            beforeSaveEntities(entities, limit, offset, filtersByEntity) ;

            for (SBBean bean : list) {
                // false turns off cascading, so only each bean itself is saved.
                bean.save(false);
            }

            // TODO O EntityLoaded não contem o número de registros novos
            if(eventManager != null) {
                eventManager.dispatchEvent(new EntityLoadedEvent(this, entities));
            }

        }

    }

    public abstract void beforeSaveEntities(Class<? extends SBBean>[] entities, Integer limit, Integer offset, Map<Class, Map<String, FilterTerm>> filters) throws Exception;

    public int countEntities(Class<? extends SBBean>[] entities, Map<Class, Map<String, FilterTerm>> filters) {
        // By default this returns the USE_DEFAULT_COUNT sentinel (-100) rather than a real count;
        // subclasses override it to count.
        return USE_DEFAULT_COUNT ;
    }

    public abstract List<SBBean> loadEntities(Class<? extends SBBean>[] entities, Integer limit, Integer offset, Map<Class, Map<String, FilterTerm>> filters) throws Exception;

    /**
     * Unlike load, this adds no prefix, so a filter is mapped only if it already starts with
     * "Entity.".
     */
    public final int count(Class<? extends SBBean>[] entities, String... filters)  {

        Map<Class, Map<String, AbstractEntityLoader.FilterTerm>> filtersByEntity = new HashMap<>() ;

        for(Class<? extends SBBean> entity : entities) {
            filtersByEntity.put(entity, mapFilters(entity.getSimpleName(), filters)) ;
        }

        return countEntities(entities, filtersByEntity) ;
    }


    /**
     * Keeps only the filters that start with "entityName." and hold =, " like " or " ilike "
     * before any quote or apostrophe; other filters are dropped. Terms are keyed by property name,
     * so a later filter on the same property replaces an earlier one.
     */
    private Map<String, FilterTerm> mapFilters(String entityName, String... filters) {

        Map<String, FilterTerm> terms = new HashMap<>() ;

        for (String filter : filters) {

            if(filter.startsWith(entityName + ".")) {

                // Only one operator is expected per filter, so the missing ones contribute -1 each
                int operatorPos = filter.indexOf("=") + filter.indexOf(" like ") + filter.indexOf(" ilike ") + 2;

                int quoteIndex = filter.indexOf("\"");
                int apostropheIndex = filter.indexOf("'");

                // A missing quote becomes MAX_VALUE so that it never comes before the operator in
                // the check below.
                quoteIndex = quoteIndex == -1 ? Integer.MAX_VALUE : quoteIndex;
                apostropheIndex = apostropheIndex == -1 ? Integer.MAX_VALUE : apostropheIndex;



                // Example: "Order.status=open" gives 12 + (-1) + (-1) + 2 = 12. With no operator
                // at all the sum is -1, and the filter is skipped.
                if (!(operatorPos > -1 && operatorPos < quoteIndex && operatorPos < apostropheIndex)) {
                    continue;
                }

                FilterTerm term = new FilterTerm();
                term.entityName = entityName;
                // Only a leading = gives EQ, so " ilike " is mapped to LIKE as well.
                term.type = filter.startsWith("=", operatorPos) ? FilterType.EQ : FilterType.LIKE;

                term.name = filter.substring(0, operatorPos).replace(entityName + ".", "").trim();
                // Example: "Order.name ilike 'ab'" gives operatorPos 10, the name "name" and the
                // value "'ab'" once the ilike token is stripped.
                term.value = removeFirstInString(filter.substring(operatorPos), "=", " like ", " ilike ").trim();

                terms.put(term.name, term);
            }

        }

        return terms ;
    }

    /**
     * Removes the first occurrence of whichever token appears earliest in text. If none appears,
     * found ends up as the last token and nothing is removed. replaceFirst treats each token as a
     * regular expression.
     */
    private String removeFirstInString(String text, String ... tokens) {

        String found = "" ;
        int foundIndex = -1 ;

        for (String token : tokens) {
            int index = text.indexOf(token, 0) ;
            // While foundIndex is still -1, each token is taken provisionally, even one that is
            // absent, until a real match replaces it.
            if((index < foundIndex && index != -1) || foundIndex == -1) {
                found = token ;
                foundIndex = index ;
            }
        }

        return text.replaceFirst(found, "") ;

    }

    public void setEventManager(AppEventManager eventManager) {
        this.eventManager = eventManager;
    }
}
