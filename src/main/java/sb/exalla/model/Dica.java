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
 * Entity bean for "Dica". It is stored in a local table through dao and, when configured, remotely
 * through entityPersister and entityLoader.
 */
public class Dica implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<Dica> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;

	/**
	 * This single-element class list is handed to the loader, so remote loads and counts cover
	 * only this entity.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	static {
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = Dica.class;
		// The static fields stay null until application configuration runs this callback. Any
		// static query made before then fails with a NullPointerException.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// This order must match the cursor indexes read in fromCursor, 0 for uid
					// through 11 for url. It must also match the keys written by
					// getPropertiesValues.
					String[] columnNames = new String[] { "uid", "conteudo", "data_final", "data_inicial", "galeria", "id", "naoLida", "produtosRelacionados", "subtitulo", "tipo", "titulo", "url" };
					// equals and hashCode also rely on id alone, which keeps them consistent with
					// this key.
					String[] idColumnNames = new String[] {"id"};
					dao = SBApplication.registerEntity("Dica", Dica.class, columnNames, idColumnNames);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				}
				catch(Exception e) {
					// A failure here is only printed, and dao, entityLoader and entityPersister
					// then remain null.
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	@Override
	public void setUID(String uid){ this._uid = uid; }
	@Override
	public String getUID(){ return this._uid; }

	private String _conteudo;
	private String _data_final;
	private String _data_inicial;
	private String _galeria;
	private String _id;
	/**
	 * Starts as false, so the flag is never null unless setNaoLida(null) is called.
	 */
	private Boolean _naoLida = false;
	private String _produtosRelacionados;
	private String _subtitulo;
	private String _tipo;
	private String _titulo;
	private String _url;

	public String getConteudo(){ return this._conteudo; }
	public String getData_final(){ return this._data_final; }
	public String getData_inicial(){ return this._data_inicial; }
	public String getGaleria(){ return this._galeria; }
	public String getId(){ return this._id; }
	public Boolean getNaoLida(){ return this._naoLida; }
	public String getProdutosRelacionados(){ return this._produtosRelacionados; }
	public String getSubtitulo(){ return this._subtitulo; }
	public String getTipo(){ return this._tipo; }
	public String getTitulo(){ return this._titulo; }
	public String getUrl(){ return this._url; }

	public void setConteudo(String value){ this._conteudo = value; }
	public void setData_final(String value){ this._data_final = value; }
	public void setData_inicial(String value){ this._data_inicial = value; }
	public void setGaleria(String value){ this._galeria = value; }
	public void setId(String value){ this._id = value; }
	public void setNaoLida(Boolean value){ this._naoLida = value; }
	public void setProdutosRelacionados(String value){ this._produtosRelacionados = value; }
	public void setSubtitulo(String value){ this._subtitulo = value; }
	public void setTipo(String value){ this._tipo = value; }
	public void setTitulo(String value){ this._titulo = value; }
	public void setUrl(String value){ this._url = value; }

	public static String entityName(){
		return "Dica";
	}

	public static List<Dica> list(){
		return dao.list();
	}
	public static List<Dica> list(String selection){
		return dao.list(selection);
	}
	public static List<Dica> list(String selection, Object[] selectionArgs){
		return dao.list(selection, selectionArgs);
	}
	public static List<Dica> list(Integer limit, String selection, Object[] selectionArgs){
		return dao.list(limit, selection, selectionArgs);
	}
	public static List<Dica> list(String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(orderBy, limit, selection, selectionArgs);
	}
	public static List<Dica> list(String projection, String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(projection, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * Loads rows through the loader before querying, so the local query sees them. Being
	 * synchronized on the class, concurrent loads and remote counts for this entity never
	 * interleave.
	 */
	public static synchronized List<Dica> list(String[] filters, String projection, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception {
		entityLoader.load(beanClasses, limit, null, filters);
		return dao.list(projection, orderBy, limit, selection, selectionArgs);
	}

	public static Dica getFirst(){
		return dao.getFirst();
	}
	public static Dica get(String uid){
		return dao.get(uid);
	}
	public static Dica get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}
	public static Dica getP(String projection, String selection, Object... selectionArgs){
		return dao.getP(projection, selection, selectionArgs);
	}

	public static int count(){
		return dao.count();
	}
	// The loader answers -100 when the count must come from the local database
	public static synchronized int count(String[] remoteFilters) throws Exception {
		// The loader's count is final unless it equals the sentinel.
		int result = entityLoader.count(beanClasses, remoteFilters);
		if (result == EntityLoader.USE_DEFAULT_COUNT) {
			result = dao.count();
		}
		return result;
	}
	public static int count(String selection, Object... selectionArgs){
		return dao.count(selection, selectionArgs);
	}
	public static synchronized int count(String[] remoteFilters, String selection, Object... selectionArgs) throws Exception {
		// Same fallback, but the local count is narrowed by the selection.
		int result = entityLoader.count(beanClasses, remoteFilters);
		if (result == EntityLoader.USE_DEFAULT_COUNT) {
			result = dao.count(selection, selectionArgs);
		}
		return result;
	}
	public static int countP(String projection, String selection, Object... selectionArgs){
		return dao.countP(projection, selection, selectionArgs);
	}
	public static synchronized int countP(String[] remoteFilters, String projection, String selection, Object... selectionArgs) throws Exception {
		// Same fallback, using the projection and selection for the local count.
		int result = entityLoader.count(beanClasses, remoteFilters);
		if (result == EntityLoader.USE_DEFAULT_COUNT) {
			result = dao.countP(projection, selection, selectionArgs);
		}
		return result;
	}
	public static Map<String, Integer> countMap(String groupBy, String selection, Object... selectionArgs){
		return dao.countMap(groupBy, selection, selectionArgs);
	}
	public static Map<String, Integer> countMap(String projection, String groupBy, String selection, Object... selectionArgs){
		return dao.countMap(projection, groupBy, selection, selectionArgs);
	}
	public static List<SumResult> sum(String sum, String groupBy, String selection, String having, String orderBy, Integer limit){
		return dao.sum(sum, groupBy, selection, having, orderBy, limit);
	}
	public static List<SumResult> sum(String sum, String groupBy){
		return dao.sum(sum, groupBy, null, null, null, null);
	}
	public static List<SumResult> sum(String sum, String groupBy, String orderBy){
		return dao.sum(sum, groupBy, null, null, orderBy, null);
	}
	public static List<SumResult> sum(String sum, String groupBy, Integer limit){
		return dao.sum(sum, groupBy, null, null, null, limit);
	}
	public static List<SumResult> sum(String sum, String groupBy, String orderBy, Integer limit){
		return dao.sum(sum, groupBy, null, null, orderBy, limit);
	}
	public static double[] sumv(String sum, String groupBy){
		return dao.sumv(sum, groupBy, null, null, null, null);
	}
	public static double[] sumv(String sum, String groupBy, String orderBy){
		return dao.sumv(sum, groupBy, null, null, orderBy, null);
	}
	public static double[] sumv(String sum, String groupBy, Integer limit){
		return dao.sumv(sum, groupBy, null, null, null, limit);
	}
	public static double[] sumv(String sum, String groupBy, String orderBy, Integer limit){
		return dao.sumv(sum, groupBy, null, null, orderBy, limit);
	}
	public static double[] sumv(String sum, String groupBy, String selection, String having, String orderBy, Integer limit){
		return dao.sumv(sum, groupBy, selection, having, orderBy, limit);
	}

	public static void deleteAll(){
		dao.deleteAll();
	}
	public static void deleteBatch(String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);
	}
	public static void deleteBatch(String[] filters, String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);
	}
	public static void deleteBatch(String projection, String selection, Object... selectionArgs){
		dao.deleteBatch(projection, selection, selectionArgs);
	}
	public static void deleteBatch(String[] filters, String projection, String selection, Object... selectionArgs){
		dao.deleteBatch(projection, selection, selectionArgs);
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
		// Without a configured persister, only the local table is written.
		save(Dica.entityPersister != null);
	}
	public void delete(){
		delete(Dica.entityPersister != null);
	}
	@Override
	public void save(boolean save){
		if(save){
			// A null uid marks an instance the persister has not stored yet, so it is inserted;
			// otherwise it is updated.
			if(_uid == null){
				Dica.entityPersister.insert(this);
			}
			else{
				Dica.entityPersister.update(this);
			}
		}
		// The local save runs whether or not the persister step ran. An exception from the
		// persister skips it.
		dao.save(this);
	}
	@Override
	public void delete(boolean delete){
		if(delete){
			// Remote removal comes first, so an exception from it leaves the local row in place.
			Dica.entityPersister.remove(this);
		}
		dao.delete(this);
	}
	@Override
	public String getEntityName(){
		return "Dica";
	}
	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Dica.class;
	}
	@Override
	public void fromCursor(Cursor cursor){
		 this._uid = cursor.getString(0);
		 this._conteudo = cursor.getString(1);
		 this._data_final = cursor.getString(2);
		 this._data_inicial = cursor.getString(3);
		 this._galeria = cursor.getString(4);
		 this._id = cursor.getString(5);
		 // Only the stored value 1 becomes true; 0 or any other integer reads as false.
		 this._naoLida = cursor.getInt(6) == 1;
		 this._produtosRelacionados = cursor.getString(7);
		 this._subtitulo = cursor.getString(8);
		 this._tipo = cursor.getString(9);
		 this._titulo = cursor.getString(10);
		 this._url = cursor.getString(11);
	}
	@Override 
	public Map<String,Object> getPropertiesValues(){
		Map<String,Object> propertiesValues = new HashMap<String,Object>();
		propertiesValues.put("uid", this._uid);
		propertiesValues.put("conteudo", this._conteudo);
		propertiesValues.put("data_final", this._data_final);
		propertiesValues.put("data_inicial", this._data_inicial);
		propertiesValues.put("galeria", this._galeria);
		propertiesValues.put("id", this._id);
		propertiesValues.put("naoLida", this._naoLida);
		propertiesValues.put("produtosRelacionados", this._produtosRelacionados);
		propertiesValues.put("subtitulo", this._subtitulo);
		propertiesValues.put("tipo", this._tipo);
		propertiesValues.put("titulo", this._titulo);
		propertiesValues.put("url", this._url);
		return propertiesValues;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Dica other = (Dica) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null id this yields 31; otherwise it is 31 + id.hashCode(), kept in step with
		// equals.
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}
}
