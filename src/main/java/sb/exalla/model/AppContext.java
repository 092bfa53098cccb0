/*
 * Holds app-level values (company id, screen flags, token state and the other listed properties)
 * as an entity bean stored through a framework DAO over an Android database cursor. A static
 * initializer registers the twelve property names with SBApplication once configuration has run,
 * and fetches the loader and persister from its IoC container. Every static query, count, sum and
 * delete then delegates to that DAO. Instances are filled from a cursor by column position and
 * exported as a name-to-value map, and save or delete go through the persister first when one is
 * available.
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

/** Entidade <b>AppContext</b><br/>
Encapsula e disponibiliza o acesso a dados do BD. */
public class AppContext implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;
	/**
	 * A one-slot class array handed to the loader, filled with AppContext in the static block.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	static{
		beanClasses[0] = AppContext.class;
		// Registration is deferred until configuration completes, and until then dao, entityLoader
		// and entityPersister stay null, so any static call on them throws NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable(){
			public void run(){
				// Any exception in registration or lookup is printed and swallowed, so the fields
				// it would set remain null.
				try{
					// The order of these names matches the column indexes fromCursor reads, from 0
					// for uid through 11 for ultimoUsuario, so keep both in step when adding a
					// property.
					String[] propriedades = new String[]{"uid","controleTela","controleTelaOportunidade","Distribuidor_isLogged","Empresa_id","firebaseTokenAtual","firebaseTokenFoiRegistrado","imgMctSrvPass","imgMctSrvUser","tutorial_pedido","ultimoSenha","ultimoUsuario"};
					dao = SBApplication.registerEntity("AppContext", AppContext.class, propriedades, new String[0]);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){e.printStackTrace();}
			}
		});
	}
	/**
	 * These are declared without initializers, so their position after the static block does not
	 * reset what the deferred Runnable assigns.
	 */
	protected static SBBeanDAO<AppContext> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	private String _uid;
	/**
	 * The uid is null until it is set or read from a cursor, and save uses null to choose insert
	 * over update.
	 */
	public void setUID(String uid){this._uid = uid;}
	@Override public String  getUID(){return this._uid;}
	public static String entityName(){return "AppContext";}    
	@Override public String getEntityName(){return entityName();}
	private String _imgMctSrvPass;    
	private String _imgMctSrvUser;    
	private String _ultimoSenha;    
	private String _ultimoUsuario;    
	/**
	 * These defaults apply only to new instances; String fields start null, and fromCursor
	 * overwrites all of them.
	 */
	private Integer _Empresa_id = 0;    
	private Boolean _controleTela = false;    
	private Boolean _controleTelaOportunidade = false;    
	private String _firebaseTokenAtual;    
	private Boolean _Distribuidor_isLogged = false;    
	private Boolean _firebaseTokenFoiRegistrado = false;    
	private Boolean _tutorial_pedido = false;    
	public Boolean getControleTela(){return _controleTela;}
	public Boolean getControleTelaOportunidade(){return _controleTelaOportunidade;}
	public Boolean getDistribuidor_isLogged(){return _Distribuidor_isLogged;}
	public Integer getEmpresa_id(){return _Empresa_id;}
	public String getFirebaseTokenAtual(){return _firebaseTokenAtual;}
	public Boolean getFirebaseTokenFoiRegistrado(){return _firebaseTokenFoiRegistrado;}
	public String getImgMctSrvPass(){return _imgMctSrvPass;}
	public String getImgMctSrvUser(){return _imgMctSrvUser;}
	public Boolean getTutorial_pedido(){return _tutorial_pedido;}
	public String getUltimoSenha(){return _ultimoSenha;}
	public String getUltimoUsuario(){return _ultimoUsuario;}
	public void setControleTela(Boolean controleTela){this._controleTela = controleTela;}
	public void setControleTelaOportunidade(Boolean controleTelaOportunidade){this._controleTelaOportunidade = controleTelaOportunidade;}
	public void setDistribuidor_isLogged(Boolean Distribuidor_isLogged){this._Distribuidor_isLogged = Distribuidor_isLogged;}
	public void setEmpresa_id(Integer Empresa_id){this._Empresa_id = Empresa_id;}
	public void setFirebaseTokenAtual(String firebaseTokenAtual){this._firebaseTokenAtual = firebaseTokenAtual;}
	public void setFirebaseTokenFoiRegistrado(Boolean firebaseTokenFoiRegistrado){this._firebaseTokenFoiRegistrado = firebaseTokenFoiRegistrado;}
	public void setImgMctSrvPass(String imgMctSrvPass){this._imgMctSrvPass = imgMctSrvPass;}
	public void setImgMctSrvUser(String imgMctSrvUser){this._imgMctSrvUser = imgMctSrvUser;}
	public void setTutorial_pedido(Boolean tutorial_pedido){this._tutorial_pedido = tutorial_pedido;}
	public void setUltimoSenha(String ultimoSenha){this._ultimoSenha = ultimoSenha;}
	public void setUltimoUsuario(String ultimoUsuario){this._ultimoUsuario = ultimoUsuario;}
	/**
	 * All list, get, count and sum overloads forward straight to dao, and they differ only in
	 * which of join, condition, limit, ordering and arguments they pass.
	 */
	public static List<AppContext> list(){
		return dao.list();
	}
	public static List<AppContext> list(String condicao){
		return dao.list(condicao);
	}
	public static List<AppContext> list(String condicao, Object[] argumentos){
		return dao.list(condicao, argumentos);
	}
	public static List<AppContext> list(Integer limite, String condicao, Object[] argumentos){
		return dao.list(limite, condicao, argumentos);
	}
	public static List<AppContext> list(String condicao, Integer limite, String ordenacao, Object[] argumentos){
		return dao.list(condicao, limite, ordenacao, argumentos);
	}
	public static List<AppContext> list(String juncao, String condicao, Integer limite, String ordenacao, Object[] argumentos){
		return dao.list(juncao, condicao, limite, ordenacao, argumentos);
	}
	/**
	 * The loader is asked to load AppContext rows for the given properties and limit before the
	 * DAO list runs, and synchronized serializes this on the class.
	 */
	public static synchronized List<AppContext> list(String[] propriedades, String juncao, String condicao, Integer limite, String ordenacao, Object[] argumentos) throws Exception{
		entityLoader.load(beanClasses, limite, null, propriedades);
		return dao.list(juncao, condicao, limite, ordenacao, argumentos);
	}
	public static AppContext getFirst(){
		return dao.getFirst();
	}
	public static AppContext get(String condicao){
		return dao.get(condicao);
	}
	public static AppContext get(String condicao, Object...argumentos){
		return dao.get(condicao, argumentos);
	}
	public static AppContext getP(String juncao, String condicao, Object...argumentos){
		return dao.getP(juncao, condicao, argumentos);
	}
	public static int count(){
		return dao.count();
	}
	// -100: o loader nao tem contagem propria, usa a do dao
	public static synchronized int count(String[] propriedades) throws Exception{
		int count = entityLoader.count(beanClasses, propriedades);
		return count==EntityLoader.USE_DEFAULT_COUNT?dao.count() : count;
	}
	public static int count(String condicao, Object...argumentos){
		return dao.count(condicao, argumentos);
	}
	/**
	 * Like count(String[]), except that the condition is passed only on the fallback DAO path,
	 * since the loader count receives just the class and properties.
	 */
	public static synchronized int count(String[] propriedades, String condicao, Object...argumentos) throws Exception{
		int count = entityLoader.count(beanClasses, propriedades);
		return count==EntityLoader.USE_DEFAULT_COUNT?dao.count(condicao, argumentos) : count;
	}
	public static int countP(String juncao, String condicao, Object...argumentos){
		return dao.countP(juncao, condicao, argumentos);
	}
	public static synchronized int countP(String[] propriedades, String juncao, String condicao, Object...argumentos) throws Exception{
		int count = entityLoader.count(beanClasses, propriedades);
		return count==EntityLoader.USE_DEFAULT_COUNT?dao.countP(juncao, condicao, argumentos) : count;
	}
	public static Map<String,Integer> countMap(String prop, String cond, Object...args){
		return dao.countMap(prop, cond, args);
		}
	public static Map<String,Integer> countMap(String prop, String junc, String cond, Object...args){
		return dao.countMap(prop, junc, cond, args);
		}
	public static List<SumResult> sum(String col, String con, String group_by, String having, String order_by, Integer limit){
		return dao.sum(col, con, group_by, having, order_by, limit);
	}
	public static List<SumResult> sum(String col, String con){
		// The shorthand overloads pass null for whichever of group_by, having, order_by or limit
		// they omit.
		return dao.sum(col, con, null, null, null, null);
	}
	public static List<SumResult> sum(String col, String con, String order_by){
		return dao.sum(col, con, null, null, order_by, null);
	}
	public static List<SumResult> sum(String col, String con, Integer limit){
		return dao.sum(col, con, null, null, null, limit);
	}
	public static List<SumResult> sum(String col, String con, String order_by, Integer limit){
		return dao.sum(col, con, null, null, order_by, limit);
	}
	/**
	 * sumv forwards the same arguments as sum but returns a double array from the DAO instead of
	 * SumResult rows.
	 */
	public static double[] sumv(String col, String con){
		return dao.sumv(col, con, null, null, null, null);
	}
	public static double[] sumv(String col, String con, String order_by){
		return dao.sumv(col, con, null, null, order_by, null);
	}
	public static double[] sumv(String col, String con, Integer limit){
		return dao.sumv(col, con, null, null, null, limit);
	}
	public static double[] sumv(String col, String con, String order_by, Integer limit){
		return dao.sumv(col, con, null, null, order_by, limit);
	}
	public static double[] sumv(String col, String con, String group_by, String having, String order_by, Integer limit){
		return dao.sumv(col, con, group_by, having, order_by, limit);
	}
	public static void deleteAll(){
		dao.deleteAll();
	}
	public static void deleteBatch(String condicao, Object...argumentos){
		dao.deleteBatch(condicao, argumentos);
	}
	
	/**
	 * propriedades is not passed on, so this behaves like deleteBatch(condicao, argumentos).
	 */
	public static void deleteBatch(String[] propriedades, String condicao, Object...argumentos){
		dao.deleteBatch(condicao, argumentos);
	}
	
	public static void deleteBatch(String juncao, String condicao, Object...argumentos){
		dao.deleteBatch(juncao, condicao, argumentos);
	}
	
	public static void deleteBatch(String[] propriedades, String juncao, String condicao, Object...argumentos){
		dao.deleteBatch(juncao, condicao, argumentos);
	}
	public void load(){
		dao.load(this);
	}
	public void refresh(){
		dao.refresh(this);
	}
    public void save(){
		// The persister is used only when one was found in the IoC container at registration.
		this.save(entityPersister != null);
	}
	public void delete(){
		this.delete(entityPersister != null);
	}
	public void save(boolean sincronizar){
		// The else pairs with the inner if, so a null uid means insert and anything else means
		// update. dao.save sits outside the outer if and runs whether or not sincronizar is true.
		// Passing true while entityPersister is null throws before the local save.
		if(sincronizar)
			if(this._uid == null) entityPersister.insert(this);
			else entityPersister.update(this);
		dao.save(this);
	}
	public void delete(boolean sincronizar){
		// The persister removes first, then the DAO deletes; passing true with no persister throws
		// before the local delete.
		if(sincronizar)entityPersister.remove(this);
		dao.delete(this);
	}
	public Class<? extends SBBean> getEntityClass(){return AppContext.class;}
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		// Booleans are stored as integers, and only 1 reads as true, so 0 or any other value gives
		// false.
		_controleTela = cursor.getInt(1)==1;
		_controleTelaOportunidade = cursor.getInt(2)==1;
		_Distribuidor_isLogged = cursor.getInt(3)==1;
		_Empresa_id = cursor.getInt(4);
		_firebaseTokenAtual = cursor.getString(5);
		_firebaseTokenFoiRegistrado = cursor.getInt(6)==1;
		_imgMctSrvPass = cursor.getString(7);
		_imgMctSrvUser = cursor.getString(8);
		_tutorial_pedido = cursor.getInt(9)==1;
		_ultimoSenha = cursor.getString(10);
		_ultimoUsuario = cursor.getString(11);
	}
	public Map<String, Object> getPropertiesValues(){
		// A new map is built on each call, keyed by the same names registered in the static block,
		// with booleans kept as Boolean objects.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid",this._uid);
		map.put("controleTela",this._controleTela);
		map.put("controleTelaOportunidade",this._controleTelaOportunidade);
		map.put("Distribuidor_isLogged",this._Distribuidor_isLogged);
		map.put("Empresa_id",this._Empresa_id);
		map.put("firebaseTokenAtual",this._firebaseTokenAtual);
		map.put("firebaseTokenFoiRegistrado",this._firebaseTokenFoiRegistrado);
		map.put("imgMctSrvPass",this._imgMctSrvPass);
		map.put("imgMctSrvUser",this._imgMctSrvUser);
		map.put("tutorial_pedido",this._tutorial_pedido);
		map.put("ultimoSenha",this._ultimoSenha);
		map.put("ultimoUsuario",this._ultimoUsuario);
		return map;
	}
	/**
	 * Any AppContext equals any other AppContext regardless of field values, since only identity,
	 * null and class are checked.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppContext outro = (AppContext) obj;
        return true;
	}
	public int hashCode(){
		// This constant hash matches that equals: all instances collide, and a HashSet keeps at
		// most one of them.
		return 1;
	}
}
