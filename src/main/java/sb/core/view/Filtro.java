/*
 * Plain public-field descriptor of one filter: nome, a tipo code matching one of the six
 * constants, value sources, a where string, entity-loader classes with matching filters and a
 * click handler.
 */
package sb.core.view;

import android.view.View;

import java.util.LinkedHashMap;

public class Filtro
{
  public static final int SIMPLES = 0;
  public static final int TEXTO = 1;
  public static final int ESCOLHA_UNICA = 2;
  public static final int PERIODO = 3;
  public static final int COMPOSTO = 4;
  public static final int FUNCAO = 5;
  
  public String nome;
  public int tipo;
  public String sqlValores;
  /**
   * LinkedHashMap keeps the entries in insertion order.
   */
  public LinkedHashMap<String, String> valores;
  public String where;
  public Class[] entityLoaderClasses;
  public String[] entityLoaderFilters;
  public View.OnClickListener onClick;
}
