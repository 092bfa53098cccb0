/*
 * Maps one publication row to a bean, with the same static forwarding to a shared DAO, loader and
 * persister as the other model classes. A static block defers registration until configuration is
 * done. It then registers thirteen field names with id as the only key and looks up the loader and
 * persister. Queries, counts and deletes go straight to the DAO. save and delete also go through
 * the persister when one was found.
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

/**
 * Identity for equals and hashCode rests on id alone, the single key given at registration.
 */
@SuppressWarnings("unused")
public class Publicacao implements Serializable, SBBean {
    
	/**
	 * Stays null until the deferred runnable runs, so every static or instance call made earlier
	 * fails when it reaches dao.
	 */
	protected static SBBeanDAO<Publicacao> dao;
    /**
     * Used only by the field-aware list and count overloads.
     */
    protected static EntityLoader entityLoader;
    /**
     * Its presence decides whether the no-argument save() and delete() sync through it.
     */
    protected static EntityPersister entityPersister;

	private static final long serialVersionUID = 1L;
   
    /**
     * One-element class array passed to entityLoader, filled with Publicacao.class in the next
     * block.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    static {
        beanClasses[0] = Publicacao.class;
    }
    
    static {
         // An exception from registration or either lookup is printed and swallowed, leaving the
         // unassigned statics null.
         SBApplication.runAfterConfiguration(new Runnable() {
             public void run() {
                 try {
                     // fromCursor reads column 0 as uid through column 12 as url in this order,
                     // and getPropertiesValues uses these names as keys, so the three lists must
                     // change together.
                     String[] fieldsNames = new String[]{ "uid", "conteudo", "data_final", "data_inicial", "galeria", "id", "naoLida", "subtitulo", "tipo", "titulo", "urlImagem", "produtosRelacionados", "url" };
                     // Only id is compared by equals and hashed by hashCode.
                     String[] fieldsKeys = new String[]{ "id" };
					 dao = SBApplication.registerEntity("Publicacao", Publicacao.class, fieldsNames, fieldsKeys);
					 Publicacao.entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					 Publicacao.entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
             }
         });
	}
	
	/**
	 * save(true) chooses persister insert while this is null and update once it is set.
	 */
	private String _uid;
	public void setUID(String uid) { this._uid = uid; }
	public String getUID() { return this._uid; }
	
	private String _conteudo;
	private String _data_final;
	private String _data_inicial;
	private String _galeria;
	private String _id;
	/**
	 * Only this flag has a default, false. Every String field starts null.
	 */
	private Boolean _naoLida = false;
	private String _subtitulo;
	private String _tipo;
	private String _titulo;
	private String _urlImagem;
	private String _produtosRelacionados;
	private String _url;
	public String getProdutosRelacionados() { return _produtosRelacionados; }
	public String getUrl() { return _url; }
	public void setProdutosRelacionados(String produtosRelacionados) { _produtosRelacionados = produtosRelacionados; }
	public void setUrl(String url) { _url = url; }
	
	public String getConteudo() { return _conteudo; }
	public String getData_final() { return _data_final; }
	public String getData_inicial() { return _data_inicial; }
	public String getGaleria() { return _galeria; }
	public String getId() { return _id; }
	public Boolean getNaoLida() { return _naoLida; }
	public String getSubtitulo() { return _subtitulo; }
	public String getTipo() { return _tipo; }
	public String getTitulo() { return _titulo; }
	public String getUrlImagem() { return _urlImagem; }
	
	public void setConteudo(String conteudo) { this._conteudo = conteudo; }
	public void setData_final(String data_final) { this._data_final = data_final; }
	public void setData_inicial(String data_inicial) { this._data_inicial = data_inicial; }
	public void setGaleria(String galeria) { this._galeria = galeria; }
	public void setId(String id) { this._id = id; }
	public void setNaoLida(Boolean naoLida) { this._naoLida = naoLida; }
	public void setSubtitulo(String subtitulo) { this._subtitulo = subtitulo; }
	public void setTipo(String tipo) { this._tipo = tipo; }
	public void setTitulo(String titulo) { this._titulo = titulo; }
	public void setUrlImagem(String urlImagem) { this._urlImagem = urlImagem; }
	 
