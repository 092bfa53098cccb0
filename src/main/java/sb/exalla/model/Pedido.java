/*
 * Holds one order's header data: client, company, payment condition and method, discounts, prices,
 * freight, payment authorization and delivery choice. It moves that data between memory, SQLite
 * rows and an optional remote persister. The static methods pass queries, counts, sums and deletes
 * to one shared DAO. The static block registers that DAO, and fetches entityLoader and
 * entityPersister from the IoC container, only after the application finishes configuring, so each
 * is null until then. A few setters consult a vetoable support before storing and notify a change
 * support after. fromCursor, getPropertiesValues and the _allProps array all rely on the same
 * property order.
 */
package sb.exalla.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * Equality and hashing look only at _codigo, the same single column given as the primary key when
 * the entity is registered.
 */
public class Pedido implements Serializable, SBBean {

    private static final long serialVersionUID = 1L;

    /**
     * Sets every numeric and boolean header field to 0, 0.00 or false, so they read as values
     * rather than null on a new order. The strings, _ItensPedido, _codigo_autorizacao, _nsu,
     * _data_entrega_selecionada, _parcela, _tentativas_pagamento and _valor_total are left null
     * until set or loaded.
     */
    public Pedido() {
        super();
        _descontoFin_Web = 0.00;
        _descontoPromo_Web = 0.00;
        _oportunidade_visualizada = false;
        _pedidoAtualizado = false;
        _percental_desconto_volume = 0.00;
        _percental_total_desconto_Web = 0.00;
        _percentual_bonificado_Web = 0.00;
        _percentual_desconto = 0.00;
        _preco_bruto_pedido = 0.00;
        _preco_liquido_pedido = 0.00;
        _preco_total_pedido = 0.00;
        _preco_total_pedido_Web = 0.00;
        _quantNotificacao = 0;
        _salvo = false;
        _Situacao_pedido = 0;
        _valor_bonificado_Web = 0.00;
        _valor_desconto_volume = 0.00;
        _valor_frete = 0.00;
        _valor_total_desconto = 0.00;
        _valor_total_desconto_Web = 0.00;
        _valorMinimoPedido = 0.00;
    }

    /**
     * Read from cursor column 0 and used by save(boolean) to choose between insert (null) and
     * update (non-null) on the remote persister.
     */
    private String _uid;
    public void setUID(String uid) {
        _uid = uid;
    }
    public String getUID() {
        return _uid;
    }

    /**
     * These fields line up with cursor columns 1 to 33 and with the same positions in _allProps,
     * so reordering one list means reordering the others.
     */
    private String _Cliente_codigo;
    private String _codigo;
    private String _CondicaoPagamento_codigo;
    private String _data_pedido;
    private Double _descontoFin_Web;
    private Double _descontoPromo_Web;
    private String _Empresa_codigo;
    private String _FormaPagamento_codigo;
    private String _mensagem_frete;
    private String _num_orcamento;
    private String _observacao;
    private Boolean _oportunidade_visualizada;
    private String _orcamento_salvo;
    private Boolean _pedidoAtualizado;
    private Double _percental_desconto_volume;
    private Double _percental_total_desconto_Web;
    private Double _percentual_bonificado_Web;
    private Double _percentual_desconto;
    private String _pre_orcamento;
    private Double _preco_bruto_pedido;
    private Double _preco_liquido_pedido;
    private Double _preco_total_pedido;
    private Double _preco_total_pedido_Web;
    private String _previsao_entrega;
    private Integer _quantNotificacao;
    private Boolean _salvo;
    private Integer _Situacao_pedido;
    private Double _valor_bonificado_Web;
    private Double _valor_desconto_volume;
    private Double _valor_frete;
    private Double _valor_total_desconto;
    private Double _valor_total_desconto_Web;
    private Double _valorMinimoPedido;
    /**
     * These six fields map to cursor columns 34 to 39, after _valorMinimoPedido, in declaration
     * order.
     */
    private String _codigo_autorizacao;
    private String _nsu;
    private String _data_entrega_selecionada;
    private String _parcela;
    private Integer _tentativas_pagamento;
    private Double _valor_total;
    public Integer getTentativas_pagamento() { return _tentativas_pagamento; }
    public Double getValor_total() { return _valor_total; }
    public void setTentativas_pagamento(Integer tentativas_pagamento) { _tentativas_pagamento = tentativas_pagamento; }
    public void setValor_total(Double valor_total) { _valor_total = valor_total; }
    public Double getValorMinimoPedido() { return _valorMinimoPedido; }
    public String getCodigo_autorizacao() { return _codigo_autorizacao; }
    public String getNsu() { return _nsu; }
    public String getData_entrega_selecionada() { return _data_entrega_selecionada; }
    public String getParcela() { return _parcela; }
    public void setValorMinimoPedido(Double valorMinimoPedido) { _valorMinimoPedido = valorMinimoPedido; }
    public void setCodigo_autorizacao(String codigo_autorizacao) { _codigo_autorizacao = codigo_autorizacao; }
    public void setNsu(String nsu) { _nsu = nsu; }
    public void setData_entrega_selecionada(String data_entrega_selecionada) { _data_entrega_selecionada = data_entrega_selecionada; }
    public void setParcela(String parcela) { _parcela = parcela; }

