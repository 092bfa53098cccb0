/*
 * Represents one activated-campaign record as a bean the sb.core framework can store, load and
 * query. A static block defers registration with SBApplication until configuration has run, which
 * fills in the shared static DAO, loader and persister that every static helper and instance
 * save/delete uses. Rows flow in through fromCursor by column position and out through
 * getPropertiesValues by name, both following the order of the registered field array. Identity
 * for equality and hashing rests on the pair codigoBon and codigoProdAtiv, the same pair
 * registered as key fields.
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
 * Serializable bean whose static members act as a table gateway, while each instance holds one
 * row; the static members are shared by all instances and stay null until the configuration
 * callback assigns them.
 */
public class CampanhaAtivada implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Null means the record has not gone through the entity persister yet; save(boolean) uses this
	 * to pick insert over update.
	 */
	private String _uid;
	/**
	 * Boolean flags start as false so a freshly built object reports false rather than null,
	 * though the setters still accept null.
	 */
	private Boolean _alterado = false;
	private Boolean _ativo = false;
	private Boolean _automatico = false;
	private String _codigoBon;
	private String _codigoProdAtiv;
	private String _codigoProdBoni;
	/**
	 * A separate column from _codigoProdBoni, at cursor index 7 versus 6; both are read and
	 * written independently.
	 */
	private String _codProdBon;
	private String _coletarProd;
	private String _dataFinal;
	private String _dataInicio;
	private String _descricao;
	private String _descricaoAtiv;
	private String _descricaoItem;
	private String _descricaoProd;
	private String _descricaoProdAtiv;
	private String _descricaoProdBoni;
	private String _descricaoTitulo;
	private String _descricaoFoto;
	/**
	 * These three description fields sit at indexes 37 to 39 in the field array and cursor, after
	 * valorVenda, not beside the other descricao fields.
	 */
	private String _descricaoLimite;
	public String getDescricaoTitulo() { return this._descricaoTitulo; }
	public String getDescricaoFoto() { return this._descricaoFoto; }
	public String getDescricaoLimite() { return this._descricaoLimite; }
	public void setDescricaoTitulo(String v) { this._descricaoTitulo = v; }
	public void setDescricaoFoto(String v) { this._descricaoFoto = v; }
	public void setDescricaoLimite(String v) { this._descricaoLimite = v; }
	private Boolean _destaque = false;
	private Boolean _filtrarCarrinho = false;
	/**
	 * Minimums, percentages and quantities are kept as text; this class performs no numeric
	 * conversion on them.
	 */
	private String _minimoVenda;
	private String _percentualBoni;
	private String _quantAtivada;
	private String _quantEssencial;
	private String _quantLimite;
	private String _quantNecessaria;
	private String _quantPedBoni;
	/**
	 * The only integer column, read with getInt at index 26, so a null column value comes back as
	 * 0.
	 */
	private Integer _quantPedido = 0;
	private String _quantPedVend;
	private String _quantproxativ;
	private String _selecionada;
	private String _tipoCampanha;
	private String _totalBoni;
	private String _unidadeCampanha;
	private String _url;
	/**
	 * Monetary values are read with getDouble at indexes 34 to 36 and default to 0.0 on a new
	 * object.
	 */
	private Double _valorBonificacao = 0.0d;
	private Double _valorPedido = 0.0d;
	private Double _valorVenda = 0.0d;


	public void setUID(String uid) { this._uid = uid; }
	public String getUID() { return this._uid; }

	public Boolean getAlterado() { return this._alterado; }
	public Boolean getAtivo() { return this._ativo; }
	public Boolean getAutomatico() { return this._automatico; }
	public String getCodigoBon() { return this._codigoBon; }
	public String getCodigoProdAtiv() { return this._codigoProdAtiv; }
	public String getCodigoProdBoni() { return this._codigoProdBoni; }
	public String getCodProdBon() { return this._codProdBon; }
	public String getColetarProd() { return this._coletarProd; }
	public String getDataFinal() { return this._dataFinal; }
	public String getDataInicio() { return this._dataInicio; }
	public String getDescricao() { return this._descricao; }
	public String getDescricaoAtiv() { return this._descricaoAtiv; }
	public String getDescricaoItem() { return this._descricaoItem; }
	public String getDescricaoProd() { return this._descricaoProd; }
	public String getDescricaoProdAtiv() { return this._descricaoProdAtiv; }
	public String getDescricaoProdBoni() { return this._descricaoProdBoni; }
	public Boolean getDestaque() { return this._destaque; }
	public Boolean getFiltrarCarrinho() { return this._filtrarCarrinho; }
	public String getMinimoVenda() { return this._minimoVenda; }
	public String getPercentualBoni() { return this._percentualBoni; }
	public String getQuantAtivada() { return this._quantAtivada; }
	public String getQuantEssencial() { return this._quantEssencial; }
	public String getQuantLimite() { return this._quantLimite; }
	public String getQuantNecessaria() { return this._quantNecessaria; }
	public String getQuantPedBoni() { return this._quantPedBoni; }
	public Integer getQuantPedido() { return this._quantPedido; }
	public String getQuantPedVend() { return this._quantPedVend; }
	public String getQuantproxativ() { return this._quantproxativ; }
	public String getSelecionada() { return this._selecionada; }
	public String getTipoCampanha() { return this._tipoCampanha; }
	public String getTotalBoni() { return this._totalBoni; }
	public String getUnidadeCampanha() { return this._unidadeCampanha; }
	public String getUrl() { return this._url; }
	public Double getValorBonificacao() { return this._valorBonificacao; }
	public Double getValorPedido() { return this._valorPedido; }
	public Double getValorVenda() { return this._valorVenda; }

	public void setAlterado(Boolean v) { this._alterado = v; }
	public void setAtivo(Boolean v) { this._ativo = v; }
	public void setAutomatico(Boolean v) { this._automatico = v; }
	public void setCodigoBon(String v) { this._codigoBon = v; }
	public void setCodigoProdAtiv(String v) { this._codigoProdAtiv = v; }
	public void setCodigoProdBoni(String v) { this._codigoProdBoni = v; }
	public void setCodProdBon(String v) { this._codProdBon = v; }
	public void setColetarProd(String v) { this._coletarProd = v; }
	public void setDataFinal(String v) { this._dataFinal = v; }
	public void setDataInicio(String v) { this._dataInicio = v; }
	public void setDescricao(String v) { this._descricao = v; }
	public void setDescricaoAtiv(String v) { this._descricaoAtiv = v; }
	public void setDescricaoItem(String v) { this._descricaoItem = v; }
	public void setDescricaoProd(String v) { this._descricaoProd = v; }
	public void setDescricaoProdAtiv(String v) { this._descricaoProdAtiv = v; }
	public void setDescricaoProdBoni(String v) { this._descricaoProdBoni = v; }
	public void setDestaque(Boolean v) { this._destaque = v; }
	public void setFiltrarCarrinho(Boolean v) { this._filtrarCarrinho = v; }
	public void setMinimoVenda(String v) { this._minimoVenda = v; }
	public void setPercentualBoni(String v) { this._percentualBoni = v; }
	public void setQuantAtivada(String v) { this._quantAtivada = v; }
	public void setQuantEssencial(String v) { this._quantEssencial = v; }
	public void setQuantLimite(String v) { this._quantLimite = v; }
	public void setQuantNecessaria(String v) { this._quantNecessaria = v; }
	public void setQuantPedBoni(String v) { this._quantPedBoni = v; }
	public void setQuantPedido(Integer v) { this._quantPedido = v; }
	public void setQuantPedVend(String v) { this._quantPedVend = v; }
	public void setQuantproxativ(String v) { this._quantproxativ = v; }
	public void setSelecionada(String v) { this._selecionada = v; }
	public void setTipoCampanha(String v) { this._tipoCampanha = v; }
	public void setTotalBoni(String v) { this._totalBoni = v; }
	public void setUnidadeCampanha(String v) { this._unidadeCampanha = v; }
	public void setUrl(String v) { this._url = v; }
	public void setValorBonificacao(Double v) { this._valorBonificacao = v; }
	public void setValorPedido(Double v) { this._valorPedido = v; }
	public void setValorVenda(Double v) { this._valorVenda = v; }

	/**
	 * Assigned only inside the configuration callback; calling any static helper before that runs
	 * dereferences null and throws NullPointerException.
	 */
	protected static  SBBeanDAO<CampanhaAtivada> dao;
	/**
	 * Consulted by the synchronized list and count overloads that take a properties array, before
	 * the local DAO is queried.
	 */
	protected static  EntityLoader entityLoader;
	/**
	 * When this is null, the no-argument save and delete skip the persister and work on the DAO
	 * alone.
	 */
	protected static  EntityPersister entityPersister;
	/**
	 * One-element array naming this class, handed to the entity loader so it knows which bean type
	 * to fetch or count.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static {
		beanClasses[0] = CampanhaAtivada.class;

		// Registration is deferred because the IoC container and entity registry only exist after
		// application configuration; static initialisation alone would run too early.
		SBApplication.runAfterConfiguration(new Runnable() {

			@Override
			public void run() {
				try{
					// Forty names whose order must match the column indexes in fromCursor, e.g.
					// "quantPedido" is index 26 here and getInt(26) there; reordering one without
					// the other silently shifts values into the wrong fields.
					String fields[] = new String[40];
					fields[0]="uid";fields[1]="alterado";fields[2]="ativo";fields[3]="automatico";fields[4]="codigoBon";fields[5]="codigoProdAtiv";fields[6]="codigoProdBoni";fields[7]="codProdBon";fields[8]="coletarProd";fields[9]="dataFinal";fields[10]="dataInicio";fields[11]="descricao";fields[12]="descricaoAtiv";fields[13]="descricaoItem";fields[14]="descricaoProd";fields[15]="descricaoProdAtiv";fields[16]="descricaoProdBoni";fields[17]="destaque";fields[18]="filtrarCarrinho";fields[19]="minimoVenda";fields[20]="percentualBoni";fields[21]="quantAtivada";fields[22]="quantEssencial";fields[23]="quantLimite";fields[24]="quantNecessaria";fields[25]="quantPedBoni";fields[26]="quantPedido";fields[27]="quantPedVend";fields[28]="quantproxativ";fields[29]="selecionada";fields[30]="tipoCampanha";fields[31]="totalBoni";fields[32]="unidadeCampanha";fields[33]="url";fields[34]="valorBonificacao";fields[35]="valorPedido";fields[36]="valorVenda";fields[37]="descricaoTitulo";fields[38]="descricaoFoto";fields[39]="descricaoLimite";
					String keyFields[] = new String[2];
					// The composite key registered here is the same pair that equals and hashCode
					// compare, so DAO identity and Java identity agree.
					keyFields[0]="codigoBon";keyFields[1]="codigoProdAtiv";

					dao = SBApplication.<CampanhaAtivada>registerEntity("CampanhaAtivada", CampanhaAtivada.class, fields, keyFields);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Construtor default 
	 */
	public CampanhaAtivada() {
		super();
	}

	/**
	 * The plain list overloads pass straight to the DAO and touch only local storage.
	 */
	public static List<CampanhaAtivada> list() { return dao.list(); }
	public static List<CampanhaAtivada> list(String query) { return dao.list(query); }
	public static List<CampanhaAtivada> list(String query,Object[] params) { return dao.list(query,params); }
	public static List<CampanhaAtivada> list(Integer position,String query,Object[] params) { return dao.list(position,query,params); }
	/**
	 * Note the differing argument order: this overload takes limit before orderBy, the next takes
	 * orderBy before limit plus a select clause.
	 */
	public static List<CampanhaAtivada> list(String query,Integer limit,String orderBy,Object[] params) { return dao.list(query,limit,orderBy,params); }
	public static List<CampanhaAtivada> list(String query,String orderBy,Integer limit,String select, Object[] params) {	return dao.list(query,orderBy,limit,select,params);	}
    /**
     * First asks the entity loader to fetch rows for the given properties and limit, then runs the
     * query locally, so results reflect what the loader stored; loader failures propagate as
     * Exception. Synchronized on the class so concurrent load-then-query calls do not interleave.
     */
    public static synchronized List<CampanhaAtivada> list(String[] properties, String query, String orderBy, Integer limit, String select, Object[] params) throws Exception {
        entityLoader.load(beanClasses, limit, null, properties);
        return dao.list(query,orderBy,limit,select,params);
    }
	public static CampanhaAtivada getFirst() { return  dao.getFirst(); }
	public static CampanhaAtivada get(String id) {	return dao.get(id); }
	public static CampanhaAtivada get(String query,Object ... params) { return dao.get(query,params); }
	public static CampanhaAtivada getP(String query, String whereClause, Object ... params) { return dao.getP(query,whereClause,params); }
	public static int count() { return dao.count(); }
    /**
     * The loader may answer with the USE_DEFAULT_COUNT sentinel, in which case the local DAO count
     * is returned; any other value is trusted as the total and the DAO is not queried.
     */
    public static synchronized int count(String[] properties) throws Exception {
        int count = entityLoader.count(beanClasses, properties);
        return count == EntityLoader.USE_DEFAULT_COUNT ? count() : count;
    }   
	public static int count(String query,Object ... params) { return dao.count(query, params); }
    /**
     * Same sentinel fallback as above, but the fallback applies the query and parameters while the
     * loader count does not receive them.
     */
    public static synchronized int count(String[] properties, String query, Object ... params) throws Exception {
        int count = entityLoader.count(beanClasses, properties);
        return count == EntityLoader.USE_DEFAULT_COUNT ? count(query, params) : count;
    }   
	public static int countP(String query, String whereClause, Object ... params) { return dao.countP(query, whereClause, params); }
    /**
     * Fallback variant for the count that takes a separate where clause; a loader count other than
     * the sentinel wins outright.
     */
    public static synchronized int countP(String[] properties, String query, String whereClause, Object ... params) throws Exception {
        int count = entityLoader.count(beanClasses, properties);
        return count == EntityLoader.USE_DEFAULT_COUNT ? countP(query, whereClause, params) : count;
    }
    /**
     * Returns counts keyed by the value of propertyGroup, as built by the DAO.
     */
    public static Map<String, Integer> countMap(String propertyGroup, String query, Object ... params) { return dao.countMap(propertyGroup, query, params); }
	public static Map<String, Integer> countMap(String propertyGroup, String query, String whereClause, Object ... params) { return dao.countMap(propertyGroup, query, whereClause, params); }
	public static List<SumResult> sum(String propertyGroup,String query,String join, String group, String orderBy, Integer limit) { return dao.sum(propertyGroup,query,join,group,orderBy,limit); }
	/**
	 * Shorter sum overloads fill join, group, orderBy and limit with null and funnel into the
	 * six-argument version.
	 */
	public static List<SumResult> sum(String propertyGroup,String query) { return sum(propertyGroup,query, null, null, null, null); }
	public static List<SumResult> sum(String propertyGroup,String query,String orderBy) { return sum(propertyGroup,query, null, null, orderBy, null); }
	public static List<SumResult> sum(String propertyGroup,String query,Integer limit) { return sum(propertyGroup,query, null, null, null, limit); }
	public static List<SumResult> sum(String propertyGroup,String query,String orderBy,Integer limit) { return sum(propertyGroup,query, null, null, orderBy, limit); }
	/**
	 * Same funnelling as sum, but the DAO returns plain double totals instead of SumResult
	 * objects.
	 */
	public static double[] sumv(String propertyGroup,String query) { return sumv(propertyGroup,query,null,null,null,null); }
	public static double[] sumv(String propertyGroup,String query,String orderBy) { return sumv(propertyGroup,query,null,null,orderBy,null); }
	public static double[] sumv(String propertyGroup,String query,Integer limit) { return sumv(propertyGroup,query,null,null,null,limit); }
	public static double[] sumv(String propertyGroup,String query,String orderBy,Integer limit) { return sumv(propertyGroup,query,null,null,orderBy,limit); }
	public static double[] sumv(String propertyGroup,String query,String join, String group, String orderBy, Integer limit) { return dao.sumv(propertyGroup,query,join,group,orderBy,limit); }
	/**
	 * Clears local storage through the DAO only; the entity persister is not called.
	 */
	public static void deleteAll() { dao.deleteAll(); }
	/**
	 * Batch delete on local storage; the persister is not involved, so remote state is not touched
	 * by this call.
	 */
	public static void deleteBatch(String whereClause,Object ... params) { dao.deleteBatch(whereClause,params); }
	public static void deleteBatch(String[] properties,String whereClause,Object ... params) { dao.deleteBatch(whereClause,params); }
	public static void deleteBatch(String join,String whereClause,Object ... params) { dao.deleteBatch(join,whereClause,params); }
	public static void deleteBatch(String[] properties,String join,String whereClause,Object ... params) { dao.deleteBatch(join,whereClause,params); }

	/**
	 * Carrega este objeto
	 */
	public void load() { dao.load(this); }

	/**
	 * Atualiza este objeto
	 */
	public void refresh() { dao.refresh(this); }

	/**
	 * Remote persistence is implied by whether the persister was wired in during configuration, so
	 * callers need not know which mode is active.
	 */
	public void save() { save(entityPersister != null); }
	public void delete() { delete(entityPersister != null);	}

	/**
	 * Persists the object in the storage system
	 */
	public void save(boolean persist) {
		// With persist true the persister is called before the local save, and a null uid selects
		// insert; afterward the DAO save always runs, even when persist is false.
		if(persist){
			if(_uid == null){ entityPersister.insert(this); } else { entityPersister.update(this); }
		}
		dao.save(this);
	}

	/**
	 * Delete this object in the storage system
	 */
	public void delete(boolean delete) {
		// Removal through the persister happens first, then the local delete runs regardless of
		// the flag.
		if(delete){ entityPersister.remove(this); }
		dao.delete(this);
	}

	/**
	 * Returns the class literal rather than getClass(), so a subclass would still report this
	 * entity type.
	 */
	public Class<? extends SBBean> getEntityClass() { return CampanhaAtivada.class;	}

	@Override
	public void fromCursor(Cursor row) {
		// Reads columns strictly by position in the registered field order. Booleans are true only
		// when the column equals 1, so 0, 2 or a null column (read as 0) all give false; numeric
		// getters turn a null column into 0 or 0.0.
		_uid = row.getString(0);_alterado = (row.getInt(1) == 1);_ativo = (row.getInt(2) == 1);_automatico = (row.getInt(3) == 1);_codigoBon = row.getString(4);_codigoProdAtiv = row.getString(5);_codigoProdBoni = row.getString(6);_codProdBon = row.getString(7);_coletarProd = row.getString(8);_dataFinal = row.getString(9);_dataInicio = row.getString(10);_descricao = row.getString(11);_descricaoAtiv = row.getString(12);_descricaoItem = row.getString(13);_descricaoProd = row.getString(14);_descricaoProdAtiv = row.getString(15);_descricaoProdBoni = row.getString(16);_destaque = (row.getInt(17) == 1);_filtrarCarrinho = (row.getInt(18) == 1);_minimoVenda = row.getString(19);_percentualBoni = row.getString(20);_quantAtivada = row.getString(21);_quantEssencial = row.getString(22);_quantLimite = row.getString(23);_quantNecessaria = row.getString(24);_quantPedBoni = row.getString(25);_quantPedido = row.getInt(26);_quantPedVend = row.getString(27);_quantproxativ = row.getString(28);_selecionada = row.getString(29);_tipoCampanha = row.getString(30);_totalBoni = row.getString(31);_unidadeCampanha = row.getString(32);_url = row.getString(33);_valorBonificacao = row.getDouble(34);_valorPedido = row.getDouble(35);_valorVenda = row.getDouble(36);_descricaoTitulo = row.getString(37);_descricaoFoto = row.getString(38);_descricaoLimite = row.getString(39);
	}	

	public Map<String,Object> getPropertiesValues() {
		// A new HashMap per call keyed by the same names as the field array; it holds the current
		// field references, and null fields appear as null values.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid",this._uid);map.put("alterado",this._alterado);map.put("ativo",this._ativo);map.put("automatico",this._automatico);map.put("codigoBon",this._codigoBon);map.put("codigoProdAtiv",this._codigoProdAtiv);map.put("codigoProdBoni",this._codigoProdBoni);map.put("codProdBon",this._codProdBon);map.put("coletarProd",this._coletarProd);map.put("dataFinal",this._dataFinal);map.put("dataInicio",this._dataInicio);map.put("descricao",this._descricao);map.put("descricaoAtiv",this._descricaoAtiv);map.put("descricaoItem",this._descricaoItem);map.put("descricaoProd",this._descricaoProd);map.put("descricaoProdAtiv",this._descricaoProdAtiv);map.put("descricaoProdBoni",this._descricaoProdBoni);map.put("destaque",this._destaque);map.put("filtrarCarrinho",this._filtrarCarrinho);map.put("minimoVenda",this._minimoVenda);map.put("percentualBoni",this._percentualBoni);map.put("quantAtivada",this._quantAtivada);map.put("quantEssencial",this._quantEssencial);map.put("quantLimite",this._quantLimite);map.put("quantNecessaria",this._quantNecessaria);map.put("quantPedBoni",this._quantPedBoni);map.put("quantPedido",this._quantPedido);map.put("quantPedVend",this._quantPedVend);map.put("quantproxativ",this._quantproxativ);map.put("selecionada",this._selecionada);map.put("tipoCampanha",this._tipoCampanha);map.put("totalBoni",this._totalBoni);map.put("unidadeCampanha",this._unidadeCampanha);map.put("url",this._url);map.put("valorBonificacao",this._valorBonificacao);map.put("valorPedido",this._valorPedido);map.put("valorVenda",this._valorVenda);map.put("descricaoTitulo",this._descricaoTitulo);map.put("descricaoFoto",this._descricaoFoto);map.put("descricaoLimite",this._descricaoLimite);
		return map;
	}

	   @Override
	public boolean equals(Object obj) {
		   // Equal only to another object of exactly the same runtime class; subclasses never
		   // compare equal.
		   if (this == obj)												return true;
		   if (obj == null)									 				return false;
		   if (getClass() != obj.getClass())					   			return false;

	    CampanhaAtivada other = (CampanhaAtivada) obj;

		   // Two records match when both codigoBon values are null or equal and likewise for
		   // codigoProdAtiv; all other fields are ignored, so records differing only in
		   // descriptions or quantities count as equal.
		   if (this._codigoBon == null) {
		       if (other._codigoBon != null)								return false;
		   } else if (!this._codigoBon.equals(other._codigoBon))			return false;
		   if (this._codigoProdAtiv == null) {
		       if (other._codigoProdAtiv != null)							return false;
		   } else if (!this._codigoProdAtiv.equals(other._codigoProdAtiv))	return false;
		   
		   return true;
	}

	   @Override
	public int hashCode() {
		   // Combines the two key fields with the usual 31-multiplier scheme, null counting as 0;
		   // with both null the result is 31 * (31 * 1 + 0) + 0 = 961. Consistent with equals
		   // because it uses exactly the same two fields.
		   final int prime = 31;
		   int result = 1;
		   result = prime * result + ((this._codigoBon == null) ? 0 : this._codigoBon.hashCode());
		   result = prime * result + ((this._codigoProdAtiv == null) ? 0 : this._codigoProdAtiv.hashCode());

	    return result;
	}
	
	/**
	 * Must match the name passed to registerEntity in the static block so lookups by entity name
	 * reach the same DAO.
	 */
	public static String entityName() {
		return "CampanhaAtivada";
	}

	/**
	 * Instance form of entityName, letting framework code holding an SBBean reference ask for the
	 * entity name without knowing the class.
	 */
	public String getEntityName() {
		return entityName();
	}

}
