/*
 * Represents one record as 25 string properties and one Boolean flag, builds it from a database
 * Cursor row, turns it into a name-to-value map, and forwards static query, count, sum and delete
 * calls to a shared SBBeanDAO. The static initializer does not register the entity at once. It
 * hands a Runnable to SBApplication.runAfterConfiguration, and that Runnable assigns dao,
 * entityLoader and entityPersister, so every static helper and every instance save, delete, load
 * or refresh needs it to have run first. Saving and deleting go to entityPersister first when one
 * was found, then to the local dao. Identity rests on codigo alone, in both equals and hashCode.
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

public class Cliente implements Serializable, SBBean {	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Single-slot array passed to entityLoader.load and entityLoader.count. Its one element is set
	 * to Cliente.class during class initialization, before any static method here can run.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	
	/**
	 * save(boolean) uses _uid to choose the persister call: null routes the record to
	 * entityPersister.insert, and any other value routes it to update.
	 */
	private String _uid;
	
	private String _codigo;
		
	private String _cpf_cliente;
		
	private String _cpf_cnpj;
		
	private String _email;
		
	private String _empresa_codigo;
		
	private String _foto_url;
		
	private String _id_aparelho;
		
	private String _identificador_clube;
		
	private String _identificador_usuario;
		
	private String _nome;
		
	private String _nome_fantasia;
		
	private String _senha;
		
	private String _telefone;
		
	private String _token;
	/**
	 * Starts as false rather than null, so getRedeSocial on a fresh instance returns false until a
	 * setter or fromCursor changes it.
	 */
	private Boolean _redeSocial = false;
	private String _maxiPagoId;
	private String _merchantIdMaxiPago;
	private String _merchantKeyMaxiPago;
	private String _hostMaxiPago;
	private String _cep;
	private String _cidade;
	private String _estado;
	private String _endereco1;
	private String _endereco2;
	private String _pais;
	public String getPais() { return _pais; }
	public void setPais(String pais) { _pais = pais; }
	public Boolean getRedeSocial() { return _redeSocial; }
	public String getMaxiPagoId() { return _maxiPagoId; }
	public String getMerchantIdMaxiPago() { return _merchantIdMaxiPago; }
	public String getMerchantKeyMaxiPago() { return _merchantKeyMaxiPago; }
	public String getHostMaxiPago() { return _hostMaxiPago; }
	public String getCep() { return _cep; }
	public String getCidade() { return _cidade; }
	public String getEstado() { return _estado; }
	public String getEndereco1() { return _endereco1; }
	public String getEndereco2() { return _endereco2; }
	public void setRedeSocial(Boolean redeSocial) { _redeSocial = redeSocial; }
	public void setMaxiPagoId(String maxiPagoId) { _maxiPagoId = maxiPagoId; }
	public void setMerchantIdMaxiPago(String merchantIdMaxiPago) { _merchantIdMaxiPago = merchantIdMaxiPago; }
	public void setMerchantKeyMaxiPago(String merchantKeyMaxiPago) { _merchantKeyMaxiPago = merchantKeyMaxiPago; }
	public void setHostMaxiPago(String hostMaxiPago) { _hostMaxiPago = hostMaxiPago; }
	public void setCep(String cep) { _cep = cep; }
	public void setCidade(String cidade) { _cidade = cidade; }
	public void setEstado(String estado) { _estado = estado; }
	public void setEndereco1(String endereco1) { _endereco1 = endereco1; }
	public void setEndereco2(String endereco2) { _endereco2 = endereco2; }
	
	
	static{
		// Set during class initialization, so beanClasses is ready even before the deferred
		// registration below has run.
		beanClasses[0] = Cliente.class;
		// Registration runs inside this Runnable. Until it runs, dao, entityLoader and
		// entityPersister stay null, and any static helper that dereferences them throws
		// NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable() {			
			@Override
			public void run() {
				try {
					// These names match the keys written by getPropertiesValues and the column
					// positions read by fromCursor, with uid at index 0 and pais at 25. A property
					// added or moved has to change all three in the same order.
					String propertyList[] = new String[] {"uid","codigo","cpf_cliente","cpf_cnpj","email","empresa_codigo","foto_url","id_aparelho","identificador_clube","identificador_usuario","nome","nome_fantasia","senha","telefone","token", "redeSocial", "maxiPagoId", "merchantIdMaxiPago", "merchantKeyMaxiPago", "hostMaxiPago", "cep", "cidade", "estado", "endereco1", "endereco2", "pais" };
					// codigo is the only key, and it is also the only field that equals and
					// hashCode compare.
					String keys[] = new String[] {"codigo"};
					// The returned DAO backs every static query helper and the instance save,
					// delete, load and refresh.
					dao = SBApplication.registerEntity("Cliente", Cliente.class, propertyList ,keys);
					
					// Both lookups are by name in the IoC container. If the container returns an
					// object of another type, the cast throws ClassCastException, which the catch
					// below absorbs.
					entityLoader = ((EntityLoader) SBApplication.getIocContainer().get("entityLoader"));
					// If this ends up null, save() and delete() pass false and skip the persister,
					// so changes stay local.
					entityPersister = ((EntityPersister) SBApplication.getIocContainer().get("entityPersister"));
					
				} catch (Exception e) {
					// Failures are only printed and nothing retries. Fields assigned before the
					// exception keep their values, and the rest stay null.
					e.printStackTrace();
				}				
			}
		});	
	}
	
	public void setUID(String uuid){
		this._uid = uuid;
	}
	
	public String getUID(){
		return _uid;
	}
	
	public String getCodigo() {
		return _codigo;
	}
	
	public String getCpf_cliente() {
		return _cpf_cliente;
	}
	
	public String getCpf_cnpj() {
		return _cpf_cnpj;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public String getEmpresa_codigo() {
		return _empresa_codigo;
	}
	
	public String getFoto_url() {
		return _foto_url;
	}
	
	public String getId_aparelho() {
		return _id_aparelho;
	}
	
	public String getIdentificador_clube() {
		return _identificador_clube;
	}
	
	public String getIdentificador_usuario() {
		return _identificador_usuario;
	}
	
	public String getNome() {
		return _nome;
	}
	
	public String getNome_fantasia() {
		return _nome_fantasia;
	}
	
	public String getSenha() {
		return _senha;
	}
	
	public String getTelefone() {
		return _telefone;
	}
	
	public String getToken() {
		return _token;
	}
	
	public void setCodigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	public void setCpf_cliente(String _cpf_cliente) {
		this._cpf_cliente = _cpf_cliente;
	}
	
	public void setCpf_cnpj(String _cpf_cnpj) {
		this._cpf_cnpj = _cpf_cnpj;
	}
	
	public void setEmail(String _email) {
		this._email = _email;
	}
	
	public void setEmpresa_codigo(String _empresa_codigo) {
		this._empresa_codigo = _empresa_codigo;
	}
	
	public void setFoto_url(String _foto_url) {
		this._foto_url = _foto_url;
	}
	
	public void setId_aparelho(String _id_aparelho) {
		this._id_aparelho = _id_aparelho;
	}
	
	public void setIdentificador_clube(String _identificador_clube) {
		this._identificador_clube = _identificador_clube;
	}
	
	public void setIdentificador_usuario(String _identificador_usuario) {
		this._identificador_usuario = _identificador_usuario;
	}
	
	public void setNome(String _nome) {
		this._nome = _nome;
	}
	
	public void setNome_fantasia(String _nome_fantasia) {
		this._nome_fantasia = _nome_fantasia;
	}
	
	public void setSenha(String _senha) {
		this._senha = _senha;
	}
	
	public void setTelefone(String _telefone) {
		this._telefone = _telefone;
	}
	
	public void setToken(String _token) {
		this._token = _token;
	}
	
	
	/**
	 * Shared by all instances and assigned only by the deferred Runnable in the static block.
	 */
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	protected static SBBeanDAO<Cliente> dao;
		
	public static List<Cliente> list() {
		return dao.list();
	}
	
	public static List<Cliente> list(String where) {
		return dao.list(where);
	}

	public static List<Cliente> list(String where, Object[] args) {
		return dao.list(where, args);
	}

	public static List<Cliente> list(Integer offset, String where, Object[] args) {
		return dao.list(offset, where, args);
	}	

	public static List<Cliente> list(String where, Integer limit,
			String orderBy, Object[] args) 
	{
		return dao.list(where, limit, orderBy, args);
	}
	
	public static List<Cliente> list(String where, String groupBy, Integer limit,
			String orderBy, Object[] args) 
	{
		return dao.list(where, groupBy, limit, orderBy, args);
	}
	
	/**
	 * Calls entityLoader.load for this bean class, with the same limit, before querying the local
	 * dao, so the load finishes before the read. Being static synchronized, it holds the
	 * Cliente.class lock, so it never interleaves with the other synchronized helpers. Exceptions
	 * from load propagate to the caller.
	 */
	public static synchronized List<Cliente> list(String[] fields, String where, String groupBy, Integer limit,
			String orderBy, Object[] args) 
			throws Exception
	{
		entityLoader.load(beanClasses, limit, null, fields);
		return dao.list(where, groupBy, limit, orderBy, args);
	}

	public static Cliente getFirst() {
		return dao.getFirst();
	}
	
	public static Cliente get(String where) {
		return dao.get(where);
	}

	public static Cliente get(String where, Object... args) {
		return dao.get(where, args);
	}

	public static Cliente getP(String where, String orderBy,
			Object... args) {
		return dao.getP(where, orderBy, args);
	}
	
	public static int count() {
		return dao.count();
	}

	/**
	 * Asks entityLoader first. Any value other than the USE_DEFAULT_COUNT sentinel is returned
	 * unchanged (a loader result of 12 gives 12), while the sentinel falls back to dao.count().
	 */
	public static synchronized int count(String[] fields) 
		throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		// -100 means: fall back to the local DAO count
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.count() : fieldCount; 
	}	
	
	public static int count(String where, Object... args) {
		return dao.count(where, args);
	}

	/**
	 * Same pattern as above, but where and args reach only the fallback dao.count(where, args). A
	 * count from the loader is returned as it is.
	 */
	public static synchronized int count(String[] fields, String where, Object... args) 
			throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.count(where, args) : fieldCount; 
	}

	public static int countP(String groupByField, String where,
			Object... args) {
		return dao.countP(groupByField, where, args);
	}

	/**
	 * groupByField, where and args apply only when the loader returns USE_DEFAULT_COUNT; any other
	 * loader value is returned directly.
	 */
	public static synchronized int countP(String[] fields, String groupByField, String where,
			Object... args) 
			throws Exception
	{
		int fieldCount = entityLoader.count(beanClasses, fields);
		return fieldCount == EntityLoader.USE_DEFAULT_COUNT ? dao.countP(groupByField, where, args) : fieldCount; 
	}

	public static  Map<String, Integer> countMap(String groupByField, String orderByField,
			Object... args) {
		return dao.countMap(groupByField, orderByField,  args);
	}

	public static Map<String, Integer> countMap(String groupByField, String orderByField,
			String where, Object... args) {
		return dao.countMap(groupByField, orderByField, where, args);
	}

	public static List<SumResult> sum(String groupByField, String where, String having,
			String orderBy, String secondGroupByField, Integer limit) {
		return dao.sum(groupByField, where, having, orderBy, secondGroupByField, limit);
	}	

	/**
	 * The shorter sum overloads pass null for every option they leave out (having, orderBy,
	 * secondGroupByField or limit) to the six-argument DAO call.
	 */
	public static List<SumResult> sum(String groupByField, String where) {
		return dao.sum(groupByField, where, null, null, null, null);
	}

	public static List<SumResult> sum(String groupByField, String where, String secondGroupByField) {
		return dao.sum(groupByField, where, null, null, secondGroupByField, null);
	}
	
	public static List<SumResult> sum(String groupByField, String where, Integer limit) {
		return dao.sum(groupByField, where, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String groupByField, String where, String secondGroupByField, Integer limit) {
		return dao.sum(groupByField, where, null, null, secondGroupByField, limit);
	}	
	
	/**
	 * sumv follows the same overload pattern as sum but returns a double array, filling omitted
	 * options with null in the same way.
	 */
	public static double[] sumv(String groupByField, String where) {
		return dao.sumv(groupByField, where, null, null, null, null);
	}
	
	public static double[] sumv(String groupByField, String where, String secondGroupByField) {
		return dao.sumv(groupByField, where, null, null, secondGroupByField, null);
	}
	
	public static double[] sumv(String groupByField, String where, Integer limit) {
		return dao.sumv(groupByField, where, null, null, null, limit);
	}
	
	public static double[] sumv(String groupByField, String where, String secondGroupByField, Integer limit) {
		return dao.sumv(groupByField, where, null, null, secondGroupByField, limit);
	}
	
	
	public static double[] sumv(String groupByField, String where, String having,
			String orderBy, String secondGroupByField, Integer limit) {
		return dao.sumv(groupByField, where, having, orderBy, secondGroupByField, limit);
	}

	public static void deleteAll(){
		dao.deleteAll();
	}
	
	public static void deleteBatch(String where, Object... args){
		dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String propertyMap[], String where, Object... args){
		dao.deleteBatch(where, args);
	}
	
	public static void deleteBatch(String where, String orderby, Object... args){
		dao.deleteBatch(where, orderby, args);
	}
	
	public static void deleteBatch(String propertyMap[], String where, String orderby, Object... args){
		dao.deleteBatch(where, orderby, args);
	}	
	
	public void load() {
		dao.load(this);
	}

	public void refresh(){
		dao.refresh(this);
	}	
	
	public static String entityName(){
		return "Cliente";
	}
	
	/**
	 * Passes true only when a persister was found during registration. Without one, the record is
	 * saved to the local dao only.
	 */
	public void save(){
		save(entityPersister != null);
	}
	
	public void delete(){
		delete(entityPersister != null);
	}
	
	/**
	 * The persister call runs before dao.save, so an exception from insert or update leaves the
	 * local copy unsaved.
	 */
	@Override
	public void save(boolean synchronize) {
		
		if (synchronize)
		{
			if (this._uid == null)
				entityPersister.insert(this);
			else
				entityPersister.update(this);
		}
		dao.save(this);
	}
	
	/**
	 * Removes through the persister first when asked, then always from the local dao. If remove
	 * throws, the local delete is skipped.
	 */
	@Override
	public void delete(boolean synchronize) {
			
		if (synchronize)
			entityPersister.remove(this);
		
		dao.delete(this);
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Cliente.class;
	}

	@Override
	public String getEntityName() {
		return entityName();
	}
	
	
	/**
	 * Reads each column by fixed position in propertyList order, so the cursor must carry all 26
	 * columns in exactly that order.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		
		_uid = cursor.getString(0);
		_codigo = cursor.getString(1);
		_cpf_cliente = cursor.getString(2);
		_cpf_cnpj = cursor.getString(3);
		_email = cursor.getString(4);
		_empresa_codigo = cursor.getString(5);
		_foto_url = cursor.getString(6);
		_id_aparelho = cursor.getString(7);
		_identificador_clube = cursor.getString(8);
		_identificador_usuario = cursor.getString(9);
		_nome = cursor.getString(10);
		_nome_fantasia = cursor.getString(11);
		_senha = cursor.getString(12);
		_telefone = cursor.getString(13);
		_token = cursor.getString(14);
		// The flag is stored as an integer. Only 1 yields true; 0 or any other value yields false.
		_redeSocial = cursor.getInt(15) == 1;
		_maxiPagoId = cursor.getString(16);
		_merchantIdMaxiPago = cursor.getString(17);
		_merchantKeyMaxiPago = cursor.getString(18);
		_hostMaxiPago = cursor.getString(19);
		_cep = cursor.getString(20);
		_cidade = cursor.getString(21);
		_estado = cursor.getString(22);
		_endereco1 = cursor.getString(23);
		_endereco2 = cursor.getString(24);
		_pais = cursor.getString(25);
	}
	
	/**
	 * Builds a new HashMap on each call, with one entry per property keyed by the propertyList
	 * names. Null fields are stored as null values, and redeSocial is stored as a Boolean.
	 */
	@Override
	public Map<String, Object> getPropertiesValues() {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uid", _uid);
		map.put("codigo", _codigo);
		map.put("cpf_cliente", _cpf_cliente);
		map.put("cpf_cnpj", _cpf_cnpj);
		map.put("email", _email);
		map.put("empresa_codigo", _empresa_codigo);
		map.put("foto_url", _foto_url);
		map.put("id_aparelho", _id_aparelho);
		map.put("identificador_clube", _identificador_clube);
		map.put("identificador_usuario", _identificador_usuario);
		map.put("nome", _nome);
		map.put("nome_fantasia", _nome_fantasia);
		map.put("senha", _senha);
		map.put("telefone", _telefone);
		map.put("token", _token);
		map.put("redeSocial", _redeSocial);
		map.put("maxiPagoId", _maxiPagoId);
		map.put("merchantIdMaxiPago", _merchantIdMaxiPago);
		map.put("merchantKeyMaxiPago", _merchantKeyMaxiPago);
		map.put("hostMaxiPago", _hostMaxiPago);
		map.put("cep", _cep);
		map.put("cidade", _cidade);
		map.put("estado", _estado);
		map.put("endereco1", _endereco1);
		map.put("endereco2", _endereco2);
		map.put("pais", _pais);
		
		return map;
	}
	
	
	/**
	 * Two instances are equal when their codigo values match, including when both are null. Every
	 * other field, uid included, is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		Cliente other = (Cliente) obj;
		
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		
		return true;
	}

	/**
	 * Uses only codigo, to stay consistent with equals. A null codigo gives 31*1+0 = 31, and
	 * codigo "A" (String hash 65) gives 31+65 = 96.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
