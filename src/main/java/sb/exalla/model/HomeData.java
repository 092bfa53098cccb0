/*
 * Holds one HomeData record (uid, tela, imagem, url) and persists it through the DAO that
 * SBApplication registers, keyed by tela. The static block registers the entity only once app
 * configuration has run, and stores the DAO in the shared static dao. Every static query and every
 * instance save, delete, load and refresh goes through that dao. fromCursor reads a database row
 * by column index, and getPropertiesValues builds a name-to-value map; both use the field order
 * given at registration.
 */
package sb.exalla.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

public class HomeData implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the configuration callback has registered the entity, so any persistence call
	 * made before that dereferences null. If registration throws, the exception is only printed
	 * and this stays null.
	 */
	protected static SBBeanDAO<HomeData> dao;

	static {
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// This order must match the column indexes read in fromCursor: uid 0, tela 1,
					// imagem 2, url 3.
					String[] fields = { "uid", "tela", "imagem", "url" };
					String[] keys = { "tela" };
					dao = SBApplication.registerEntity("HomeData", HomeData.class, fields, keys);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	private String _tela;
	private String _imagem;
	private String _url;

	public void setUID(String uid) {
		_uid = uid;
	}

	public String getUID() {
		return _uid;
	}

	public String getTela() {
		return _tela;
	}

	public void setTela(String value) {
		_tela = value;
	}

	public String getImagem() {
		return _imagem;
	}

	public void setImagem(String value) {
		_imagem = value;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String value) {
		_url = value;
	}

	public static List<HomeData> list() {
		return dao.list();
	}

	public static HomeData get(String where, Object... args) {
		return dao.get(where, args);
	}

	public static void deleteAll() {
		dao.deleteAll();
	}

	public void save() {
		dao.save(this);
	}

	public void delete() {
		dao.delete(this);
	}

	/**
	 * The cascade flag is ignored, so this saves exactly as save() does.
	 */
	@Override
	public void save(boolean cascade) {
		dao.save(this);
	}

	@Override
	public void delete(boolean cascade) {
		dao.delete(this);
	}

	@Override
	public void load() {
		dao.load(this);
	}

	@Override
	public void refresh() {
		dao.refresh(this);
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
		return HomeData.class;
	}

	@Override
	public String getEntityName() {
		return "HomeData";
	}

	@Override
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		_tela = cursor.getString(1);
		_imagem = cursor.getString(2);
		_url = cursor.getString(3);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("tela", _tela);
		map.put("imagem", _imagem);
		map.put("url", _url);
		return map;
	}
}
