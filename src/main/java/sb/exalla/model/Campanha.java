/*
 * Campanha is a persistent record of twenty columns whose static methods forward listing, lookup,
 * counting, summing and deleting to a DAO that registers the entity once application configuration
 * has run. The static block only builds the class array and queues that registration, so the
 * shared dao, entityLoader and entityPersister fields stay null until the queued runnable
 * finishes. Rows enter an instance through fromCursor and leave through getPropertiesValues, and
 * both follow the column order given at registration. Instance save and delete first mirror the
 * change through entityPersister when one is present, then apply it to the local DAO. Equality and
 * hashing rest only on the composite key of codigoBon and codigoCli.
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

public class Campanha implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every static and instance method; assigned only inside the queued runnable, so any
	 * call made before configuration completes, or after registration threw, dereferences null and
	 * throws NullPointerException.
	 */
	protected static SBBeanDAO<Campanha> dao;
	
	/**
	 * Consulted only by the overloads that take a properties array, which call it before the DAO
	 * or use its count in place of the DAO's.
	 */
	protected static EntityLoader entityLoader;
	
	/**
	 * Whether this is non-null decides, in the no-argument save() and delete(), if changes are
	 * also sent through the persister.
	 */
	protected static EntityPersister entityPersister;
	
	/**
	 * One-element array holding this class, handed to the entity loader to say which entity it
	 * should load or count.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	
	static {
		
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		
		beanClasses[0] = Campanha.class;
		
		// Registration is deferred, so loading this class does not require the application to be
		// configured yet; the static fields are filled later, when the runnable runs.
		SBApplication.runAfterConfiguration(new Runnable() {
		
			@Override
			public void run() {
				
				try {
					
					final String uid = "uid";
					final String alterado = "alterado";
					final String codigoBon = "codigoBon";
					final String codigoCli = "codigoCli";
					final String codProdBon = "codProdBon";
					final String dataFinal = "dataFinal";
					final String dataInicio = "dataInicio";
					final String descricao = "descricao";
					final String descricaoItem = "descricaoItem";
					final String descricaoProd = "descricaoProd";
					final String imagem_url = "imagem_url";
					final String minimoVenda = "minimoVenda";
					final String orcamento = "orcamento";
					final String quantAtivada = "quantAtivada";
					final String quantEssencial = "quantEssencial";
					final String quantidadeSelecionada = "quantidadeSelecionada";
					final String quantidadeServidor = "quantidadeServidor";
					final String quantLimite = "quantLimite";
					final String tipoCampanha = "tipoCampanha";
					final String totalBoni = "totalBoni";
					
					// The array order is the cursor index order that fromCursor reads: uid at 0,
					// alterado at 1, codigoBon at 2, through totalBoni at 19. Adding or moving a
					// column means changing this array, the indexes in fromCursor and the keys in
					// getPropertiesValues together.
					String[] columns = new String[] { uid, alterado, codigoBon, codigoCli, codProdBon, dataFinal, dataInicio, descricao, descricaoItem, descricaoProd, imagem_url, minimoVenda, orcamento, quantAtivada, quantEssencial, quantidadeSelecionada, quantidadeServidor, quantLimite, tipoCampanha, totalBoni };
					// Composite key of two columns; equals and hashCode compare exactly these two
					// fields and nothing else.
					String[] primaryKeyProperties = new String[] { codigoBon, codigoCli };
									
					dao = SBApplication.registerEntity("Campanha", Campanha.class, columns, primaryKeyProperties);
					
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
					
				} catch (Exception e) {
					// The exception is only printed, so startup continues with whichever fields
					// were not yet assigned still null.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setUID(String uid) { this._uid = uid; }
	
	@Override
	public String getUID() { return _uid; }
		
	/**
	 * Null until setUID or fromCursor assigns it; save(boolean) reads a null uid as a record the
	 * persister has not seen and inserts instead of updating.
	 */
	private String _uid;
		
	
	

	public Boolean getAlterado() {
		return _alterado;
	}
	
	public String getCodigoBon() {
		return _codigoBon;
	}
	
	public String getCodigoCli() {
		return _codigoCli;
	}
	
	public String getCodProdBon() {
		return _codProdBon;
	}
	
	public String getDataFinal() {
		return _dataFinal;
	}
	
	public String getDataInicio() {
		return _dataInicio;
	}
	
	public String getDescricao() {
		return _descricao;
	}
	
	public String getDescricaoItem() {
		return _descricaoItem;
	}
	
	public String getDescricaoProd() {
		return _descricaoProd;
	}
	
	public String getImagem_url() {
		return _imagem_url;
	}
	
	public String getMinimoVenda() {
		return _minimoVenda;
	}
	
	public String getOrcamento() {
		return _orcamento;
	}
	
	public String getQuantAtivada() {
		return _quantAtivada;
	}
	
	public String getQuantEssencial() {
		return _quantEssencial;
	}
	
	public String getQuantidadeSelecionada() {
		return _quantidadeSelecionada;
	}
	
	public String getQuantidadeServidor() {
		return _quantidadeServidor;
	}
	
	public String getQuantLimite() {
		return _quantLimite;
	}
	
	public String getTipoCampanha() {
		return _tipoCampanha;
	}
	
	public String getTotalBoni() {
		return _totalBoni;
	}
	

	public void setAlterado(Boolean alterado) {
		this._alterado = alterado;
	}
	
	public void setCodigoBon(String codigoBon) {
		this._codigoBon = codigoBon;
	}
	
	public void setCodigoCli(String codigoCli) {
		this._codigoCli = codigoCli;
	}
	
	public void setCodProdBon(String codProdBon) {
		this._codProdBon = codProdBon;
	}
	
	public void setDataFinal(String dataFinal) {
		this._dataFinal = dataFinal;
	}
	
	public void setDataInicio(String dataInicio) {
		this._dataInicio = dataInicio;
	}
	
	public void setDescricao(String descricao) {
		this._descricao = descricao;
	}
	
	public void setDescricaoItem(String descricaoItem) {
		this._descricaoItem = descricaoItem;
	}
	
	public void setDescricaoProd(String descricaoProd) {
		this._descricaoProd = descricaoProd;
	}
	
	public void setImagem_url(String imagem_url) {
		this._imagem_url = imagem_url;
	}
	
	public void setMinimoVenda(String minimoVenda) {
		this._minimoVenda = minimoVenda;
	}
	
	public void setOrcamento(String orcamento) {
		this._orcamento = orcamento;
	}
	
	public void setQuantAtivada(String quantAtivada) {
		this._quantAtivada = quantAtivada;
	}
	
	public void setQuantEssencial(String quantEssencial) {
		this._quantEssencial = quantEssencial;
	}
	
	public void setQuantidadeSelecionada(String quantidadeSelecionada) {
		this._quantidadeSelecionada = quantidadeSelecionada;
	}
	
	public void setQuantidadeServidor(String quantidadeServidor) {
		this._quantidadeServidor = quantidadeServidor;
	}
	
	public void setQuantLimite(String quantLimite) {
		this._quantLimite = quantLimite;
	}
	
	public void setTipoCampanha(String tipoCampanha) {
		this._tipoCampanha = tipoCampanha;
	}
	
	public void setTotalBoni(String totalBoni) {
		this._totalBoni = totalBoni;
	}
	

	
	/**
	 * Only this field has a default; every other property starts as null until set or read from a
	 * cursor.
	 */
	private Boolean _alterado = false;
	private String _codigoBon;
	private String _codigoCli;
	private String _codProdBon;
	private String _dataFinal;
	private String _dataInicio;
	private String _descricao;
	private String _descricaoItem;
	private String _descricaoProd;
	private String _imagem_url;
	private String _minimoVenda;
	private String _orcamento;
	private String _quantAtivada;
	private String _quantEssencial;
	private String _quantidadeSelecionada;
	private String _quantidadeServidor;
	private String _quantLimite;
	private String _tipoCampanha;
	private String _totalBoni;
	

	/**
	* Returns all the persisted records
	*/
	public static List<Campanha> list(){ return dao.list(); }

	/**
	* Returns all the persisted records in the collection using the passed where clause
	* @param where
	* @return The list of {@link Campanha} instances in the DB
	*/	
	public static List<Campanha> list(String where){ return dao.list(where); }

	public static List<Campanha> list(String where, Object[] params){ return dao.list(where, params); }

	/**
	*  Returns the persisted records matching the passed where clause, up to the given limit
	* @param limit
	* @return The list of {@link Campanha} instances in the DB
	*/	
	public static List<Campanha> list(Integer limit, String where, Object[] params){ return dao.list(limit, where, params); }


	/**
	*  Returns all the persisted records in the collection using the passed order by clause
	* @param orderBy
	* @return The list of {@link Campanha} instances in the DB
	*/
	public static List<Campanha> list(String where, Integer limit, String orderBy, Object[] params){ return dao.list(where, limit, orderBy, params); }
	
	/**
	*
	* @param where
	* @param orderBy
	* @param limit
	* @return
	* The list of {@link Campanha} instances in the DB
	*/	
	public static List<Campanha> list(String where, String orderBy, Integer limit, String groupBy, Object[] params) { return dao.list(where, orderBy, limit, groupBy, params); }
	
	/**
	*
	* @param where
	* @param orderBy
	* @param limit
	* @return
	* The list of {@link Campanha} instances in the DB
	*/	
	synchronized public static List<Campanha> list(String[] properties, String where, String orderBy, Integer limit, String groupBy, Object[] params) throws Exception {
		
		// The loader runs first with the limit and property list but a null third argument; the
		// where, order and group clauses and their params reach only the DAO query that follows.
		entityLoader.load(beanClasses, limit, null, properties);
		return dao.list(where, orderBy, limit, groupBy, params);
	}
	
	public static Campanha getFirst() {
		return dao.getFirst();
	}
	
	/**
	* Returns the persisted record using the passed where clause
	* @param where
	* @return Campanha instance found in the database or null
	*/	
	public static Campanha get(String where){ return dao.get(where); }
	
	public static Campanha get(String where, Object... args){ return dao.get(where, args); }
	
	/**
	* Returns the persisted record using the passed where clause
	* @param where
	* @return Campanha instance found in the database or null
	*/	
	public static Campanha getP(String join, String where, Object... args) { return dao.getP(join, where, args); }
	

	/**
	* Returns the number of persisted records
	* @return int the count of the records
	*/	
	public static int count(){
		return dao.count();
	}
	
	/**
	* Counts through the entity loader; a result of -100 falls back to the local count
	* @return int the count of the records
	*/	
	synchronized public static int count(String[] properties) throws Exception {
		
		// The loader count receives no where clause, only the class array and the property list.
		int count = entityLoader.count(beanClasses, properties);
		
		// Any value other than the USE_DEFAULT_COUNT sentinel is returned as is, without
		// consulting the local DAO.
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : count;
	}

	/**
	* Returns the number of persisted records matching the passed where clause
	* @param where
	* @return int the count of the records
	*/	
	public static int count(String where, Object... params){ return dao.count(where, params); }
	
	/**
	* Counts through the entity loader; a result of -100 falls back to the local count using the passed where clause
	* @param where
	* @return int the count of the records
	*/
	synchronized public static int count(String[] properties, String where, Object... params) throws Exception {
	
		// The where clause and params are used only on the fallback path; when the loader returns
		// its own count, they have no effect on the result.
		int count = entityLoader.count(beanClasses, properties);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, params) : count;
	}

	public static int countP(String join, String where, Object... params) { return dao.countP(join, where, params); }
	
	synchronized public static int countP(String[] properties, String join, String where, Object... params) throws Exception {
		
		// As with count, the join and where clause only shape the DAO fallback, never the loader's
		// count.
		int count = entityLoader.count(beanClasses, properties);
		return count == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(join, where, params) : count;
	}

	/**
	 * Returns a map of counts keyed by the values of the given property; the four-argument
	 * overload forwards an extra groupBy string alongside it.
	 */
	public static Map<String, Integer> countMap(String property, String where, Object... params){ return dao.countMap(property, where, params); }
	public static Map<String, Integer> countMap(String property, String groupBy, String where, Object... params){ return dao.countMap(property, groupBy, where, params); }
	
	public static List<SumResult> sum(String property, String parameters, String join, String groupBy, String having, Integer limit) {
		return dao.sum(property, parameters, join, groupBy, having, limit);
	}
	
	/**
	 * The shorter sum overloads fill the unused trailing DAO arguments with null, so sum(p,
	 * params) is the six-argument call with the last four arguments null.
	 */
	public static List<SumResult> sum(String property, String parameters) {
		return dao.sum(property, parameters, null, null, null, null);
	}
	
	public static List<SumResult> sum(String property, String parameters, String where) {
		return dao.sum(property, parameters, where, null, null, null);
	}
	
	public static List<SumResult> sum(String property, String parameters, Integer limit) {
		return dao.sum(property, parameters, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String property, String parameters, String where, Integer limit) {
		return dao.sum(property, parameters, where, null, null, limit);
	}
	
	/**
	 * Same argument pattern as the sum overloads, but the DAO returns plain double values rather
	 * than SumResult objects.
	 */
	public static double[] sumv(String property, String parameters) {
		return dao.sumv(property, parameters, null, null, null, null);
	}
	
	public static double[] sumv(String property, String parameters, String where) {
		return dao.sumv(property, parameters, where, null, null, null);
	}
	
	public static double[] sumv(String property, String parameters, Integer limit) {
		return dao.sumv(property, parameters, null, null, null, limit);
	}
	
	public static double[] sumv(String property, String parameters, String where, Integer limit) {
		return dao.sumv(property, parameters, where, null, null, limit);
	}
	
	public static double[] sumv(String property, String parameters, String join, String groupBy, String having, Integer limit) {
		return dao.sumv(property, parameters, join, groupBy, having, limit);
	}
	
	public static void deleteAll(){
		dao.deleteAll();
	}	

	@Override
	public void load(){
		dao.load(this);
	}
	
	@Override
	public void refresh(){
		dao.refresh(this);
	}

	public void save(){
		// Persistence is inferred from the persister's presence: with no persister configured,
		// only the local DAO save happens.
		save(entityPersister != null);
	}

	public void delete(){
		delete(entityPersister != null);
	}
	
	public static void deleteBatch(String where, Object... params) {
		dao.deleteBatch(where, params);	
	}
	
	public static void deleteBatch(String[] properties, String where, Object... params) {
		dao.deleteBatch(where, params);	
	}
	
	public static void deleteBatch(String join, String where, Object... params) {
		dao.deleteBatch(join, where, params);	
	}
	
	public static void deleteBatch(String[] properties, String join, String where, Object... params) {
		dao.deleteBatch(join, where, params);	
	}
	
	@Override
	public void save(boolean persist){
		
		// When persist is true, entityPersister must be non-null or this throws; the no-argument
		// save() guarantees that, direct callers must check it themselves.
		if(persist) {
			// A null uid chooses insert, any other uid chooses update, so a record read back
			// through fromCursor with a uid is updated rather than duplicated.
			if(_uid == null) entityPersister.insert(this);
			else entityPersister.update(this);
		}
		// Runs after the persister call, so an exception thrown by insert or update propagates and
		// skips the local save.
		dao.save(this);
	}
	
	@Override
	public void delete(boolean persist){
		
		// The persister removal comes first; if it throws, dao.delete is never reached and the
		// local record stays.
		if(persist) entityPersister.remove(this);
		dao.delete(this);
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
				
		return Campanha.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		
		// Expects the cursor already positioned on a row whose columns follow the registration
		// order shown in the static block.
		_uid = cursor.getString(0);
		// The flag is stored as an integer; only 1 reads as true, while 0 or any other value reads
		// as false.
		_alterado = cursor.getInt(1) == 1;
		_codigoBon = cursor.getString(2);
		_codigoCli = cursor.getString(3);
		_codProdBon = cursor.getString(4);
		_dataFinal = cursor.getString(5);
		_dataInicio = cursor.getString(6);
		_descricao = cursor.getString(7);
		_descricaoItem = cursor.getString(8);
		_descricaoProd = cursor.getString(9);
		_imagem_url = cursor.getString(10);
		_minimoVenda = cursor.getString(11);
		_orcamento = cursor.getString(12);
		_quantAtivada = cursor.getString(13);
		_quantEssencial = cursor.getString(14);
		_quantidadeSelecionada = cursor.getString(15);
		_quantidadeServidor = cursor.getString(16);
		_quantLimite = cursor.getString(17);
		_tipoCampanha = cursor.getString(18);
		_totalBoni = cursor.getString(19);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		
		Map<String, Object> propertiesValues = new HashMap<String, Object>();

		// Keys are the same strings used as column names at registration, so the DAO can map each
		// value back to its column.
		propertiesValues.put("uid", this._uid);
		propertiesValues.put("alterado", this._alterado);
		propertiesValues.put("codigoBon", this._codigoBon);
		propertiesValues.put("codigoCli", this._codigoCli);
		propertiesValues.put("codProdBon", this._codProdBon);
		propertiesValues.put("dataFinal", this._dataFinal);
		propertiesValues.put("dataInicio", this._dataInicio);
		propertiesValues.put("descricao", this._descricao);
		propertiesValues.put("descricaoItem", this._descricaoItem);
		propertiesValues.put("descricaoProd", this._descricaoProd);
		propertiesValues.put("imagem_url", this._imagem_url);
		propertiesValues.put("minimoVenda", this._minimoVenda);
		propertiesValues.put("orcamento", this._orcamento);
		propertiesValues.put("quantAtivada", this._quantAtivada);
		propertiesValues.put("quantEssencial", this._quantEssencial);
		propertiesValues.put("quantidadeSelecionada", this._quantidadeSelecionada);
		propertiesValues.put("quantidadeServidor", this._quantidadeServidor);
		propertiesValues.put("quantLimite", this._quantLimite);
		propertiesValues.put("tipoCampanha", this._tipoCampanha);
		propertiesValues.put("totalBoni", this._totalBoni);

		return propertiesValues;		
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){ return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		
		// Null-safe comparison of the first key field: two records both holding null codigoBon
		// count as matching here and fall through to the second check.
		Campanha other = (Campanha) obj; if (_codigoBon == null) {
			if (other._codigoBon != null) { return false; }
		} else if (!_codigoBon.equals(other._codigoBon)) {
			return false;
		}
		// Second key field, compared the same way; both fields must match for the records to be
		// equal, while uid and every other property are ignored.
		if (_codigoCli == null) {
			if (other._codigoCli != null) { return false; }
		} else if (!_codigoCli.equals(other._codigoCli)) {
			return false;
		}
		return true;
				
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-based combination of the two key fields, consistent with equals; with both
		// fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((_codigoBon == null) ? 0 : _codigoBon.hashCode());
		result = prime * result + ((_codigoCli == null) ? 0 : _codigoCli.hashCode());
		return result;
	}

	/**
	 * Matches the name passed to registerEntity, so this static form and getEntityName both report
	 * the registered entity name.
	 */
	public static String entityName() {
		
		return "Campanha";
	}
	
	@Override
	public String getEntityName() {
		
		return "Campanha";
	}
}
