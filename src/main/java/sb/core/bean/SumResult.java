/*
 * Pairs one summed value, read through val(), with the values of the grouping columns, which are
 * looked up by column name in the map given at construction.
 */
package sb.core.bean;

import java.util.Map;

public class SumResult {

    private double sum ;

    private Map<String, Object> groupedColumnsValues ;

    public SumResult(double sum, Map<String, Object> groupedColumnsValues) {
        this.sum = sum ;
        this.groupedColumnsValues = groupedColumnsValues ;
    }

    public double val() {
        return sum ;
    }

    public Object getColumnValue(String columnName) {
        return groupedColumnsValues.get(columnName) ;
    }

}
