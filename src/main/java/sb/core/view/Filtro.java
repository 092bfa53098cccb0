package sb.core.view;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
  public LinkedHashMap<String, String> valores;
  public String where;
  public Class[] entityLoaderClasses;
  public String[] entityLoaderFilters;
  public View.OnClickListener onClick;

  /**
   * The condition (a format of the arguments) with the arguments bound: each one's place becomes ?, or ' || ? || '
   * within quotes, and its text goes into ligados in the order of the ?.
   */
  static String ligar(String condicao, List<Object> argumentos, List<String> ligados) {
    Object[] marcas = new Object[argumentos.size()];
    for (int i = 0; i < marcas.length; i++) marcas[i] = "\u0000" + i + "\u0000";
    condicao = String.format(condicao, marcas);
    Matcher marca = Pattern.compile("\u0000(\\d+)\u0000").matcher(condicao);
    StringBuffer ligada = new StringBuffer();
    while (marca.find()) {
      ligados.add(String.valueOf(argumentos.get(Integer.parseInt(marca.group(1)))));
      boolean entreAspas = condicao.substring(0, marca.start()).replaceAll("[^']", "").length() % 2 == 1;
      marca.appendReplacement(ligada, entreAspas ? "' || ? || '" : "?");
    }
    return marca.appendTail(ligada).toString();
  }
}
