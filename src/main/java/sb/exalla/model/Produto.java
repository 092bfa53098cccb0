/*
 * Maps one product row to a Java bean and forwards queries, counts, sums, deletes and instance
 * writes to a shared DAO. A static block waits until the application is configured. It then
 * registers the entity with its field names and two key fields, and fetches a loader and a
 * persister from the IoC container. All instances share those three statics, which stay null until
 * that runnable has run. Rows come in through fromCursor and go out through getPropertiesValues,
 * and equality uses the same two key fields given at registration.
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
 * Identity for equals and hashCode rests on codigo and codigo_barras only, the same two names
 * passed as keys when the entity is registered.
 */
@SuppressWarnings("unused")
public class Produto implements Serializable, SBBean {
    
	/**
	 * Assigned only inside the deferred runnable below, so any static or instance call that
	 * reaches dao before configuration has finished dereferences null.
	 */
	protected static SBBeanDAO<Produto> dao;
    /**
     * Consulted by the field-aware list and count overloads before the DAO is queried.
     */
    protected static EntityLoader entityLoader;
    /**
     * When non-null, the no-argument save() and delete() also route the bean through this
     * persister before the local DAO write.
     */
    protected static EntityPersister entityPersister;

	private static final long serialVersionUID = 1L;
   
    /**
     * One-element class array handed to entityLoader so it knows which entity to load or count;
     * the next static block fills its only slot.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    static {
        beanClasses[0] = Produto.class;
    }
    
    static {
         // If registerEntity, a container lookup or a cast throws, the catch below prints the
         // stack trace and the statics not yet assigned keep their old values, which are null on
         // the first run.
         SBApplication.runAfterConfiguration(new Runnable() {
             public void run() {
                 try {
                     // Position matters: fromCursor reads column 0 as uid, 1 as agrupamento and so
                     // on up to 28 as quantidadeBonificado, matching this array, and
                     // getPropertiesValues uses these same names as map keys. A new field must be
                     // added in all three places, at the same position here and in fromCursor.
                     String[] fieldsNames = new String[]{ "uid", "agrupamento", "ativador_campanha", "avisame", "codigo", "codigo_barras", "desconto_maximo", "descricao", "descricao_uni", "estoque", "galeria_url_grande", "galeria_url_medio", "id", "indicadorAviso", "multiplo_venda", "ocorrencia", "preco_escalonado", "previsaoEstoque", "quantidade_limite", "quantidade_ocorrencia_produto", "SubGrupo_codigo", "unidade", "urlImagem", "marca", "favorito", "encarte", "lista_codigo", "prodAtivOferta", "quantidadeBonificado" };
                     // Exactly these two properties are compared by equals and combined by
                     // hashCode.
                     String[] fieldsKeys = new String[]{ "codigo", "codigo_barras" };
					 dao = SBApplication.registerEntity("Produto", Produto.class, fieldsNames, fieldsKeys);
					 Produto.entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					 Produto.entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
             }
         });
	}
	
	/**
	 * save(true) inserts through the persister while this is null and updates once it holds a
	 * value.
	 */
	private String _uid;
	public void setUID(String uid) { this._uid = uid; }
	public String getUID() { return this._uid; }
	
	private String _agrupamento;
	private String _ativador_campanha;
	/**
	 * The Boolean flags start as false, so a new bean has a definite value. _prodAtivOferta has no
	 * initializer and stays null until it is set or loaded.
	 */
	private Boolean _avisame = false;
	private String _codigo;
	private String _codigo_barras;
	private String _desconto_maximo;
	private String _descricao;
	private String _descricao_uni;
	private String _estoque;
	private String _galeria_url_grande;
	private String _galeria_url_medio;
	private String _id;
	private Boolean _indicadorAviso = false;
	private String _multiplo_venda;
	private String _ocorrencia;
	private String _preco_escalonado;
	private String _previsaoEstoque;
	/**
	 * Starts at 0, and fromCursor overwrites it with an int read from the row.
	 */
	private Integer _quantidade_limite = 0;
	private String _quantidade_ocorrencia_produto;
	private String _SubGrupo_codigo;
	private String _unidade;
	private String _urlImagem;
	private String _marca;
	private Boolean _favorito = false;
	private Boolean _encarte = false;
	/**
	 * No initializer, so it is null on a new bean. After fromCursor it holds the int that getInt
	 * returned.
	 */
	private Integer _lista_codigo;
	private Boolean _prodAtivOferta;
	private Integer _quantidadeBonificado;
	public Integer getLista_codigo() { return _lista_codigo; }
	public Boolean getProdAtivOferta() { return _prodAtivOferta; }
	public Integer getQuantidadeBonificado() { return _quantidadeBonificado; }
	public void setLista_codigo(Integer lista_codigo) { _lista_codigo = lista_codigo; }
	public void setProdAtivOferta(Boolean prodAtivOferta) { _prodAtivOferta = prodAtivOferta; }
	public void setQuantidadeBonificado(Integer quantidadeBonificado) { _quantidadeBonificado = quantidadeBonificado; }
	public String getMarca() { return _marca; }
	public Boolean getFavorito() { return _favorito; }
	public Boolean getEncarte() { return _encarte; }
	public void setMarca(String marca) { _marca = marca; }
	public void setFavorito(Boolean favorito) { _favorito = favorito; }
	public void setEncarte(Boolean encarte) { _encarte = encarte; }
	