    /**
     * Not listed in _allProps, so fromCursor and getPropertiesValues never touch it; it changes
     * only through setItensPedido.
     */
    private Set<ItemPedido> _ItensPedido;

    public String getCliente_codigo() {
        return _Cliente_codigo;
    }

    public String getCodigo() {
        return _codigo;
    }

    public String getCondicaoPagamento_codigo() {
        return _CondicaoPagamento_codigo;
    }

    public String getData_pedido() {
        return _data_pedido;
    }

    public Double getDescontoFin_Web() {
        return _descontoFin_Web;
    }

    public Double getDescontoPromo_Web() {
        return _descontoPromo_Web;
    }

    public String getEmpresa_codigo() {
        return _Empresa_codigo;
    }

    public String getFormaPagamento_codigo() {
        return _FormaPagamento_codigo;
    }

    public Set<ItemPedido> getItensPedido() {
        return _ItensPedido;
    }

    public String getMensagem_frete() {
        return _mensagem_frete;
    }

    public String getNum_orcamento() {
        return _num_orcamento;
    }

    public String getObservacao() {
        return _observacao;
    }

    public Boolean getOportunidade_visualizada() {
        return _oportunidade_visualizada;
    }

    public String getOrcamento_salvo() {
        return _orcamento_salvo;
    }

    public Boolean getPedidoAtualizado() {
        return _pedidoAtualizado;
    }

    public Double getPercental_desconto_volume() {
        return _percental_desconto_volume;
    }

    public Double getPercental_total_desconto_Web() {
        return _percental_total_desconto_Web;
    }

    public Double getPercentual_bonificado_Web() {
        return _percentual_bonificado_Web;
    }

    public Double getPercentual_desconto() {
        return _percentual_desconto;
    }

    public String getPre_orcamento() {
        return _pre_orcamento;
    }

    public Double getPreco_bruto_pedido() {
        return _preco_bruto_pedido;
    }

    public Double getPreco_liquido_pedido() {
        return _preco_liquido_pedido;
    }

    public Double getPreco_total_pedido() {
        return _preco_total_pedido;
    }

    public Double getPreco_total_pedido_Web() {
        return _preco_total_pedido_Web;
    }

    public String getPrevisao_entrega() {
        return _previsao_entrega;
    }

    public Integer getQuantNotificacao() {
        return _quantNotificacao;
    }

    public Boolean getSalvo() {
        return _salvo;
    }

    public Integer getSituacao_pedido() {
        return _Situacao_pedido;
    }

    public Double getValor_bonificado_Web() {
        return _valor_bonificado_Web;
    }

    public Double getValor_desconto_volume() {
        return _valor_desconto_volume;
    }

    public Double getValor_frete() {
        return _valor_frete;
    }

    public Double getValor_total_desconto() {
        return _valor_total_desconto;
    }

    public Double getValor_total_desconto_Web() {
        return _valor_total_desconto_Web;
    }

