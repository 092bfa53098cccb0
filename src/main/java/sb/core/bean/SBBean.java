package sb.core.bean;

import android.database.Cursor;

import java.util.Map;

/**
 * Interface que representa um bean, ou registro, de uma entidade que se relaciona com o banco de dados.
 */
public interface SBBean {


    /**
     * Retorna o UID do bean. Quando o registro ainda não foi salvo na base de dados este campo deve
     * possuir null.
     */
    public String getUID() ;

    /**
     * Keep null until the record is stored, since getUID uses null to mark an unsaved bean.
     */
    public void setUID(String UID) ;


    public Class<? extends SBBean> getEntityClass() ;

    /**
     * Retorna um map com os valores das propriedades do bean, sendo o nome da propriedade a chave do map.
     */
    public Map<String, Object> getPropertiesValues() ;

    /**
     * Carrega os dados da entidade e das entidades filhas
     */
    public void load() ;

    /**
     * Atualiza os dados do bean diretamente do bando de dados (utilizando o UID).
     */
    public void refresh() ;

    /**
     * Deleta bean do BD.
     */
    public void delete(boolean cascade) ;

    /**
     * Salva o bean na base de dados.
     */
    public void save(boolean cascade) ;

    public void fromCursor(Cursor cursor) ;

    /**
     * Not necessarily getEntityClass().getSimpleName(), which AbstractEntityLoader matches filter
     * prefixes against.
     */
    public String getEntityName() ;

}