	public String getAgrupamento() { return _agrupamento; }
	public String getAtivador_campanha() { return _ativador_campanha; }
	public Boolean getAvisame() { return _avisame; }
	public String getCodigo() { return _codigo; }
	public String getCodigo_barras() { return _codigo_barras; }
	public String getDesconto_maximo() { return _desconto_maximo; }
	public String getDescricao() { return _descricao; }
	public String getDescricao_uni() { return _descricao_uni; }
	public String getEstoque() { return _estoque; }
	public String getGaleria_url_grande() { return _galeria_url_grande; }
	public String getGaleria_url_medio() { return _galeria_url_medio; }
	public String getId() { return _id; }
	public Boolean getIndicadorAviso() { return _indicadorAviso; }
	public String getMultiplo_venda() { return _multiplo_venda; }
	public String getOcorrencia() { return _ocorrencia; }
	public String getPreco_escalonado() { return _preco_escalonado; }
	public String getPrevisaoEstoque() { return _previsaoEstoque; }
	public Integer getQuantidade_limite() { return _quantidade_limite; }
	public String getQuantidade_ocorrencia_produto() { return _quantidade_ocorrencia_produto; }
	public String getSubGrupo_codigo() { return _SubGrupo_codigo; }
	public String getUnidade() { return _unidade; }
	public String getUrlImagem() { return _urlImagem; }
	
	public void setAgrupamento(String agrupamento) { this._agrupamento = agrupamento; }
	public void setAtivador_campanha(String ativador_campanha) { this._ativador_campanha = ativador_campanha; }
	public void setAvisame(Boolean avisame) { this._avisame = avisame; }
	public void setCodigo(String codigo) { this._codigo = codigo; }
	public void setCodigo_barras(String codigo_barras) { this._codigo_barras = codigo_barras; }
	public void setDesconto_maximo(String desconto_maximo) { this._desconto_maximo = desconto_maximo; }
	public void setDescricao(String descricao) { this._descricao = descricao; }
	public void setDescricao_uni(String descricao_uni) { this._descricao_uni = descricao_uni; }
	public void setEstoque(String estoque) { this._estoque = estoque; }
	public void setGaleria_url_grande(String galeria_url_grande) { this._galeria_url_grande = galeria_url_grande; }
	public void setGaleria_url_medio(String galeria_url_medio) { this._galeria_url_medio = galeria_url_medio; }
	public void setId(String id) { this._id = id; }
	public void setIndicadorAviso(Boolean indicadorAviso) { this._indicadorAviso = indicadorAviso; }
	public void setMultiplo_venda(String multiplo_venda) { this._multiplo_venda = multiplo_venda; }
	public void setOcorrencia(String ocorrencia) { this._ocorrencia = ocorrencia; }
	public void setPreco_escalonado(String preco_escalonado) { this._preco_escalonado = preco_escalonado; }
	public void setPrevisaoEstoque(String previsaoEstoque) { this._previsaoEstoque = previsaoEstoque; }
	public void setQuantidade_limite(Integer quantidade_limite) { this._quantidade_limite = quantidade_limite; }
	public void setQuantidade_ocorrencia_produto(String quantidade_ocorrencia_produto) { this._quantidade_ocorrencia_produto = quantidade_ocorrencia_produto; }
	public void setSubGrupo_codigo(String SubGrupo_codigo) { this._SubGrupo_codigo = SubGrupo_codigo; }
	public void setUnidade(String unidade) { this._unidade = unidade; }
	public void setUrlImagem(String urlImagem) { this._urlImagem = urlImagem; }
	 
	/**
	 * Each of these static wrappers passes its arguments straight to dao, so paging, grouping and
	 * SQL handling are whatever SBBeanDAO does.
	 */
	public static List<Produto> list() { return dao.list(); } 
	public static List<Produto> list(String sql) { return dao.list(sql); } 
	public static List<Produto> list(String sql, Object[] params) { return dao.list(sql, params); } 
	public static List<Produto> list(Integer startRow, String sql, Object[] params) { return dao.list(startRow, sql, params); } 
	public static List<Produto> list(String sql, Integer rows, String startKey, Object[] params) { return dao.list(sql, rows, startKey, params); }
	public static List<Produto> list(String sql, String group, Integer rows, String startKey, Object[] params) { return dao.list(sql, group, rows, startKey, params); }