    public void setCliente_codigo(String valor) {
        _Cliente_codigo = valor;
    }

    /**
     * Used as the event name for this property, and equal to its entry in _allProps.
     */
    public static final String CONDICAOPAGAMENTO_CODIGO = "CondicaoPagamento_codigo";

    /**
     * The vetoable support runs before the field changes, so a veto exception leaves the old value
     * in place and sends no change event. Because the method declares no throws clause,
     * PropertyVetoException must be unchecked, and the catch just lets it out again.
     */
    public void setCondicaoPagamento_codigo(String valor) {
        try {
            // Passes the incoming value first and the stored value second; the change event below
            // uses the same argument order, with the value captured before the assignment.
            vcs.firePropertyChange(CONDICAOPAGAMENTO_CODIGO, valor, _CondicaoPagamento_codigo);
            String anterior = _CondicaoPagamento_codigo;
            _CondicaoPagamento_codigo = valor;
            changes.firePropertyChange(CONDICAOPAGAMENTO_CODIGO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public void setCodigo(String valor) {
        _codigo = valor;
    }

    public void setData_pedido(String valor) {
        _data_pedido = valor;
    }

    public void setDescontoFin_Web(Double valor) {
        _descontoFin_Web = valor;
    }

    public void setDescontoPromo_Web(Double valor) {
        _descontoPromo_Web = valor;
    }

    public void setEmpresa_codigo(String valor) {
        _Empresa_codigo = valor;
    }

    /**
     * Event name for payment method changes, matching the property name in _allProps.
     */
    public static final String FORMAPAGAMENTO_CODIGO = "FormaPagamento_codigo";

    /**
     * Follows the same veto, store, notify sequence as setCondicaoPagamento_codigo, so listeners
     * can block a payment method change before it is stored.
     */
    public void setFormaPagamento_codigo(String valor) {
        try {
            vcs.firePropertyChange(FORMAPAGAMENTO_CODIGO, valor, _FormaPagamento_codigo);
            String anterior = _FormaPagamento_codigo;
            _FormaPagamento_codigo = valor;
            changes.firePropertyChange(FORMAPAGAMENTO_CODIGO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    /**
     * Stores the given set reference as is; later changes the caller makes to that set show
     * through getItensPedido.
     */
    public void setItensPedido(Set<ItemPedido> valor) {
        _ItensPedido = valor;
    }

    public void setMensagem_frete(String valor) {
        _mensagem_frete = valor;
    }

    public void setNum_orcamento(String valor) {
        _num_orcamento = valor;
    }

    public void setObservacao(String valor) {
        _observacao = valor;
    }

    public void setOportunidade_visualizada(Boolean valor) {
        _oportunidade_visualizada = valor;
    }

    public void setOrcamento_salvo(String valor) {
        _orcamento_salvo = valor;
    }

    public void setPedidoAtualizado(Boolean valor) {
        _pedidoAtualizado = valor;
    }

    public void setPercental_desconto_volume(Double valor) {
        _percental_desconto_volume = valor;
    }

    public void setPercental_total_desconto_Web(Double valor) {
        _percental_total_desconto_Web = valor;
    }

    public void setPercentual_bonificado_Web(Double valor) {
        _percentual_bonificado_Web = valor;
    }

    /**
     * Event name for the percentage discount; like the other constants it matches the _allProps
     * entry.
     */
    public static final String PERCENTUAL_DESCONTO = "percentual_desconto";

    /**
     * The discount percentage goes through vetoable listeners first; a veto stops the assignment
     * and the change notification.
     */
    public void setPercentual_desconto(Double valor) {
        try {
            vcs.firePropertyChange(PERCENTUAL_DESCONTO, valor, _percentual_desconto);
            Double anterior = _percentual_desconto;
            _percentual_desconto = valor;
            changes.firePropertyChange(PERCENTUAL_DESCONTO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public void setPre_orcamento(String valor) {
        _pre_orcamento = valor;
    }

    /**
     * Event name shared by the gross price veto and change notifications.
     */
    public static final String PRECO_BRUTO_PEDIDO = "preco_bruto_pedido";

    /**
     * Gross price changes can be vetoed; the previous value is saved in anterior before the
     * assignment so the change event can carry it.
     */
    public void setPreco_bruto_pedido(Double valor) {
        try {
            vcs.firePropertyChange(PRECO_BRUTO_PEDIDO, valor, _preco_bruto_pedido);
            Double anterior = _preco_bruto_pedido;
            _preco_bruto_pedido = valor;
            changes.firePropertyChange(PRECO_BRUTO_PEDIDO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public static final String PRECO_LIQUIDO_PEDIDO = "preco_liquido_pedido";

    /**
     * Net price uses the same two-phase notification: veto check on the current value, then
     * assignment, then change event.
     */
    public void setPreco_liquido_pedido(Double valor) {
        try {
            vcs.firePropertyChange(PRECO_LIQUIDO_PEDIDO, valor, _preco_liquido_pedido);
            Double anterior = _preco_liquido_pedido;
            _preco_liquido_pedido = valor;
            changes.firePropertyChange(PRECO_LIQUIDO_PEDIDO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public static final String PRECO_TOTAL_PEDIDO = "preco_total_pedido";

    /**
     * Total price is one of the few prices with notifications; setPreco_total_pedido_Web below
     * assigns directly and fires nothing.
     */
    public void setPreco_total_pedido(Double valor) {
        try {
            vcs.firePropertyChange(PRECO_TOTAL_PEDIDO, valor, _preco_total_pedido);
            Double anterior = _preco_total_pedido;
            _preco_total_pedido = valor;
            changes.firePropertyChange(PRECO_TOTAL_PEDIDO, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public void setPreco_total_pedido_Web(Double valor) {
        _preco_total_pedido_Web = valor;
    }

    public void setPrevisao_entrega(String valor) {
        _previsao_entrega = valor;
    }

    public void setQuantNotificacao(Integer valor) {
        _quantNotificacao = valor;
    }

    public void setSalvo(Boolean valor) {
        _salvo = valor;
    }

    public void setSituacao_pedido(Integer valor) {
        _Situacao_pedido = valor;
    }

    /**
     * Event name for the bonus value, matching its key in getPropertiesValues.
     */
    public static final String VALOR_BONIFICADO_WEB = "valor_bonificado_Web";

    /**
     * Same veto, store, notify order as the other observed setters; a veto keeps the previous
     * bonus value.
     */
    public void setValor_bonificado_Web(Double valor) {
        try {
            vcs.firePropertyChange(VALOR_BONIFICADO_WEB, valor, _valor_bonificado_Web);
            Double anterior = _valor_bonificado_Web;
            _valor_bonificado_Web = valor;
            changes.firePropertyChange(VALOR_BONIFICADO_WEB, valor, anterior);
        }
        catch (PropertyVetoException e) {
            throw e;
        }
    }

    public void setValor_desconto_volume(Double valor) {
        _valor_desconto_volume = valor;
    }

    public void setValor_frete(Double valor) {
        _valor_frete = valor;
    }

    public void setValor_total_desconto(Double valor) {
        _valor_total_desconto = valor;
    }

    public void setValor_total_desconto_Web(Double valor) {
        _valor_total_desconto_Web = valor;
    }

    /**
     * Each order has its own pair of supports, so listeners added to one Pedido do not hear
     * changes on another.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport();
    private VetoableChangeSupport vcs = new VetoableChangeSupport();
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.add(l);
    }
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.remove(l);
    }
    public void addVetoableChangesListener(VetoableChangeListener l)  {
        vcs.add(l);
    }
    public void removeVetoableChangesListener(VetoableChangeListener l) {
        vcs.remove(l);
    }
    /**
     * Turns both supports on in one call; desativarPropagacaoMudancas turns both off. Switching
     * them together keeps veto checks and change events in step.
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
     * Static and shared by every Pedido. Assigned only inside the after-configuration callback in
     * the static block.
     */
    protected static EntityLoader entityLoader;
    protected static EntityPersister entityPersister;
    protected static SBBeanDAO<Pedido> dao;

    /**
     * The list overloads hand their arguments straight to the DAO; the caller supplies the
     * condition text and its positional parameters.
     */
    public static List<Pedido> list() {
        return dao.list();
    }

    public static List<Pedido> list(String condicao) {
        return dao.list(condicao);
    }

    public static List<Pedido> list(String condicao, Object[] parametros) {
        return dao.list(condicao, parametros);
    }

    public static List<Pedido> list(Integer qtd, String condicao, Object[] parametros) {
        return dao.list(qtd, condicao, parametros);
    }

    public static List<Pedido> list(String condicao, Integer offset, String limit, Object[] parametros) {
        return dao.list(condicao, offset, limit, parametros);
    }

    public static List<Pedido> list(String campos, String condicao, Integer offset, String limit, Object[] parametros) {
        return dao.list(campos, condicao, offset, limit, parametros);
    }

    /**
     * One-element array, filled with Pedido.class in the static block, that tells entityLoader
     * which entity to work on.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

    /**
     * Static synchronized, so it locks on Pedido.class and one load-then-list runs at a time.
     * entityLoader first loads data for the requested joins at the given offset, with null as its
     * third argument; then the DAO runs the query. Loader exceptions propagate to the caller.
     */
    public static synchronized List<Pedido> list(String[] listOfLeftJoins, String campos, String condicao, Integer offset, String limit, Object[] parametros) throws Exception {
        entityLoader.load(beanClasses, offset, null, listOfLeftJoins);
        return dao.list(campos, condicao, offset, limit, parametros);
    }

    /**
     * Returns whatever the DAO considers the first stored order.
     */
    public static Pedido getFirst() {
        return dao.getFirst();
    }

    public static Pedido get(String condicao) {
        return dao.get(condicao);
    }

    public static Pedido get(String condicao, Object ... parametros) {
        return dao.get(condicao, parametros);
    }

    /**
     * Forwards the field to the DAO's getP together with the condition and its varargs parameters.
     */
    public static Pedido getP(String campo, String condicao, Object ... parametros) {
        return dao.getP(campo, condicao, parametros);
    }

    public static int count() {
        return dao.count();
    }

    /**
     * The loader's count wins unless it returns the USE_DEFAULT_COUNT sentinel, in which case the
     * local DAO counts instead. For example, a loader result of 12 is returned as is, while the
     * sentinel leads to dao.count().
     */
    public static synchronized int count(String[] listOfManyToOnes) throws Exception {
        int r = entityLoader.count(beanClasses, listOfManyToOnes);
        if (r == EntityLoader.USE_DEFAULT_COUNT)
            r = dao.count();
        return r;
    }

    public static int count(String condicao, Object ... parametros) {
        return dao.count(condicao, parametros);
    }

    /**
     * Same sentinel fallback as count(String[]), but the DAO fallback applies the condition and
     * parameters. The loader call itself receives no condition.
     */
    public static synchronized int count(String[] listOfManyToOnes, String condicao, Object ... parametros) throws Exception {
        int r = entityLoader.count(beanClasses, listOfManyToOnes);
        if (r == EntityLoader.USE_DEFAULT_COUNT)
            r = dao.count(condicao, parametros);
        return r;
    }

    public static int countP(String campo, String condicao, Object ... parametros) {
        return dao.countP(campo, condicao, parametros);
    }

    /**
     * Falls back to dao.countP for the given field and condition only when the loader returns
     * USE_DEFAULT_COUNT.
     */
    public static synchronized int countP(String[] listOfManyToOnes, String campo, String condicao, Object ... parametros) throws Exception {
        int r = entityLoader.count(beanClasses, listOfManyToOnes);
        if (r == EntityLoader.USE_DEFAULT_COUNT)
            r = dao.countP(campo, condicao, parametros);
        return r;
    }

    /**
     * Grouped counts keyed by String; the having overload below adds a filter on the groups.
     */
    public static Map<String, Integer> countMap(String campos, String grupos, Object ... parametros) {
        return dao.countMap(campos, grupos, parametros);
    }

    public static Map<String, Integer> countMap(String campos, String grupos, String having, Object ... parametros) {
        return dao.countMap(campos, grupos, having, parametros);
    }

    /**
     * The full sum form. The shorter overloads below call it with null in each slot they do not
     * expose.
     */
    public static List<SumResult> sum(String campos, String grupos, String having, String campos2, String orderBy, Integer offset) {
        return dao.sum(campos, grupos, having, campos2, orderBy, offset);
    }

    /**
     * For example, sum("x", "y") is the same as sum("x", "y", null, null, null, null).
     */
    public static List<SumResult> sum(String campos, String grupos) {
        return dao.sum(campos, grupos, null, null, null, null);
    }

    public static List<SumResult> sum(String campos, String grupos, String orderBy) {
        return dao.sum(campos, grupos, null, null, orderBy, null);
    }

    public static List<SumResult> sum(String campos, String grupos, Integer offset) {
        return dao.sum(campos, grupos, null, null, null, offset);
    }

    public static List<SumResult> sum(String campos, String grupos, String orderBy, Integer offset) {
        return dao.sum(campos, grupos, null, null, orderBy, offset);
    }

    /**
     * Same argument handling as sum, but the DAO returns the results as a primitive double array
     * instead of SumResult objects.
     */
    public static double[] sumv(String campos, String grupos) {
        return dao.sumv(campos, grupos, null, null, null, null);
    }

    public static double[] sumv(String campos, String grupos, String orderBy) {
        return dao.sumv(campos, grupos, null, null, orderBy, null);
    }

    public static double[] sumv(String campos, String grupos, Integer offset) {
        return dao.sumv(campos, grupos, null, null, null, offset);
    }

    public static double[] sumv(String campos, String grupos, String orderBy, Integer offset) {
        return dao.sumv(campos, grupos, null, null, orderBy, offset);
    }

    public static double[] sumv(String campos, String grupos, String having, String campos2, String orderBy, Integer offset) {
        return dao.sumv(campos, grupos, having, campos2, orderBy, offset);
    }

    /**
     * Works only on the local DAO; unlike delete(), nothing is sent to entityPersister.
     */
    public static void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Removes all rows matching the condition in one DAO call, without loading them as beans.
     */
    public static void deleteBatch(String condicao, Object ... parametros) {
        dao.deleteBatch(condicao, parametros);
    }

    public static void deleteBatch(String[] listOfLeftJoins, String condicao, Object ... parametros) {
        dao.deleteBatch(condicao, parametros);
    }

    /**
     * Forwards the extra deleteTarget argument to the DAO's three-argument deleteBatch.
     */
    public static void deleteBatch(String deleteTarget, String condicao, Object ... parametros) {
        dao.deleteBatch(deleteTarget, condicao, parametros);
    }

    public static void deleteBatch(String[] listOfLeftJoins, String deleteTarget, String condicao, Object ... parametros) {
        dao.deleteBatch(deleteTarget, condicao, parametros);
    }

    /**
     * Both load and refresh pass this bean to the DAO, which fills it in place.
     */
    public void load() {
        dao.load(this);
    }

    public void refresh() {
        dao.refresh(this);
    }

    /**
     * Sends to the remote persister only when one was obtained from the container. Before
     * configuration, or if the container returned null, only the local DAO save runs.
     */
    public void save() {
        save(entityPersister != null);
    }

    /**
     * Uses the same rule as save(): the remote remove runs only when entityPersister is set.
     */
    public void delete() {
        delete(entityPersister != null);
    }

    /**
     * The else belongs to the uid check, so a false argument skips both remote calls. The remote
     * call runs before dao.save, so an exception there also stops the local save. Passing true
     * requires entityPersister to be non-null.
     */
    public void save(boolean saveToOnlinePersistor) {
        if (saveToOnlinePersistor)
            if (_uid == null)
                entityPersister.insert(this);
            else
                entityPersister.update(this);
        dao.save(this);
    }

    /**
     * The remote remove runs before the local delete, so if it throws, the row stays in the local
     * database.
     */
    public void delete(boolean deleteFromOnlinePersistor) {
        if (deleteFromOnlinePersistor)
            entityPersister.remove(this);
        dao.delete(this);
    }

    /**
     * Always reports Pedido.class, even when called on a subclass instance.
     */
    public Class<? extends SBBean> getEntityClass() {
        return Pedido.class;
    }

    /**
     * Reads columns by fixed position 0 to 39, so the cursor must select them in _allProps order.
     * getDouble and getInt return primitives, so after this call every numeric field is boxed and
     * non-null; string fields can still be null.
     */
    public void fromCursor(Cursor c) {
        _uid = c.getString(0);
        _Cliente_codigo = c.getString(1);
        _codigo = c.getString(2);
        _CondicaoPagamento_codigo = c.getString(3);
        _data_pedido = c.getString(4);
        _descontoFin_Web = c.getDouble(5);
        _descontoPromo_Web = c.getDouble(6);
        _Empresa_codigo = c.getString(7);
        _FormaPagamento_codigo = c.getString(8);
        _mensagem_frete = c.getString(9);
        _num_orcamento = c.getString(10);
        _observacao = c.getString(11);
        // Only a stored 1 becomes true; 0, 2 or any other integer becomes false. The same test is
        // used for pedidoAtualizado and salvo.
        _oportunidade_visualizada = c.getInt(12) == 1;
        _orcamento_salvo = c.getString(13);
        _pedidoAtualizado = c.getInt(14) == 1;
        _percental_desconto_volume = c.getDouble(15);
        _percental_total_desconto_Web = c.getDouble(16);
        _percentual_bonificado_Web = c.getDouble(17);
        _percentual_desconto = c.getDouble(18);
        _pre_orcamento = c.getString(19);
        _preco_bruto_pedido = c.getDouble(20);
        _preco_liquido_pedido = c.getDouble(21);
        _preco_total_pedido = c.getDouble(22);
        _preco_total_pedido_Web = c.getDouble(23);
        _previsao_entrega = c.getString(24);
        _quantNotificacao = c.getInt(25);
        _salvo = c.getInt(26) == 1;
        _Situacao_pedido = c.getInt(27);
        _valor_bonificado_Web = c.getDouble(28);
        _valor_desconto_volume = c.getDouble(29);
        _valor_frete = c.getDouble(30);
        _valor_total_desconto = c.getDouble(31);
        _valor_total_desconto_Web = c.getDouble(32);
        _valorMinimoPedido = c.getDouble(33);
        _codigo_autorizacao = c.getString(34);
        _nsu = c.getString(35);
        _data_entrega_selecionada = c.getString(36);
        _parcela = c.getString(37);
        _tentativas_pagamento = c.getInt(38);
        _valor_total = c.getDouble(39);
    }

    /**
     * Builds a new map on each call. Keys are the _allProps names without the leading underscore,
     * one entry per name. Values are the field references, so null fields appear as null values.
     */
    public Map<String, Object> getPropertiesValues() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", _uid);
        map.put("Cliente_codigo", _Cliente_codigo);
        map.put("codigo", _codigo);
        map.put("CondicaoPagamento_codigo", _CondicaoPagamento_codigo);
        map.put("data_pedido", _data_pedido);
        map.put("descontoFin_Web", _descontoFin_Web);
        map.put("descontoPromo_Web", _descontoPromo_Web);
        map.put("Empresa_codigo", _Empresa_codigo);
        map.put("FormaPagamento_codigo", _FormaPagamento_codigo);
        map.put("mensagem_frete", _mensagem_frete);
        map.put("num_orcamento", _num_orcamento);
        map.put("observacao", _observacao);
        map.put("oportunidade_visualizada", _oportunidade_visualizada);
        map.put("orcamento_salvo", _orcamento_salvo);
        map.put("pedidoAtualizado", _pedidoAtualizado);
        map.put("percental_desconto_volume", _percental_desconto_volume);
        map.put("percental_total_desconto_Web", _percental_total_desconto_Web);
        map.put("percentual_bonificado_Web", _percentual_bonificado_Web);
        map.put("percentual_desconto", _percentual_desconto);
        map.put("pre_orcamento", _pre_orcamento);
        map.put("preco_bruto_pedido", _preco_bruto_pedido);
        map.put("preco_liquido_pedido", _preco_liquido_pedido);
        map.put("preco_total_pedido", _preco_total_pedido);
        map.put("preco_total_pedido_Web", _preco_total_pedido_Web);
        map.put("previsao_entrega", _previsao_entrega);
        map.put("quantNotificacao", _quantNotificacao);
        map.put("salvo", _salvo);
        map.put("Situacao_pedido", _Situacao_pedido);
        map.put("valor_bonificado_Web", _valor_bonificado_Web);
        map.put("valor_desconto_volume", _valor_desconto_volume);
        map.put("valor_frete", _valor_frete);
        map.put("valor_total_desconto", _valor_total_desconto);
        map.put("valor_total_desconto_Web", _valor_total_desconto_Web);
        map.put("valorMinimoPedido", _valorMinimoPedido);
        map.put("codigo_autorizacao", _codigo_autorizacao);
        map.put("nsu", _nsu);
        map.put("data_entrega_selecionada", _data_entrega_selecionada);
        map.put("parcela", _parcela);
        map.put("tentativas_pagamento", _tentativas_pagamento);
        map.put("valor_total", _valor_total);
        return map;
    }

    /**
     * Two orders with null _codigo are equal, and getClass() rather than instanceof means a
     * subclass instance never equals a plain Pedido.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Pedido other = (Pedido) obj;
        if (_codigo == null) {
            if (other._codigo != null)
                return false;
        } else if (!_codigo.equals(other._codigo))
            return false;
        return true;
    }

    /**
     * Kept consistent with equals by hashing only _codigo. A null code gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
        return result;
    }

    /**
     * Same string as getEntityName and as the name passed to registerEntity, for callers that have
     * the class but no instance.
     */
    public static String entityName() {
        return "Pedido";
    }

    public String getEntityName() {
        return "Pedido";
    }

    static {
        // Filled when the class loads, so beanClasses is ready before any entityLoader call.
        beanClasses[0] = Pedido.class;
        // Registration waits for SBApplication's configuration, so dao, entityLoader and
        // entityPersister are null until this callback has run.
        SBApplication.runAfterConfiguration(new Runnable() {
            public void run() {
                try {
                    // This order defines the column layout that fromCursor reads by index and the
                    // keys getPropertiesValues writes.
                    String[] _allProps = {"uid", "Cliente_codigo", "codigo", "CondicaoPagamento_codigo", "data_pedido", "descontoFin_Web", "descontoPromo_Web", "Empresa_codigo", "FormaPagamento_codigo", "mensagem_frete", "num_orcamento", "observacao", "oportunidade_visualizada", "orcamento_salvo", "pedidoAtualizado", "percental_desconto_volume", "percental_total_desconto_Web", "percentual_bonificado_Web", "percentual_desconto", "pre_orcamento", "preco_bruto_pedido", "preco_liquido_pedido", "preco_total_pedido", "preco_total_pedido_Web", "previsao_entrega", "quantNotificacao", "salvo", "Situacao_pedido", "valor_bonificado_Web", "valor_desconto_volume", "valor_frete", "valor_total_desconto", "valor_total_desconto_Web", "valorMinimoPedido", "codigo_autorizacao", "nsu", "data_entrega_selecionada", "parcela", "tentativas_pagamento", "valor_total" };
                    // codigo is the only key column, matching what equals and hashCode compare.
                    String[] _pk = {"codigo"};
                    dao = SBApplication.registerEntity("Pedido", Pedido.class, _allProps, _pk);
                    // Both collaborators are looked up by name in the container and cast. A
                    // missing entry gives null; a wrong type throws ClassCastException, which the
                    // catch below handles.
                    entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
                } catch (Exception e) {
                    // A failure is only printed; any of dao, entityLoader or entityPersister not
                    // yet assigned stays null afterward.
                    e.printStackTrace();
                }
            }
        });
    }


	/** The statement that writes this order to its table (run with executeUpdateDelete). */
	public SQLiteStatement getInsert() {
		// The cast requires that registerEntity returned an SQLiteSBBeanDAO; any other DAO type
		// makes this throw ClassCastException.
		return ((SQLiteSBBeanDAO<Pedido>) dao).compileInsert(this);
	}
}
