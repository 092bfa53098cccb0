/*
 * Defines a favourite-product record bean and its persistence entry points, backed by a framework
 * DAO that is registered only after application configuration has run. The static block fills a
 * one-element bean-class array and defers registration: it lists the property names, marks codigo
 * and codigo_barras as keys, and fetches the optional entityLoader and entityPersister beans from
 * the IoC container. Static query, count, sum and delete methods forward to that shared DAO. The
 * overloads that take filters first ask entityLoader to load or count. Instance save and delete
 * call the persister first, when there is one, and then the local DAO.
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

// Bean ******************************************************************************************************************************************** 
public class ProdutoFavorito implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	// Attributes **************************************************************************************************************************************
	private String _codigo;
	/**
	 * Together with _codigo this is the entity key: it is listed in keyProps at registration, and
	 * it is the only other field that equals and hashCode compare.
	 */
	private String _codigo_barras;
	private String _SubGrupo_codigo;
	private String _descricao;
	private String _descricao_uni;
	private String _unidade;
	private String _marca;
	private String _estoque;
	private Boolean _encarte;
	private Boolean _favorito;
	private Integer _Lista_codigo;
	private String _quantidade_ocorrencia_produto;
	private String _preco_escalonado;
	private String _desconto_maximo;
	private String _previsaoEstoque;
	private Integer _quantidade_limite;
	private String _multiplo_venda;
	private Boolean _avisame;
	private String _ativador_campanha;
	private String _id;
	private String _agrupamento;
	private String _ocorrencia;
	private String _galeria_url_medio;
	private String _galeria_url_grande;
	private String _urlImagem;
	private Boolean _indicadorAviso;
	private String _uid;

	// Default Constructor *****************************************************************************************************************************
	public ProdutoFavorito() {
		// New beans start with the flags false and the integer fields 0 rather than null, so those
		// getters return non-null values until a setter stores null; every String field still
		// starts as null.
		_avisame = _encarte = _favorito = _indicadorAviso = false; 
		_Lista_codigo = _quantidade_limite = 0;
	}

	// Getters and Setters ****************************************************************************************************************
	public void setUID(String uid) { _uid = uid; }
	public String getUID() { return _uid; }
	public String getAgrupamento() { return _agrupamento; }
	public String getAtivador_campanha() { return _ativador_campanha; }
	public Boolean getAvisame() { return _avisame; }
	public String getCodigo() { return _codigo; }
	public String getCodigo_barras() { return _codigo_barras; }
	public String getDesconto_maximo() { return _desconto_maximo; }
	public String getDescricao() { return _descricao; }
	public String getDescricao_uni() { return _descricao_uni; }
	public Boolean getEncarte() { return _encarte; }
	public String getEstoque() { return _estoque; }
	public Boolean getFavorito() { return _favorito; }
	public String getGaleria_url_grande() { return _galeria_url_grande; }
	public String getGaleria_url_medio() { return _galeria_url_medio; }
	public String getId() { return _id; }
	public Boolean getIndicadorAviso() { return _indicadorAviso; }
	public Integer getLista_codigo() { return _Lista_codigo; }
	public String getMarca() { return _marca; }
	public String getMultiplo_venda() { return _multiplo_venda; }
	public String getOcorrencia() { return _ocorrencia; }
	public String getPreco_escalonado() { return _preco_escalonado; }
	public String getPrevisaoEstoque() { return _previsaoEstoque; }
	public Integer getQuantidade_limite() { return _quantidade_limite; }
	public String getQuantidade_ocorrencia_produto() { return _quantidade_ocorrencia_produto; }
	public String getSubGrupo_codigo() { return _SubGrupo_codigo; }
	public String getUnidade() { return _unidade; }
	public String getUrlImagem() { return _urlImagem; }
	public void setAgrupamento(String agrupamento) { _agrupamento = agrupamento; }
	public void setAtivador_campanha(String ativador_campanha) { _ativador_campanha = ativador_campanha; }
	public void setAvisame(Boolean avisame) { _avisame = avisame; }
	public void setCodigo(String codigo) { _codigo = codigo; }
	public void setCodigo_barras(String codigo_barras) { _codigo_barras = codigo_barras; }
	public void setDesconto_maximo(String desconto_maximo) { _desconto_maximo = desconto_maximo; }
	public void setDescricao(String descricao) { _descricao = descricao; }
	public void setDescricao_uni(String descricao_uni) { _descricao_uni = descricao_uni; }
	public void setEncarte(Boolean encarte) { _encarte = encarte; }
	public void setEstoque(String estoque) { _estoque = estoque; }
	public void setFavorito(Boolean favorito) { _favorito = favorito; }
	public void setGaleria_url_grande(String galeria_url_grande) { _galeria_url_grande = galeria_url_grande; }
	public void setGaleria_url_medio(String galeria_url_medio) { _galeria_url_medio = galeria_url_medio; }
	public void setId(String id) { _id = id; }
	public void setIndicadorAviso(Boolean indicadorAviso) { _indicadorAviso = indicadorAviso; }
	public void setLista_codigo(Integer Lista_codigo) { _Lista_codigo = Lista_codigo; }
	public void setMarca(String marca) { _marca = marca; }
	public void setMultiplo_venda(String multiplo_venda) { _multiplo_venda = multiplo_venda; }
	public void setOcorrencia(String ocorrencia) { _ocorrencia = ocorrencia; }
	public void setPreco_escalonado(String preco_escalonado) { _preco_escalonado = preco_escalonado; }
	public void setPrevisaoEstoque(String previsaoEstoque) { _previsaoEstoque = previsaoEstoque; }
	public void setQuantidade_limite(Integer quantidade_limite) { _quantidade_limite = quantidade_limite; }
	public void setQuantidade_ocorrencia_produto(String quantidade_ocorrencia_produto) { _quantidade_ocorrencia_produto = quantidade_ocorrencia_produto; }
	public void setSubGrupo_codigo(String SubGrupo_codigo) { _SubGrupo_codigo = SubGrupo_codigo; }
	public void setUnidade(String unidade) { _unidade = unidade; }
	public void setUrlImagem(String urlImagem) { _urlImagem = urlImagem; }

	// Entity Configuration ****************************************************************************************************************************
	public static String entityName() { return "ProdutoFavorito"; } // Entity name
	/**
	 * Static and shared by every instance, and assigned only when the deferred configuration
	 * callback runs; the filter-taking list and count overloads call it without a null check, so
	 * they need the "entityLoader" IoC bean to be configured.
	 */
	protected static EntityLoader entityLoader; 
	/**
	 * Whether this is null decides whether the no-argument save() and delete() go through the
	 * persister or only through the local DAO.
	 */
	protected static EntityPersister entityPersister;
	/**
	 * Stays null until the runAfterConfiguration callback registers the entity, so every static
	 * query and every instance load, refresh, save or delete needs configuration to have finished
	 * first.
	 */
	protected static SBBeanDAO<ProdutoFavorito> dao;
	/**
	 * A single-element array holding this class, passed to entityLoader.load and
	 * entityLoader.count to tell the loader which entity to work on.
	 */
	protected static Class<? extends SBBean>[] beanClasses; // Special field to work with EntityLoader

	static {
		// Entity configuration
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = ProdutoFavorito.class;
		// Registration is deferred rather than done at class-load time, so dao, entityLoader and
		// entityPersister remain null until the application configuration has completed.
		SBApplication.runAfterConfiguration(new Runnable() {public void run() {
			// Any exception in this block is only printed, and the fields not yet assigned stay
			// null; for example, if registerEntity throws, dao and both IoC beans stay null.
			try {
				// The order of this array must match the column indexes read in fromCursor (uid at
				// 0 through urlImagem at 26), and each name must match a key in
				// getPropertiesValues; adding a field means updating all three places.
				String[] props = {"uid", "agrupamento", "ativador_campanha", "avisame", "codigo", "codigo_barras", "desconto_maximo", "descricao", "descricao_uni", "encarte", "estoque", "favorito", "galeria_url_grande", "galeria_url_medio", "id", "indicadorAviso", "Lista_codigo", "marca", "multiplo_venda", "ocorrencia", "preco_escalonado", "previsaoEstoque", "quantidade_limite", "quantidade_ocorrencia_produto", "SubGrupo_codigo", "unidade", "urlImagem"};
				// These two properties form the key and must agree with the fields that equals and
				// hashCode compare.
				String[] keyProps = { "codigo", "codigo_barras" };
				// registerEntity returns the typed DAO that every static and instance data method
				// below goes through.
				dao = SBApplication.registerEntity("ProdutoFavorito", ProdutoFavorito.class, props, keyProps);
				// Setting entityLoader and entityPersister with 'entityLoader' and 'entityPersister' beans from ioc (can be null if not configured)
				entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
				entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
			} catch (Exception ex) {ex.printStackTrace();}
		}});
	}

	// Class Methods (static) **************************************************************************************************************************
	public static List<ProdutoFavorito> list() {
		return dao.list();
	}

	public static List<ProdutoFavorito> list(String whereExpr) { 
		return dao.list(whereExpr);
	}

	public static List<ProdutoFavorito> list(String whereExpr, Object[] values) { 
		return dao.list(whereExpr, values);
	}

	public static List<ProdutoFavorito> list(Integer limit, String whereExpr, Object[] values) { 
		return dao.list(limit, whereExpr, values);
	}

	public static List<ProdutoFavorito> list(String orderByExpr, Integer limit, String whereExpr, Object[] values) { 
		return dao.list(orderByExpr, limit, whereExpr, values);
	}

	/**
	 * The widest non-loading form; the narrower list overloads above forward the same way with
	 * fewer arguments, and every argument here reaches the DAO unchanged.
	 */
	public static List<ProdutoFavorito> list(String projections, String orderByExpr, Integer limit, String whereExpr, Object[] values) { 
		return dao.list(projections, orderByExpr, limit, whereExpr, values);
	}

	/**
	 * entityLoader.load is asked, with the same limit, a null third argument and the given
	 * filters, before running the same DAO query as the five-argument overload. Being static
	 * synchronized, it shares the class lock with the synchronized count overloads, so these
	 * loader calls never run concurrently.
	 */
	public synchronized static List<ProdutoFavorito> list(String[] filters, String projections, String orderByExpr, Integer limit, String whereExpr, Object[] values) throws Exception { 
		entityLoader.load(beanClasses, limit, null, filters);
		return dao.list(projections, orderByExpr, limit, whereExpr, values);
	}

	public static ProdutoFavorito getFirst() {
		return dao.getFirst();
	}

	/**
	 * Looks up a single bean by its uid through the DAO.
	 */
	public static ProdutoFavorito get(String uid) {
		return dao.get(uid);
	}

	public static ProdutoFavorito get(String whereExpr, Object... values) { 
		return dao.get(whereExpr, values);
	}

	/**
	 * Like get, but with a projections expression forwarded to the DAO's getP.
	 */
	public static ProdutoFavorito getP(String projections, String whereExpr, Object... values) { 
		return dao.getP(projections, whereExpr, values);
	}

	public static int count() {
		return dao.count();
	}

	/**
	 * The loader's count is used only when it differs from the sentinel; for example, a loader
	 * result of 42 returns 42 without calling the DAO, while the sentinel makes the result
	 * dao.count().
	 */
	public synchronized static int count(String[] filters) throws Exception {
		int cnt = entityLoader.count(beanClasses, filters);
		return cnt == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : cnt; // -100 falls back to the local count
	}

	public static int count(String whereExpr, Object... values) {
		return dao.count(whereExpr, values);
	}

	/**
	 * The loader sees only filters, so when it returns a real count, whereExpr and values are
	 * ignored entirely; they affect the result only on the sentinel fallback.
	 */
	public synchronized static int count(String[] filters, String whereExpr, Object... values) throws Exception {
		int cnt = entityLoader.count(beanClasses, filters);
		return cnt == EntityLoader.USE_DEFAULT_COUNT ? dao.count(whereExpr, values) : cnt; // -100 falls back to the local count
	}

	public static int countP(String projections, String whereExpr, Object... values) {
		return dao.countP(projections, whereExpr, values);
	}

	/**
	 * Same loader-first rule as above, with projections passed to countP only on the sentinel
	 * fallback.
	 */
	public synchronized static int countP(String[] filters, String projections, String whereExpr, Object... values) throws Exception {
		int cnt = entityLoader.count(beanClasses, filters);
		return cnt == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(projections, whereExpr, values) : cnt; // -100 falls back to the local count
	}

	/**
	 * Returns a map from each group value of groupByExpr to its row count, as computed by the DAO.
	 */
	public static Map<String, Integer> countMap(String groupByExpr, String whereExpr, Object... values) {
		return dao.countMap(groupByExpr, whereExpr, values);
	}

	public static Map<String, Integer> countMap(String projections, String groupByExpr, String whereExpr, Object... values) {
		return dao.countMap(projections, groupByExpr, whereExpr, values);
	}

	/**
	 * The full sum form; the shorter overloads below call the DAO with null for each argument they
	 * do not take.
	 */
	public static List<SumResult> sum(String sums, String groupByExpr, String whereExpr, String havingExpr, String orderByExpr, Integer limit) {
		return dao.sum(sums, groupByExpr, whereExpr, havingExpr, orderByExpr, limit);
	}

	/**
	 * whereExpr, havingExpr, orderByExpr and limit are passed as null here.
	 */
	public static List<SumResult> sum(String sums, String groupByExpr) {
		return dao.sum(sums, groupByExpr, null, null, null, null);
	}

	public static List<SumResult> sum(String sums, String groupByExpr, String orderByExpr) {
		return dao.sum(sums, groupByExpr, null, null, orderByExpr, null);
	}

	public static List<SumResult> sum(String sums, String groupByExpr, Integer limit) {
		return dao.sum(sums, groupByExpr, null, null, null, limit);
	}

	public static List<SumResult> sum(String sums, String groupByExpr, String orderByExpr, Integer limit) {
		return dao.sum(sums, groupByExpr, null, null, orderByExpr, limit);
	}

	/**
	 * Same argument handling as the matching sum overload, but the DAO returns a plain double
	 * array instead of a list of SumResult.
	 */
	public static double[] sumv(String sums, String groupByExpr) {
		return dao.sumv(sums, groupByExpr, null, null, null, null);
	}

	public static double[] sumv(String sums, String groupByExpr, String orderByExpr) {
		return dao.sumv(sums, groupByExpr, null, null, orderByExpr, null);
	}

	public static double[] sumv(String sums, String groupByExpr, Integer limit) {
		return dao.sumv(sums, groupByExpr, null, null, null, limit);
	}

	public static double[] sumv(String sums, String groupByExpr, String orderByExpr, Integer limit) {
		return dao.sumv(sums, groupByExpr, null, null, orderByExpr, limit);
	}

	public static double[] sumv(String sums, String groupByExpr, String whereExpr, String havingExpr, String orderByExpr, Integer limit) {
		return dao.sumv(sums, groupByExpr, whereExpr, havingExpr, orderByExpr, limit);
	}

	/**
	 * Deletes through the local DAO only; no persister is called for batch deletes.
	 */
	public static void deleteAll() {
		dao.deleteAll();
	}

	public static void deleteBatch(String whereExpr, Object... values) {
		dao.deleteBatch(whereExpr, values);
	}

	/**
	 * The filters argument is not passed on, so this behaves exactly like deleteBatch(whereExpr,
	 * values).
	 */
	public static void deleteBatch(String[] filters, String whereExpr, Object... values) {
		dao.deleteBatch(whereExpr, values);
	}

	public static void deleteBatch(String projections, String whereExpr, Object... values) {
		dao.deleteBatch(projections, whereExpr, values);
	}

	/**
	 * Also drops filters, so it matches deleteBatch(projections, whereExpr, values).
	 */
	public static void deleteBatch(String[] filters, String projections, String whereExpr, Object... values) {
		dao.deleteBatch(projections, whereExpr, values);
	}

	// Public Methods **********************************************************************************************************************************
	public void load() {
		// The DAO fills this instance's fields; refresh below is the other DAO call that works on
		// this same instance.
		dao.load(this);
	}

	public void refresh() {
		dao.refresh(this);
	}

	/**
	 * Chooses the persister path only when an "entityPersister" bean was found during
	 * configuration.
	 */
	public void save() {
		save(entityPersister != null);
	}

	public void delete() {
		delete(entityPersister != null);
	}

	/**
	 * The persister runs before the local save, so an unchecked exception from it skips dao.save
	 * and the local store is not written. With _uid null the persister gets insert, otherwise
	 * update.
	 */
	public void save(boolean invokePersister) { 
		if (invokePersister) {
			if (_uid == null) entityPersister.insert(this);
			else entityPersister.update(this);
		}
		dao.save(this);
	}

	public void delete(boolean invokePersister) {
		// Same order as save: the persister removes first, and the local DAO delete runs only if
		// that call returns normally.
		if (invokePersister) entityPersister.remove(this);
		dao.delete(this);
	}

	// Reflection **********************************************************************************************************************************
	public String getEntityName() { return "ProdutoFavorito"; }
	/**
	 * Returns this class itself for the SBBean interface, matching the class passed to
	 * registerEntity.
	 */
	public Class<? extends SBBean> getEntityClass() { return ProdutoFavorito.class; }

	// SBBean Interface Implementation ********************************************************************************************
	public void fromCursor(Cursor cursor) {
		// Column indexes follow the props order used at registration, so the cursor must carry all
		// 27 columns in that order.
		_uid = cursor.getString(0);
		_agrupamento = cursor.getString(1);
		_ativador_campanha = cursor.getString(2);
		// The boolean flags are stored as integers: only 1 reads as true, and any other value,
		// including 0, reads as false.
		_avisame = cursor.getInt(3) == 1;
		_codigo = cursor.getString(4);
		_codigo_barras = cursor.getString(5);
		_desconto_maximo = cursor.getString(6);
		_descricao = cursor.getString(7);
		_descricao_uni = cursor.getString(8);
		_encarte = cursor.getInt(9) == 1;
		_estoque = cursor.getString(10);
		_favorito = cursor.getInt(11) == 1;
		_galeria_url_grande = cursor.getString(12);
		_galeria_url_medio = cursor.getString(13);
		_id = cursor.getString(14);
		_indicadorAviso = cursor.getInt(15) == 1;
		// The two Integer fields are read with getInt, unlike the String fields read with
		// getString.
		_Lista_codigo = cursor.getInt(16);
		_marca = cursor.getString(17);
		_multiplo_venda = cursor.getString(18);
		_ocorrencia = cursor.getString(19);
		_preco_escalonado = cursor.getString(20);
		_previsaoEstoque = cursor.getString(21);
		_quantidade_limite = cursor.getInt(22);
		_quantidade_ocorrencia_produto = cursor.getString(23);
		_SubGrupo_codigo = cursor.getString(24);
		_unidade = cursor.getString(25);
		_urlImagem = cursor.getString(26);
	}

	/**
	 * A new HashMap is built on every call, keyed by the same property names as the props array,
	 * so changes to the returned map do not touch the bean's fields.
	 */
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("uid", _uid);
		attr.put("agrupamento", _agrupamento);
		attr.put("ativador_campanha", _ativador_campanha);
		attr.put("avisame", _avisame);
		attr.put("codigo", _codigo);
		attr.put("codigo_barras", _codigo_barras);
		attr.put("desconto_maximo", _desconto_maximo);
		attr.put("descricao", _descricao);
		attr.put("descricao_uni", _descricao_uni);
		attr.put("encarte", _encarte);
		attr.put("estoque", _estoque);
		attr.put("favorito", _favorito);
		attr.put("galeria_url_grande", _galeria_url_grande);
		attr.put("galeria_url_medio", _galeria_url_medio);
		attr.put("id", _id);
		attr.put("indicadorAviso", _indicadorAviso);
		attr.put("Lista_codigo", _Lista_codigo);
		attr.put("marca", _marca);
		attr.put("multiplo_venda", _multiplo_venda);
		attr.put("ocorrencia", _ocorrencia);
		attr.put("preco_escalonado", _preco_escalonado);
		attr.put("previsaoEstoque", _previsaoEstoque);
		attr.put("quantidade_limite", _quantidade_limite);
		attr.put("quantidade_ocorrencia_produto", _quantidade_ocorrencia_produto);
		attr.put("SubGrupo_codigo", _SubGrupo_codigo);
		attr.put("unidade", _unidade);
		attr.put("urlImagem", _urlImagem);
		return attr;
	}

	// Customized equals() & hashCode() **********************************************************************************************************************
	public boolean equals(Object obj) {
		// Identity shortcut; the checks below decide equality only by the two key fields, ignoring
		// uid and every other property.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is compared rather than instanceof, so an instance of a subclass is never equal
		// to a ProdutoFavorito.
		if (getClass() != obj.getClass())
			return false;
		ProdutoFavorito other = (ProdutoFavorito) obj;
		// A null-safe comparison: two null codigo values count as equal, and a null against a
		// non-null value makes the beans unequal.
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		if (_codigo_barras == null) {
			if (other._codigo_barras != null)
				return false;
		} else if (!_codigo_barras.equals(other._codigo_barras))
			return false;
		return true;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds in the same two key fields as equals, so equal beans get equal hashes; with both
		// fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		result = prime * result + ((_codigo_barras == null) ? 0 : _codigo_barras.hashCode());
		return result;
	}

}
