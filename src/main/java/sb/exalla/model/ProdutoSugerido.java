/*
 * Defines a persisted product-suggestion record. A static initializer defers registering the
 * entity's columns with SBApplication until configuration has run, and then fetches the shared
 * dao, entityLoader and entityPersister. The static query, count, sum and delete methods pass
 * their work to that dao. The synchronized overloads that take filters first go through
 * entityLoader. Instance save and delete can call entityPersister before the dao writes. Rows come
 * back through fromCursor, which reads columns by position, and go out through
 * getPropertiesValues, which maps column names to field values.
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

public class ProdutoSugerido implements Serializable, SBBean {

	/**
	 * Stays null until the after-configuration task below runs; every static DAO method
	 * dereferences it, so calling them earlier throws NullPointerException.
	 */
	protected static SBBeanDAO<ProdutoSugerido> dao;
	/**
	 * Used only by the synchronized overloads that take filters, to load or count this entity
	 * before the dao is queried.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * The no-argument save() and delete() route through the persister only when this field is
	 * non-null.
	 */
	protected static EntityPersister entityPersister;

	/**
	 * Handed to entityLoader.load and entityLoader.count to name which entity classes they act on;
	 * here it holds just this class.
	 */
	protected static Class<? extends SBBean>[] beanClasses;

	private static final long serialVersionUID = 1L;
	static {
		// Slot 0 is filled on the next line, so the array is complete before any loader call can
		// use it.
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = ProdutoSugerido.class;

		// Registration cannot happen at class-load time, because it needs SBApplication's
		// configuration and IoC container; the runnable is queued and runs when SBApplication runs
		// its after-configuration tasks.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try{
					// The order here is the positional contract for fromCursor, which reads index
					// 0 as uid, 1 as agrupamento, and so on. A new column must be added here, at
					// the same position in fromCursor, and in getPropertiesValues.
					String[] columns = { 
							"uid",
							"agrupamento", 
							"ativador_campanha", 
							"avisame", 
							"codigo", 
							"codigo_barras", 
							"desconto_maximo", 
							"descricao", 
							"descricao_uni", 
							"encarte", 
							"estoque", 
							"favorito", 
							"galeria_url_grande", 
							"galeria_url_medio", 
							"id", 
							"indicadorAviso", 
							"Lista_codigo", 
							"marca", 
							"multiplo_venda", 
							"ocorrencia", 
							"preco_escalonado", 
							"previsaoEstoque", 
							"Produto_codigo", 
							"quantidade_limite", 
							"quantidade_ocorrencia_produto", 
							"SubGrupo_codigo", 
							"unidade"
							, "urlImagem" 
							};
					// These are the same two fields that equals and hashCode compare.
					String[] indexedColumns = { "codigo", "codigo_barras" };
					// The returned dao is the one that all static query methods and save/delete
					// use.
					dao = SBApplication.registerEntity("ProdutoSugerido", ProdutoSugerido.class, columns, indexedColumns);
	
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					// A failure is only printed, so dao, entityLoader and entityPersister can stay
					// null and later calls fail on them instead.
					e.printStackTrace();
				}
			}
		});
	}

	// Columns
	private String _uid; 
	private String _agrupamento;
	private String _ativador_campanha; 
	/**
	 * Boolean flags start as false. fromCursor sets them to true only when the stored integer is
	 * exactly 1.
	 */
	private Boolean _avisame = false; 
	private String _codigo; 
	private String _codigo_barras; 
	private String _desconto_maximo; 
	private String _descricao; 
	private String _descricao_uni; 
	private Boolean _encarte = false; 
	private String _estoque; 
	private Boolean _favorito = false; 
	private String _galeria_url_grande;

	private String _galeria_url_medio;

	private String _id;
	private Boolean _indicadorAviso = false; 
	/**
	 * Integer fields start at 0 rather than null, so an unsaved bean reports 0 for them.
	 */
	private Integer _Lista_codigo = 0; 
	private String _marca;
	private String _multiplo_venda; 
	private String _ocorrencia; 
	private String _preco_escalonado; 
	private String _previsaoEstoque; 
	private String _Produto_codigo; 
	private Integer _quantidade_limite  = 0; 
	private String _quantidade_ocorrencia_produto; 
	private String _SubGrupo_codigo; 
	private String _unidade; 
	private String _urlImagem;

	/**
	 * Fields keep their declared defaults; uid stays null, which makes the first save() an insert
	 * through the persister.
	 */
	public ProdutoSugerido() {
	}

	@Override
	public void setUID(String uid) {
		this._uid = uid;
	}

	@Override
	public String getUID() {
		return this._uid;
	}

	public String getAgrupamento() {
		return _agrupamento;
	}

	public String getAtivador_campanha() {
		return _ativador_campanha;
	}

	public Boolean getAvisame() {
		return _avisame;
	}

	public String getCodigo() {
		return _codigo;
	}

	public String getCodigo_barras() {
		return _codigo_barras;
	}

	public String getDesconto_maximo() {
		return _desconto_maximo;
	}

	public String getDescricao() {
		return _descricao;
	}

	public String getDescricao_uni() {
		return _descricao_uni;
	}

	public Boolean getEncarte() {
		return _encarte;
	}

	public String getEstoque() {
		return _estoque;
	}

	public Boolean getFavorito() {
		return _favorito;
	}

	public String getGaleria_url_grande() {
		return _galeria_url_grande;
	}

	public String getGaleria_url_medio() {
		return _galeria_url_medio;
	}

	public String getId() {
		return _id;
	}

	public Boolean getIndicadorAviso() {
		return _indicadorAviso;
	}

	public Integer getLista_codigo() {
		return _Lista_codigo;
	}

	public String getMarca() {
		return _marca;
	}

	public String getMultiplo_venda() {
		return _multiplo_venda;
	}

	public String getOcorrencia() {
		return _ocorrencia;
	}

	public String getPreco_escalonado() {
		return _preco_escalonado;
	}

	public String getPrevisaoEstoque() {
		return _previsaoEstoque;
	}

	public String getProduto_codigo() {
		return _Produto_codigo;
	}

	public Integer getQuantidade_limite() {
		return _quantidade_limite;
	}

	public String getQuantidade_ocorrencia_produto() {
		return _quantidade_ocorrencia_produto;
	}

	public String getSubGrupo_codigo() {
		return _SubGrupo_codigo;
	}

	public String getUnidade() {
		return _unidade;
	}

	public String getUrlImagem() {
		return _urlImagem;
	}

	public void setAgrupamento(String agrupamento) {
		this._agrupamento = agrupamento;
	}

	public void setAtivador_campanha(String ativador_campanha) {
		this._ativador_campanha = ativador_campanha;
	}

	public void setAvisame(Boolean avisame) {
		this._avisame = avisame;
	}

	public void setCodigo(String codigo) {
		this._codigo = codigo;
	}

	public void setCodigo_barras(String codigo_barras) {
		this._codigo_barras = codigo_barras;
	}

	public void setDesconto_maximo(String desconto_maximo) {
		this._desconto_maximo = desconto_maximo;
	}

	public void setDescricao(String descricao) {
		this._descricao = descricao;
	}

	public void setDescricao_uni(String descricao_uni) {
		this._descricao_uni = descricao_uni;
	}

	public void setEncarte(Boolean encarte) {
		this._encarte = encarte;
	}

	public void setEstoque(String estoque) {
		this._estoque = estoque;
	}

	public void setFavorito(Boolean favorito) {
		this._favorito = favorito;
	}

	public void setGaleria_url_grande(String galeria_url_grande) {
		this._galeria_url_grande = galeria_url_grande;
	}

	public void setGaleria_url_medio(String galeria_url_medio) {
		this._galeria_url_medio = galeria_url_medio;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void setIndicadorAviso(Boolean indicadorAviso) {
		this._indicadorAviso = indicadorAviso;
	}

	public void setLista_codigo(Integer Lista_codigo) {
		this._Lista_codigo = Lista_codigo;
	}

	public void setMarca(String marca) {
		this._marca = marca;
	}

	public void setMultiplo_venda(String multiplo_venda) {
		this._multiplo_venda = multiplo_venda;
	}

	public void setOcorrencia(String ocorrencia) {
		this._ocorrencia = ocorrencia;
	}

	public void setPreco_escalonado(String preco_escalonado) {
		this._preco_escalonado = preco_escalonado;
	}

	public void setPrevisaoEstoque(String previsaoEstoque) {
		this._previsaoEstoque = previsaoEstoque;
	}

	public void setProduto_codigo(String Produto_codigo) {
		this._Produto_codigo = Produto_codigo;
	}

	public void setQuantidade_limite(Integer quantidade_limite) {
		this._quantidade_limite = quantidade_limite;
	}

	public void setQuantidade_ocorrencia_produto(String quantidade_ocorrencia_produto) {
		this._quantidade_ocorrencia_produto = quantidade_ocorrencia_produto;
	}

	public void setSubGrupo_codigo(String SubGrupo_codigo) {
		this._SubGrupo_codigo = SubGrupo_codigo;
	}

	public void setUnidade(String unidade) {
		this._unidade = unidade;
	}

	public void setUrlImagem(String urlImagem) {
		this._urlImagem = urlImagem;
	}

	// DAO
	public static String entityName() {
		return "ProdutoSugerido";
	}

	/**
	 * Returns every row, with no filter, order or limit.
	 */
	public static List<ProdutoSugerido> list() {
		return dao.list();
	}

	/**
	 * The selection string is passed to the dao unchanged, with no arguments to bind.
	 */
	public static List<ProdutoSugerido> list(String selection) {
		return dao.list(selection);
	}

	public static List<ProdutoSugerido> list(String selection, Object[] selectionArgs) {
		return dao.list(selection, selectionArgs);
	}

	public static List<ProdutoSugerido> list(Integer limit, String selection, Object[] selectionArgs) {
		return dao.list(limit, selection, selectionArgs);
	}

	public static List<ProdutoSugerido> list(String orderBy, Integer limit, String selection, Object[] selectionArgs) {
		return dao.list(orderBy, limit, selection, selectionArgs);
	}

	public static List<ProdutoSugerido> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) {
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * Synchronized on the class, so a load through entityLoader and the query that follows cannot
	 * interleave with another synchronized load or count. The loader receives the same limit and
	 * the filters, with null as its third argument; any exception it throws propagates before the
	 * dao is queried.
	 */
	public static synchronized List<ProdutoSugerido> list(String[] filters, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception {

		entityLoader.load(beanClasses, limit, null, filters);

		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	// get First
	public static ProdutoSugerido getFirst(){
		// Delegates to the dao, with no selection or order given here.
		return dao.getFirst();
	}

	// get by UID
	public static ProdutoSugerido get(String uid) {
		// Looks up one bean by its uid through the dao.
		return dao.get(uid);
	}

	// get by selection
	public static ProdutoSugerido get(String selection, Object... selectionArgs) {
		return dao.get(selection, selectionArgs);
	}

	// get by selection with projecton
	public static ProdutoSugerido getP(String projection, String selection, Object... selectionArgs) {

		return dao.getP(projection, selection, selectionArgs);
	}

	/**
	 * Counts through the dao directly, never through entityLoader.
	 */
	public static int count() {
		return dao.count();
	}

	/**
	 * The loader may answer the count itself. If it returns the USE_DEFAULT_COUNT sentinel, the
	 * dao's unfiltered count is used instead.
	 */
	public static synchronized int count(String[] filters) throws Exception {
		int r = entityLoader.count(beanClasses, filters);
		r = r != EntityLoader.USE_DEFAULT_COUNT ? r: dao.count();
		return r;
	}

	public static int count(String selection, Object... selectionArgs) {
		return dao.count(selection, selectionArgs);
	}

	/**
	 * Same fallback as count(String[]). Only when the loader returns USE_DEFAULT_COUNT is the
	 * projection and selection applied through dao.countP.
	 */
	public static synchronized int countP(String[] filters, String projection, String selection, Object... selectionArgs) throws Exception {
		int r = entityLoader.count(beanClasses, filters);
		r = r != EntityLoader.USE_DEFAULT_COUNT ? r: dao.countP(projection, selection, selectionArgs);
		return r;
	}

	public static int countP(String projection, String selection, Object... selectionArgs) {
		return dao.countP(projection, selection, selectionArgs);
	}

	/**
	 * Same fallback, with the dao count narrowed by the selection and its arguments.
	 */
	public static synchronized int count(String[] filters, String selection, Object... selectionArgs) throws Exception {
		int r = entityLoader.count(beanClasses, filters);
		r = r != EntityLoader.USE_DEFAULT_COUNT ? r: dao.count(selection, selectionArgs);
		return r;
	}

	/**
	 * Returns counts keyed by the groupBy value, as the dao computes them.
	 */
	public static Map<String, Integer> countMap(String groupBy, String selection, Object... selectionArgs) {
		return dao.countMap(groupBy, selection, selectionArgs);
	}

	public static Map<String, Integer> countMap(String projection, String groupBy, String selection, Object... selectionArgs) {
		return dao.countMap(projection, groupBy, selection, selectionArgs);
	}

	/**
	 * This full form passes every clause through. The shorter overloads below pass null for the
	 * clauses they omit.
	 */
	public static List<SumResult> sum(String projection, String groupBy, String selection, String havingBy, String orderBy, Integer limit) {
		return dao.sum(projection, groupBy, selection, havingBy, orderBy, limit);
	}

	/**
	 * Passes null for selection, havingBy, orderBy and limit.
	 */
	public static List<SumResult> sum(String projection, String groupBy) {
		return dao.sum(projection, groupBy, null, null, null, null);
	}

	public static List<SumResult> sum(String projection, String groupBy, String orderBy) {
		return dao.sum(projection, groupBy, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String projection, String groupBy, Integer limit) {
		return dao.sum(projection, groupBy, null, null, null, limit);
	}

	public static List<SumResult> sum(String projection, String groupBy, String orderBy, Integer limit) {
		return dao.sum(projection, groupBy, null, null, orderBy, limit);
	}

	/**
	 * Like the sum overloads, but returns plain doubles from dao.sumv instead of SumResult
	 * objects.
	 */
	public static double[] sumv(String projection, String groupBy) {
		return dao.sumv(projection, groupBy, null, null, null, null);
	}

	public static double[] sumv(String projection, String groupBy, String orderBy) {
		return dao.sumv(projection, groupBy, null, null, orderBy, null);
	}

	public static double[] sumv(String projection, String groupBy, Integer limit) {
		return dao.sumv(projection, groupBy, null, null, null, limit);
	}

	public static double[] sumv(String projection, String groupBy, String orderBy, Integer limit) {
		return dao.sumv(projection, groupBy, null, null, orderBy, limit);
	}

	public static double[] sumv(String projection, String groupBy, String selection, String havingBy, String orderBy, Integer limit) {
		return dao.sumv(projection, groupBy, selection, havingBy, orderBy, limit);
	}

	/**
	 * Deletes every row through the dao only. The entityPersister is not called here.
	 */
	public static void deleteAll() {
		dao.deleteAll();
	}

	public static void deleteBatch(String selection, Object... selectionArgs) {
		dao.deleteBatch(selection, selectionArgs);
	}

	/**
	 * Restricts the batch delete to the given uids in addition to the selection. A null uids array
	 * leaves selection and args unchanged.
	 */
	public static void deleteBatch(String[] uids, String selection, Object... selectionArgs) {
		dao.deleteBatch(uidSelection(uids, selection), uidSelectionArgs(uids, selectionArgs));
	}

	public static void deleteBatch(String projection, String selection, Object... selectionArgs) {
		dao.deleteBatch(projection, selection, selectionArgs);
	}

	/**
	 * Combines the uid filter with a projection in the same way as the overload above.
	 */
	public static void deleteBatch(String[] uids, String projection, String selection, Object... selectionArgs) {
		dao.deleteBatch(projection, uidSelection(uids, selection), uidSelectionArgs(uids, selectionArgs));
	}

	/**
	 * Example: uids {"a","b"} and selection "codigo = ?" give "(codigo = ?) AND uid IN (?, ?)".
	 * The caller's selection is wrapped in parentheses, so an OR inside it cannot escape the AND.
	 * A null or empty selection yields just the IN clause.
	 */
	private static String uidSelection(String[] uids, String selection) {
		if (uids == null) return selection;
		StringBuilder sb = new StringBuilder("uid IN (");
		for (int i = 0; i < uids.length; i++) sb.append(i == 0 ? "?" : ", ?");
		sb.append(")");
		// The uid placeholders come after the selection's placeholders, and uidSelectionArgs
		// relies on that order.
		return (selection == null || selection.length() == 0) ? sb.toString() : "(" + selection + ") AND " + sb;
	}

	/**
	 * Example: selectionArgs {"X"} and uids {"a","b"} give {"X","a","b"}. This matches the
	 * placeholder order built by uidSelection. Null selectionArgs count as zero arguments, so the
	 * result holds only the uids.
	 */
	private static Object[] uidSelectionArgs(String[] uids, Object[] selectionArgs) {
		if (uids == null) return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		Object[] args = new Object[n + uids.length];
		// Skipped when n is 0, so a null selectionArgs is never read.
		if (n > 0) System.arraycopy(selectionArgs, 0, args, 0, n);
		System.arraycopy(uids, 0, args, n, uids.length);
		return args;
	}

	public void load() {
		// The dao fills this instance in place, rather than returning a new bean.
		dao.load(this);
	}

	public void refresh() {
		dao.refresh(this);
	}

	public void save() {
		// The persister is invoked only when it was found during configuration.
		save(entityPersister != null);
	}

	public void delete() {
		// Same rule as save(): the persister is called only when it is non-null.
		delete(entityPersister != null);
	}

	/**
	 * The persister runs before dao.save, so it still sees a null uid for a new bean and chooses
	 * insert; a bean with a uid is sent to update instead. The dao save runs in both cases.
	 */
	public void save(boolean invokeEntityPersister) {
		if (invokeEntityPersister) {
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}

	public void delete(boolean invokeEntityPersister) {
		// The persister's remove runs first, while the bean is still present in the dao.
		if (invokeEntityPersister) {
			entityPersister.remove(this);
		}
		dao.delete(this);

	}

	/**
	 * Instance-level access to the same name the entity was registered under.
	 */
	public String getEntityName() {
		return entityName();
	}

	public Class<? extends SBBean> getEntityClass() {
		return ProdutoSugerido.class;
	}

	/**
	 * Reads strictly by column index, so the cursor must return the columns in the same order as
	 * the array registered in the static block. Each idx++ advances one column.
	 */
	public void fromCursor(Cursor cursor) {
		// Init
		int idx = 0;

		// Index 0 is uid, matching the first registered column.
		this._uid = cursor.getString(idx++);
		this._agrupamento = cursor.getString(idx++);
		this._ativador_campanha = cursor.getString(idx++);
		// Only a stored 1 becomes true; 0 or any other integer becomes false.
		this._avisame = cursor.getInt(idx++) == 1 ? true : false;
		this._codigo = cursor.getString(idx++);
		this._codigo_barras = cursor.getString(idx++);
		this._desconto_maximo = cursor.getString(idx++);
		this._descricao = cursor.getString(idx++);
		this._descricao_uni = cursor.getString(idx++);
		this._encarte = cursor.getInt(idx++) == 1 ? true : false;
		this._estoque = cursor.getString(idx++);
		this._favorito = cursor.getInt(idx++) == 1 ? true : false;
		this._galeria_url_grande = cursor.getString(idx++);
		this._galeria_url_medio = cursor.getString(idx++);
		this._id = cursor.getString(idx++);
		this._indicadorAviso = cursor.getInt(idx++) == 1 ? true : false;
		// Integer columns are read with getInt and boxed, so this field is never set to null here.
		this._Lista_codigo = cursor.getInt(idx++);
		this._marca = cursor.getString(idx++);
		this._multiplo_venda = cursor.getString(idx++);
		this._ocorrencia = cursor.getString(idx++);
		this._preco_escalonado = cursor.getString(idx++);
		this._previsaoEstoque = cursor.getString(idx++);
		this._Produto_codigo = cursor.getString(idx++);
		this._quantidade_limite = cursor.getInt(idx++);
		this._quantidade_ocorrencia_produto = cursor.getString(idx++);
		this._SubGrupo_codigo = cursor.getString(idx++);
		this._unidade = cursor.getString(idx++);
		// Index 27 is the last of the 28 registered columns.
		this._urlImagem = cursor.getString(idx++);
	}

	/**
	 * Builds a new map on each call, keyed by the exact column names used at registration,
	 * including their mixed case such as Lista_codigo. Boolean and Integer values are stored as
	 * their boxed objects.
	 */
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("uid", this._uid);
		properties.put("agrupamento", this._agrupamento);
		properties.put("ativador_campanha", this._ativador_campanha);
		properties.put("avisame", this._avisame);
		properties.put("codigo", this._codigo);
		properties.put("codigo_barras", this._codigo_barras);
		properties.put("desconto_maximo", this._desconto_maximo);
		properties.put("descricao", this._descricao);
		properties.put("descricao_uni", this._descricao_uni);
		properties.put("encarte", this._encarte);
		properties.put("estoque", this._estoque);
		properties.put("favorito", this._favorito);
		properties.put("galeria_url_grande", this._galeria_url_grande);
		properties.put("galeria_url_medio", this._galeria_url_medio);
		properties.put("id", this._id);
		properties.put("indicadorAviso", this._indicadorAviso);
		properties.put("Lista_codigo", this._Lista_codigo);
		properties.put("marca", this._marca);
		properties.put("multiplo_venda", this._multiplo_venda);
		properties.put("ocorrencia", this._ocorrencia);
		properties.put("preco_escalonado", this._preco_escalonado);
		properties.put("previsaoEstoque", this._previsaoEstoque);
		properties.put("Produto_codigo", this._Produto_codigo);
		properties.put("quantidade_limite", this._quantidade_limite);
		properties.put("quantidade_ocorrencia_produto", this._quantidade_ocorrencia_produto);
		properties.put("SubGrupo_codigo", this._SubGrupo_codigo);
		properties.put("unidade", this._unidade);
		properties.put("urlImagem", this._urlImagem);

		return properties;
	}

	/**
	 * Equality depends only on codigo and codigo_barras. uid and all other fields are ignored, so
	 * two rows with the same codes but different uids are equal. Two beans whose codes are both
	 * null are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is compared rather than instanceof, so a subclass instance never equals a
		// ProdutoSugerido.
		if (getClass() != obj.getClass())
			return false;

		ProdutoSugerido other = (ProdutoSugerido) obj;
		if (this._codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!this._codigo.equals(other._codigo))
			return false;
		if (this._codigo_barras == null) {
			if (other._codigo_barras != null)
				return false;
		} else if (!this._codigo_barras.equals(other._codigo_barras))
			return false;

		return true;
	}

	/**
	 * Hashes the same two fields that equals compares. Example: when both are null, the result is
	 * 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((this._codigo == null) ? 0 : this._codigo.hashCode());
		result = (prime * result) + ((this._codigo_barras == null) ? 0 : this._codigo_barras.hashCode());
		return result;
	}
}
