/*
 * Holds one persisted row with 29 named properties and keeps it in sync with storage via a shared,
 * statically held DAO, entity loader and entity persister. Those three are only assigned once the
 * application finishes configuration, inside the runnable in the static block. Static query,
 * count, sum and delete methods forward to the DAO; several synchronized overloads first ask the
 * entity loader. Instance save and delete go first to the entity persister when one was resolved,
 * then to the DAO. Rows come in through fromCursor and go out through getPropertiesValues, and
 * both follow the order of the registered properties array.
 */
package sb.exalla.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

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
import sb.core.sqlite.SQLiteSBBeanDAO;

import ixvaria.bean.PropertyChangeListener;
import ixvaria.bean.PropertyChangeSupport;
import ixvaria.bean.PropertyVetoException;
import ixvaria.bean.VetoableChangeListener;
import ixvaria.bean.VetoableChangeSupport;

public class ItemPedido implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance and assigned only inside the configuration runnable below, so each
	 * static query and each instance load, refresh, save or delete needs that runnable to have run
	 * first.
	 */
	protected static SBBeanDAO<ItemPedido> dao;
	/**
	 * One-element array filled with ItemPedido.class in the static block; the synchronized list
	 * and count overloads pass it to the entity loader.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	/**
	 * Looked up from the IoC container under the names "entityLoader" and "entityPersister";
	 * save() and delete() test entityPersister for null to decide whether to go through it.
	 */
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	
	private String _uid;
	/**
	 * Not in the registered properties array, fromCursor or getPropertiesValues, so none of those
	 * paths reads or writes it.
	 */
	private Cupom _cupom;
	public Cupom getCupom() { return _cupom; }
	public void setCupom(Cupom cupom) { _cupom = cupom; }
	private String _agrupamento;
	/**
	 * Boolean, Double and Integer fields start at false, 0.0 and 0, so a new instance reports
	 * non-null values for them; String fields and _quantidade_minima_produto start null.
	 */
	private Boolean _alterado = false;
	private Boolean _bonificado = false;
	private String _Cliente_codigo;
	private String _codigo;
	private String _codigo_barras;
	private String _data;
	private String _desconto_maximo;
	private String _descricao;
	private String _estoque;
	private String _id;
	private Boolean _indicadorCampanha = false;
	private String _multiploVenda;
	private String _Pedido_codigo;
	private Double _preco_unitario_caixa = 0.0;
	private Double _preco_unitario_venda = 0.0;
	private String _Produto_codigo;
	private Integer _quantidade = 0;
	private Boolean _quantidade_editada = false;
	private Integer _quantidade_limite = 0;
	private Integer _quantidadeBonificado = 0;
	private Integer _quantidadeServidor = 0;
	private String _unidade;
	private String _urlImagem;
	private Double _valor_desconto = 0.0;
	private Double _valorBonificado = 0.0;
	private String _galeria_url_medio;
	/**
	 * Starts null, but fromCursor fills it with cursor.getInt, so after a load it holds an
	 * Integer.
	 */
	private Integer _quantidade_minima_produto;
	public String getGaleria_url_medio() { return _galeria_url_medio; }
	public Integer getQuantidade_minima_produto() { return _quantidade_minima_produto; }
	public void setGaleria_url_medio(String galeria_url_medio) { _galeria_url_medio = galeria_url_medio; }
	public void setQuantidade_minima_produto(Integer quantidade_minima_produto) { _quantidade_minima_produto = quantidade_minima_produto; }
	
	/**
	 * Property names sent with change and veto events; each matches its entry in the properties
	 * array registered below.
	 */
	public static final String PRECO_UNITARIO_CAIXA = "preco_unitario_caixa";
	public static final String PRECO_UNITARIO_VENDA = "preco_unitario_venda";
	public static final String QUANTIDADE = "quantidade";
	
	/**
	 * Per-instance listener supports; only the three setters for these constants fire events
	 * through them.
	 */
	private PropertyChangeSupport changes = new PropertyChangeSupport();
	private VetoableChangeSupport vcs = new VetoableChangeSupport();
	
	static {
		// Filled before the deferred registration, so the array is ready whenever the entity
		// loader is first given it.
		beanClasses[0] = ItemPedido.class;
		
		// Registration is deferred until SBApplication has been configured, because registerEntity
		// and the IoC container are used inside the runnable.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// fromCursor reads columns by position in exactly this order, and
					// getPropertiesValues uses the same names as keys, so any property added,
					// renamed or moved here must change in all three places.
					String[] properties = {"uid", "agrupamento", "alterado", "bonificado", "Cliente_codigo", "codigo"
							, "codigo_barras", "data", "desconto_maximo", "descricao", "estoque", "id"
							, "indicadorCampanha", "multiploVenda", "Pedido_codigo", "preco_unitario_caixa"
							, "preco_unitario_venda", "Produto_codigo", "quantidade", "quantidade_editada"
							, "quantidade_limite", "quantidadeBonificado", "quantidadeServidor", "unidade", "urlImagem"
							, "valor_desconto", "valorBonificado", "galeria_url_medio", "quantidade_minima_produto" };
					// The same two fields decide equals and hashCode, so two items count as one
					// when codigo and Pedido_codigo both match.
					String[] keyFields = {"codigo", "Pedido_codigo"};
					dao = SBApplication.registerEntity("ItemPedido", ItemPedido.class, properties, keyFields);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
					
				} catch(Exception e) {
					// The exception is only printed; if registration or a lookup fails, the fields
					// assigned after the failing call stay null.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * save(true) inserts when the uid is null and updates otherwise, so setting a uid by hand
	 * turns the next persisted save into an update.
	 */
	public void setUID(String uid) {
		this._uid = uid;
	}
	public String getUID() {
		return _uid;
	}
	public String getAgrupamento() {
		return _agrupamento;
	}
	public Boolean getAlterado() {
		return _alterado;
	}
	public Boolean getBonificado() {
		return _bonificado;
	}
	public String getCliente_codigo() {
		return _Cliente_codigo;
	}
	public String getCodigo() {
		return _codigo;
	}
	public String getCodigo_barras() {
		return _codigo_barras;
	}
	public String getData() {
		return _data;
	}
	public String getDesconto_maximo() {
		return _desconto_maximo;
	}
	public String getDescricao() {
		return _descricao;
	}
	public String getEstoque() {
		return _estoque;
	}
	public String getId() {
		return _id;
	}
	public Boolean getIndicadorCampanha() {
		return _indicadorCampanha;
	}
	public String getMultiploVenda() {
		return _multiploVenda;
	}
	public String getPedido_codigo() {
		return _Pedido_codigo;
	}
	public Double getPreco_unitario_caixa() {
		return _preco_unitario_caixa;
	}
	public Double getPreco_unitario_venda() {
		return _preco_unitario_venda;
	}
	public String getProduto_codigo() {
		return _Produto_codigo;
	}
	public Integer getQuantidade() {
		return _quantidade;
	}
	public Boolean getQuantidade_editada() {
		return _quantidade_editada;
	}
	public Integer getQuantidade_limite() {
		return _quantidade_limite;
	}
	public Integer getQuantidadeBonificado() {
		return _quantidadeBonificado;
	}
	public Integer getQuantidadeServidor() {
		return _quantidadeServidor;
	}
	public String getUnidade() {
		return _unidade;
	}
	public String getUrlImagem() {
		return _urlImagem;
	}
	public Double getValor_desconto() {
		return _valor_desconto;
	}
	public Double getValorBonificado() {
		return _valorBonificado;
	}
	public void setAgrupamento(String value) {
		this._agrupamento = value;
	}
	public void setAlterado(Boolean value) {
		this._alterado = value;
	}
	public void setBonificado(Boolean value) {
		this._bonificado = value;
	}
	public void setCliente_codigo(String value) {
		this._Cliente_codigo = value;
	}
	public void setCodigo(String value) {
		this._codigo = value;
	}
	public void setCodigo_barras(String value) {
		this._codigo_barras = value;
	}
	public void setData(String value) {
		this._data = value;
	}
	public void setDesconto_maximo(String value) {
		this._desconto_maximo = value;
	}
	public void setDescricao(String value) {
		this._descricao = value;
	}
	public void setEstoque(String value) {
		this._estoque = value;
	}
	public void setId(String value) {
		this._id = value;
	}
	public void setIndicadorCampanha(Boolean value) {
		this._indicadorCampanha = value;
	}
	public void setMultiploVenda(String value) {
		this._multiploVenda = value;
	}
	public void setPedido_codigo(String value) {
		this._Pedido_codigo = value;
	}
	public void setProduto_codigo(String value) {
		this._Produto_codigo = value;
	}
	public void setQuantidade_editada(Boolean value) {
		this._quantidade_editada = value;
	}
	public void setQuantidade_limite(Integer value) {
		this._quantidade_limite = value;
	}
	public void setQuantidadeBonificado(Integer value) {
		this._quantidadeBonificado = value;
	}
	public void setQuantidadeServidor(Integer value) {
		this._quantidadeServidor = value;
	}
	public void setUnidade(String value) {
		this._unidade = value;
	}
	public void setUrlImagem(String value) {
		this._urlImagem = value;
	}
	public void setValor_desconto(Double value) {
		this._valor_desconto = value;
	}
	public void setValorBonificado(Double value) {
		this._valorBonificado = value;
	}
	/**
	 * Veto listeners are asked before the field changes, so if one throws PropertyVetoException
	 * the old price stays; change listeners are told only after the assignment.
	 */
	public void setPreco_unitario_caixa(Double value) {
		try {
			vcs.firePropertyChange(PRECO_UNITARIO_CAIXA, value, this._preco_unitario_caixa);
			
			Double oldValue = _preco_unitario_caixa;
			this._preco_unitario_caixa = value;
			// Both event calls here pass the new value first and the previous value second.
			changes.firePropertyChange(PRECO_UNITARIO_CAIXA, value, oldValue);
		} catch(PropertyVetoException e) {
			// Propagated to the caller unchanged; since the method declares no throws clause, this
			// exception type is unchecked.
			throw e;
		}
	}
	public void setPreco_unitario_venda(Double value) {
		try {
			vcs.firePropertyChange(PRECO_UNITARIO_VENDA, value, this._preco_unitario_venda);
			
			Double oldValue = _preco_unitario_venda;
			this._preco_unitario_venda = value;
			changes.firePropertyChange(PRECO_UNITARIO_VENDA, value, oldValue);
		} catch(PropertyVetoException e) {
			throw e;
		}
	}
	/**
	 * Works like the two price setters: a veto leaves _quantidade untouched, otherwise change
	 * listeners get QUANTIDADE with the new and previous Integer.
	 */
	public void setQuantidade(Integer value) {
		try {
			vcs.firePropertyChange(QUANTIDADE, value, this._quantidade);
			
			Integer oldValue = _quantidade;
			this._quantidade = value;
			changes.firePropertyChange(QUANTIDADE, value, oldValue);
		} catch(PropertyVetoException e) {
			throw e;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.add(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.remove(listener);
	}
	public void addVetoableChangesListener(VetoableChangeListener listener) {
		vcs.add(listener);
	}
	public void removeVetoableChangesListener(VetoableChangeListener listener) {
		vcs.remove(listener);
	}
	/**
	 * Calls ativar on both supports together and desativarPropagacaoMudancas calls desativar on
	 * both, so the change and veto listeners are always switched as a pair.
	 */
	public void ativarPropagacaoMudancas() {
		changes.ativar();
		vcs.ativar();
	}
	public void desativarPropagacaoMudancas() {
		changes.desativar();
		vcs.desativar();
	}
	
	/**
	 * These overloads pass straight through to the DAO and do not consult the entity loader.
	 */
	public static List<ItemPedido> list() {
		return dao.list();
	}
	public static List<ItemPedido> list(String where) {
		return dao.list(where);
	}
	public static List<ItemPedido> list(String where, Object[] args) {
		return dao.list(where, args);
	}
	public static List<ItemPedido> list(Integer limit, String where, Object[] args) {
		return dao.list(limit, where, args);
	}
	public static List<ItemPedido> list(String where, Integer limit, String grupo, Object[] args) {
		return dao.list(where, limit, grupo, args);
	}
	public static List<ItemPedido> list(String where, String order, Integer limit, String grupo, Object[] args) {
		return dao.list(where, order, limit, grupo, args);
	}
	/**
	 * Synchronized on the class, so it is serialized with the synchronized count overloads; the
	 * loader gets beanClasses, the limit, a null third argument and campos before the DAO query
	 * runs.
	 */
	public static synchronized List<ItemPedido> list(String[] campos, String where, String order, Integer limit, String grupo, Object[] args) throws Exception {
		entityLoader.load(beanClasses, limit, null, campos);
		return dao.list(where, order, limit, grupo, args);
	}
	public static ItemPedido getFirst() {
		return dao.getFirst();
	}
	public static ItemPedido get(String condicional) {
		return dao.get(condicional);
	}
	public static ItemPedido get(String condicional, Object... args) {
		return dao.get(condicional, args);
	}
	public static ItemPedido getP(String condicional, String order, Object... args) {
		return dao.getP(condicional, order, args);
	}
	public static int count() {
		return dao.count();
	}
	public static synchronized int count(String[] campos) throws Exception {
		// Uses the loader's count unless it returns the EntityLoader.USE_DEFAULT_COUNT sentinel: a
		// loader answer of 12 is returned as is, while the sentinel falls back to dao.count().
		int count = entityLoader.count(beanClasses, campos);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
	}
	public static int count(String condicional, Object... args) {
		return dao.count(condicional, args);
	}
	public static synchronized int count(String[] campos, String condicional, Object... args) throws Exception {
		// The loader is asked with only beanClasses and campos, so a count it returns is not
		// filtered by condicional or args; those reach only the fallback dao.count.
		int count = entityLoader.count(beanClasses, campos);;
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(condicional, args) : count;
	}
	public static int countP(String condicional, String order, Object... args) {
		return dao.countP(condicional, order, args);
	}
	public static synchronized int countP(String[] campos, String condicional, String order, Object... args) throws Exception {
		// Same sentinel rule as above, with dao.countP and its order argument as the fallback.
		int count = entityLoader.count(beanClasses, campos);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(condicional, order, args) : count;
	}
	public static Map<String, Integer> countMap(String condicional, String order, Object... args) {
		return dao.countMap(condicional, order, args);
	}
	public static Map<String, Integer> countMap(String condicional, String order, String campos, Object... args) {
		return dao.countMap(condicional, order, campos, args);
	}
	/**
	 * Full form; every shorter overload below fills the missing slots with null.
	 */
	public static List<SumResult> sum(String grupo, String param1, String param2, String param3, String param4, Integer limit) {
		return dao.sum(grupo, param1, param2, param3, param4, limit);
	}
	public static List<SumResult> sum(String grupo, String param1) {
		return dao.sum(grupo, param1, null, null, null, null);
	}
	public static List<SumResult> sum(String grupo, String param1, String param2) {
		// The second string is placed in the DAO's fifth argument, the param4 slot, with param2
		// and param3 null: sum("g", "a", "b") calls dao.sum("g", "a", null, null, "b", null).
		return dao.sum(grupo, param1, null, null, param2, null);
	}
	public static List<SumResult> sum(String grupo, String param1, Integer limit) {
		return dao.sum(grupo, param1, null, null, null, limit);
	}
	public static List<SumResult> sum(String grupo, String param1, String param2, Integer limit) {
		return dao.sum(grupo, param1, null, null, param2, limit);
	}
	/**
	 * The sumv overloads map their arguments into the same slots as the matching sum overloads, so
	 * sumv("g", "a", "b") also places "b" in the param4 slot.
	 */
	public static double[] sumv(String grupo, String param1) {
		return dao.sumv(grupo, param1, null, null, null, null);
	}
	public static double[] sumv(String grupo, String param1, String param2) {
		return dao.sumv(grupo, param1, null, null, param2, null);
	}
	public static double[] sumv(String grupo, String param1, Integer limit) {
		return dao.sumv(grupo, param1, null, null, null, limit);
	}
	public static double[] sumv(String grupo, String param1, String param2, Integer limit) {
		return dao.sumv(grupo, param1, null, null, param2, limit);
	}
	public static double[] sumv(String grupo, String param1, String param2, String param3, String param4, Integer limit) {
		return dao.sumv(grupo, param1, param2, param3, param4, limit);
	}
	/**
	 * Delegates to the DAO only; the entity persister is not involved, unlike the instance delete
	 * methods.
	 */
	public static void deleteAll() {
		dao.deleteAll();
	}
	public static void deleteBatch(String campos, Object... args) {
		dao.deleteBatch(campos, args);
	}
	public static void deleteBatch(String[] campos, String condicional, Object... args) {
		dao.deleteBatch(condicional, args);
	}
	public static void deleteBatch(String campos, String order, Object... args) {
		dao.deleteBatch(campos, order, args);
	}
	public static void deleteBatch(String[] campos, String condicional, String order, Object... args) {
		dao.deleteBatch(condicional, order, args);
	}
	
	@Override
	public void load() {
		dao.load(this);
	}
	@Override
	public void refresh() {
		dao.refresh(this);
	}
	/**
	 * Goes through the persister exactly when the static entityPersister was resolved during
	 * configuration; otherwise only the DAO is written.
	 */
	public void save() {
		save(this.entityPersister != null);
	}
	public void delete() {
		delete(this.entityPersister != null);
	}
	@Override
	public void save(boolean persist) {
		// With persist true, a null uid means insert and any other uid means update; the DAO save
		// below runs whether or not persist is true.
		if(persist) {
			if(_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}
	@Override
	public void delete(boolean persist) {
		// With persist true the persister removes the item first; the DAO delete runs in both
		// cases.
		if(persist) {
			entityPersister.remove(this);
		}
		dao.delete(this);
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return ItemPedido.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		int idx = 0;
		this._uid = cursor.getString(idx++);
		this._agrupamento = cursor.getString(idx++);
		// Booleans are stored as integers; only the value 1 maps to true, and any other value,
		// including 0, gives false.
		this._alterado = cursor.getInt(idx++) == 1;
		this._bonificado = cursor.getInt(idx++) == 1;
		this._Cliente_codigo = cursor.getString(idx++);
		this._codigo = cursor.getString(idx++);
		this._codigo_barras = cursor.getString(idx++);
		this._data = cursor.getString(idx++);
		this._desconto_maximo = cursor.getString(idx++);
		this._descricao = cursor.getString(idx++);
		this._estoque = cursor.getString(idx++);
		this._id = cursor.getString(idx++);
		this._indicadorCampanha = cursor.getInt(idx++) == 1;
		this._multiploVenda = cursor.getString(idx++);
		this._Pedido_codigo = cursor.getString(idx++);
		// Doubles and Integers are read with the primitive getters, so these fields come back
		// non-null after a load.
		this._preco_unitario_caixa = cursor.getDouble(idx++);
		this._preco_unitario_venda = cursor.getDouble(idx++);
		this._Produto_codigo = cursor.getString(idx++);
		this._quantidade = cursor.getInt(idx++);
		this._quantidade_editada = cursor.getInt(idx++) == 1;
		this._quantidade_limite = cursor.getInt(idx++);
		this._quantidadeBonificado = cursor.getInt(idx++);
		this._quantidadeServidor = cursor.getInt(idx++);
		this._unidade = cursor.getString(idx++);
		this._urlImagem = cursor.getString(idx++);
		this._valor_desconto = cursor.getDouble(idx++);
		this._valorBonificado = cursor.getDouble(idx++);
		_galeria_url_medio = cursor.getString(idx++);
		_quantidade_minima_produto = cursor.getInt(idx++);
	}
	@Override
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("agrupamento", _agrupamento);
		map.put("alterado", _alterado);
		map.put("bonificado", _bonificado);
		map.put("Cliente_codigo", _Cliente_codigo);
		map.put("codigo", _codigo);
		map.put("codigo_barras", _codigo_barras);
		map.put("data", _data);
		map.put("desconto_maximo", _desconto_maximo);
		map.put("descricao", _descricao);
		map.put("estoque", _estoque);
		map.put("id", _id);
		map.put("indicadorCampanha", _indicadorCampanha);
		map.put("multiploVenda", _multiploVenda);
		map.put("Pedido_codigo", _Pedido_codigo);
		map.put("preco_unitario_caixa", _preco_unitario_caixa);
		map.put("preco_unitario_venda", _preco_unitario_venda);
		map.put("Produto_codigo", _Produto_codigo);
		map.put("quantidade", _quantidade);
		map.put("quantidade_editada", _quantidade_editada);
		map.put("quantidade_limite", _quantidade_limite);
		map.put("quantidadeBonificado", _quantidadeBonificado);
		map.put("quantidadeServidor", _quantidadeServidor);
		map.put("unidade", _unidade);
		map.put("urlImagem", _urlImagem);
		map.put("valor_desconto", _valor_desconto);
		map.put("valorBonificado", _valorBonificado);
		map.put("galeria_url_medio", _galeria_url_medio);
		map.put("quantidade_minima_produto", _quantidade_minima_produto);
		return map;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false; 
		if (getClass() != obj.getClass())
			return false;
		ItemPedido other = (ItemPedido) obj;
		if (this._codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!this._codigo.equals(other._codigo)) {
			return false;
		}
		if (this._Pedido_codigo == null) {
			if (other._Pedido_codigo != null)
				return false;
		} else if (!this._Pedido_codigo.equals(other._Pedido_codigo)) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		// Uses the same two key fields as equals, so equal items hash alike; with both fields
		// null, the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) 
				? 0 : _codigo.hashCode());
		result = prime * result + ((_Pedido_codigo == null) 
				? 0 : _Pedido_codigo.hashCode());
		return result;
	}
	
	/**
	 * Returns the same name passed to registerEntity, and getEntityName matches it; all three
	 * strings must change together.
	 */
	public static String entityName() {
		return "ItemPedido";
	}
	@Override
	public String getEntityName() {
		return "ItemPedido";
	}

	/** The statement that writes this item to its table (run with executeUpdateDelete). */
	public SQLiteStatement getInsert() {
		// The cast requires the registered DAO to be an SQLiteSBBeanDAO; any other implementation
		// makes this line throw ClassCastException, and a null dao throws NullPointerException
		// when compileInsert is called.
		return ((SQLiteSBBeanDAO<ItemPedido>) dao).compileInsert(this);
	}
}