	public static List<Publicacao> list() { return dao.list(); } 
	public static List<Publicacao> list(String sql) { return dao.list(sql); } 
	public static List<Publicacao> list(String sql, Object[] params) { return dao.list(sql, params); } 
	public static List<Publicacao> list(Integer startRow, String sql, Object[] params) { return dao.list(startRow, sql, params); } 
	public static List<Publicacao> list(String sql, Integer rows, String startKey, Object[] params) { return dao.list(sql, rows, startKey, params); }
	public static List<Publicacao> list(String sql, String group, Integer rows, String startKey, Object[] params) { return dao.list(sql, group, rows, startKey, params); }

    /**
     * Loads the requested fields through entityLoader before reading from the DAO. It locks
     * Publicacao.class, so field-aware lists and counts of this class run one at a time.
     */
    public static synchronized List<Publicacao> list(String[] fields, String sql, String group, Integer rows, String startKey, Object[] params) throws Exception { 
    	entityLoader.load(beanClasses, rows, null, fields);
		return dao.list(sql, group, rows, startKey, params); 
    } 

    public static Publicacao getFirst() { return dao.getFirst(); }
	public static Publicacao get(String sql) { return dao.get(sql); } 
	public static Publicacao get(String sql, Object... params) { return dao.get(sql, params); }
	public static Publicacao getP(String sql, String propertyName, Object... params) { return dao.getP(sql, propertyName, params); } 
	
	public static int count() { return dao.count(); } 