    /**
     * Asks entityLoader to load the requested fields for this class first, with rows and a null
     * third argument, then reads through the DAO. Being static synchronized, it locks
     * Produto.class, so the load and the read are not interleaved with another field-aware list or
     * count of this class.
     */
    public static synchronized List<Produto> list(String[] fields, String sql, String group, Integer rows, String startKey, Object[] params) throws Exception { 
    	entityLoader.load(beanClasses, rows, null, fields);
		return dao.list(sql, group, rows, startKey, params); 
    } 

    /**
     * getFirst, get and getP each return a single bean chosen by the DAO.
     */
    public static Produto getFirst() { return dao.getFirst(); }
	public static Produto get(String sql) { return dao.get(sql); } 
	public static Produto get(String sql, Object... params) { return dao.get(sql, params); }
	public static Produto getP(String sql, String propertyName, Object... params) { return dao.getP(sql, propertyName, params); } 
	
	public static int count() { return dao.count(); } 

    /**
     * The loader may supply the count itself. A result such as 42 is returned as is, while the
     * sentinel USE_DEFAULT_COUNT falls through to dao.count().
     */
    public static synchronized int count(String[] fields) throws Exception { 
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count); 
    } 

    public static int count(String sql, Object... params) { return dao.count(sql, params); } 

    /**
     * The loader call receives only the class array and fields. sql and params reach only the DAO,
     * which is used when the loader returns USE_DEFAULT_COUNT.
     */
    public static synchronized int count(String[] fields, String sql, Object... params) throws Exception { 
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(sql, params) : count); 
    } 

	public static int countP(String sql, String propertyName, Object... params) { return dao.countP(sql, propertyName, params); } 

    /**
     * Same sentinel rule, falling back to dao.countP with the property name.
     */
    public static synchronized int countP(String[] fields, String sql, String propertyName, Object... params) throws Exception {
    	int count = entityLoader.count(beanClasses, fields);
    	return (count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(sql, propertyName, params) : count);
    }

	/**
	 * Both countMap forms return the DAO's counts keyed by string value.
	 */
	public static Map<String,Integer> countMap(String sql, String propertyName, Object... params) { return dao.countMap(sql, propertyName, params); }
	public static Map<String,Integer> countMap(String sql, String associatedPropertyName, String propertyName, Object... params) { return dao.countMap(sql, associatedPropertyName, propertyName, params); }
	public static List<SumResult> sum(String sql, String propertyName, String otherPropertyName, String group, String orderPropertyName, Integer orderAsc) { return dao.sum(sql,propertyName,otherPropertyName,group,orderPropertyName,orderAsc); }
	/**
	 * The shorter sum forms fill otherPropertyName and group, plus whichever of orderPropertyName
	 * and orderAsc they omit, with null before calling the six-argument DAO sum. The sumv forms do
	 * the same but return plain doubles instead of SumResult objects.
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
	 * deleteAll and every deleteBatch form act on the DAO only and never call entityPersister,
	 * unlike delete().
	 */
	public static void deleteAll() { dao.deleteAll(); }
	public static void deleteBatch(String sql, Object... params) { dao.deleteBatch(sql, params); } 
	public static void deleteBatch(String[] fieldsNames, String sql, Object... params) { dao.deleteBatch(sql, params); }
	public static void deleteBatch(String sql, String cursor, Object... params) { dao.deleteBatch(sql, cursor, params); }
	public static void deleteBatch(String[] fieldsNames, String sql, String cursor, Object... params) { dao.deleteBatch(sql, cursor, params); }

	/**
	 * load and refresh fill this same instance from the DAO rather than returning a new one.
	 */
	public void load(){ dao.load(this); } 
	public void refresh(){ dao.refresh(this); } 
	
	/**
	 * Sync is on exactly when a persister was obtained at registration, so these forms skip the
	 * persister before configuration and use it afterwards.
	 */
	public void save() { this.save(entityPersister != null); }
	public void delete() { this.delete(entityPersister != null); }

	/**
	 * With useSync the persister is called first, insert when _uid is null and update otherwise,
	 * and the DAO save always follows. useSync true requires entityPersister to be non-null, or
	 * the call throws before the local save.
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
	 * With useSync, removes through the persister before the local delete, and needs a non-null
	 * persister just like save(true).
	 */
	public void delete(boolean useSync){
		if(useSync) entityPersister.remove(this);
    	dao.delete(this);
    }
	
	public Class<? extends SBBean> getEntityClass(){ return Produto.class; } 
	
	/**
	 * Reads 29 columns by position. A Boolean field becomes true only for the integer 1, so 0, 2
	 * or any other value gives false. Fields read with getInt are boxed from a primitive and are
	 * never null here.
	 */
	public void fromCursor(Cursor cursor){
		this._uid = cursor.getString(0);
_agrupamento = cursor.getString(1);
_ativador_campanha = cursor.getString(2);
_avisame = (cursor.getInt(3) == 1 ? true : false);
_codigo = cursor.getString(4);
_codigo_barras = cursor.getString(5);
_desconto_maximo = cursor.getString(6);
_descricao = cursor.getString(7);
_descricao_uni = cursor.getString(8);
_estoque = cursor.getString(9);
_galeria_url_grande = cursor.getString(10);
_galeria_url_medio = cursor.getString(11);
_id = cursor.getString(12);
_indicadorAviso = (cursor.getInt(13) == 1 ? true : false);
_multiplo_venda = cursor.getString(14);
_ocorrencia = cursor.getString(15);
_preco_escalonado = cursor.getString(16);
_previsaoEstoque = cursor.getString(17);
_quantidade_limite = cursor.getInt(18);
_quantidade_ocorrencia_produto = cursor.getString(19);
_SubGrupo_codigo = cursor.getString(20);
_unidade = cursor.getString(21);
_urlImagem = cursor.getString(22);
_marca = cursor.getString(23);
_favorito = cursor.getInt(24) == 1;
_encarte = cursor.getInt(25) == 1;
_lista_codigo = cursor.getInt(26);
_prodAtivOferta = cursor.getInt(27) == 1;
_quantidadeBonificado = cursor.getInt(28);

 	} 
	
	/**
	 * Builds a new HashMap on each call, keyed by the registration field names. Null fields are
	 * stored as null values, and the map's iteration order is not defined.
	 */
	public Map<String, Object> getPropertiesValues() {
        Map<String, Object> properties = new HashMap<String, Object>();
properties.put("uid", _uid);
properties.put("agrupamento", _agrupamento);
properties.put("ativador_campanha", _ativador_campanha);
properties.put("avisame", _avisame);
properties.put("codigo", _codigo);
properties.put("codigo_barras", _codigo_barras);
properties.put("desconto_maximo", _desconto_maximo);
properties.put("descricao", _descricao);
properties.put("descricao_uni", _descricao_uni);
properties.put("estoque", _estoque);
properties.put("galeria_url_grande", _galeria_url_grande);
properties.put("galeria_url_medio", _galeria_url_medio);
properties.put("id", _id);
properties.put("indicadorAviso", _indicadorAviso);
properties.put("multiplo_venda", _multiplo_venda);
properties.put("ocorrencia", _ocorrencia);
properties.put("preco_escalonado", _preco_escalonado);
properties.put("previsaoEstoque", _previsaoEstoque);
properties.put("quantidade_limite", _quantidade_limite);
properties.put("quantidade_ocorrencia_produto", _quantidade_ocorrencia_produto);
properties.put("SubGrupo_codigo", _SubGrupo_codigo);
properties.put("unidade", _unidade);
properties.put("urlImagem", _urlImagem);
properties.put("marca", _marca);
properties.put("favorito", _favorito);
properties.put("encarte", _encarte);
properties.put("lista_codigo", _lista_codigo);
properties.put("prodAtivOferta", _prodAtivOferta);
properties.put("quantidadeBonificado", _quantidadeBonificado);
        return properties;
	}
	
	/**
	 * Two products are equal when both codigo and both codigo_barras match, with null matching
	 * only null. A bean with codigo "A" and a null barcode equals any other with that pair,
	 * whatever their descricao.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Produto other = (Produto) obj;
		if(this._codigo == null){
			if(other._codigo != null)
				return false;
		}else if(!this._codigo.equals(other._codigo))
			return false;
		if(this._codigo_barras == null){
			if(other._codigo_barras != null)
				return false;
		}else if(!this._codigo_barras.equals(other._codigo_barras))
			return false;
		return true;
	}

	/**
	 * Combines the same two keys as equals, so equal beans hash alike. With both keys null the
	 * result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this._codigo == null) ? 0 : this._codigo.hashCode());
		result = prime * result + ((this._codigo_barras == null) ? 0 : this._codigo_barras.hashCode());
		return result;
	}
	
	/**
	 * Both forms return the same name passed to registerEntity.
	 */
	public static String entityName() { return "Produto"; }
	public String getEntityName() { return "Produto"; }

}