    /**
     * A loader answer other than USE_DEFAULT_COUNT is returned directly, and otherwise dao.count()
     * decides.
     */
    public static synchronized int count(String[] fields) throws Exception { 
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count); 
    } 

    public static int count(String sql, Object... params) { return dao.count(sql, params); } 

    /**
     * sql and params are used only by the DAO fallback. The loader is asked with the class array
     * and fields alone.
     */
    public static synchronized int count(String[] fields, String sql, Object... params) throws Exception { 
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(sql, params) : count); 
    } 

	public static int countP(String sql, String propertyName, Object... params) { return dao.countP(sql, propertyName, params); } 

    /**
     * Same sentinel rule, falling back to dao.countP.
     */
    public static synchronized int countP(String[] fields, String sql, String propertyName, Object... params) throws Exception {
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(sql, propertyName, params) : count);
    }

	public static Map<String,Integer> countMap(String sql, String propertyName, Object... params) { return dao.countMap(sql, propertyName, params); }
	public static Map<String,Integer> countMap(String sql, String associatedPropertyName, String propertyName, Object... params) { return dao.countMap(sql, associatedPropertyName, propertyName, params); }
	public static List<SumResult> sum(String sql, String propertyName, String otherPropertyName, String group, String orderPropertyName, Integer orderAsc) { return dao.sum(sql,propertyName,otherPropertyName,group,orderPropertyName,orderAsc); }
	/**
	 * The short sum and sumv forms pass null for every argument they omit. sumv returns plain
	 * doubles rather than SumResult objects.
	 */
	public static List<SumResult> sum(String sql, String propertyName) { return dao.sum(sql,propertyName,null,null,null,null); }
	public static List<SumResult> sum(String sql, String propertyName, String orderPropertyName) { return dao.sum(sql,propertyName,null,null,orderPropertyName,null); }
	public static List<SumResult> sum(String sql, String propertyName, Integer orderAsc) { return dao.sum(sql,propertyName,null,null,null,orderAsc); }
	public static List<SumResult> sum(String sql, String propertyName, String orderPropertyName, Integer orderAsc) { return dao.sum(sql,propertyName,null,null,orderPropertyName,orderAsc); }
	public static double[] sumv(String sql, String propertyName) { return dao.sumv(sql,propertyName,null,null,null,null); }
	public static double[] sumv(String sql, String propertyName, String orderPropertyName) { return dao.sumv(sql,propertyName,null,null,orderPropertyName,null); }
	public static double[] sumv(String sql, String propertyName, Integer orderAsc) { return dao.sumv(sql,propertyName,null,null,null,orderAsc); }
	public static double[] sumv(String sql, String propertyName, String orderPropertyName, Integer orderAsc) { return dao.sumv(sql,propertyName,null,null,orderPropertyName,orderAsc); }
	public static double[] sumv(String sql, String propertyName, String otherPropertyName, String group, String orderPropertyName, Integer orderAsc) { return dao.sumv(sql,propertyName,otherPropertyName,group,orderPropertyName,orderAsc); }
	/**
	 * Bulk deletes go to the DAO only and bypass the persister.
	 */
	public static void deleteAll() { dao.deleteAll(); }
	public static void deleteBatch(String sql, Object... params) { dao.deleteBatch(sql, params); } 
	public static void deleteBatch(String[] fieldsNames, String sql, Object... params) { dao.deleteBatch(sql, params); }
	public static void deleteBatch(String sql, String cursor, Object... params) { dao.deleteBatch(sql, cursor, params); }
	public static void deleteBatch(String[] fieldsNames, String sql, String cursor, Object... params) { dao.deleteBatch(sql, cursor, params); }

	public void load(){ dao.load(this); } 
	public void refresh(){ dao.refresh(this); } 
	
	/**
	 * Sync follows whether a persister was obtained at registration.
	 */
	public void save() { this.save(entityPersister != null); }
	public void delete() { this.delete(entityPersister != null); }

	/**
	 * The persister is told first, insert for a null uid and update otherwise, then the DAO save
	 * always runs. useSync true needs a non-null persister.
	 */
	public void save(boolean useSync){
    	if(useSync) {
    		if(this._uid == null) 
    			entityPersister.insert(this);
    		else
    			entityPersister.update(this);
		}
		dao.save(this);
    }
	/**
	 * Removes through the persister before the local delete when useSync is true.
	 */
	public void delete(boolean useSync){
		if(useSync) entityPersister.remove(this);
    	dao.delete(this);
    }
	
	public Class<? extends SBBean> getEntityClass(){ return Publicacao.class; } 
	
	/**
	 * Reads 13 columns by position. naoLida becomes true only when column 6 holds 1, and any other
	 * integer gives false.
	 */
	public void fromCursor(Cursor cursor){
		this._uid = cursor.getString(0);
_conteudo = cursor.getString(1);
_data_final = cursor.getString(2);
_data_inicial = cursor.getString(3);
_galeria = cursor.getString(4);
_id = cursor.getString(5);
_naoLida = (cursor.getInt(6) == 1 ? true : false);
_subtitulo = cursor.getString(7);
_tipo = cursor.getString(8);
_titulo = cursor.getString(9);
_urlImagem = cursor.getString(10);
_produtosRelacionados = cursor.getString(11);
_url = cursor.getString(12);

 	} 
	
	/**
	 * Returns a new HashMap keyed by the registration names, keeping null fields as null values.
	 */
	public Map<String, Object> getPropertiesValues() {
        Map<String, Object> properties = new HashMap<String, Object>();
properties.put("uid", _uid);
properties.put("conteudo", _conteudo);
properties.put("data_final", _data_final);
properties.put("data_inicial", _data_inicial);
properties.put("galeria", _galeria);
properties.put("id", _id);
properties.put("naoLida", _naoLida);
properties.put("subtitulo", _subtitulo);
properties.put("tipo", _tipo);
properties.put("titulo", _titulo);
properties.put("urlImagem", _urlImagem);
properties.put("produtosRelacionados", _produtosRelacionados);
properties.put("url", _url);
        return properties;
	}
	
	/**
	 * Two publications are equal when their ids match, with null equal only to null. Two beans
	 * with id "7" are equal even if titulo differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Publicacao other = (Publicacao) obj;
		if(this._id == null){
			if(other._id != null)
				return false;
		}else if(!this._id.equals(other._id))
			return false;
		return true;
	}

	/**
	 * Hashes only id, matching equals. A null id gives 31 * 1 + 0 = 31, and id "1" gives 31 + 49 =
	 * 80.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this._id == null) ? 0 : this._id.hashCode());
		return result;
	}
	
	/**
	 * Both forms return the name used in registerEntity.
	 */
	public static String entityName() { return "Publicacao"; }
	public String getEntityName() { return "Publicacao"; }

}
